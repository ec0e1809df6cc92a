/*
 * Database task that deletes the activity's selected scheduled messages. run gets the helper from
 * DatabaseManager and deletes each selected message by id. onResult then clears the selection,
 * reloads the list and refreshes the menu, and with an empty selection Delete is hidden.
 */
package com.valnelin.sms.activity.core;

import android.content.Context;

import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message.ScheduledMessage;

final class DeleteSelectedTask extends DatabaseManager.DatabaseTask {
    final ScheduledMessagesListActivity activity;

    DeleteSelectedTask(ScheduledMessagesListActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void run(Object helper) {
        DatabaseHelper dbHelper = (DatabaseHelper) helper;
        for (ScheduledMessage message : activity.selectedMessages) {
            dbHelper.deleteScheduled(message.id);
        }
        setResult(null);
    }

    @Override
    protected final void onResult(Object result) {
        activity.selectedMessages.clear();
        activity.adapter.reload();
        activity.supportInvalidateOptionsMenu();
    }
}
