package com.valnelin.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;

import com.valnelin.sms.free.R;

/**
 * The undo bar as a notification, for deletes done outside a list screen.
 */
public final class UndoBarNotification
{
    static final int ID = 20;

    public static final class UndoBarBuilder
    {
        private final Context context;
        /** Large icon, per theme. */
        public int icon;
        /** Status bar icon. */
        public int notificationIcon;
        public CharSequence message;
        private PendingIntent undo;
        private boolean autoCancel;

        public UndoBarBuilder(Context context) { this.context = context; }

        public UndoBarBuilder setUndoAction(PendingIntent undo, boolean autoCancel)
        {
            this.undo = undo;
            this.autoCancel = autoCancel;
            return this;
        }

        public void show()
        {
            final NotificationBuilders.NotificationBuilder builder = new NotificationBuilders.NotificationBuilder(context);
            if (notificationIcon != 0) builder.setSmallIcon(notificationIcon);
            if (icon != 0) builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
            builder.setContentTitle(message).setContentText(context.getString(R.string.undobar_message_undo))
                    .setContentIntent(undo).setAutoCancel(autoCancel)
                    .addAction(notificationIcon, context.getString(R.string.undobar_message_undo), undo);
            NotificationManagerCompat.from(context).notify(ID, builder.build());
        }
    }
}
