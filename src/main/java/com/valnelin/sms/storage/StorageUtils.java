package com.valnelin.sms.storage;

import android.content.Context;

import com.valnelin.sms.SmartSMSApplication;

import java.io.File;

/**
 * The app's folders. Backups, settings and media live under the root directory on external storage
 * (the app's own folder there, else its files folder); the others are the app's private folders.
 */
public class StorageUtils
{
    public static File getRootDirectory()
    {
        final Context context = SmartSMSApplication.getInstance();
        final File external = context.getExternalFilesDir(null);
        return ensureDirectory(external != null ? external : context.getFilesDir());
    }

    /** Creates the folder when missing; returns it. */
    public static File ensureDirectory(File dir)
    {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getBackupDir()
    {
        return ensureDirectory(new File(getRootDirectory(), "backup"));
    }

    public static File getSettingsDir()
    {
        return ensureDirectory(new File(getRootDirectory(), "settings"));
    }

    /** The app's data folder (parent of files/, databases/, shared_prefs/). */
    public static File getDataDir(Context context)
    {
        return context.getFilesDir().getParentFile();
    }

    public static File getPreferencesDir(Context context)
    {
        return new File(getDataDir(context), "shared_prefs");
    }

    /** The folder of the message database. */
    public static File getMessagesDir(Context context)
    {
        return context.getDatabasePath("messages").getParentFile();
    }

    /** The folder of installed font packs ("fontpack_*" folders). */
    public static File getFontsDir(Context context)
    {
        final File external = context.getExternalFilesDir(null);
        return new File(external != null ? external : context.getFilesDir(), "fonts");
    }
}
