/*
 * Downloads a font pack archive for a given language and unpacks its entries into the app's fonts
 * folder. startDownload sends an intent to this service. onHandleIntent builds the source address
 * and a cache target, and adds both to the intent as extras. It also stores the pack in
 * currentFontPack, then passes the intent to the parent downloader. When the parent reports
 * completion, onDownloadComplete extracts the archive and adds the fonts to the shared FontStore,
 * then marks the pack installed. currentFontPack links the two callbacks, so onHandleIntent must
 * run before onDownloadComplete for the same download.
 */
package com.valnelin.sms.service;

import android.content.Context;
import android.content.Intent;

import lib.common.io.FileUtils;

import com.valnelin.notification.ProgressNotification;
import com.valnelin.sms.font.FontStore;
import com.valnelin.sms.font.FontStore.FontEntry;
import com.valnelin.sms.font.FontStore.FontPack;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.storage.StorageUtils;
import com.valnelin.sms.free.R;
import com.valnelin.thread.DownloaderAsyncService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadFontPackService extends DownloaderAsyncService {

    /**
     * Written by onHandleIntent and read by onDownloadComplete, which uses its name in the
     * extraction title and its installed flag.
     */
    private FontPack currentFontPack;

    private FontStore fontPackStore = FontStore.getInstance(this);

    /**
     * The language string is both the key used to look up the pack and the archive's file name on
     * the server.
     */
    public static void startDownload(final Context context, final String language) {
        Intent downloadService = new Intent(context, DownloadFontPackService.class);
        downloadService.setAction("com.valnelin.sms.ACTION_DOWNLOAD_FONT_PACK");
        downloadService.putExtra("com.valnelin.sms.EXTRA_FONT_PACK_NAME", language);
        context.startService(downloadService);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Intents with any other action are dropped, so nothing is downloaded for them.
        if (!"com.valnelin.sms.ACTION_DOWNLOAD_FONT_PACK".equals(intent.getAction())) return;

        final String language = intent.getStringExtra("com.valnelin.sms.EXTRA_FONT_PACK_NAME");
        // For language "ru" the address is the server preference followed directly by "ru.zip", so
        // the preference must already end with a separator.
        final String uri = Preferences.getInstance().getString("fontPackServer") + language + ".zip";
        // A random name gives every download its own cache file, so repeated downloads never
        // overwrite each other's archive.
        final File downloadTarget = new File(getCacheDir(),
                UUID.randomUUID().toString() + ".zip");

        currentFontPack = fontPackStore.getFontPack(language);

        // These extras are added to the incoming intent itself, which is what the parent handler
        // receives below.
        intent.putExtra("com.valnelin.DownloadService.EXTRA_DOWNLOAD_SOURCE", uri);
        intent.putExtra("com.valnelin.DownloadService.EXTRA_DOWNLOAD_TARGET",
                downloadTarget.getAbsolutePath());
        intent.putExtra("com.valnelin.DownloadService.EXTRA_DOWNLOAD_MESSAGE",
                getString(R.string.notify_downloading_title, currentFontPack.name));
        intent.putExtra("com.valnelin.DownloadService.EXTRA_NOTIFY_BROADCAST",
                "com.valnelin.sms.ACTION_INSTALLED_FONT_PACK_CHANGED");

        super.onHandleIntent(intent);
    }

    @Override
    protected final void onDownloadComplete(final URL uri, final File downloadResult)
            throws IOException {
        // The parent runs first, and its aborted flag then decides whether extraction happens at
        // all.
        super.onDownloadComplete(uri, downloadResult);
        if (!aborted) {
            final Collection<FontEntry> entries = extractArchive(progressNotification,
                    currentFontPack, downloadResult);

            fontPackStore.addFonts(entries);

            // While an external font scan is running, applying fonts is left to that scan, which
            // calls applyFonts itself when it finishes.
            if (!ExternalFontScannerService.scanning) {
                Preferences.getInstance().applyFonts(fontPackStore);
            }

            currentFontPack.installed = true;
        }

        // The archive is deleted only after extraction has finished reading it, and also when the
        // download was aborted.
        downloadResult.delete();
    }

    // ~ Private methods --------------------------------------------------------------------------

    private Collection<FontStore.FontEntry> extractArchive(final ProgressNotification notification,
                                                           final FontStore.FontPack fontPack, final File archive) throws IOException {
        final ZipFile zipFile = new ZipFile(archive);

        // Progress counts zip entries, so an archive with 12 entries goes from 1 to 12 during
        // extraction.
        notification.max = zipFile.size();
        notification.setTitle(getString(R.string.notify_downloading_extract, fontPack.name));
        notification.resetProgress();
        notification.update();

        Collection<FontEntry> installedFonts = new LinkedList<FontEntry>();

        final Enumeration<? extends ZipEntry> entries = zipFile.entries();

        final File destDir = new File(StorageUtils.getFontsDir(this),
                fontPack.folderName);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        File destFile;
        // The counter starts at 1 so that the last entry reports exactly max. An abort stops the
        // loop, but fonts already written are still returned.
        for (int i = 1; entries.hasMoreElements() && !aborted; ) {
            final ZipEntry entry = entries.nextElement();
            notification.setProgress(i++);

            // Entry names can contain path parts such as "../x.ttf". The check below adds the
            // separator so that a sibling folder whose name starts with the pack folder's name
            // does not pass as inside it.
            destFile = new File(destDir, entry.getName());

            // Skip entries that would end up outside the target directory
            if (!destFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                continue;
            }

            // No extension check is made, so every extracted entry is listed as a font, with its
            // base name as the display name.
            installedFonts.add(new FontEntry(destFile.getAbsolutePath(),
                    FileUtils.getBaseName(entry.getName())));

            final InputStream input = zipFile.getInputStream(entry);
            final BufferedOutputStream output = new BufferedOutputStream(
                    new FileOutputStream(destFile));
            // Both streams are closed even when the copy throws.
            try {
                FileUtils.copy(input, output);
            } finally {
                input.close();
                output.close();
            }
        }

        zipFile.close();

        return installedFonts;
    }

}
