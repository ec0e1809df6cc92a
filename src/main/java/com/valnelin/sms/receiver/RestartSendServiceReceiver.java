/*
 * Schedules and runs retries for sending a message. scheduleRetry sets an alarm retryTimeout
 * minutes ahead and stores a doubled timeout and one fewer remaining try in the intent. When that
 * alarm fires, or a manual retry arrives, onReceive cancels any pending alarm, runs RetryCallback
 * on the database, and forwards the same intent to SendMessageSMSService as an enqueue request.
 */
package com.valnelin.sms.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valnelin.utils.NamedIntentService;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.SendMessageSMSService;

public final class RestartSendServiceReceiver extends BroadcastReceiver {
	private static final String TAG = RestartSendServiceReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ("com.valnelin.sms.ACTION_RETRY_MANUAL_SEND_MESSAGE".equals(intent.getAction()) ||
				"com.valnelin.sms.ACTION_RETRY_AUTO_SEND_MESSAGE".equals(intent.getAction())) {
			// Cancelling first keeps a manual retry from being followed by the alarm that was
			// already scheduled for the same message.
			CancelSendRetryReceiver.cancelResend(context, intent);
			Bundle bundle = intent.getBundleExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE");
			Message message = Message.fromBundle(bundle);
			final TextMessage pendingMessage = message.toTextMessage();
			DatabaseManager.execute(new RetryCallback(pendingMessage, context));
			// The received intent is reused, so the message bundle and retry extras reach the
			// service unchanged.
			intent.setClass(context, SendMessageSMSService.class);
			intent.setAction("com.valnelin.sms.ACTION_ENQUEUE_MESSAGE");
			NamedIntentService.start(context, intent);
		}
	}

	public static void scheduleRetry(Context context, Intent intent,
			int retryTimeout, int timesToRetry) {
		// With retryTimeout 5 and timesToRetry 3, the alarm fires in 5 minutes (300000 ms) and the
		// intent carries 10 and 2 for the next round.
		intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_RETRY_TIMEOUT", retryTimeout * 2);
		intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_TIME_TO_RETRY", timesToRetry - 1);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent messengerIntent = buildRetryIntent(context, intent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryTimeout * 60 * 1000,
				messengerIntent);
	}

	/**
	 * Changes the class and action of the intent passed in, so callers that need their own intent
	 * unchanged pass a copy.
	 */
	public static PendingIntent buildRetryIntent(Context context, Intent intent) {
		intent.setClass(context, RestartSendServiceReceiver.class);
		intent.setAction("com.valnelin.sms.ACTION_RETRY_AUTO_SEND_MESSAGE");
		// One alarm per message: the message id is the request code.
		Message message = Message.fromBundle(intent.getBundleExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE"));
		// The long id is narrowed to int for the request code; CANCEL_CURRENT drops any earlier
		// PendingIntent for this message, so the new extras are the ones delivered.
		return PendingIntent.getBroadcast(context, (int) message.id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

}
