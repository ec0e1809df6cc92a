package com.valnelin.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.valnelin.sms.free.R;

/**
 * Notification builders on the app's notification channel.
 */
public final class NotificationBuilders
{
    static final String CHANNEL = "valnelin_sms";

    public static class NotificationBuilder extends NotificationCompat.Builder
    {
        public NotificationBuilder(Context context)
        {
            super(context, channel(context));
            setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat);
        }
    }

    static String channel(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL) == null)
                manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                        context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return CHANNEL;
    }
}
