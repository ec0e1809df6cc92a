/*
 * Handles a delete broadcast that carries message ids, doing all the work in one background job.
 * The job loads every message, deletes each from its own thread, and announces a change per
 * conversation. It then passes messages not already flagged deleted to AndroidUpdaterService and,
 * if the preference is on, shows an undo bar whose pending intent carries the loaded messages. The
 * messages array is filled inside the job and shared by every later step. After the job,
 * onComplete refreshes the new-message notifications.
 */
package com.valnelin.sms.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnelin.notification.UndoBarNotification;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.service.MessagesDeletedUndoService;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.thread.AsyncExecutorService;
import com.valnelin.thread.BackgroundJob;
import com.valnelin.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is {@link BroadcastReceiver} used when deleting message
 */
public final class DeleteMessagesReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.valnelin.sms.ACTION_DELETE_MESSAGES".equals(action)) {

			long[] messageIds = intent
					.getLongArrayExtra("com.valnelin.sms.EXTRA_MESSAGE_IDS");

			// Sized from the id array; slot i holds the message for messageIds[i] once the first
			// loop below has run.
			final Message[] messages = new Message[messageIds.length];
			AsyncExecutorService.execute(context, new BackgroundJob(16) {
				@Override
				public final Object doInBackground() {
					DatabaseManager manager = DatabaseManager.getInstance();
					DatabaseHelper dbHelper = null;
					try {
						dbHelper = manager.acquire();
						// Every message is read before any is deleted, so later steps still have
						// each thread id and body after its row is gone.
						for (int i = 0; i < messageIds.length; i++) {
							messages[i] = dbHelper
									.getMessage(messageIds[i]);
						}
						// Each deletion passes a one-element array under that message's own
						// threadId, so ids from different threads are handled.
						for (Message message : messages) dbHelper.deleteMessages(message.threadId, new Message[] { message });
					} finally {
						// Runs even if a read or delete throws, so each acquire is paired with one
						// release.
						manager.release();
					}

					// The ids from toIds are used as conversation ids, and each gets one change
					// notification of type 8.
					long[] conversations = MessageUtils.toIds(messages);
					for (long conversationId : conversations) {
						MessageUtils.notifyChange(context,
								8,
								conversationId);
					}

					List<TextMessage> deletedMessages = new ArrayList<TextMessage>();
					for (Message message : messages) {
						// Only messages whose isDeleted() is false are passed on to
						// AndroidUpdaterService.
						if (!message.isDeleted())
							deletedMessages.add(message.toTextMessage());
					}
					AndroidUpdaterService.deleteMessages(context,
							deletedMessages.toArray(new TextMessage[deletedMessages
									.size()]));

					Preferences prefs = Preferences.getInstance();
					if (prefs.getBoolean("showUndobarOnDelete")) {
						Intent undoDeletedIntent = MessagesDeletedUndoService
								.createIntent(context, messages);
						// Request code 0 with FLAG_UPDATE_CURRENT means a later delete reuses this
						// pending intent and replaces its extras with the newer messages.
						PendingIntent pi = PendingIntent.getService(context, 0,
								undoDeletedIntent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						UndoBarNotification.UndoBarBuilder builder = new UndoBarNotification.UndoBarBuilder(context);
						// The bar icon follows the theme, but the notification icon is always the
						// dark one.
						builder.icon = AppUtils.getInstance()
								.isLightTheme() ? R.drawable.ic_content_email_light
								: R.drawable.ic_content_email_dark;
						builder.notificationIcon = R.drawable.ic_content_email_dark;
						// The count is both the plural quantity and the format argument; deleting
						// 3 messages picks the plural form for 3 and fills in 3.
						builder.message = context.getResources()
								.getQuantityString(R.plurals.undo_deleted,
										messages.length, messages.length);
						builder.setUndoAction(pi, false).show();
					}
					return null;
				}

				@Override
				public final void onComplete() {
					// Runs after doInBackground, so notifications are rebuilt from the data after
					// the deletion.
					new MessageNotifier(context).notifyNewMessages();
					super.onComplete();
				}
			});
		}
	}
}
