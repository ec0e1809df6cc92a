package com.valnelin.sms.activity.core;

import com.valnelin.app.ActivityFragment;

import java.io.File;

/**
 * Positive button of "restore, replacing the messages?": reads the backup to replace with it.
 */
final class RestoreListener implements ActivityFragment.DialogListener {
    private final BackupRestoreActivity activity;
    private final File file;

    RestoreListener(BackupRestoreActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        activity.readBackup(file, true);
    }
}
