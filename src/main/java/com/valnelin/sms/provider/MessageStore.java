/*
 * Wraps a content resolver for the Android SMS and MMS providers. It turns TextMessage fields into
 * SMS column values for bulk insert, update and delete, marks and prunes rows per address, lists
 * the parts of a stored MMS, and reads SMS and MMS rows back as messages through CursorList
 * subclasses. A row is matched by its store id when that is known, else by address plus date.
 * MmsCursor is an inner class so each row it reads can run a second query on the same resolver to
 * find the address.
 */
package com.valnelin.sms.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.valnelin.list.CursorList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Android SMS/MMS store (content://sms, content://mms) that the app mirrors its messages into.
 */
public final class MessageStore {
	public static final Uri SMS_URI = Telephony.Sms.CONTENT_URI;
	public static final Uri MMS_URI = Telephony.Mms.CONTENT_URI;
	/**
	 * Base uri for single parts; getParts and MMSPart.fromData append a part id to it.
	 */
	static final Uri PART_URI = Uri.parse("content://mms/part");
	public static final String ADDRESS = Telephony.Sms.ADDRESS, BODY = Telephony.Sms.BODY, DATE = Telephony.Sms.DATE,
			READ = Telephony.Sms.READ, SEEN = Telephony.Sms.SEEN, THREAD_ID = Telephony.Sms.THREAD_ID,
			TYPE = Telephony.Sms.TYPE, LOCKED = Telephony.Sms.LOCKED, MSG_BOX = Telephony.Mms.MESSAGE_BOX;
	public static final int TYPE_INBOX = Telephony.Sms.MESSAGE_TYPE_INBOX, TYPE_SENT = Telephony.Sms.MESSAGE_TYPE_SENT;
	/**
	 * Order matters: MessageCursor.readRow reads these columns by index 0 to 7.
	 */
	public static final String[] SMS_PROJECTION = {"_id", ADDRESS, BODY, DATE, TYPE, READ, SEEN, LOCKED};
	/**
	 * Order matters: MmsCursor.readRow reads these columns by index.
	 */
	public static final String[] MMS_PROJECTION = {"_id", DATE, MSG_BOX, READ, Telephony.Mms.SUBJECT};

	public final ContentResolver resolver;

	public MessageStore(Context context) {
		resolver = context.getContentResolver();
	}

	public String uriToString(Uri uri) {
		return "Uri " + uri + " (" + resolver.getType(uri) + ")";
	}

	private static ContentValues toValues(TextMessage m) {
		ContentValues values = new ContentValues();
		values.put(ADDRESS, m.address);
		values.put(BODY, m.body);
		values.put(DATE, m.date);
		values.put(TYPE, m.type);
		values.put(READ, m.read ? 1 : 0);
		// Written as 1 whenever read is set, so a read message is stored as seen too.
		values.put(SEEN, m.seen || m.read ? 1 : 0);
		values.put(LOCKED, m.locked ? 1 : 0);
		return values;
	}

	/** Selection of the store's row of a message: its store id, else its address and date. */
	private static String[] where(TextMessage m) {
		// Index 0 is the selection and the rest are its arguments. With androidId 7 this gives
		// "_id=?" and "7"; with androidId 0, address A and date 1000 it gives the address-and-date
		// selection with arguments A and 1000.
		return m.androidId > 0 ? new String[]{"_id=?", String.valueOf(m.androidId)}
				: new String[]{ADDRESS + "=? AND " + DATE + "=?", m.address, String.valueOf(m.date)};
	}

	public void insertMessages(TextMessage[] messages) {
		ContentValues[] values = new ContentValues[messages.length];
		for (int i = 0; i < messages.length; i++) values[i] = toValues(messages[i]);
		resolver.bulkInsert(SMS_URI, values);
	}

	public void updateMessage(TextMessage m) {
		String[] w = where(m);
		// Drops the selection string from the array to leave only its arguments.
		resolver.update(SMS_URI, toValues(m), w[0], java.util.Arrays.copyOfRange(w, 1, w.length));
	}

	public void deleteMessages(TextMessage... messages) {
		for (TextMessage m : messages) {
			String[] w = where(m);
			resolver.delete(SMS_URI, w[0], java.util.Arrays.copyOfRange(w, 1, w.length));
		}
	}

	/** Marks the conversation's messages read. */
	public void markConversation(Conversation conversation) {
		ContentValues values = new ContentValues();
		values.put(READ, 1);
		values.put(SEEN, 1);
		for (String address : conversation.addresses) {
			// One update per address, touching only the rows that are still unread.
			resolver.update(SMS_URI, values, ADDRESS + "=? AND " + READ + "=0", new String[]{address});
		}
	}

	/** Deletes the unlocked messages of these addresses older than the date. */
	public void deleteOldMessages(long date, String[] addresses) {
		for (String address : addresses) {
			// Strictly older: a row whose date equals the cutoff is kept, and so is any locked
			// row.
			resolver.delete(SMS_URI, ADDRESS + "=? AND " + DATE + "<? AND " + LOCKED + "=0",
					new String[]{address, String.valueOf(date)});
		}
	}

	public List<PartInfo> getParts(long androidId) {
		List<PartInfo> parts = new ArrayList<>();
		Cursor c = resolver.query(Uri.parse("content://mms/" + androidId + "/part"),
				new String[]{"_id", "seq", "ct", "_data"}, null, null, "seq");
		if (c == null) return parts;
		try {
			while (c.moveToNext()) {
				PartInfo part = new PartInfo();
				part.id = c.getLong(0);
				part.sequence = c.getInt(1);
				String type = c.getString(2);
				// A part gets a uri when it has a stored file in _data or an image/ content type;
				// otherwise uri stays null.
				if (c.getString(3) != null || (type != null && type.startsWith("image/"))) {
					part.uri = Uri.withAppendedPath(PART_URI, String.valueOf(part.id));
				}
				parts.add(part);
			}
		} finally {
			c.close();
		}
		return parts;
	}

	/** A part of a message in the Android MMS store; uri is null for a text part. */
	public static final class PartInfo {
		public Uri uri;
		public long id;
		public int sequence;
	}

	/** Rows of {@link #SMS_PROJECTION} read as messages. */
	public static final class MessageCursor extends CursorList<TextMessage> {
		public MessageCursor(Cursor cursor) {
			super(cursor);
		}

		@Override
		public TextMessage readRow(Cursor c) {
			TextMessage m = new TextMessage();
			m.androidId = c.getLong(0);
			m.address = c.getString(1);
			m.body = c.getString(2);
			m.date = c.getLong(3);
			m.type = c.getInt(4);
			m.read = c.getInt(5) != 0;
			m.seen = c.getInt(6) != 0;
			m.locked = c.getInt(7) != 0;
			return m;
		}
	}

	/** Rows of {@link #MMS_PROJECTION} read as MMS, with the sender (or first recipient) as address. */
	public final class MmsCursor extends CursorList<MMS> {
		public MmsCursor(Cursor cursor) {
			super(cursor);
		}

		@Override
		public MMS readRow(Cursor c) {
			MMS m = new MMS();
			m.androidId = c.getLong(0);
			// The MMS date column is read as seconds, and multiplying by 1000 gives milliseconds
			// like the SMS rows.
			m.date = c.getLong(1) * 1000;
			m.type = c.getInt(2);
			m.read = c.getInt(3) != 0;
			m.body = c.getString(4);
			// One extra query per row: inbox rows filter the addr table by one type code and all
			// other boxes by another. The first match becomes the address, and with no match
			// address stays null.
			Cursor a = resolver.query(Uri.parse("content://mms/" + m.androidId + "/addr"), new String[]{"address"},
					"type=?", new String[]{m.type == TYPE_INBOX ? "137" : "151"}, null);
			if (a != null) {
				try {
					if (a.moveToFirst()) m.address = a.getString(0);
				} finally {
					a.close();
				}
			}
			return m;
		}
	}
}
