package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

final class MessageRemoveTask implements Runnable {

    private final MessageListFragment fragment;

    private final Message message;

    private MessageRemoveTask(MessageListFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Message message) {
        return new MessageRemoveTask(fragment, message);
    }

    /**
     * Calls onLockMessage for the captured message; nothing is removed here.
     */
    @Override
    public void run() {
        fragment.onLockMessage(message);
    }
}
