/*
 * Sends SMS replies for two kinds of request. One is the platform's respond-via-message intent,
 * whose data URI carries the recipients and whose text extra carries the message. The other is a
 * reply typed into a notification, read from the remote input together with a bundled message that
 * supplies the address and thread. For the notification case, the thread is then marked read,
 * listeners and the updater are told, and the new-message notifications are refreshed.
 */
package com.valnelin.sms.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.util.MessageUtils;

public class FastResponseSMSService extends IntentService {

    public FastResponseSMSService() {
        super("FastResponseSMSService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (TelephonyManager.ACTION_RESPOND_VIA_MESSAGE.equals(intent.getAction())) {
            final Uri uri = intent.getData();

            if (uri != null) {
                final String scheme = uri.getScheme();
                // Prefix matching also accepts schemes such as "smsto" and "mmsto".
                if (scheme.startsWith("sms") || scheme.startsWith("mms")) {
                    final String address = ContactLookup.getInstance().normalizeAddress(uri.getSchemeSpecificPart());
                    final CharSequence text = intent
                            .getCharSequenceExtra(Intent.EXTRA_TEXT);
                    if (TextUtils.isEmpty(text)) return;

                    // The normalized address may hold several recipients, and each one gets its
                    // own SMS with the same text.
                    for (final String to : MessageUtils.ADDRESS_SEPARATOR.split(address)) {
                        final Message sms = DatabaseManager.createSms(to, String.valueOf(text));
                        SendMessageSMSService.send(this, sms, true);
                    }
                }
            }
        } else if ("com.valnelin.sms.ACTION_RESPOND_VIA_NOTIFICATION".equals(intent.getAction())) {
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            // Without remote input results, nothing is sent and the thread is not marked read.
            if (remoteInput != null) {
                CharSequence reply = remoteInput.getCharSequence("com.valnelin.sms.EXTRA_REPLY_INPUT");
                Bundle messageBundle = intent.getBundleExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE");
                Message sms = Message.fromBundle(messageBundle);
                // An empty reply sends nothing, but the thread is still marked read.
                if (!TextUtils.isEmpty(reply))
                    SendMessageSMSService.send(this, DatabaseManager.createSms(sms.address, String.valueOf(reply)), true);

                DatabaseManager databaseManager = DatabaseManager.getInstance();
                try {
                    databaseManager.acquire().markThreadRead(sms.threadId);
                    MessageUtils.notifyChange(this, 8, sms.threadId);
                    AndroidUpdaterService.markConversation(this, sms.threadId);
                } finally {
                    // The database is released even if marking the thread or sending the
                    // notifications throws.
                    databaseManager.release();
                }

                new MessageNotifier(this).notifyNewMessages();
            }
        }
    }
}
