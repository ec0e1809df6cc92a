package com.valnelin.sms.activity.support;

import android.view.View;

/**
 * The delete key of the PIN pad: removes the last digit.
 */
final class PinDeleteListener implements View.OnClickListener {

    private final LockWithPasswordActivity activity;

    PinDeleteListener(LockWithPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int length = activity.input.length();
        if (length > 0) {
            activity.input.delete(length - 1, length);
        }
        activity.updateMaskedPassword();
    }
}
