/*
 * Preference click listener that keeps a preference host and forwards each click to
 * SmartPreferenceActivity.onOtherAppsClick, returning its result as whether the click was handled.
 */
package com.valnelin.app;

import android.preference.Preference;

final class OtherAppsClickListener implements Preference.OnPreferenceClickListener {

    private final BasePreferenceActivity.PreferenceHost host;

    static Preference.OnPreferenceClickListener create(BasePreferenceActivity.PreferenceHost host) {
        return new OtherAppsClickListener(host);
    }

    private OtherAppsClickListener(BasePreferenceActivity.PreferenceHost host) {
        this.host = host;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SmartPreferenceActivity.onOtherAppsClick(host);
    }
}
