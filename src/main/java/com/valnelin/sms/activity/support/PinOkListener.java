package com.valnelin.sms.activity.support;

import android.view.View;

/**
 * The OK key of the PIN pad: submits the input; a refused PIN is cleared and the error shows.
 */
final class PinOkListener implements View.OnClickListener {

    private final LockWithPasswordActivity activity;

    PinOkListener(LockWithPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.onPinSubmitted()) {
            activity.clearInput();
            activity.errorView.setVisibility(View.VISIBLE);
        }
    }
}
