/*
 * Dialog that builds a DateTimePicker from the show flags in its arguments, presets it to the
 * default time and adds OK and Cancel buttons when the arguments give no text of their own.
 */
package com.valnelin.app;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * Dialog holding a DateTimePicker set to the default value of the arguments.
 */
public final class DateTimePickerFragment extends SimpleDialogFragment {

    /**
     * Set in buildContent and read by the positive and neutral listeners, so it is null until the
     * dialog is built.
     */
    DateTimePicker picker;

    @Override
    final void buildContent(AlertDialog.Builder builder) {
        Bundle args = getArguments();
        picker = new DateTimePicker(builder.getContext(), args.getBoolean("StyledDialogFragment:EXTRA_SHOW_DATE"),
                args.getBoolean("StyledDialogFragment:EXTRA_SHOW_TIME"),
                args.getBoolean("StyledDialogFragment:EXTRA_SHOW_DATE_CALENDAR"));
        picker.setTime(args.getLong("StyledDialogFragment:EXTRA_DEFAULT_VALUE"));
        builder.setView(picker);
        if (!args.containsKey("StyledDialogFragment:EXTRA_POSITIVE_TEXT")) {
            builder.setPositiveButton(android.R.string.ok, this);
        }
        if (!args.containsKey("StyledDialogFragment:EXTRA_NEGATIVE_TEXT")) {
            builder.setNegativeButton(android.R.string.cancel, this);
        }
    }
}
