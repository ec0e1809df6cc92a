package com.valnelin.sms.activity.prefs;

import android.app.Activity;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.util.MessageUtils;

/**
 * Empties the trash, then turns it off.
 */
final class MessagePreferencesActivity$29$1 extends DatabaseManager.DatabaseTask {
    final MessagePreferencesActivity$29 this$1;

    MessagePreferencesActivity$29$1(MessagePreferencesActivity$29 owner, Activity activity, ActivityFragment dialog) {
        super(activity);
        this$1 = owner;
    }

    @Override
    public void run(Object database) {
        ((DatabaseHelper) database).emptyTrash();
        setResult(null);
    }

    @Override
    protected void onResult(Object result) {
        this$1.store(false);
        MessageUtils.notifyChange(context, 32, 0L);
    }
}
