package com.valnelin.thread;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.valnelin.notification.ProgressNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file named by the intent's extras (source url, target path, notification message,
 * broadcast action sent when done) with a progress notification, hands it to onDownloadComplete,
 * then deletes it. A failed download sets aborted.
 */
public abstract class DownloaderAsyncService extends IntentService
{
    private static final String EXTRA = "com.valnelin.DownloadService.EXTRA_";

    protected boolean aborted;
    protected ProgressNotification progressNotification;

    public DownloaderAsyncService() { super("DownloaderAsyncService"); }

    @Override protected void onHandleIntent(Intent intent)
    {
        final File target = new File(intent.getStringExtra(EXTRA + "DOWNLOAD_TARGET"));
        final String broadcast = intent.getStringExtra(EXTRA + "NOTIFY_BROADCAST");
        aborted = false;
        progressNotification = new ProgressNotification(this);
        progressNotification.setTitle(intent.getStringExtra(EXTRA + "DOWNLOAD_MESSAGE"));
        progressNotification.show(21, this);
        try
        {
            final URL url = new URL(intent.getStringExtra(EXTRA + "DOWNLOAD_SOURCE"));
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(target))
            {
                progressNotification.max = connection.getContentLength() / 1024;
                final byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = input.read(buffer)) != -1; )
                {
                    output.write(buffer, 0, n);
                    done += n;
                    progressNotification.setProgress((int) (done / 1024));
                }
            }
            finally
            {
                connection.disconnect();
            }
            onDownloadComplete(url, target);
        }
        catch (IOException e)
        {
            Log.w("DownloaderAsyncService", String.valueOf(e.getMessage()), e);
            aborted = true;
        }
        finally
        {
            target.delete();
            progressNotification.dismiss(this);
            if (broadcast != null) sendBroadcast(new Intent(broadcast).setPackage(getPackageName()));
        }
    }

    /** The downloaded file, before it is deleted (worker thread). */
    protected void onDownloadComplete(URL url, File file) throws IOException { }
}
