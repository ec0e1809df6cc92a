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
final class MessagePreferencesActivity$30 implements Preference.OnPreferenceClickListener {
    final MessagePreferencesActivity this$0;

    MessagePreferencesActivity$30(MessagePreferencesActivity activity) {
        this$0 = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DialogBuilder.createQuestion(this$0).setMessage(R.string.pref_ask_clear_cache)
                .setPositiveListener(MessagePreferencesClearCallback.getInstance()).show();
        return true;
    }

    static void access$1100(ActivityFragment dialog) {
        ContactImageLoader.clearCache();
        for (File file : FileUtils.listFiles(dialog.getHostActivity().getCacheDir())) {
            FileUtils.deleteRecursively(file);
        }
    }
}
