package com.valnelin.sms.activity.core.fragment;

import android.view.View;

import com.valnelin.sms.activity.core.BaseActivity;

/**
 * The button of the "make default SMS app" banner: asks to become the default SMS app. The banner
 * hides itself on the next resume once that is done.
 */
final class MakeDefaultClickListener implements View.OnClickListener {

    private final DefaultSmsPromptFragment fragment;

    private MakeDefaultClickListener(DefaultSmsPromptFragment fragment) {
        this.fragment = fragment;
    }

    static View.OnClickListener create(DefaultSmsPromptFragment fragment) {
        return new MakeDefaultClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // No result is needed (-1): onResume checks the default app again.
        BaseActivity.requestDefaultSmsApp(fragment.getActivity(), -1);
    }
}
