/*
 * Dialog listener that, on click, starts an ImportSettingsTask on settings.xml inside the
 * activity's settingsDir. It passes the activity and the dialog that fired.
 */
package com.valnelin.sms.activity.core;

import com.valnelin.app.ActivityFragment;
import com.valnelin.app.ActivityFragment.DialogListener;

import java.io.File;

final class RestoreSettingsListener implements DialogListener {
    private final BackupRestoreActivity activity;

    RestoreSettingsListener(BackupRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        new ImportSettingsTask(activity, dialog).execute(new File[] { new File(activity.settingsDir, "settings.xml") });
    }
}
