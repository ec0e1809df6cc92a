/*
 * Turns the result code of a soft-keyboard show or hide request into a hidden flag on a shared
 * KeyboardState, which other code reads once the request completes.
 */
package com.valnelin.sms.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

class PopupResultReceiver extends ResultReceiver {

    final KeyboardState keyboardState;

    PopupResultReceiver(final KeyboardState keyboardState, final Handler handler) {
        // With a non-null handler, onReceiveResult runs on that handler's thread.
        super(handler);
        this.keyboardState = keyboardState;
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        // RESULT_HIDDEN and RESULT_UNCHANGED_HIDDEN count as hidden; every other code sets false.
        keyboardState.keyboardHidden = resultCode == InputMethodManager.RESULT_HIDDEN
                || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN;
    }

}
