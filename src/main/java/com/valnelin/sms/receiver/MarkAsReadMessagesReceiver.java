/*
 * Marks conversations as read in a background job. A positive single-id extra takes precedence;
 * otherwise an id array extra is used. Each conversation is marked read in the database, announced
 * with change type 8, and updated through AndroidUpdaterService. Notifications are refreshed once,
 * after the database is released.
 */
package com.valnelin.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.thread.AsyncExecutorService;
import com.valnelin.thread.BackgroundJob;

/**
 * This is {@link BroadcastReceiver} used when marking conversations as read
 * 
 */
public final class MarkAsReadMessagesReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.valnelin.sms.ACTION_MARK_AS_READ_MESSAGES".equals(action)) {
			
			long conversationId = intent.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", -1);
			final long[] conversationsId;
			// Zero, negative and the default -1 all fall back to the array extra.
			if(conversationId > 0) {
				conversationsId = new long[] { conversationId };
			}
			else {
				conversationsId = intent.getLongArrayExtra("com.valnelin.sms.EXTRA_CONVERSATIONS_ID");
			}
			
			// With neither extra present, the broadcast is ignored.
			if(conversationsId  != null){
				AsyncExecutorService.execute(context, new BackgroundJob(16) {
				@Override
				public final Object doInBackground() {
					DatabaseManager manager = DatabaseManager.getInstance();
					DatabaseHelper dbHelper = null;
					try {
						dbHelper = manager.acquire();
						for (long conversationId : conversationsId) {
							dbHelper.markThreadRead(conversationId);
							MessageUtils.notifyChange(context, 8, conversationId);
							AndroidUpdaterService.markConversation(context, conversationId);
						}
					} finally {
						manager.release();
					}
					// A single refresh covers every conversation in the batch.
					new MessageNotifier(context).notifyNewMessages();
					return null;
				} });
			}
		}
	}
}
