/*
 * Packs a fragment and one message into a Runnable that only the static create factory can build.
 * The edit action can then be handed off and run later on that same fragment instance.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

final class EditMessageTask implements Runnable {

    private final MessageListFragment fragment;

    private final Message message;

    private EditMessageTask(MessageListFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Message message) {
        return new EditMessageTask(fragment, message);
    }

    /**
     * Calls onEditMessage for the captured message.
     */
    @Override
    public void run() {
        fragment.onEditMessage(message);
    }
}
