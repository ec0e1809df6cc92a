/*
 * Captures a fragment and one message in a Runnable that only create can build. The resend action
 * can then be deferred and performed later on that same fragment instance.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

final class ResendMessageTask implements Runnable {

    private final MessageListFragment fragment;

    private final Message message;

    private ResendMessageTask(MessageListFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Message message) {
        return new ResendMessageTask(fragment, message);
    }

    /**
     * Calls onResendMessage for the captured message.
     */
    @Override
    public void run() {
        fragment.onResendMessage(message);
    }
}
