/*
 * Marks every message in a snapshot of the popup activity's list as read. For each one it clears
 * notifications for its thread and, for messages that are not local, passes the change to
 * AndroidUpdaterService. Afterwards it empties the activity's seen positions, posts notifications
 * again for what is still new and finishes the popup.
 */
package com.valnelin.sms.activity.core;

import android.content.Context;

import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.util.MessageUtils;

final class MarkAllReadTask extends DatabaseManager.DatabaseTask {

    final MessagePopupNotificationActivity activity;
    
    MarkAllReadTask(MessagePopupNotificationActivity activity,
            Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void run(Object raw) {
        DatabaseHelper helper = (DatabaseHelper) raw;
        Context context = this.context;
        // Iterating a snapshot keeps the loop independent of changes to the live list.
        for (Message message : activity.messages
                .snapshot()) {
            helper.markAsRead(message);
            MessageUtils.clearNotifications(context,
                    31,
                    message.threadId);
            if (!message.isLocal()) {
                AndroidUpdaterService.updateMessage(context,
                        message.toTextMessage());
            }
        }
        activity.seenPositions.clear();
        new MessageNotifier(context).notifyNewMessages();
        activity.finish();
    }
}
