/*
 * Preference activity base that supplies a misc section with the upgrade, rate, feedback, facebook
 * and other_apps keys. MiscPreferenceFragment loads that section and passes itself through
 * createPreferenceHost to bindPreferences. bindPreferences attaches one click listener per key,
 * and each listener calls back into a static handler here. Every handler casts the host's activity
 * to SmartPreferenceActivity, opens a store or web intent or sends feedback, and returns true to
 * mark the click as handled.
 */
package com.valnelin.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.valnelin.R;
import com.valnelin.utils.IntentUtils;

public abstract class SmartPreferenceActivity extends BasePreferenceActivity {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class MiscPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SmartPreferenceActivity activity = (SmartPreferenceActivity) getActivity();
            addPreferencesFromResource(R.xml.prefs_misc_category);
            // The preferences must be loaded before binding, because bindPreferences looks them up
            // by key.
            bindPreferences(createPreferenceHost(activity, this));
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the fragments that the headers name: the misc section here, a subclass adds its own.
        return MiscPreferenceFragment.class.getName().equals(fragmentName);
    }

    public static void bindPreferences(BasePreferenceActivity.PreferenceHost<? extends SmartPreferenceActivity> host) {
        // All five keys must exist in the loaded hierarchy. A missing key makes findPreference
        // return null, and this call then fails.
        host.findPreference("upgrade").setOnPreferenceClickListener(UpgradeClickListener.create(host));
        host.findPreference("rate").setOnPreferenceClickListener(RateClickListener.create(host));
        host.findPreference("feedback").setOnPreferenceClickListener(FeedbackClickListener.create(host));
        host.findPreference("facebook").setOnPreferenceClickListener(FacebookClickListener.create(host));
        host.findPreference("other_apps").setOnPreferenceClickListener(OtherAppsClickListener.create(host));
    }

    static boolean onUpgradeClick(BasePreferenceActivity.PreferenceHost host) {
        IntentUtils.startActivity((SmartPreferenceActivity) host.getActivity(),
                IntentUtils.createMarketIntent("com.valnelin.sms.debug"));
        return true;
    }

    static boolean onRateClick(BasePreferenceActivity.PreferenceHost host) {
        BasePreferenceActivity activity = (SmartPreferenceActivity) host.getActivity();
        // Uses the running app's package name, so the link follows the installed build.
        IntentUtils.startActivity(activity, IntentUtils.createMarketIntent(activity.getPackageName()));
        return true;
    }

    static boolean onFeedbackClick(BasePreferenceActivity.PreferenceHost host) {
        ((SmartPreferenceActivity) host.getActivity()).sendFeedback();
        return true;
    }

    static boolean onFacebookClick(BasePreferenceActivity.PreferenceHost host) {
        IntentUtils.startActivity((SmartPreferenceActivity) host.getActivity(),
                IntentUtils.createViewIntent("https://www.facebook.com/examplepublisher"));
        return true;
    }

    static boolean onOtherAppsClick(BasePreferenceActivity.PreferenceHost host) {
        IntentUtils.startActivity((SmartPreferenceActivity) host.getActivity(),
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
        return true;
    }
}
