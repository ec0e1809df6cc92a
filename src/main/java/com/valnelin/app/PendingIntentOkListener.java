/*
 * Button listener that sends a pending intent and then finishes the DialogActivity.
 */
package com.valnelin.app;

import android.app.PendingIntent;
import android.util.Log;

/**
 * Sends the pending intent, then closes the dialog activity.
 */
class PendingIntentOkListener implements ActivityFragment.DialogListener {

    private final DialogActivity activity;
    private final PendingIntent intent;

    PendingIntentOkListener(DialogActivity activity, PendingIntent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent is only logged, so the activity still finishes.
            Log.w("DialogActivity", e);
        }
        activity.finish();
    }
}
