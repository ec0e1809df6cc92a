/*
 * Carries deleted messages as text-message Bundles in the start intent. For each one it either
 * restores the row that still exists or inserts the message again with a thread lookup, then
 * writes it back to the Android store when it is not local. All messages go through one acquired
 * database helper, which is released in finally even if a step throws.
 */
package com.valnelin.sms.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.NamedIntentService;

import java.util.ArrayList;

/**
 * The undo of a delete (started by the undo action of its notification): messages still in the
 * trash go back to their conversation, messages deleted for good are stored again.
 */
public final class MessagesDeletedUndoService extends NamedIntentService {
    private static final String EXTRA_MESSAGES = "com.valnelin.sms.EXTRA_MESSAGE_BUNDLE";

    public MessagesDeletedUndoService() {
        super("MessagesDeletedUndoService");
    }

    public static Intent createIntent(Context context, Message... messages) {
        ArrayList<Bundle> bundles = new ArrayList<>();
        // Each message, MMS included, is converted with toTextMessage before bundling.
        for (Message message : messages) bundles.add(message.toTextMessage().toBundle());
        return new Intent(context, MessagesDeletedUndoService.class).putParcelableArrayListExtra(EXTRA_MESSAGES, bundles);
    }

    @Override
    protected void handleIntent(Intent intent) {
        ArrayList<Parcelable> bundles = intent.getParcelableArrayListExtra(EXTRA_MESSAGES);
        // An intent without the list does nothing.
        if (bundles == null) return;
        DatabaseManager manager = DatabaseManager.getInstance();
        try {
            DatabaseHelper helper = manager.acquire();
            for (Parcelable bundle : bundles) {
                TextMessage message = (TextMessage) Message.fromBundle((Bundle) bundle);
                Message stored = helper.getMessage(message.id);
                if (stored != null) {
                    helper.restoreMessage(message);
                    // An existing row that is an MMS is restored only in the app's database and is
                    // not added to the Android store again.
                    if (!message.isLocal() && !stored.isMms()) AndroidUpdaterService.addMessages(this, true, message);
                } else {
                    // Folder is reset to 0 before the message is inserted again with
                    // OPTION_FIND_THREAD.
                    message.folder = 0;
                    helper.insertMessage(message, DatabaseHelper.OPTION_FIND_THREAD);
                    if (!message.isLocal()) AndroidUpdaterService.addMessages(this, true, message);
                }
                // The change notice (code 8) goes out per message, using the threadId the message
                // holds after the restore or insert.
                MessageUtils.notifyChange(this, 8, message.threadId);
            }
        } finally {
            manager.release();
        }
    }
}
