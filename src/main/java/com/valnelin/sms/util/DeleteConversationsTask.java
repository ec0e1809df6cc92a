/*
 * A background job that deletes conversations and then updates the conversation list. Deletion
 * runs in one transaction on the shared helper. Afterwards, if the host is a
 * ConversationListActivity, deleted rows leave the adapter, and half a second later an empty list
 * switches to the inbox. Message notifications are refreshed in every case.
 */
package com.valnelin.sms.util;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.activity.adapters.ConversationListAdapter;
import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.thread.AsyncExecutorService;
import com.valnelin.thread.BackgroundJob;

/**
 * Deletes the given conversations, here and through AndroidUpdaterService, in one
 * transaction, then refreshes the conversation list.
 */
public final class DeleteConversationsTask extends BackgroundJob {

	private final Conversation[] conversations;
	/**
	 * When true, deleteConversation gets OPTION_WITH_LOCKED; otherwise no options are passed.
	 */
	private final boolean withLocked;

    public DeleteConversationsTask(final boolean withLocked, final Conversation... conversations) {
        super();
        this.withLocked = withLocked;
        this.conversations = conversations;
    }

	@Override
	public final Object doInBackground() {
		final DatabaseManager manager = DatabaseManager.getInstance();
		final DatabaseHelper helper = manager.acquire();
		final SQLiteDatabase database = helper.getDatabase();
		try {
			database.beginTransaction();
			final int options = withLocked ? DatabaseHelper.OPTION_WITH_LOCKED : 0;
			for (final Conversation conv : conversations) {
				helper.deleteConversation(conv, options);
			}
			// This runs before setTransactionSuccessful, so if it throws, the local deletions are
			// rolled back too.
			AndroidUpdaterService.deleteConversations(taskHost.owner, conversations);
            database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			manager.release();
		}
		return null;
	}

	@Override
	public final void onResult(final Object result) {
		super.onResult(result);

		final FragmentActivity activity = taskHost.getActivity();
		final AsyncExecutorService service = taskHost.owner;
		// The list is only updated while the job is still active and the host activity shows the
		// conversation list.
		if (isActive() && activity instanceof ConversationListActivity) {
			final ConversationListActivity listActivity = (ConversationListActivity) activity;
            final ConversationListAdapter adapter = listActivity.getConversationFragment().adapter;
			for (final Conversation conv : conversations) {
                // Only conversations with state 0 are removed from the adapter; the others stay
                // listed.
                if (conv.state == 0) {
                    adapter.removeConversation(conv.id);
                }
			}
			// new Handler() binds to the calling thread's Looper, so onResult must run on a thread
			// that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override public final void run() {
					if (adapter.getItemCount() == 0) {
						// Without a conversation fragment the count is -1, which is not 0, so
						// showInbox still runs; only an unread count of exactly 0 keeps the
						// current view.
						final int unreadCount = listActivity.conversationFragment == null ? -1: listActivity.conversationFragment.unreadCount;
						if (unreadCount != 0) {
							listActivity.showInbox();
						}
					}
				}
			}, 500L);
		}
		// Runs even when no list activity is shown, so notifications match the remaining messages.
		new MessageNotifier(service).notifyNewMessages();
	}

}
