/*
 * Edits the notification sound and other notification settings, either app-wide or for one
 * contact. onCreate picks the settings store and points the preference manager at it, so the
 * inflated preferences read and write that store. The sound row is handled by hand: its click asks
 * whether to choose a sound or go silent. The value is a URI string, where empty means silent.
 * Both a picked sound and the silent choice go through setRingtone, which saves the value and
 * refreshes the summary.
 */
package com.valnelin.sms.activity.prefs;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.valnelin.app.ActivityFragment;
import com.valnelin.app.BasePreferenceActivity;
import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;

/**
 * Notification settings (R.xml.prefs_notification) of the common store "Notifications", or of one
 * contact (extra com.valnelin.sms.EXTRA_CONTACT_ADDRESS: store "Notifications_" + address).
 */
public final class MessageNotificationPreferencesActivity extends BasePreferenceActivity {

    Preferences.PreferenceStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String address = getIntent().getStringExtra("com.valnelin.sms.EXTRA_CONTACT_ADDRESS");
        Preferences settings = Preferences.getInstance();
        // With no address, the common store is used; otherwise a per-contact store named
        // "Notifications_" plus the address is used, and "Notifications" is also passed to it.
        store = address == null ? settings.getSetting("Notifications")
                : settings.getStore("Notifications_" + address, "Notifications", address);
        // This must come before addPreferencesFromResource, or the preferences would be bound to
        // the default shared preferences.
        getPreferenceManager().setSharedPreferencesName(store.name);
        addPreferencesFromResource(R.xml.prefs_notification);
        Preference ringtone = findPreference("notificationSound");
        showRingtone(ringtone);
        ringtone.setOnPreferenceClickListener(p -> {
            DialogBuilder.createQuestion(this).setMessage(R.string.prefs_ask_ringtone)
                    .setPositiveButton(R.string.prefs_ringtone_choose).setPositiveListener(new ChooseRingtoneListener(this))
                    .setNeutralButton(R.string.prefs_ringtone_silent)
                    .setNeutralListener(dialog -> setRingtone(""))
                    .show();
            return true;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 11 is handled here; other results go straight to the superclass.
        if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // When the picker's "Silent" choice returns no URI, it is stored as "", the same value
            // the silent button writes.
            setRingtone(uri == null ? "" : uri.toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void setRingtone(String uri) {
        // The value is written first so that showRingtone reads it back.
        store.openEditor().writeString("notificationSound", uri).commit();
        showRingtone(findPreference("notificationSound"));
    }

    private void showRingtone(Preference preference) {
        String uri = store.getString("notificationSound");
        // A null value shows the default label and "" shows the silent label. A URI with no
        // matching ringtone shows the raw URI; otherwise the ringtone's title is shown.
        preference.setSummary(uri == null ? getString(R.string.prefs_ringtone_default)
                : uri.isEmpty() ? getString(R.string.prefs_ringtone_silent)
                : RingtoneManager.getRingtone(this, Uri.parse(uri)) == null ? uri
                : RingtoneManager.getRingtone(this, Uri.parse(uri)).getTitle(this));
    }

    /** Opens Android's sound picker for the notification sound; the answer comes back with the request code. */
    static void showRingtonePicker(MessageNotificationPreferencesActivity activity, int requestCode, ActivityFragment dialog) {
        String current = activity.store.getString("notificationSound");
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, TextUtils.isEmpty(current) ? null : Uri.parse(current));
        activity.startActivityForResult(intent, requestCode);
    }
}
