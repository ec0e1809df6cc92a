package com.valnelin.sms.activity.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends the lock-out of the open PIN screen when the lock time has passed.
 */
final class LockTimeReceiver extends BroadcastReceiver {

    private final LockWithPasswordActivity activity;

    LockTimeReceiver(LockWithPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.setLocked(false);
    }
}
