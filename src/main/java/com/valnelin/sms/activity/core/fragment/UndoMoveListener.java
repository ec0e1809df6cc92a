/*
 * Undoes one swipe move by moving the conversation from the mode it was moved to back to the mode
 * it had.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Conversation;
import com.valnelin.utils.UndoBar;

final class UndoMoveListener implements UndoBar.UndoListener {

  final int toMode, fromMode;
  final Conversation thread;
  final ConversationListFragment fragment;

  UndoMoveListener(final ConversationListFragment fragment,
       final int toMode, final int fromMode,
       final Conversation thread) {
    this.fragment = fragment;
    this.toMode = toMode;
    this.fromMode = fromMode;
    this.thread = thread;
  }

  @Override
  public final void onUndo() {
    // Passes toMode as the source and fromMode as the target, the reverse of the swipe. The
    // resulting task refreshes the list when the target is the list on screen.
    fragment.moveConversations(toMode, fromMode, thread);
  }

  @Override
  public final void onDismiss() {
    // Do nothing
  }
}
