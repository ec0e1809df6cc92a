/*
 * Copies new SMS and MMS messages from the Android provider into the local Message table. For each
 * kind, it takes the newest date already stored locally for that ct_t value and queries the
 * provider for later inbox or sent rows, ordered by _id. Each copied message is saved through
 * DatabaseHelper and followed by a change notification for its thread. The local database stays
 * acquired for the whole run and is released in the outer finally.
 */
package com.valnelin.sms.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import lib.util.base.StringArrays;

import com.valnelin.list.CursorList;
import com.valnelin.sms.ErrorLogger;
import com.valnelin.sms.provider.ChangeListener;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.provider.MessageStore;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.NamedIntentService;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class ContentProviderChangeService extends NamedIntentService implements ChangeListener {

	public ContentProviderChangeService() {
		super("ContentProviderChange");
	}
	
	/**
	 * Returns the largest local date for the given ct_t value. The else branch returns 0 when the
	 * query yields no row.
	 */
	private static long getLastDate(DatabaseHelper db, String type) {
		Cursor cursor = db.getDatabase().query("Message", new String[]{"MAX(date)"}, "ct_t=?",
				StringArrays.of(type), null, null, null);
		try {
			if ( cursor.moveToNext() ) {
				return cursor.getLong(0);
			} else {
				return 0;
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		Context context = getApplicationContext();
		MessageStore store;
		DatabaseHelper db;
		DatabaseManager dbManager = DatabaseManager.getInstance();
		try {
			
			db = dbManager.acquire();
			long lastDate = getLastDate(db, "sms");
			
			store = new MessageStore(context);
			
			String selection = MessageStore.DATE + ">? AND (" + MessageStore.TYPE + "=? OR " + MessageStore.TYPE + "=?)";
			Cursor cursor = store.resolver.query(MessageStore.SMS_URI, MessageStore.SMS_PROJECTION, selection,
					StringArrays.of(lastDate, MessageStore.TYPE_INBOX, MessageStore.TYPE_SENT), "_id");
			if ( cursor == null ) {
				ErrorLogger.log("Uri " + MessageStore.SMS_URI + " has not been found on device");
			}
			CursorList<TextMessage> messages = new MessageStore.MessageCursor(cursor);
			try {
				for ( TextMessage message : messages ) {
					// Skips the placeholder rows that AndroidUpdaterService inserts and deletes
					// for each address.
					if ( !"... updating ...".equals(message.body) ) {
						message.androidId = -1;
						// OPTION_FIND_THREAD is passed on each save, and the message's threadId is
						// then used for the change notification.
						db.updateMessage(message, DatabaseHelper.OPTION_FIND_THREAD);
						MessageUtils.notifyChange(context, 31, message.threadId);
					}
				}
			} finally {
				messages.closeCursor();
			}
			
			lastDate = getLastDate(db, "mms");
			
			selection = MessageStore.DATE + ">? AND (" + MessageStore.MSG_BOX + "=? OR " + MessageStore.MSG_BOX + "=?)";
			// The local maximum is divided by 1000 because the provider's MMS date column is in
			// seconds. For example, a local date of 5000 becomes 5.
			cursor = store.resolver.query(MessageStore.MMS_URI, MessageStore.MMS_PROJECTION, selection,
					StringArrays.of(lastDate/1000, MessageStore.TYPE_INBOX, MessageStore.TYPE_SENT), "_id");
			CursorList<MMS> mmsList = store.new MmsCursor(cursor);
			try {
				MMSPart part;
				for ( MMS mms : mmsList ) {
					List<MessageStore.PartInfo> parts = store.getParts(mms.androidId);
					Collection<MMSPart> messageParts = new LinkedList<MMSPart>();
					for ( MessageStore.PartInfo partInfo : parts ) {
						// A part with a uri is loaded from that uri; otherwise it is built from
						// the part id alone. Both paths then get the provider's id and sequence.
						if ( partInfo.uri != null ) {
							part = MMSPart.fromUri(context, partInfo.uri);
						} else {
							part = MMSPart.fromData(partInfo.id);
						}
						part.id = partInfo.id;
						part.sequence = partInfo.sequence;
						messageParts.add(part);
					}
					mms.androidId = -1;
					db.updateMms(mms, 128, messageParts.toArray(new MMSPart[messageParts.size()]));
					MessageUtils.notifyChange(context, 31, mms.threadId);
				}
			} catch ( IOException e ) {
				Log.e("ContentProviderChange", e.toString());
			} finally {
				mmsList.closeCursor();
			}
		} finally {
			dbManager.release();
		}
	}
}
