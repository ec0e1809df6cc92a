package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

final class MessageReadTask implements Runnable {

    private final MessageListFragment fragment;

    private final Message message;

    private MessageReadTask(MessageListFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Message message) {
        return new MessageReadTask(fragment, message);
    }

    /**
     * Calls onEditMessage for the captured message; the read state is not touched here.
     */
    @Override
    public void run() {
        fragment.onEditMessage(message);
    }
}
