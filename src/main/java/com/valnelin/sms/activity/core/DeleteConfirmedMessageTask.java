/*
 * Deletes one confirmed message inside a DatabaseManager task. It then clears its thread's
 * notifications, posts notifications again for whatever is still new, and hands the deletion to
 * AndroidUpdaterService unless the message is local. After setResult, onResult asks the popup
 * activity to drop the message currently shown.
 */
package com.valnelin.sms.activity.core;

import android.app.Activity;
import android.content.Context;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.util.MessageUtils;

final class DeleteConfirmedMessageTask extends DatabaseManager.DatabaseTask {

    final MessagePopupNotificationActivity activity;
    final Message message;
    final ActivityFragment fragment;

    DeleteConfirmedMessageTask(MessagePopupNotificationActivity activity,
            Context context, Message message, ActivityFragment fragment) {
        super(context);
        this.activity = activity;
        this.message = message;
        this.fragment = fragment;
    }

    @Override
    public final void run(Object db) {
        DatabaseHelper helper = (DatabaseHelper) db;
        // deleteMessages takes the thread id plus an array; here the array holds only this
        // message.
        helper.deleteMessages(message.threadId, new Message[] { message });
        Activity activity = this.activity; // the dialog fragment may have left its activity already
        MessageUtils.clearNotifications(activity,
                4,
                message.threadId);
        new MessageNotifier(activity).notifyNewMessages();
        if (!message.isLocal()) {
            AndroidUpdaterService.deleteMessages(activity,
                    new TextMessage[] { message
                            .toTextMessage() });
        }
        // A null result is enough to reach onResult, which does not read the value.
        setResult(null);
    }

    @Override
    protected final void onResult(Object raw) {
        activity.removeCurrentMessage(); // the dialog fragment has left its activity by now
    }
}
