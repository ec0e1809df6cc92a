/*
 * Opens the privacy policy page from About's privacy button by handing a view Intent for its web
 * address to IntentUtils.
 */
package com.valnelin.sms.activity.support;

import android.view.View;

import com.valnelin.utils.IntentUtils;

/**
 * About's privacy button: opens the privacy policy page, on the FAQ's site.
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
        // The address is fixed here, so moving the policy page means editing this string.
        IntentUtils.startActivity(activity, IntentUtils.createViewIntent("http://www.sms-help.example/SmartSMS/privacy.html"));
    }
}
