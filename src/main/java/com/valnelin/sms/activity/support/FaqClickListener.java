/*
 * Starts FaqActivity when About's FAQ button is clicked. The create method binds the AboutActivity
 * that launches it and the Context that the explicit Intent is built from.
 */
package com.valnelin.sms.activity.support;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * About's FAQ button: opens the FAQ page.
 */
final class FaqClickListener implements View.OnClickListener {

    private final AboutActivity activity;
    private final Context context;

    private FaqClickListener(AboutActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    static View.OnClickListener create(AboutActivity activity, Context context) {
        return new FaqClickListener(activity, context);
    }

    @Override
    public final void onClick(View v) {
        // The Intent names the FaqActivity class, so it targets this app's screen and not whatever
        // app handles a URL.
        activity.startActivity(new Intent(context, FaqActivity.class));
    }
}
