/*
 * Keeps one alarm armed for the scheduled message returned by getScheduledMessage and sends it
 * when the alarm fires. rescheduleAll cancels any armed alarm, then in a database task sets a new
 * one at that message's date, with its id, address and body as extras. When the alarm fires and
 * this app is the default SMS app, onReceive sends the message, deletes its scheduled row and
 * calls rescheduleAll to arm the next one. Otherwise it only shows a toast; nothing is sent,
 * deleted or rearmed.
 */
package com.valnelin.sms.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.thread.AsyncExecutorService;
import com.valnelin.thread.BackgroundJob;
import com.valnelin.utils.AppUtils;
import com.valnelin.utils.ToastUtils;

/**
 * This is {@link BroadcastReceiver} used to send scheduled messages
 */
public final class ScheduleSendReceiver extends BroadcastReceiver {
	
	public static void rescheduleAll(final Context context) {
		// Cancelling first means no stale alarm remains when no scheduled message is left.
		cancelAlarm(context);
		
		DatabaseManager.execute(new DatabaseManager.DatabaseTask(context){
			@Override
			public final void run(Object database) {
				Message.ScheduledMessage message = ((DatabaseHelper) database).getScheduledMessage();
				if( message != null ) {
					Intent intent = new Intent(context, ScheduleSendReceiver.class );
					intent.setAction("com.valnelin.sms.ACTION_SCHEDULE_SEND");
					intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_ID", message.id);
					intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_ADDRESS", message.address);
					intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_BODY", message.body);
					// Same component, action and request code 0 as in cancelAlarm; intent matching
					// ignores extras, so cancelAlarm matches this pending intent.
					PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					AppUtils.getInstance().scheduleAlarm(context, pintent, message.date);
				}
			} 
		});
	}
	
	public static void cancelAlarm(Context context){
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ScheduleSendReceiver.class );
		intent.setAction("com.valnelin.sms.ACTION_SCHEDULE_SEND");
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Removes any alarm set with a matching intent; if none is armed this does nothing.
		alarms.cancel(pintent);
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.valnelin.sms.ACTION_SCHEDULE_SEND".equals(action)) {
			
			// When not the default app, the scheduled row stays and no new alarm is set here.
			if(! MessageUtils.isDefaultSmsApp(context)){
				String message = context.getString(R.string.message_scheduled_sent_abort);
				ToastUtils.show(context, message, Toast.LENGTH_LONG);
			}
			else {
			
				// A missing id extra gives 0, which is then passed to deleteScheduled.
				final long messageId = intent.getLongExtra(
						"com.valnelin.sms.EXTRA_MESSAGE_ID", 0);
				final String address = intent.getStringExtra("com.valnelin.sms.EXTRA_MESSAGE_ADDRESS");
				final String body = intent.getStringExtra("com.valnelin.sms.EXTRA_MESSAGE_BODY");
				AsyncExecutorService.execute(context, new BackgroundJob(16) {
					@Override
					public final Object doInBackground() {
						// send, then delete from "scheduled"
						SendMessageSMSService.send(context, DatabaseManager.createSms(address, body));
						//clear from local database
						DatabaseManager manager = DatabaseManager.getInstance();
						DatabaseHelper dbHelper = null;
						try {
							dbHelper = manager.acquire();
							// Deleted only after the send call returns, and before rescheduling,
							// so the same message is not picked again.
							dbHelper.deleteScheduled(messageId);
						} finally {
							manager.release();
						}
						//reschedule
						ScheduleSendReceiver.rescheduleAll(context);
						
						return null;
					}
				});
			}
		}
	}
}
