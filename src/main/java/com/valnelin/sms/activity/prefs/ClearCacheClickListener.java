/*
 * Handles a click on the clear-cache preference by opening a question dialog. The dialog's
 * positive button is the shared ClearCacheConfirmListener, which calls back into the static
 * clearCache here with the clicked dialog.
 */
package com.valnelin.sms.activity.prefs;

import android.preference.Preference;

import lib.common.io.FileUtils;

import com.valnelin.app.ActivityFragment;
import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.free.R;
import com.valnelin.sms.util.ContactImageLoader;

import java.io.File;

/**
 * Click listener of "clearCache": asks, then clears the contact pictures and the cache folder.
 */
final class ClearCacheClickListener implements Preference.OnPreferenceClickListener {
    final MessagePreferencesActivity activity;

    ClearCacheClickListener(MessagePreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DialogBuilder.createQuestion(activity).setMessage(R.string.pref_ask_clear_cache)
                .setPositiveListener(ClearCacheConfirmListener.getInstance()).show();
        // Returning true marks the click as handled.
        return true;
    }

    static void clearCache(ActivityFragment dialog) {
        // The contact picture cache is cleared before any file is touched.
        ContactImageLoader.clearCache();
        // Only the top-level entries of the host activity's cache directory are listed, and each
        // is removed recursively, so the directory itself remains.
        for (File file : FileUtils.listFiles(dialog.getHostActivity().getCacheDir())) {
            FileUtils.deleteRecursively(file);
        }
    }
}
