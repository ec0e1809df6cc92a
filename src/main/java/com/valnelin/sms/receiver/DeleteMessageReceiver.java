/*
 * Deletes the messages named by id in a delete broadcast from one conversation. It then reports
 * the change, passes the deleted messages to AndroidUpdaterService, and refreshes the new-message
 * notifications.
 */
package com.valnelin.sms.receiver;

import android.content.Context;
import android.content.Intent;

import com.valnelin.BaseReceiver;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.util.MessageUtils;

public final class DeleteMessageReceiver extends BaseReceiver {
	private static final String TAG = DeleteMessageReceiver.class
			.getSimpleName();

	@Override
	protected void handleIntent(Context context, Intent intent) {
		if ("com.valnelin.sms.ACTION_DELETE_MESSAGE".equals(intent.getAction())) {
			long conversationId = intent.getLongExtra(
					"com.valnelin.sms.EXTRA_CONVERSATION_ID", -1);
			// The intent must carry this id array, because its length is read directly below.
			long[] messageIds = intent
					.getLongArrayExtra("com.valnelin.sms.EXTRA_MESSAGE_IDS");
			TextMessage[] messages = new TextMessage[messageIds.length];
			// The repository is acquired from DatabaseManager and handed back by release once the
			// deletion is done.
			DatabaseHelper repo = DatabaseManager.getInstance().acquire();
			for (int i = 0; i < messageIds.length; i++) {
				// Each message is loaded before deletion so the same objects can still be passed
				// to the updater service after their rows are gone.
				messages[i] = repo.getMessage(messageIds[i]).toTextMessage();
			}
			repo.deleteMessages(conversationId, messages);
			DatabaseManager.getInstance().release();

			MessageUtils.notifyChange(context, 8, conversationId);
			AndroidUpdaterService.deleteMessages(context, messages);
			new MessageNotifier(context).notifyNewMessages();
		}
	}
}
