/*
 * Handles a row swiped away. It changes the conversation's mode, writes the change to the
 * database, reloads the adapter on the calling thread and refreshes notifications. It then offers
 * an undo through the fragment's UndoBar, with an UndoMoveListener that moves the conversation
 * back.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.list.AsyncListAdapter;
import com.valnelin.sms.free.R;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.utils.UndoBar;
import com.valnelin.views.list.SwipeDismissListener;

final class DismissCallback implements SwipeDismissListener.OnDismissCallback {
  private final ConversationListFragment fragment;
  @Override
  public final void onDismiss(final int position) {
    final ConversationListFragment fragment = this.fragment;
    final Conversation conversation = fragment.adapter.getItem(position);
    final int oldMode = conversation.mode;
    final int newMode, undoBarMessageId;

    // List 0 sends the row to mode 2, shown as archived. Lists 1 and 2 send it to mode 0, shown as
    // restored.
    switch (fragment.listMode) {
      case 0:
        newMode = 2;
        undoBarMessageId = R.string.undo_archived;
        break;
      case 1:
      case 2:
        newMode = 0;
        undoBarMessageId = R.string.undo_restored;
        break;
      default:
        newMode = 0;
        undoBarMessageId = 0;
        break;
    }

    // update conversation's mode
    conversation.mode = newMode;
    DatabaseManager dbMgr = DatabaseManager.getInstance();
    try {
      DatabaseHelper database = dbMgr.acquire();
      database.setConversationMode(conversation.id, newMode);
    } finally {
      dbMgr.release();
    }

    AsyncListAdapter adapter = fragment.adapter;
    // Loads and sets the items inline, then calls onLoaded itself so the empty flag and unread
    // count are recomputed.
    adapter.setItems(adapter.loadItems());
    adapter.onLoaded();

    // if private, update entry in the Android Messaging database to reflect the new mode
    if (fragment.listMode == 1) {
      AndroidUpdaterService.createConversations(fragment.getActivity(), conversation);
    }

    new MessageNotifier(fragment.getContext()).notifyNewMessages();

    // display undo bar
    final UndoBar undoBar = fragment.undoBar;
    undoBar.message = undoBar.context.getString(undoBarMessageId);
    // The listener gets the new mode first and the old mode second, so its undo moves the
    // conversation back.
    undoBar.listener = new UndoMoveListener(fragment, newMode, oldMode, conversation);
    undoBar.show();
  }
  DismissCallback(ConversationListFragment fragment) {
    this.fragment = fragment;
  }
}
