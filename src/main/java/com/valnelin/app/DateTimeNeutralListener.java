package com.valnelin.app;

/**
 * Sets the picker of its dialog to the current time.
 */
final class DateTimeNeutralListener implements ActivityFragment.DialogListener {

    private final DateTimePickerFragment fragment;

    DateTimeNeutralListener(DateTimePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        fragment.picker.setTime(System.currentTimeMillis());
    }
}
