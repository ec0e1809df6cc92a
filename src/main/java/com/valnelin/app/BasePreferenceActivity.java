package com.valnelin.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.valnelin.R;
import com.valnelin.utils.IntentUtils;

/**
 * Settings activity whose preferences show their current value as summary.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {

    /** A preference fragment together with the activity that hosts it. */
    public static final class PreferenceHost<T extends BasePreferenceActivity> {
        private final T activity;
        private final PreferenceFragment fragment;

        PreferenceHost(T activity, PreferenceFragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public final Preference findPreference(String key) {
            return fragment.findPreference(key);
        }

        public final T getActivity() {
            return activity;
        }
    }

    static <T extends BasePreferenceActivity> PreferenceHost<T> createPreferenceHost(T activity, PreferenceFragment fragment) {
        return new PreferenceHost<>(activity, fragment);
    }

    /** Shows the value of a list or text preference as its summary. */
    static void refreshPreference(Preference preference) {
        if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(((EditTextPreference) preference).getText());
        }
    }

    /** Accepts the change and refreshes the summary once the new value is stored. */
    static boolean handlePreferenceChange(Preference preference) {
        new Handler(Looper.getMainLooper()).post(PreferenceRefreshRunnable.create(preference));
        return true;
    }

    /** Lets the user write a mail about this app. */
    final void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        IntentUtils.startActivity(this, Intent.createChooser(intent, getString(R.string.pref_feedback)));
    }
}
