package com.valnelin.sms.activity.core;

import android.view.View;
import android.widget.ImageButton;

import com.valnelin.app.ActivityFragment;

import java.io.File;

/**
 * Positive button of "delete this backup?": deletes the file chosen in the spinner, drops it from
 * the list and hides the delete button once no backup is left.
 */
final class DeleteBackupListener implements ActivityFragment.DialogListener {
    private final BackupRestoreActivity activity;
    private final ImageButton button;

    DeleteBackupListener(BackupRestoreActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        final String fileName = (String) activity.fileSpinner.getSelectedItem();
        if (new File(activity.backupDir, fileName).delete()) {
            activity.backupFiles.remove(fileName);
            activity.updateFileSpinner();
            button.setVisibility(activity.backupFiles.hasMoreThan(0) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
