/*
 * Builds an AlertDialog from the argument bundle (theme, title, optional icon, message and three
 * button texts), then lets subclasses add content through buildContent before creating it. All
 * three buttons report to onClick, which maps the platform button constant to the -1/0/1 index and
 * runs the listener stored there.
 */
package com.valnelin.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * Shows title, icon, message and up to three buttons from the arguments; each button runs its
 * listener.
 */
public class SimpleDialogFragment extends ActivityFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getHostActivity();
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, DialogBuilder.resolveTheme(activity, args));
        builder.setTitle(args.getCharSequence("StyledDialogFragment:EXTRA_TITLE"));
        int icon = args.getInt("StyledDialogFragment:EXTRA_TITLE_ICON_RES");
        // An icon id of 0, which a missing key also gives, means no icon.
        if (icon != 0) {
            builder.setIcon(icon);
        }
        builder.setMessage(args.getCharSequence("StyledDialogFragment:EXTRA_MESSAGE"));
        builder.setPositiveButton(args.getCharSequence("StyledDialogFragment:EXTRA_POSITIVE_TEXT"), this);
        builder.setNegativeButton(args.getCharSequence("StyledDialogFragment:EXTRA_NEGATIVE_TEXT"), this);
        builder.setNeutralButton(args.getCharSequence("StyledDialogFragment:EXTRA_NEUTRAL_TEXT"), this);
        buildContent(builder);
        // A missing flag leaves the dialog cancelable here, while setupDialog treats a missing
        // flag as not cancelable.
        setCancelable(args.getBoolean("StyledDialogFragment:EXTRA_FRAGMENT_CANCELABLE", true));
        return builder.create();
    }

    /** Adds the content below the message; the plain dialog has none. */
    void buildContent(AlertDialog.Builder builder) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button other than positive or negative maps to 0, the neutral slot.
        DialogListener listener = getButtonListener(which == DialogInterface.BUTTON_POSITIVE ? 1
                : which == DialogInterface.BUTTON_NEGATIVE ? -1 : 0);
        if (listener != null) {
            listener.onClick(this);
        }
    }
}
