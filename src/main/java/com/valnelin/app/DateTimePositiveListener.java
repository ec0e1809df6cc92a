/*
 * Positive-button listener that reads the picker's time when clicked and passes the picker and
 * that millisecond value to the callback; the dialog argument is unused.
 */
package com.valnelin.app;

/**
 * Hands the picked moment to the callback.
 */
final class DateTimePositiveListener implements ActivityFragment.DialogListener {

    private final DateTimePickerFragment fragment;
    private final DateTimePicker.OnDateTimeSetListener callback;

    DateTimePositiveListener(DateTimePickerFragment fragment, DateTimePicker.OnDateTimeSetListener callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        callback.onDateTimeSet(fragment.picker, fragment.picker.getTime());
    }
}
