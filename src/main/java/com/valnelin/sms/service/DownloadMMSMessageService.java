/*
 * Fetches MMS messages whose download notifications were stored earlier, and saves them to the
 * system inbox and the app database. onCreate registers a connectivity receiver and loads the
 * access point. It stops the service on platforms older than ICS or with an invalid access point.
 * onStartCommand and connectivity changes both go through startDownloadThread, which lets only one
 * DownloadThread run at a time. That thread requests the MMS network feature and holds a partial
 * wake lock while it works through the queue. For each stored notification it fetches the content
 * over HTTP, saves the result, and deletes the notification, until none remain. stopMmsDownload
 * then gives back the network feature and the wake lock.
 */
package com.valnelin.sms.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.mms.transaction.HttpUtils;
import com.google.android.mms.APN;
import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.util.SqliteWrapper;
import com.mms.apn.util.ApnUtils;
import com.mms.apn.util.RouteUtils;
import com.valnelin.sms.Features;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ChangeListener;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.MMS.MMSNotification;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.sms.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadMMSMessageService extends Service implements ChangeListener {

    /**
     * Set in onCreate and shared by the connectivity receiver and the download thread.
     */
    ConnectivityManager connectivityManager;

    /**
     * Loaded once in onCreate. Its proxy settings steer the route and every HTTP fetch.
     */
    private APN apn;
    private BroadcastReceiver connectivityReceiver;
    /**
     * volatile because the monitor in startDownloadThread sets it, while the download thread
     * clears it without holding that monitor.
     */
    private volatile boolean downloading;

    /**
     * Created by the first DownloadThread and reused by later ones. It is not reference counted,
     * so a single release undoes any number of acquires.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * The action set here is the only one onStartCommand accepts.
     */
    public static Intent createIntent(final Context context) {
        Intent downloadMMSService = new Intent(context, DownloadMMSMessageService.class);
        downloadMMSService.setAction("com.valnelin.sms.ACTION_DOWNLOAD_RECEIVED_MMS");
        return downloadMMSService;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // A connectivity change retries the queue once the mobile MMS network is connected. If a
        // thread is already running, startDownloadThread ignores the request.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    if (isMobileConnected()) {
                        startDownloadThread();
                    }
                }
            }
        };
        // Registered before the validity checks, so it is already in place when stopSelf leads to
        // onDestroy, which unregisters it.
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        apn = ApnUtils.loadApn(this);

        // An invalid access point also opens the access point settings screen so the user can
        // correct it.
        if (!Features.isIcsOrLater) {
            Toast.makeText(this, R.string.mms_need_ics, Toast.LENGTH_LONG).show();
            stopSelf();
        } else if (!apn.isValid()) {
            Toast.makeText(this, R.string.mms_invalid_apn, Toast.LENGTH_LONG).show();
            ConversationIntents.openApnSettings(this);
            stopSelf();
        }

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A platform or access point that onCreate refused (it stops the service) starts no download.
        if (Features.isIcsOrLater && apn.isValid() && "com.valnelin.sms.ACTION_DOWNLOAD_RECEIVED_MMS".equals(intent.getAction())) {
            startDownloadThread();
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which restarts the queue.
        return START_REDELIVER_INTENT;
    }

    /**
     * synchronized makes the check and set of downloading atomic, so a start command and a
     * broadcast arriving together cannot start two threads.
     */
    private synchronized void startDownloadThread() {
        if (!downloading) {
            downloading = true;
            new DownloadThread().start();
        }
    }

    // ~ Methods ----------------------------------------------------------------------------------
    static boolean isFeatureStarted(final int result) {
        // Only results 0 and 1 count as started. Any other value leaves the wake lock unacquired
        // and skips the loop.
        return (result == 0) || (result == 1);
    }

    /**
     * Called with true once the queue is empty, which ends the service. It is called with false
     * after a failure, which keeps the service and its connectivity receiver alive for a later
     * retry. The wake lock is released even if giving back the feature throws.
     */
    final void stopMmsDownload(final boolean stopSelf) {
        try {
            connectivityManager.stopUsingNetworkFeature(
                    ConnectivityManager.TYPE_MOBILE,
                    "enableMMS");
        } finally {
            wakeLock.release();
        }

        if (stopSelf) {
            stopSelf();
        }
    }

    /**
     * A mobile MMS connection whose reason is "2GVoiceCallEnded" is not counted. Any exception
     * from the lookup counts as not connected.
     */
    private boolean isMobileConnected() {
        final NetworkInfo networkInfo;
        try {
            networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);

            return networkInfo != null && networkInfo.isConnected()
                    && !"2GVoiceCallEnded".equals(networkInfo.getReason());
        } catch (Exception e) {
            return false;
        }

    }

    // ~ Inner classes ----------------------------------------------------------------------------
    private final class DownloadThread extends Thread {
        private final Context context;

        DownloadThread() {
            super("MMSDownloader");
            context = DownloadMMSMessageService.this;
        }

        @Override
        public final void run() {
            // Removes the app notification with id 22 before any work begins.
            MessageNotifier.cancelNotification(context, 22);

            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadMMSMessage");
                wakeLock.setReferenceCounted(false);
            }

            final int result = connectivityManager.startUsingNetworkFeature(
                    ConnectivityManager.TYPE_MOBILE, "enableMMS");

            if (isFeatureStarted(result)) {
                wakeLock.acquire();
            }

            try {
                // result never changes inside the loop, so the loop ends only through the break
                // when the queue is empty, or through an exception.
                while (isFeatureStarted(result)) {
                    final MMS.MMSNotification notification = nextNotification();

                    if (notification == null) {
                        break;
                    }

                    // The service stays in the foreground with id 23 while each message downloads,
                    // and leaves it after each one.
                    startForeground(23,
                            startDownloadNotification(notification));

                    final String contentLocation = notification.contentLocation;

                    // The route to the content host, or to the proxy when one is set, is prepared
                    // before the fetch. The proxy is used only when the access point names one.
                    RouteUtils.ensureRouteToHost(context, contentLocation, apn.proxy);

                    final byte[] mms = HttpUtils.httpConnection(context, -1L, contentLocation, null,
                            2, !TextUtils.isEmpty(apn.proxy),
                            apn.proxy, apn.getProxyPort());

                    // A parsed response that is not a RetrieveConf is not saved, but its
                    // notification is still deleted below, so it is not fetched again.
                    final GenericPdu pdu = new PduParser(mms, true).parse();
                    if (pdu instanceof RetrieveConf) {
                        final RetrieveConf retrieveConf = (RetrieveConf) pdu;

                        Uri uri = PduPersister
                                .getPduPersister(context)
                                .persist(retrieveConf,
                                        Uri.parse("content://mms/inbox"), true, false, null);

                        // The stored date is replaced by the current time in seconds, for example
                        // 5,250 ms becomes 5.
                        ContentValues values = new ContentValues(1);
                        values.put("date",
                                System.currentTimeMillis() / 1000);

                        SqliteWrapper.update(context, getContentResolver(), uri, values, null, null);

                        final MMS mmsDatabase = DatabaseManager.createMms(retrieveConf);
                        final List<MMSPart> partsCache = new ArrayList<MMSPart>();

                        final PduBody body = retrieveConf.getBody();

                        if (body != null) {
                            PduPart part;
                            // Parts that lack data, a content type or a name are skipped, and only
                            // image and text types are kept. A part that throws is logged and the
                            // remaining parts still run.
                            for (int i = 0, size = body.getPartsNum(); i < size; i++) {
                                try {
                                    part = body.getPart(i);
                                    if ((part != null)
                                            && (part.getData() != null)
                                            && (part.getContentType() != null)
                                            && (part.getName() != null)) {

                                        // Converted with the platform default charset.
                                        final String contentType = new String(part.getContentType());
                                        if (ContentType.isImageType(contentType)) {
                                            // Image
                                            final MMSPart attachment = MMSPart.createImage(context,
                                                    part.getData());
                                            attachment.name = new String(part.getName());
                                            partsCache.add(attachment);
                                        } else if (ContentType.isTextType(contentType)) {
                                            // Text
                                            partsCache.add(MMSPart.createText(new String(part.getData())));
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("DownloadMMSMessage", e.getMessage(), e);
                                }
                            }
                        }

                        final DatabaseManager databaseManager = DatabaseManager
                                .getInstance();
                        try {
                            databaseManager.acquire().insertMms(mmsDatabase,
                                    640,
                                    partsCache.toArray(new MMSPart[partsCache.size()]));
                        } finally {
                            databaseManager.release();
                        }

                        // Listeners are told about a change on the thread the new message was
                        // stored in.
                        MessageUtils.notifyChange(context, 2, mmsDatabase.threadId);
                    }

                    // The notification is removed whether or not a message was saved, so the next
                    // call to nextNotification moves on to another one.
                    final DatabaseManager databaseManager = DatabaseManager
                            .getInstance();
                    try {
                        databaseManager.acquire().deleteMmsNotification(notification.id);
                    } finally {
                        databaseManager.release();
                    }

                    stopForeground(true);
                }

                // On failure the notification that caused it stays stored, so the next
                // connectivity-triggered run tries it again.
                stopMmsDownload(true);
            } catch (Exception e) {
                Log.e("DownloadMMSMessage", e.getMessage(), e);
                stopMmsDownload(false);
            } finally {
                // Cleared last, in every case, so a new thread can start only after this one has
                // finished.
                downloading = false;
            }
        }

        // ~ Private methods ----------------------------------------------------------------------
        private Notification startDownloadNotification(final MMSNotification notification) {
            final String body = notification.text;

            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(DownloadMMSMessageService.this);

            nBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            nBuilder.setOngoing(true);
            nBuilder.setWhen(System.currentTimeMillis());

            final String text = getString(R.string.notify_downloading_mms_title);
            nBuilder.setTicker(text);
            nBuilder.setContentTitle(text);
            nBuilder.setContentText(body);

            return nBuilder.build();
        }

        /**
         * Returns the first stored notification, or null when none are left. The database is
         * released even if the query throws.
         */
        private MMSNotification nextNotification() {
            final DatabaseManager databaseManager = DatabaseManager.getInstance();
            try {
                final MMSNotification[] found = databaseManager.acquire()
                        .getMmsNotifications();

                return found.length > 0 ? found[0] : null;
            } finally {
                databaseManager.release();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, then refreshes the new-message
        // notifications.
        unregisterReceiver(connectivityReceiver);
        new MessageNotifier(this).notifyNewMessages();
        super.onDestroy();
    }
}
