/*
 * Ties one message to its fragment in a Runnable made through create, because the constructor is
 * private. The lock action can then be scheduled and run later on the captured fragment.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

final class LockMessageTask implements Runnable {

    private final MessageListFragment fragment;

    private final Message message;

    private LockMessageTask(MessageListFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Message message) {
        return new LockMessageTask(fragment, message);
    }

    /**
     * Calls onLockMessage for the captured message.
     */
    @Override
    public void run() {
        fragment.onLockMessage(message);
    }
}
