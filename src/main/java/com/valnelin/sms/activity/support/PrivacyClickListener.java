package com.valnelin.sms.activity.support;

import android.view.View;

import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.utils.IntentUtils;

/**
 * About's privacy button: opens the privacy policy page (its address is the setting
 * "privacyPageUrl").
 */
final class PrivacyClickListener implements View.OnClickListener {

    private final AboutActivity activity;

    private PrivacyClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(AboutActivity activity) {
        return new PrivacyClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        IntentUtils.startActivity(activity, IntentUtils.createViewIntent(Preferences.getInstance().getStore("Preferences")
                .getString("privacyPageUrl", activity.getString(R.string.privacy_page_url))));
    }
}
