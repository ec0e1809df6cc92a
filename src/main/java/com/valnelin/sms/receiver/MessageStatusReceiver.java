/*
 * Base for the SMS and MMS status receivers, sharing their delivery handling.
 * showDeliveredNotification runs one background job: it flags the message delivered in memory and
 * in the database, then announces a change of type 8 for the thread. If the notifyOnDelivered
 * preference is on, it also posts a low-priority message notification that opens the conversation.
 * Subclasses call it from onReceive with a message rebuilt from the broadcast bundle.
 */
package com.valnelin.sms.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnelin.notification.NotificationBuilders;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.thread.AsyncExecutorService;
import com.valnelin.thread.BackgroundJob;

/**
 * This is {@link BroadcastReceiver} used to check status of the messages
 * 
 * 
 */
public abstract class MessageStatusReceiver extends BroadcastReceiver {
	
	protected final void showDeliveredNotification(final Context context, final Message message){
		AsyncExecutorService.execute(context, new BackgroundJob(16) {
			@Override
			public final Object doInBackground() 
			{
				DatabaseManager manager = DatabaseManager.getInstance();
				DatabaseHelper dbHelper = null;
				try 
				{
					dbHelper = manager.acquire();
					// The in-memory object is updated together with the stored row.
					message.delivered = true;
					dbHelper.markDelivered(message.id);					
				} finally {
					manager.release();
				}
				// Sent after the database is released, under the same change type 8 the other
				// receivers use.
				MessageUtils.notifyChange(context, 8, message.threadId);
				
				// post notification
				Preferences prefs = Preferences.getInstance();
				if(prefs.getBoolean("notifyOnDelivered")) {
					Preferences.NotificationSetting setting = prefs.getSetting("_delivered");
					String address = message.address;
					NotificationBuilders.NotificationBuilder builder = new NotificationBuilders.NotificationBuilder(context);
					builder.setPriority(Notification.PRIORITY_LOW);
					builder.setCategory(Notification.CATEGORY_MESSAGE);
					String label = null;
					// The "_delivered" setting decides whether the contact name appears; otherwise
					// a generic text without the sender is shown.
					if(MessageNotifier.canShowSender(setting)) {
						ContactLookup lookup = ContactLookup.getInstance();
						label = lookup.getContact(address).name;
						label = context.getString(R.string.notify_delivered_message, label);
					}
					else {
						label = context.getString(R.string.notify_delivered_message_private);
					}
					// Applied with a count of 1 and the current time before the ticker and texts
					// are set.
					MessageNotifier.applyNotificationOptions(context, builder, setting, 1, System.currentTimeMillis(), true);
					builder.setTicker(label);
					Intent notifyIntent = ConversationIntents.forThread(context, message.threadId);
					PendingIntent pi = PendingIntent.getActivity(context, 0,
		    				notifyIntent,
		    			        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					builder.setContentTitle(context.getString(R.string.notify_delivered_title));
					builder.setContentText(label);
		    		builder.setContentIntent(pi);
		    		builder.setAutoCancel(true);
		            // Every delivery notification is posted under the same fixed id 13.
		            MessageNotifier.postNotification(context, 13, builder.build());
				}
				return null;
			}
		});
	}
}
