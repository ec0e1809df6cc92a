/*
 * On the cancel-resend broadcast, removes the notification with id 3 and cancels the scheduled
 * retry alarm for the message carried in the intent.
 */
package com.valnelin.sms.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnelin.sms.MessageNotifier;

public final class CancelSendRetryReceiver extends BroadcastReceiver {
	private static final String TAG = CancelSendRetryReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.valnelin.sms.ACTION_CANCEL_RESEND".equals(intent.getAction())) {
			cancelResend(context, intent);
		}
	}

	/** Cancels the automatic retry of the message in the intent's message bundle. */
	public static void cancelResend(Context context, Intent intent) {
		MessageNotifier.cancelNotification(context, 3);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Rebuilds the same PendingIntent (same target, action and message-id request code) so
		// that AlarmManager.cancel matches the pending alarm; the copy keeps buildRetryIntent from
		// changing the caller's intent.
		PendingIntent pendingIntent = RestartSendServiceReceiver.buildRetryIntent(context, new Intent(intent));
		alarmManager.cancel(pendingIntent);
	}
}
