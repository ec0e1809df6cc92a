package com.valnelin.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

/**
 * An ongoing notification with a progress bar, kept by a long job (a service runs in the
 * foreground while it shows). The cancel action, when set, is broadcast to the app on a tap.
 */
public class ProgressNotification
{
    public final Context context;
    public int max;
    private int progress, id;
    private int icon = android.R.drawable.stat_notify_sync;
    private String title, text, action;
    private boolean shown;

    public ProgressNotification(Context context) { this.context = context; }

    public void setTitle(String title) { this.title = title; }

    public void setText(String text) { this.text = text; update(); }

    public void setIcon(int icon) { this.icon = icon; }

    /** The broadcast action sent when the notification is tapped (to abort the job). */
    public void setAction(String action) { this.action = action; }

    public void setProgress(int progress) { this.progress = progress; update(); }

    public void resetProgress() { progress = 0; }

    public void show(int id, Context context)
    {
        this.id = id;
        shown = true;
        if (context instanceof Service) ((Service) context).startForeground(id, build());
        else update();
    }

    /** Posts the current state again while shown. */
    public void update()
    {
        if (shown) NotificationManagerCompat.from(context).notify(id, build());
    }

    public void dismiss(Context context)
    {
        shown = false;
        if (context instanceof Service) ((Service) context).stopForeground(true);
        NotificationManagerCompat.from(context).cancel(id);
    }

    private Notification build()
    {
        final NotificationBuilders.NotificationBuilder builder = new NotificationBuilders.NotificationBuilder(context);
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setOngoing(true)
                .setOnlyAlertOnce(true).setProgress(max, progress, max <= 0);
        if (action != null)
            builder.setContentIntent(PendingIntent.getBroadcast(context, id,
                    new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }
}
