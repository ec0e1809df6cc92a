/*
 * Dialog button listener that finishes the hosting DialogActivity, whichever dialog was clicked.
 */
package com.valnelin.app;

/**
 * Closes the dialog activity.
 */
final class CancelListener implements ActivityFragment.DialogListener {

    private final DialogActivity activity;

    CancelListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        activity.finish();
    }
}
