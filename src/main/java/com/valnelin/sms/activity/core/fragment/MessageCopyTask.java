package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

final class MessageCopyTask implements Runnable {

    private final MessageListFragment fragment;

    private final Message message;

    private MessageCopyTask(MessageListFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Message message) {
        return new MessageCopyTask(fragment, message);
    }

    /**
     * Calls onResendMessage for the captured message; nothing is copied here.
     */
    @Override
    public void run() {
        fragment.onResendMessage(message);
    }
}
