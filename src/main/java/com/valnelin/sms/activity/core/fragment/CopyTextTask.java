/*
 * Runnable that defers MessageListFragment.copyText for one captured message and context, so the
 * copy happens only when run() is called, not when the task is created.
 */
package com.valnelin.sms.activity.core.fragment;

import android.content.Context;

import com.valnelin.sms.provider.Message;

final class CopyTextTask implements Runnable {

    private final Context context;

    private final Message message;

    private CopyTextTask(Context context, Message message) {
        this.context = context;
        this.message = message;
    }

    public static Runnable create(Context context, Message message) {
        return new CopyTextTask(context, message);
    }

    @Override
    public void run() {
        MessageListFragment.copyText(context, message);
    }
}
