/*
 * When the positive button is clicked, collects the conversation backups of the checked rows and
 * starts a RestoreMessagesTask through the host activity's task helper. Row i of the adapter
 * stands for addresses[i], and each address is looked up in data.conversations. Whether existing
 * messages are replaced is carried over from the parse task.
 */
package com.valnelin.sms.activity.core;

import android.support.v4.app.FragmentActivity;

import com.valnelin.adapter.ContactHolder;
import com.valnelin.app.ActivityFragment;
import com.valnelin.list.Recycling;

import java.util.ArrayList;
import java.util.List;

/**
 * Positive button of the contact list of a read backup: restores the messages of the checked
 * addresses (rows are in the order of addresses).
 */
final class SelectContactsListener implements ActivityFragment.DialogListener {
    private final BackupRestoreActivity.ParseBackupTask task;
    private final Recycling<ContactHolder> adapter;
    private final BackupRestoreActivity.BackupData data;
    private final String[] addresses;

    SelectContactsListener(BackupRestoreActivity.ParseBackupTask task, Recycling<ContactHolder> adapter,
                           BackupRestoreActivity.BackupData data, String[] addresses) {
        this.task = task;
        this.adapter = adapter;
        this.data = data;
        this.addresses = addresses;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        final List<BackupRestoreActivity.BackupData.ConversationBackup> entries = new ArrayList<>();
        // Rows are walked by index, so the list follows the order of addresses and not the order
        // in which rows were checked.
        for (int i = 0; i < addresses.length; i++) {
            if (adapter.isSelected(i)) {
                entries.add(data.conversations.get(addresses[i]));
            }
        }
        // The activity is read from the task host when the button is clicked; if it is not a
        // BackupRestoreActivity (null included), no restore starts.
        final FragmentActivity activity = task.taskHost.getActivity();
        if (activity instanceof BackupRestoreActivity) {
            final BackupRestoreActivity backupActivity = (BackupRestoreActivity) activity;
            backupActivity.taskHelper.execute(new BackupRestoreActivity.RestoreMessagesTask(backupActivity, entries, task.replaceExisting));
        }
    }
}
