package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

final class StarMessageTask implements Runnable {

    private final MessageListFragment fragment;

    private final Message message;

    private StarMessageTask(MessageListFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Message message) {
        return new StarMessageTask(fragment, message);
    }

    /**
     * Calls onStarMessage on the fragment for the message captured when the task was made.
     */
    @Override
    public void run() {
        fragment.onStarMessage(message);
    }
}
