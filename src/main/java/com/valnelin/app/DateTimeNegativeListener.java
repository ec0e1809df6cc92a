/*
 * Shared stateless negative-button listener that only dismisses the dialog, so no picked time is
 * delivered.
 */
package com.valnelin.app;

/**
 * Closes the picker without a result.
 */
final class DateTimeNegativeListener implements ActivityFragment.DialogListener {

    private static final DateTimeNegativeListener INSTANCE = new DateTimeNegativeListener();

    static ActivityFragment.DialogListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        dialog.dismiss();
    }
}
