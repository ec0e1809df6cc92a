/*
 * Positive-button handler for the delete question in the scheduled message list: a click queues a
 * DeleteSelectedTask, which removes the selected messages and refreshes the list.
 */
package com.valnelin.sms.activity.core;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.provider.DatabaseManager;

final class DeleteConfirmCallback implements ActivityFragment.DialogListener {
    private final ScheduledMessagesListActivity activity;

    @Override
    public final void onClick(ActivityFragment dialog) {
        DatabaseManager.execute(new DeleteSelectedTask(activity, activity));
    }

    DeleteConfirmCallback(ScheduledMessagesListActivity activity) {
        this.activity = activity;
    }
}
