package com.valnelin.sms.activity.core;

import com.valnelin.sms.SmartSMSApplication;
import com.valnelin.sms.free.R;

/**
 * The message of the dialog that picks the contacts whose messages are restored.
 */
final class SelectContactsMessage {
    static CharSequence get() {
        return SmartSMSApplication.getInstance().getText(R.string.backup_select_contacts);
    }
}
