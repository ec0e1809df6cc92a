/*
 * Marks the contacts of the given conversations as blocked or unblocked. The rows are updated and
 * redrawn on the main thread first, and the contacts are then written inside one database
 * transaction.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.util.DatabaseTransactionTask;

final class BlockConversationsTask extends DatabaseTransactionTask {

  final boolean block;
  final Conversation[] conversations;
  final ConversationListFragment fragment;

  BlockConversationsTask(final ConversationListFragment fragment, final Conversation[] conversations, final boolean block) {
    this.fragment = fragment;
    this.conversations = conversations;
    this.block = block;
  }

  @Override
  protected final void onPreExecute() {
    super.onPreExecute();

    // Runs before runInTransaction, so each row shows its new blocked state at once;
    // conversation.position must still match the row in the adapter.
    for (Conversation conversation : conversations) {
      conversation.contact.blocked = block;
      fragment.adapter.notifyItemChanged(conversation.position);
    }
  }

  @Override
  public final void runInTransaction(DatabaseHelper database) {
    // Writes each changed contact in turn, all within the transaction the base task opens.
    for (Conversation conversation : conversations) {
      database.updateContact(conversation.contact);
    }
  }
}
