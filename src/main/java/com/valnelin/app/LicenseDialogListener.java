/*
 * Preference listener that answers every change attempt by showing the license error dialog with
 * no extra message. It returns false, so the preference keeps its old value.
 */
package com.valnelin.app;

import android.app.Activity;
import android.preference.Preference;

final class LicenseDialogListener implements Preference.OnPreferenceChangeListener {

    private final BasePreferenceActivity activity;

    public static Preference.OnPreferenceChangeListener create(BasePreferenceActivity activity) {
        return new LicenseDialogListener(activity);
    }

    private LicenseDialogListener(BasePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference p, Object o) {
        DialogBuilder.createLicenseError((Activity)activity, null).show();
        return false;
    }
}
