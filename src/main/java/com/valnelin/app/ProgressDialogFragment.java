/*
 * Dialog fragment that builds a platform ProgressDialog from its arguments Bundle: a spinner when
 * indeterminate, otherwise a bar with a maximum and a value. Progress and maximum set before the
 * dialog exists are written into the arguments and read at creation; after that they go straight
 * to the dialog. Cancelling can send a broadcast whose action came from the arguments.
 */
package com.valnelin.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public final class ProgressDialogFragment extends ActivityFragment {

    /**
     * Reset in onStart and set in onCancel, so it tells whether the dialog was cancelled since it
     * last started.
     */
    private boolean cancelled;

    public ProgressDialog dialog;
    public String abortBroadcast;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState){
        ProgressDialog progress;
        dialog = progress = new ProgressDialog(getHostActivity());
        Bundle args = getArguments();
        abortBroadcast = args.getString("StyledDialogFragment:EXTRA_PROGRESS_ABORT_BROADCAST");
        // Indeterminate unless the arguments say otherwise; createProgress stores true.
        boolean indeterminate = args.getBoolean("StyledDialogFragment:EXTRA_PROGRESS_INDETERMINATE", true);
        if (indeterminate){
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // With nothing set, the defaults of 100 and 0 give an empty bar out of 100.
            progress.setMax(args.getInt("StyledDialogFragment:EXTRA_PROGRESS_MAXIMUM", 100));
            progress.setProgress(args.getInt("StyledDialogFragment:EXTRA_PROGRESS_VALUE", 0));
        }

        progress.setIndeterminate(indeterminate);
        progress.setMessage(args.getCharSequence("StyledDialogFragment:EXTRA_MESSAGE"));
        progress.setTitle(args.getCharSequence("StyledDialogFragment:EXTRA_TITLE"));

        progress.setCancelable(args.getBoolean("StyledDialogFragment:EXTRA_FRAGMENT_CANCELABLE", false));
        // Touches outside never cancel, even when the cancelable flag lets the back key do so.
        progress.setCanceledOnTouchOutside(false);

        setupDialog(progress);
        return progress;
    }

    @Override
    public final void onStart() {
        cancelled = false;
        super.onStart();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        cancelled = true;
        super.onCancel(dialog);
        if (abortBroadcast != null) {
            // The broadcast carries only the action, with no extras.
            getHostActivity().sendBroadcast(new Intent(abortBroadcast));
        }
    }

    public final void setProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        } else {
            getArguments().putInt("StyledDialogFragment:EXTRA_PROGRESS_VALUE", progress);
        }
    }

    public final void setMaximum(int maximum) {
        if (dialog != null) {
            dialog.setMax(maximum);
        } else {
            getArguments().putInt("StyledDialogFragment:EXTRA_PROGRESS_MAXIMUM", maximum);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The dialog must exist here, since its current progress is read.
        outState.putInt("StyledDialogFragment:EXTRA_PROGRESS_VALUE", dialog.getProgress());
        if (abortBroadcast != null) {
            outState.putString("StyledDialogFragment:EXTRA_PROGRESS_ABORT_BROADCAST", abortBroadcast);
        }
        super.onSaveInstanceState(outState);
    }
}
