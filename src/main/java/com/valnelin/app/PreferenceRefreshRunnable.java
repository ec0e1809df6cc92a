/*
 * Runnable that defers BasePreferenceActivity.refreshPreference for one preference until whoever
 * holds it calls run.
 */
package com.valnelin.app;

import android.preference.Preference;

final class PreferenceRefreshRunnable implements Runnable {
    private final Preference preference;

    public static Runnable create(Preference preference){
        return new PreferenceRefreshRunnable(preference);
    }

    @Override
    public final void run() {
        BasePreferenceActivity.refreshPreference(preference);
    }

    private PreferenceRefreshRunnable(Preference preference) {
        this.preference = preference;
    }
}
