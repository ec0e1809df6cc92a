/*
 * On the lock-time-passes broadcast, removes the saved failed-attempt count, so the next password
 * screen reads the default of zero and starts unlocked.
 */
package com.valnelin.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnelin.sms.settings.Preferences;

public final class LockTimeoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.valnelin.sms.ACTION_PASSWORD_LOCK_TIME_PASSES".equals(intent.getAction())) {
            Preferences.getInstance().openEditor().remove("transient_lockTries").apply();
        }
    }

}
