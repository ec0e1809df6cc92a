/*
 * Runnable that opens a message in the multimedia slideshow activity: it builds an explicit VIEW
 * intent by class name, lets AppUtils prepare it, points its data at the message's MMS content URI
 * and starts it from the fragment.
 */
package com.valnelin.sms.activity.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valnelin.sms.provider.Message;
import com.valnelin.utils.AppUtils;

final class OpenSlideShowTask implements Runnable {

    private final MessageListFragment fragment;

    private final Context context;

    private final Message message;

    @Override
    public void run() {
        MessageListFragment fragment = this.fragment;
        Context context = this.context;
        long id = message.id;
        // The target class is named as a string, so renaming that activity is not caught by the
        // compiler.
        Intent intent = new Intent().setClassName(context, "com.valnelin.sms.activity.core.MultimediaMessageSlideShowActivity");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppUtils.getInstance()
                .prepareIntent(intent);
        intent.setData(Uri.parse("content://mms/" + id));
        fragment.startActivity(intent);
    }

    private OpenSlideShowTask(MessageListFragment fragment, Context context, Message message) {
        this.fragment = fragment;
        this.context = context;
        this.message = message;
    }

    public static Runnable create(MessageListFragment fragment, Context context, Message message) {
        return new OpenSlideShowTask(fragment, context, message);
    }
}
