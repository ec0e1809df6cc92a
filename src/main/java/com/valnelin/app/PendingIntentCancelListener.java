package com.valnelin.app;

import android.app.PendingIntent;

/**
 * The cancel button's listener: like the OK one, sends the pending intent, then closes the dialog activity.
 */
final class PendingIntentCancelListener extends PendingIntentOkListener {

    PendingIntentCancelListener(DialogActivity activity, PendingIntent intent) {
        super(activity, intent);
    }
}
