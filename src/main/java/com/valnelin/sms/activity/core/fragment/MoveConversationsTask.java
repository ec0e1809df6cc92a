/*
 * The first stage of moving conversations between list modes. On the database thread it decides
 * whether the move is allowed, and on the result it either shows the pro_private message or starts
 * MoveConversationsUpdateTask with the number of rows that will remain.
 */
package com.valnelin.sms.activity.core.fragment;

import android.content.Context;

import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;

final class MoveConversationsTask extends DatabaseManager.DatabaseTask {

  final int fromMode, toMode;
  final Conversation[] conversations;
  final ConversationListFragment fragment;

  MoveConversationsTask(final ConversationListFragment fragment, final Context context,
      final int toMode, final Conversation[] conversations, final int fromMode) {
    super(context);
    this.fragment = fragment;
    this.toMode = toMode;
    this.conversations = conversations;
    this.fromMode = fromMode;
  }

  @Override
  public final void run(final Object database) {
    if (toMode == 1) {
      // Only moves into mode 1 are limited. For example, 0 private plus 1 moved is 1, which is
      // allowed; 1 private plus 1 moved is 2, which is refused.
      setResult(((DatabaseHelper) database).getPrivateCount() + conversations.length <= 1);
    } else setResult(Boolean.TRUE);
  }

  @Override
  protected final void onResult(final Object loadResult) {
    final boolean ok = (Boolean)loadResult;
    if (!ok) {
      DialogBuilder.createMessage(fragment.getActivity()).setMessage(fragment.getString(R.string.pro_private)).show();
    } else {
      // Rows left on screen after the move, e.g. 5 shown with 2 moved gives 3; the next task
      // checks it for zero.
      final int remaining = fragment.adapter.getItemCount() - conversations.length;
      new MoveConversationsUpdateTask(this, remaining).execute();
    }
  }
}
