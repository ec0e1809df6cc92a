package com.valnelin.sms.activity.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valnelin.notification.UndoBarNotification;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.service.MessagesDeletedUndoService;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.AppUtils;

final class DeleteMessageWithUndoTask extends DatabaseManager.DatabaseTask {
    
    final MessagePopupNotificationActivity activity;
    final Message message;

    DeleteMessageWithUndoTask(MessagePopupNotificationActivity activity,
            Context context, Message message) {
        super(context);
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run(Object raw) {
        DatabaseHelper helper = (DatabaseHelper) raw;
        helper.deleteMessages(message.threadId, new Message[] { message });
        Context context = this.context;
        MessageUtils.clearNotifications(context, 4, message.threadId);
        new MessageNotifier(context).notifyNewMessages();
        if (!message.isLocal()) {
            AndroidUpdaterService.deleteMessages(context, new TextMessage[] { message.toTextMessage() });
        }
        if (activity.settings.getBoolean("showUndobarOnDelete")) {
            Intent intent = MessagesDeletedUndoService.createIntent(context, message);
            PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            UndoBarNotification.UndoBarBuilder ubb = new UndoBarNotification.UndoBarBuilder(context);
            ubb.icon = AppUtils.getInstance().isLightTheme() ? R.drawable.ic_content_email_light
                    : R.drawable.ic_content_email_dark;
            ubb.notificationIcon = R.drawable.ic_content_email_dark;
            ubb.message = activity.getResources().getQuantityString(R.plurals.undo_deleted, 1, 1);
            ubb.setUndoAction(pintent, true).show();
        }
    }
    
}
