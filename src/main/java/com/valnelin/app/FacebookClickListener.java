/*
 * Preference click listener that keeps a preference host and forwards each click to
 * SmartPreferenceActivity.onFacebookClick, returning its result as whether the click was handled.
 */
package com.valnelin.app;

import android.preference.Preference;

final class FacebookClickListener implements Preference.OnPreferenceClickListener {

    private final BasePreferenceActivity.PreferenceHost host;

    static Preference.OnPreferenceClickListener create(BasePreferenceActivity.PreferenceHost host) {
        return new FacebookClickListener(host);
    }

    private FacebookClickListener(BasePreferenceActivity.PreferenceHost host) {
        this.host = host;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SmartPreferenceActivity.onFacebookClick(host);
    }
}
