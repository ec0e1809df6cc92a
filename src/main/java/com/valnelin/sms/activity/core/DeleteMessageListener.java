/*
 * Dialog listener that, on click, queues a DeleteConfirmedMessageTask on DatabaseManager. It
 * passes the single message given at construction, the popup activity and the dialog that fired.
 */
package com.valnelin.sms.activity.core;

import com.valnelin.app.ActivityFragment;
import com.valnelin.app.ActivityFragment.DialogListener;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;

final class DeleteMessageListener implements DialogListener {
    private final MessagePopupNotificationActivity activity;
    private final Message message;

    @Override
    public final void onClick(ActivityFragment dialog) {
        DatabaseManager.execute(new DeleteConfirmedMessageTask(activity, activity, message, dialog));
    }

    DeleteMessageListener(MessagePopupNotificationActivity activity, Message message) {
        this.activity = activity;
        this.message = message;
    }
}
