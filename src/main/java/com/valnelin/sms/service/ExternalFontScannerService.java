/*
 * Rebuilds the font store from scratch. It scans the asset folders of every installed package and
 * each readable "fontpack_" folder in the app's fonts folder. Only ".ttf" files that Typeface can
 * load are kept. The static scanning flag is set by startScan and cleared at the end of
 * onHandleIntent. DownloadFontPackService reads this flag to leave applying fonts to the scan. An
 * abort broadcast sets aborted, which every scan loop checks. A list-changed broadcast goes out
 * after each package and once at the end.
 */
package com.valnelin.sms.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.Toast;

import lib.common.io.FileUtils;

import com.valnelin.notification.ProgressNotification;
import com.valnelin.sms.font.FontStore;
import com.valnelin.sms.font.FontStore.FontEntry;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.storage.StorageUtils;
import com.valnelin.sms.free.R;
import com.valnelin.sms.util.MessageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class ExternalFontScannerService extends IntentService {

    // ~ Instance fields --------------------------------------------------------------------------
    private BroadcastReceiver abortReceiver;

    /**
     * Set by the receiver on the main thread and read by the worker thread, hence volatile.
     */
    protected volatile boolean aborted;

    FontStore fontStore;

    // ~ Static fields/initializers ---------------------------------------------------------------
    public static boolean scanning = false;

    public static void startScan(final Context context) {
    	// A second call during a scan shows no toast and starts nothing.
    	if (!scanning) {
        	Toast.makeText(context, R.string.pref_scan_font_started, Toast.LENGTH_LONG).show();
        	context.startService(new Intent(context, ExternalFontScannerService.class));
        	scanning = true;
    	}
    }

    public ExternalFontScannerService() {
        super("ExternalFontScanner");
    }

    // ~ Methods ----------------------------------------------------------------------------------
    @Override
    public final void onCreate() {
        super.onCreate();

        // Any broadcast with the abort action stops the scan at the next loop check.
        abortReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                aborted = true;
            }
        };
        registerReceiver(abortReceiver, new IntentFilter(
                "com.valnelin.sms.ACTION_ABORT_SCANNER"));

        fontStore = FontStore.getInstance(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(abortReceiver);
    }

    @Override
    protected final void onHandleIntent(final Intent intent) {
        final String title = getString(R.string.pref_scan_font_title);
        final ProgressNotification notification = new ProgressNotification(this);
        notification.setTitle(title);
        notification.setIcon(android.R.drawable.stat_notify_sync);
        notification.setAction("com.valnelin.sms.ACTION_ABORT_SCANNER");

        final PackageManager packageManager = getPackageManager();

        // The store is emptied first, so fonts from earlier scans or downloads stay only if this
        // scan finds them again.
        fontStore.clear();

        final Intent broadcast = new Intent("com.valnelin.sms.ACTION_FONT_SCANNER_FONTS_LIST_CHANGED");

        final List<PackageInfo> installedApps = packageManager.getInstalledPackages(0);
        // One step per package plus a final step for the folder scan. With 40 packages, progress
        // runs from 1 to 40, then 41.
        notification.max = installedApps.size() + 1;
        notification.show(19, this);

        int i = 0;

        for (final PackageInfo packInfo : installedApps) {
            if (aborted)
                break;

            final String packageName = packInfo.packageName;
            // The text shows the count before the increment and the progress shows it after, so
            // the first package shows text "0" and progress 1.
            notification.setText(String.valueOf(i++));
            notification.setProgress(i);

            try {
                final Collection<FontEntry> installedAtPackage = new LinkedList<FontEntry>();
                final AssetManager am = packageManager
                        .getResourcesForApplication(packageName).getAssets();
                // If listing assets fails part way, the fonts found so far are still added below.
                try {
                    scanAssets(packageName, am, installedAtPackage);
                } catch (IOException e) {
                }

                fontStore.addFonts(installedAtPackage);
            } catch (final PackageManager.NameNotFoundException nnfe) {
            }

            // Sent after each package, so listeners see the list grow during the scan.
            MessageUtils.sendBroadcast(this, broadcast);
        }

        notification.setProgress(i + 1);

        final File externalDir = StorageUtils.getFontsDir(this);
        // A folder that cannot be listed (unreadable, or a file) holds no packs.
        if (externalDir.isDirectory() && externalDir.canRead()) {
            for (final File fontpackDir : externalDir.listFiles(new FileFilter() {

                @Override
                public final boolean accept(final File pathName) {
                    // Only readable folders whose names start with "fontpack_" are scanned.
                    return pathName.isDirectory() && pathName.canRead()
                            && pathName.getName().startsWith("fontpack_");
                }
            })) {

                if (aborted)
                    break;

                final Collection<FontEntry> installedAtPackage = new LinkedList<FontEntry>();
                scanDirectory(fontpackDir, installedAtPackage);

                if (!installedAtPackage.isEmpty()) {
                    // Packs that MessageUtils reports as disabled are scanned but not added.
                    if (MessageUtils.isFontPackEnabled(this, fontpackDir.getName())) {
                        fontStore.addFonts(installedAtPackage);
                    }

                }
            }
        }

        notification.resetProgress();
        notification.update();

        // Fonts are applied and saved even after an abort, using whatever was found up to that
        // point.
        Preferences.getInstance().applyFonts(fontStore);

        fontStore.save(this);

        notification.dismiss(this);

        // Cleared before the final broadcast, so listeners reacting to it already see the scan as
        // finished.
        scanning = false;

        MessageUtils.sendBroadcast(this, broadcast);
    }

    private void scanAssets(final String packageName, final AssetManager am,
            final Collection<FontStore.FontEntry> installedAtPackage)
            throws IOException {
        // Only top-level asset folders and their direct entries are searched. On abort, the inner
        // loop breaks, and each remaining folder's loop breaks at its first entry.
        for (final String dir : am.list("")) {
            for (final String file : am.list(dir)) {
                if (aborted)
                    break;

                // The extension check ignores case, so "Font.TTF" matches.
                if (file.toLowerCase().endsWith(".ttf")) {
                    // The path is relative to the asset root, which is the form createFromAsset
                    // expects.
                    final String absolutePath = dir + "/" + file;
                    if (isValidFontAsset(am, absolutePath))
                        installedAtPackage.add(new FontEntry(packageName,
                                absolutePath, FileUtils.getBaseName(file)));
                }
            }
        }
    }

    private void scanDirectory(final File fontpackDir,
            final Collection<FontStore.FontEntry> installedAtPackage) {
        for (final String fontFilename : fontpackDir.list()) {
            if (aborted)
                break;

            if (fontFilename.toLowerCase().endsWith(".ttf")) {
                final File file = new File(fontpackDir, fontFilename);
                if (isValidFontFile(file))
                    installedAtPackage.add(new FontEntry(file.getAbsolutePath(),
                            FileUtils.getBaseName(fontFilename)));
            }
        }
    }

    /**
     * Catching Throwable treats errors as well as exceptions from loading as an invalid font, so
     * one bad file does not end the scan.
     */
    private static boolean isValidFontAsset(final AssetManager am, final String file) {
        try {
            return Typeface.createFromAsset(am, file) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean isValidFontFile(final File file) {
        try {
            return Typeface.createFromFile(file) != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
