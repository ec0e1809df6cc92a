package com.valnelin.sms.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valnelin.ServiceStarter;
import com.valnelin.sms.ServiceNotifier;
import com.valnelin.sms.data.StoredMessage;
import com.valnelin.sms.data.PendingMessage;
import com.valnelin.sms.data.MessageRepository;
import com.valnelin.sms.service.SendMessageSMSService;

public final class RestartSendServiceReceiver extends BroadcastReceiver {
	private static final String TAG = RestartSendServiceReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ("com.valnelin.sms.ACTION_RETRY_MANUAL_SEND_MESSAGE".equals(intent.getAction()) ||
				"com.valnelin.sms.ACTION_RETRY_AUTO_SEND_MESSAGE".equals(intent.getAction())) {
			ServiceNotifier.clear(context);
			Bundle bundle = intent.getBundleExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE");
			StoredMessage message = StoredMessage.fromBundle(bundle);
			final PendingMessage pendingMessage = message.toPendingMessage();
			MessageRepository.execute(context, new RetryCallback(this, pendingMessage));
			intent.setClass(context, SendMessageSMSService.class);
			intent.setAction("com.valnelin.sms.ACTION_ENQUEUE_MESSAGE");
			ServiceStarter.start(context, intent);
		}
	}

	public static void scheduleRetry(Context context, Intent intent,
			int retryTimeout, int timesToRetry) {
		intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_RETRY_TIMEOUT", retryTimeout * 2);
		intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_TIME_TO_RETRY", timesToRetry - 1);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent messengerIntent = buildRetryIntent(context, intent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryTimeout * 60 * 1000,
				messengerIntent);
	}

	public static PendingIntent buildRetryIntent(Context context, Intent intent) {
		intent.setClass(context, RestartSendServiceReceiver.class);
		intent.setAction("com.valnelin.sms.ACTION_RETRY_AUTO_SEND_MESSAGE");
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

}
