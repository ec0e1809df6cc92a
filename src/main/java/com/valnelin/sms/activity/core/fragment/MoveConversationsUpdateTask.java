/*
 * The second stage of a move. Inside a transaction it writes the new mode and private flag of each
 * conversation and mirrors moves into or out of mode 1 through AndroidUpdaterService. Afterwards
 * it updates the list on the main thread.
 */
package com.valnelin.sms.activity.core.fragment;

import android.os.Handler;

import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.util.DatabaseTransactionTask;

final class MoveConversationsUpdateTask extends DatabaseTransactionTask {

  final int remaining;
  final MoveConversationsTask task;

  MoveConversationsUpdateTask(final MoveConversationsTask task, final int remaining) {
    this.task = task;
    this.remaining = remaining;
  }

  @Override
  public final void runInTransaction(final DatabaseHelper database) {
    // Update the conversation mode
    for (Conversation thread : task.conversations) {
      // The in-memory object is updated as well as the database row, so the private flag follows
      // mode 1.
      thread.mode = task.toMode;
      thread.contact.privateFlag = task.toMode == 1;
      database.setConversationMode(thread.id, thread.mode);
    }

    // Move the conversations in/out of private in the Android Messaging database
    if (task.fromMode == 1) {
      AndroidUpdaterService.createConversations(task.fragment.getActivity(), task.conversations);
    } else if (task.toMode == 1) {
      AndroidUpdaterService.deleteConversations(task.fragment.getActivity(), task.conversations);
    }

    new MessageNotifier(task.context).notifyNewMessages();
  }

  @Override
  protected final void onPostExecute(final Object result) {
    super.onPostExecute(result);

    // Moved into the list on screen (an undo): the rows come back.
    if (task.toMode == task.fragment.listMode) {
      task.fragment.refreshList();
      return;
    }
    // Otherwise each moved row is removed by id from the current list.
    for (Conversation thread : task.conversations) {
      task.fragment.adapter.removeConversation(thread.id);
    }

    // When the list becomes empty and is not list 0, the activity is told after 500 ms unless it
    // is finishing.
    if (remaining == 0) {
      if (task.fragment.listMode != 0) {
        final ConversationListActivity activity = (ConversationListActivity) task.fragment.getActivity();
        new Handler().postDelayed(() -> {
          if (!activity.isFinishing()) {
            activity.onListEmptied();
          }
        }, 500);
      }
    }
  }
}
