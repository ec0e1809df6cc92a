/*
 * Parses the push body as an MMS PDU, stores its content location and sender as one
 * MmsNotification row, and then starts the download service to fetch the message.
 */
package com.valnelin.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduParser;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.DownloadMMSMessageService;

/**
 * Receives the WAP push of an MMS notification (m-notification-ind): keeps its content location as a waiting MMS
 * notice and starts DownloadMMSMessageService, which fetches the message.
 */
public final class MessageMMSReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		byte[] data = intent.getByteArrayExtra("data");
		// A missing data extra, or a PDU of any other type, ends here without storing anything or
		// starting the download.
		GenericPdu pdu = data == null ? null : new PduParser(data, true).parse();
		if (!(pdu instanceof NotificationInd)) return;
		NotificationInd notification = (NotificationInd) pdu;
		EncodedStringValue from = notification.getFrom();
		ContentValues values = new ContentValues();
		values.put("contentLocation", new String(notification.getContentLocation()));
		// A notification without a sender stores a null text.
		values.put("text", from == null ? null : from.getString());
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			// Release runs in finally even if insert throws, and the download service is started
			// only after the database is released.
			manager.acquire().getDatabase().insert("MmsNotification", null, values);
		} finally {
			manager.release();
		}
		context.startService(DownloadMMSMessageService.createIntent(context));
	}
}
