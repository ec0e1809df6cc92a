/*
 * Runs as a started service that watches the combined MMS/SMS content URI: the observer is
 * registered in onCreate and removed in onDestroy, and binding is refused.
 */
package com.valnelin.sms.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.IBinder;

import com.valnelin.sms.common.ItemSwipeHost;

public class ContentProviderListenerService extends Service implements ItemSwipeHost {

    /**
     * Virtual uri which reflect common updates of Mms and Sms tables
     */
    private final Uri mmsSmsUri = Uri.parse("content://mms-sms");
    /**
     * Set in onCreate; the same instance must be passed to unregister in onDestroy.
     */
    private ContentObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        observer = new MmsSmsObserver(this);
        // The true flag also reports changes to URIs beneath the mms-sms root, not only the root
        // itself.
        getContentResolver().registerContentObserver(mmsSmsUri, true, observer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY has the system recreate the service after it is killed, so observing
        // resumes.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

}
