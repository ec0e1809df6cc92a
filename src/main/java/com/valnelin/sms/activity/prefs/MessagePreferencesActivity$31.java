package com.valnelin.sms.activity.prefs;

import com.valnelin.sms.util.ContactImageLoader;
import com.valnelin.utils.AppUtils;

/**
 * Work of MessagePreferencesRunnable, posted once the settings were reset: the theme state and the
 * contact pictures are read again.
 */
final class MessagePreferencesActivity$31 {
    static void access$1100() {
        AppUtils.reload();
        ContactImageLoader.clearCache();
    }
}
