package com.valnelin.sms.activity.support;

import android.view.View;

/**
 * A digit key of the PIN pad: appends its digit to the input.
 */
final class PinDigitListener implements View.OnClickListener {

    private final LockWithPasswordActivity activity;
    private final String digit;

    PinDigitListener(LockWithPasswordActivity activity, String digit) {
        this.activity = activity;
        this.digit = digit;
    }

    @Override
    public final void onClick(View v) {
        activity.input.append(digit);
        activity.updateMaskedPassword();
        activity.autoUnlockCheck(false);
    }
}
