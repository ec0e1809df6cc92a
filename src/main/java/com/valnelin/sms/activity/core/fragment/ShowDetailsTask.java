/*
 * When run, shows a message's details in a plain message dialog. create captures the fragment, the
 * message and a context. run builds the dialog from whatever activity the fragment has at that
 * moment, so the task must run while the fragment is attached.
 */
package com.valnelin.sms.activity.core.fragment;

import android.content.Context;

import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.provider.Message;

final class ShowDetailsTask implements Runnable {

    private final MessageListFragment fragment;

    private final Message message;

    private final Context context;

    @Override
    public void run() {
        // The fields are copied into locals first; this reads the same values as using the fields
        // directly.
        MessageListFragment fragment = this.fragment;
        Message message = this.message;
        Context context = this.context;
        // The dialog uses the fragment's activity, which is null once detached, while the details
        // text uses the captured context.
        DialogBuilder.createMessage(fragment.getActivity())
                .setMessage(message.getDetails(context)).show();
    }

    /**
     * Private, so create is the only way to build this task.
     */
    private ShowDetailsTask(MessageListFragment fragment, Message message, Context context) {
        this.fragment = fragment;
        this.message = message;
        this.context = context;
    }

    public static Runnable create(MessageListFragment fragment, Message message, Context context) {
        return new ShowDetailsTask(fragment, message, context);
    }
}
