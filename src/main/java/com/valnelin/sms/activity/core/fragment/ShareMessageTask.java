/*
 * Runnable that opens the compose screen built by ConversationIntents, passing the captured
 * message's body as EXTRA_TEXT, and starts it from the fragment.
 */
package com.valnelin.sms.activity.core.fragment;

import android.content.Context;
import android.content.Intent;

import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.provider.Message;

final class ShareMessageTask implements Runnable {

    private final MessageListFragment fragment;

    private final Context context;

    private final Message message;

    @Override
    public void run() {
        MessageListFragment fragment = this.fragment;
        Context context = this.context;
        Message message = this.message;
        Intent intent = ConversationIntents.createComposeIntent(context);
        // Only the body is put in the intent; no other field of the message is passed along.
        intent.putExtra(Intent.EXTRA_TEXT, message.body);
        // The activity is started through the fragment rather than the context passed in, which
        // serves only to build the intent.
        fragment.startActivity(intent);
    }

    private ShareMessageTask(MessageListFragment fragment, Context context, Message message) {
        this.fragment = fragment;
        this.context = context;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Context context, Message message) {
        return new ShareMessageTask(fragment, context, message);
    }
}
