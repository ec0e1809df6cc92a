/*
 * A dialog listener that, on click, passes its activity, the dialog and a fixed request code of 11
 * to the static MessageNotificationPreferencesActivity.showRingtonePicker.
 */
package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

final class ChooseRingtoneListener implements ActivityFragment.DialogListener {

    private final int requestCode;
    private final MessageNotificationPreferencesActivity activity;

    ChooseRingtoneListener( MessageNotificationPreferencesActivity activity ) {
        this.activity = activity;
        this.requestCode = 11;
    }

    @Override
    public void onClick( final ActivityFragment dialog ) {
        MessageNotificationPreferencesActivity.showRingtonePicker(activity, this.requestCode, dialog);

    }
}
