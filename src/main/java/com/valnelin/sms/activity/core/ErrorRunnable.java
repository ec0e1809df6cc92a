package com.valnelin.sms.activity.core;

import com.valnelin.app.DialogBuilder;

/**
 * Shows the message of a failed backup job in a warning dialog (run on the UI thread).
 */
final class ErrorRunnable implements Runnable {
    private final BackupRestoreActivity activity;
    private final Exception exception;

    private ErrorRunnable(BackupRestoreActivity activity, Exception exception) {
        this.activity = activity;
        this.exception = exception;
    }

    static Runnable create(BackupRestoreActivity activity, Exception exception) {
        return new ErrorRunnable(activity, exception);
    }

    @Override
    public final void run() {
        DialogBuilder.createWarning(activity).setMessage(exception.getMessage()).show();
    }
}
