/*
 * Stateless shared listener that hands each change to
 * BasePreferenceActivity.handlePreferenceChange, whose result decides whether the new value is
 * kept.
 */
package com.valnelin.app;

import android.preference.Preference;

final class SummaryRefreshListener implements Preference.OnPreferenceChangeListener {

    /**
     * One instance is enough, since the listener keeps no state.
     */
    private static final SummaryRefreshListener INSTANCE = new SummaryRefreshListener();

    private SummaryRefreshListener() {
    }

    public static Preference.OnPreferenceChangeListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is ignored; only the preference is passed on.
        return BasePreferenceActivity.handlePreferenceChange(preference);
    }
}
