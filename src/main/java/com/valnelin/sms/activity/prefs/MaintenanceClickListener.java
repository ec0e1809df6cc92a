/*
 * Opens a question dialog for one of the maintenance preferences. The positive button is a shared
 * confirm listener for that action, and each listener calls back into one of the static methods
 * here with the clicked dialog. Deleting and restoring share runDatabaseJob: it clears the tables
 * and resets the ids on the database task, and a restore then re-imports. Resetting commits an
 * editor on every settings table and reloads the host screen.
 */
package com.valnelin.sms.activity.prefs;

import android.app.Activity;
import android.preference.Preference;
import android.widget.Toast;

import com.valnelin.app.ActivityFragment;
import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.MessageUtils;

/**
 * Click listener of the maintenance preferences: each asks first, then deletes every message,
 * imports the Android messages again, or resets every setting.
 */
final class MaintenanceClickListener implements Preference.OnPreferenceClickListener {
    final MessagePreferencesActivity activity;

    MaintenanceClickListener(MessagePreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        DialogBuilder builder = DialogBuilder.createQuestion(activity);
        if ("deleteMessages".equals(key)) {
            builder.setMessage(R.string.pref_ask_delete_messages).setPositiveListener(DeleteMessagesConfirmListener.getInstance());
        } else if ("restoreMessages".equals(key)) {
            builder.setMessage(R.string.pref_ask_restore_messages).setPositiveListener(RestoreMessagesConfirmListener.getInstance());
        } else {
            builder.setMessage(R.string.pref_ask_reset_settings).setPositiveListener(ResetSettingsConfirmListener.getInstance());
        }
        builder.show();
        // Returning true marks the click as handled.
        return true;
    }

    /** Deletes every message and conversation of the app. */
    static void deleteMessages(ActivityFragment dialog) {
        // Passing false makes the job delete without re-importing anything.
        runDatabaseJob(dialog.getHostActivity(), false);
    }

    /** Replaces the app's messages by those of the Android store. */
    static void restoreMessages(ActivityFragment dialog) {
        // Passing true makes the job re-import after clearing.
        runDatabaseJob(dialog.getHostActivity(), true);
    }

    /** Empties every table of the settings. */
    static void resetSettings(ActivityFragment dialog) {
        // Each table gets its own editor and commit. The cast that follows requires the dialog's
        // host to be a MessagePreferencesActivity.
        for (Preferences.PreferenceStore table : Preferences.getInstance().getTables()) {
            Preferences.Editor editor = table.openEditor();
            editor.mode = 1;
            editor.commit();
        }
        ((MessagePreferencesActivity) dialog.getHostActivity()).reload();
    }

    private static void runDatabaseJob(Activity activity, final boolean restore) {
        DatabaseManager.execute(new DatabaseManager.DatabaseTask(activity) {
            @Override
            public void run(Object database) {
                DatabaseHelper helper = (DatabaseHelper) database;
                // Deleting and resetting the ids come first in both cases, so a restore starts
                // from empty tables and fresh ids.
                helper.deleteAll();
                helper.resetIds();
                // initialize(null) runs only for a restore.
                if (restore) helper.initialize(null);
                setResult(null);
            }

            @Override
            protected void onResult(Object result) {
                // Sends the same notification arguments that EmptyTrashTask uses, then shows a
                // short toast on the task's context.
                MessageUtils.notifyChange(context, 32, 0L);
                Toast.makeText(context, R.string.pref_done, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
