/*
 * Runnable that defers MessageListFragment.speak for one captured message and context, so speak
 * runs only when run() is called, not when the task is created.
 */
package com.valnelin.sms.activity.core.fragment;

import android.content.Context;

import com.valnelin.sms.provider.Message;

final class SpeakMessageTask implements Runnable {

    private final Message message;

    private final Context context;

    private SpeakMessageTask(Context context, Message message) {
        this.context = context;
        this.message = message;
    }

    public static Runnable create(Context context, Message message) {
        return new SpeakMessageTask(context, message);
    }

    @Override
    public void run() {
        MessageListFragment.speak(context, message);
    }
}
