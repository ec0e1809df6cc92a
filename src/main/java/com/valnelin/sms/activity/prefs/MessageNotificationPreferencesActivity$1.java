package com.valnelin.sms.activity.prefs;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.valnelin.app.ActivityFragment;

/**
 * Opens Android's sound picker for the notification sound; the answer comes back with the request
 * code.
 */
final class MessageNotificationPreferencesActivity$1 {
    static void access$1100(MessageNotificationPreferencesActivity activity, int requestCode, ActivityFragment dialog) {
        String current = activity.store.getString("notificationSound");
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, TextUtils.isEmpty(current) ? null : Uri.parse(current));
        activity.startActivityForResult(intent, requestCode);
    }
}
