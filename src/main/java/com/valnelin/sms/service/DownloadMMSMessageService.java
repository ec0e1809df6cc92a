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

import com.android.mms.transaction.c_2;
import com.google.android.mms.APN;
import com.google.android.mms.a.f;
import com.google.android.mms.a.g;
import com.google.android.mms.a.j;
import com.google.android.mms.a.n;
import com.google.android.mms.a.o;
import com.google.android.mms.a.p;
import com.mms.apn.util.ApnUtils;
import com.mms.apn.util.RouteUtils;
import com.valnelin.sms.Features;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ChangeListener;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.MMS.MMSNotification;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.sms.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadMMSMessageService extends Service implements ChangeListener {

    ConnectivityManager connectivityManager;

    private APN apn;
    private BroadcastReceiver connectivityReceiver;
    private boolean downloading;

    PowerManager.WakeLock wakeLock;

    public static Intent createIntent(final Context context) {
        Intent downloadMMSService = new Intent(context, DownloadMMSMessageService.class);
        downloadMMSService.setAction("com.valnelin.sms.ACTION_DOWNLOAD_RECEIVED_MMS");
        return downloadMMSService;
    }

    @Override
    public IBinder onBind(final Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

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
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        apn = ApnUtils.loadApn(this);

        if (!Features.isIcsOrLater) {
            Toast.makeText(this, R.string.mms_need_ics, Toast.LENGTH_LONG).show();
            stopSelf();
        } else if (!apn.b()) {
            Toast.makeText(this, R.string.mms_invalid_apn, Toast.LENGTH_LONG).show();
            ConversationIntents.openApnSettings(this);
            stopSelf();
        }

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if ("com.valnelin.sms.ACTION_DOWNLOAD_RECEIVED_MMS".equals(intent.getAction())) {
            startDownloadThread();
        }

        return START_REDELIVER_INTENT;
    }

    private synchronized void startDownloadThread() {
        if (!downloading) {
            downloading = true;
            new DownloadThread().start();
        }
    }

    // ~ Methods ----------------------------------------------------------------------------------
    static boolean isFeatureStarted(final int result) {
        return (result == 0) || (result == 1);
    }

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
                while (isFeatureStarted(result)) {
                    final MMS.MMSNotification notification = nextNotification();

                    if (notification == null) {
                        break;
                    }

                    startForeground(23,
                            startDownloadNotification(notification));

                    final String contentLocation = notification.contentLocation;

                    RouteUtils.ensureRouteToHost(context, contentLocation, apn.d);

                    final byte[] mms = c_2.a(context, -1L, contentLocation, null,
                            2, !TextUtils.isEmpty(apn.d),
                            apn.d, apn.a());

                    final f pdu = new n(mms).a();
                    if (pdu instanceof g) {
                        final g retrieveConf = (g) pdu;

                        Uri uri = p
                                .a(context)
                                .a(retrieveConf,
                                        Uri.parse("content://mms/inbox"), true, false);

                        ContentValues values = new ContentValues(1);
                        values.put("date",
                                System.currentTimeMillis() / 1000);

                        android.a.a.a_2.a(context, getContentResolver(), uri, values, null);

                        final MMS mmsDatabase = DatabaseManager.createMms(retrieveConf);
                        final List<MMSPart> partsCache = new ArrayList<MMSPart>();

                        final j body = retrieveConf.b;

                        if (body != null) {
                            o part;
                            for (int i = 0, size = body.a.size(); i < size; i++) {
                                try {
                                    part = body.a(i);
                                    if ((part != null)
                                            && (part.a() != null)
                                            && (part.f() != null)
                                            && (part.g() != null)) {

                                        final String contentType = new String(part.f());
                                        if (com.google.android.mms.b_2.b(contentType)) {
                                            // Image
                                            final MMSPart attachment = MMSPart.createImage(context,
                                                    part.a());
                                            attachment.fileName = new String(part.g());
                                            partsCache.add(attachment);
                                        } else if (com.google.android.mms.b_2.a(contentType)) {
                                            // Text
                                            partsCache.add(MMSPart.createText(new String(part.a())));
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
                            ((DatabaseHelper) databaseManager.getHelper()).insertMms(mmsDatabase,
                                    640,
                                    partsCache.toArray(new MMSPart[partsCache.size()]));
                        } finally {
                            databaseManager.release();
                        }

                        MessageUtils.broadcastChange(context, 2, mmsDatabase.threadId);
                    }

                    final DatabaseManager databaseManager = DatabaseManager
                            .getInstance();
                    try {
                        ((DatabaseHelper) databaseManager.getHelper()).deleteMmsNotification(notification.id);
                    } finally {
                        databaseManager.release();
                    }

                    stopForeground(true);
                }

                stopMmsDownload(true);
            } catch (Exception e) {
                Log.e("DownloadMMSMessage", e.getMessage(), e);
                stopMmsDownload(false);
            } finally {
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

        private MMSNotification nextNotification() {
            final DatabaseManager databaseManager = DatabaseManager.getInstance();
            try {
                final MMSNotification[] found = ((DatabaseHelper) databaseManager.getHelper())
                        .getMmsNotifications();

                return found.length > 0 ? found[0] : null;
            } finally {
                databaseManager.release();
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        new MessageNotifier(this).notifyNewMessages();
        super.onDestroy();
    }
}
