package com.valnelin.app;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;

/**
 * Dialog fragment built from the arguments a DialogBuilder collects. Buttons are numbered -1
 * negative, 0 neutral, 1 positive.
 */
public abstract class ActivityFragment extends DialogFragment {

    /** Runs when a dialog button is pressed. */
    public interface DialogListener {
        void onClick(ActivityFragment dialog);
    }

    private final DialogListener[] listeners = new DialogListener[3];

    /** Set by createDialog when no fragment manager hosts the dialog. */
    private Activity hostActivity;
    private Dialog hostDialog;

    public final void setButtonListener(int which, DialogListener listener) {
        listeners[which + 1] = listener;
    }

    final DialogListener getButtonListener(int which) {
        return listeners[which + 1];
    }

    public final Activity getHostActivity() {
        Activity activity = getActivity();
        return (activity != null) ? activity : hostActivity;
    }

    /** Builds the dialog for an activity that has no support fragment manager. */
    public final Dialog createDialog(Activity activity) {
        hostActivity = activity;
        Dialog dialog = onCreateDialog(null);
        dialog.setOwnerActivity(activity);
        dialog.setOnCancelListener(this);
        return hostDialog = dialog;
    }

    /** A dialog made by createDialog has no fragment manager to remove it: it is closed itself. */
    @Override
    public void dismiss() {
        if (hostDialog != null) hostDialog.dismiss();
        else super.dismiss();
    }

    /** Takes the cancel flag from the arguments; without it the dialog is not cancelable. */
    public final void setupDialog(Dialog dialog) {
        boolean cancelable = getArguments().getBoolean("StyledDialogFragment:EXTRA_FRAGMENT_CANCELABLE", false);
        setCancelable(cancelable);
        dialog.setCancelable(cancelable);
    }
}
