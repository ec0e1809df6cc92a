package com.valnelin.app;

import android.preference.Preference;

final class UpgradeClickListener implements Preference.OnPreferenceClickListener {

    private final BasePreferenceActivity.PreferenceHost host;

    static Preference.OnPreferenceClickListener create(BasePreferenceActivity.PreferenceHost host) {
        return new UpgradeClickListener(host);
    }

    private UpgradeClickListener(BasePreferenceActivity.PreferenceHost host) {
        this.host = host;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SmartPreferenceActivity.onUpgradeClick(host);
    }
}
