/*
 * Binds a fragment and one message into a Runnable built only through create, because the
 * constructor is private. The delete action can then be queued and run later, and the fragment
 * stays referenced until the task is dropped.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

final class DeleteMessageTask implements Runnable {

    private final MessageListFragment fragment;

    private final Message message;

    private DeleteMessageTask(MessageListFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Message message) {
        return new DeleteMessageTask(fragment, message);
    }

    /**
     * Hands the message to onDeleteMessage; this task deletes nothing itself.
     */
    @Override
    public void run() {
        fragment.onDeleteMessage(message);
    }
}
