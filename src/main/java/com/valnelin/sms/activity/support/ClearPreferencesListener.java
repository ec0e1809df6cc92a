/*
 * Handles the confirmation of clearing the settings. The encrypted flag, fixed at construction,
 * picks the path: a PIN check first, or clearing at once through ManageSpaceActivity.
 */
package com.valnelin.sms.activity.support;

import android.app.Activity;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.activity.ConversationIntents;

/**
 * Confirms clearing the settings. With a private-folder PIN the PIN is asked first (request 7,
 * answered in ManageSpaceActivity.onActivityResult).
 */
final class ClearPreferencesListener implements ActivityFragment.DialogListener {

    private final ManageSpaceActivity manageSpace;
    private final boolean encrypted;
    private final Activity activity;

    ClearPreferencesListener(ManageSpaceActivity manageSpace, boolean encrypted, Activity activity) {
        this.manageSpace = manageSpace;
        this.encrypted = encrypted;
        this.activity = activity;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        if (encrypted) {
            // Nothing is cleared here. The clearing waits for the result of the PIN screen.
            ConversationIntents.requestPasswordEntry(activity);
        } else {
            // Without PIN protection the settings are cleared directly.
            manageSpace.onPreferencesCleared();
        }
    }
}
