/*
 * Keeps an error notification in the foreground while messages are still pending, and resends them
 * when asked or when the phone reports it is back in service. Each start calls
 * showRetryNotification, which reads the pending messages in a database task. If there are none,
 * the service stops. Otherwise it starts listening for service-state changes and posts a
 * notification with retry and abort actions. The retry broadcast, or an in-service report, runs
 * resendAllMessages, which hands every pending message to SendMessageSMSService and then stops the
 * service. An abort only stops the service, so the messages stay pending.
 */
package com.valnelin.sms.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.valnelin.list.CursorList;
import com.valnelin.notification.NotificationBuilders;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.AppUtils;

import java.util.List;

public final class WaitForResendMessageService extends Service {

    /**
     * Created in onCreate, but only listens after showRetryNotification finds pending messages;
     * onDestroy turns listening off again.
     */
    PhoneStateListener serviceStateListener;
    /**
     * Handles the three retry actions that the notification's PendingIntents and other senders
     * broadcast.
     */
    BroadcastReceiver resendReceiver;
    TelephonyManager telephonyManager;

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override public final void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        resendReceiver = new BroadcastReceiver() {
            @Override public final void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    // Retry now: resend every pending message and stop.
                    if ("com.valnelin.sms.ACTION_RETRY_SEND_DO_NOW".equals(action)) {
                       resendAllMessages();
                    } else if ("com.valnelin.sms.ACTION_RETRY_SEND_MESSAGES".equals(action)) {
                        // Rebuilds the notification, or stops the service if nothing is pending
                        // any more.
                        showRetryNotification();
                    } else if ("com.valnelin.sms.ACTION_RETRY_SEND_ABORT".equals(action)) {
                        // Abort only stops the service; the database is not touched, so the same
                        // messages are shown again on the next start.
                        stopRetrying();
                    }
                }
        };
        serviceStateListener = new PhoneStateListener() {
            @Override public final void onServiceStateChanged(ServiceState serviceState) {
                // Every report of STATE_IN_SERVICE starts a full resend; other states are ignored.
                if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                    resendAllMessages();
                }
            }
        };
        // The receiver is registered for all three actions, so the notification's buttons reach
        // this instance for as long as it lives.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.valnelin.sms.ACTION_RETRY_SEND_ABORT");
        filter.addAction("com.valnelin.sms.ACTION_RETRY_SEND_DO_NOW");
        filter.addAction("com.valnelin.sms.ACTION_RETRY_SEND_MESSAGES");
        MessageUtils.registerReceiver(this, resendReceiver, filter);
    }

    /**
     * START_STICKY lets the system recreate the service after killing it, and this can pass a null
     * intent; the intent is not read here, so each restart simply checks the pending messages
     * again.
     */
    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        showRetryNotification();
        return START_STICKY;
    }

    @Override public final void onDestroy() {
        // LISTEN_NONE removes the listener registered in showRetryNotification; this is harmless
        // if it never started listening.
        if (serviceStateListener != null) {
            telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
        }
        serviceStateListener = null;
        if (resendReceiver != null) {
            MessageUtils.unregisterReceiver(this, resendReceiver);
        }
        resendReceiver = null;
        super.onDestroy();
    }

    /**
     * The database work runs through DatabaseManager.execute, so the notification is built inside
     * that task and not on the caller's stack.
     */
    final void showRetryNotification() {
        DatabaseManager.execute(new DatabaseManager.DatabaseTask(this) {
            @Override public final void run(Object database) {
                final DatabaseHelper helper = (DatabaseHelper) database;
                // The list is backed by a cursor, and the finally block closes it on every path,
                // including the early return.
                final CursorList<TextMessage> messages = helper.getPendingMessages();
                try {
                    // if no pending messages, we stop the service.
                    if (messages.size() <= 0) {
                        // With nothing left to resend, the service stops itself and removes its
                        // notification.
                        stopRetrying();
                        return;
                    }
                    telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

                    final Context context = WaitForResendMessageService.this;
                    // The "_error" notification setting supplies the sound, light and vibration
                    // options that applyNotificationOptions copies onto the builder.
                    final Preferences.NotificationSetting errorSetting = Preferences.getInstance().getSetting("_error");
                    final NotificationBuilders.NotificationBuilder builder = new NotificationBuilders.NotificationBuilder(context);
                    MessageNotifier.applyNotificationOptions(context, builder, errorSetting, 0, System.currentTimeMillis(), false);
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setCategory(Notification.CATEGORY_ERROR);
                    // The notification stays after a tap; only stopRetrying removes it.
                    builder.setAutoCancel(false);
                    builder.setContentTitle(context.getString(R.string.notify_send_error_title));

                    if (AppUtils.supportsExpandedNotifications) {
                        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.setBigContentTitle(context.getString(R.string.notify_send_error_title));
                        style.bigText(context.getString(R.string.notify_send_error_message));
                        builder.setStyle(style);
                    }

                    builder.setContentText(context.getString(R.string.notify_send_error_message));
                    builder.setTicker(context.getString(R.string.notify_send_error_title));

                    // setPackage limits the broadcast to this app, so only this app's registered
                    // receiver gets the retry action.
                    final Intent sendIntent = new Intent("com.valnelin.sms.ACTION_RETRY_SEND_DO_NOW");
                    sendIntent.setPackage(context.getPackageName());
                    // Both PendingIntents use request code 0, but their actions differ, so the
                    // system keeps them apart; FLAG_UPDATE_CURRENT reuses an existing one with the
                    // same action.
                    final PendingIntent sendPending = PendingIntent.getBroadcast(context, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    final Intent abortIntent = new Intent("com.valnelin.sms.ACTION_RETRY_SEND_ABORT");
                    abortIntent.setPackage(context.getPackageName());
                    final PendingIntent abortPending = PendingIntent.getBroadcast(context, 0, abortIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // With action buttons, retry and abort are separate buttons. Without them,
                    // tapping the notification retries and dismissing it aborts.
                    if (AppUtils.supportsExpandedNotifications) {
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_av_replay_dark, context.getString(R.string.notification_retry), sendPending));
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_content_remove_dark, context.getString(R.string.notification_abort), abortPending));
                    } else {
                        builder.setContentIntent(sendPending);
                        builder.setDeleteIntent(abortPending);
                    }

                    final Notification notification = builder.build();
                    // Going foreground keeps the service alive while it waits. Posting again under
                    // the same id replaces the earlier notification, so repeated calls update one
                    // notification.
                    startForeground(14, notification);

                } finally {
                    messages.closeCursor();
                }
            }
        });
    }

    final void resendAllMessages() {
        DatabaseManager.execute(new DatabaseManager.DatabaseTask(this) {
            @Override public final void run(Object database) {
                final DatabaseHelper helper = (DatabaseHelper) database;
                // retry all pending messages
                final Context context = this.context;
                // The pending messages are collected into a List before the loop, so each row can
                // be updated while the list is walked.
                final List<TextMessage> messages = helper.getPendingMessages().materialize().toList();

                for (TextMessage msg : messages) {
                    // The new status is stored before the message is handed to the sender.
                    msg.status = 4;
                    helper.updateMessage(msg, 0);
                    // Tells listeners that the message's thread changed, so open views show the
                    // new status.
                    MessageUtils.notifyChange(context, 8, msg.threadId);
                    SendMessageSMSService.send(context, msg);
                }
                // Stops once all messages are handed off, and also when the list was empty.
                stopRetrying();
            }
        });
    }

    final void stopRetrying() {
        // The true argument removes the foreground notification; stopSelf then leads to onDestroy,
        // which unregisters the listener and receiver.
        stopForeground(true);
        stopSelf();
    }
}
