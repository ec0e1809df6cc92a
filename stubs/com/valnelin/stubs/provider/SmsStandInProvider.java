// Stand-in for the system's SMS provider (authority "sms", android.provider.Telephony.Sms), which a
// test host does not have: it stores messages in TelephonyStandInDatabase and answers
// content://sms, sms/<box>, sms/#, sms/<box>/#, sms/conversations and sms/conversations/#.
package com.valnelin.stubs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SmsStandInProvider extends ContentProvider {

	/** Message boxes by path, at their index as type: inbox 1, sent 2, draft 3, outbox 4, failed 5, queued 6. */
	private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");

	private TelephonyStandInDatabase db;

	@Override
	public boolean onCreate() {
		db = TelephonyStandInDatabase.get(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return uri.getPathSegments().isEmpty() || !TextUtils.isDigitsOnly(uri.getLastPathSegment())
				? "vnd.android.cursor.dir/sms" : "vnd.android.cursor.item/sms";
	}

	/**
	 * The rows that a uri names, as a where clause: a box by its type, a trailing number by id,
	 * conversations/# by thread.
	 */
	private static String where(Uri uri) {
		List<String> path = uri.getPathSegments();
		String where = null;
		int box = path.isEmpty() ? 0 : BOXES.indexOf(path.get(0));
		if ( box > 0 ) where = "type=" + box;
		if ( path.size() == 2 && "conversations".equals(path.get(0)) ) {
			where = "thread_id=" + Long.parseLong(path.get(1));
		} else if ( !path.isEmpty() && TextUtils.isDigitsOnly(uri.getLastPathSegment()) ) {
			where = TelephonyStandInDatabase.and(where, "_id=" + ContentUris.parseId(uri));
		}
		return where;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = "sms";
		if ( path.size() == 1 && "conversations".equals(path.get(0)) ) {
			table = "(SELECT thread_id, MAX(date) AS date, COUNT(*) AS msg_count, body AS snippet FROM sms GROUP BY thread_id)";
		}
		Cursor cursor = db.query(table, projection, TelephonyStandInDatabase.and(where(uri), selection), args,
				sortOrder == null && "sms".equals(table) ? "date DESC" : sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		ContentValues values = new ContentValues(initial);
		int box = uri.getPathSegments().isEmpty() ? 0 : BOXES.indexOf(uri.getPathSegments().get(0));
		if ( box > 0 ) values.put("type", box);
		if ( !values.containsKey("type") ) values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
		if ( !values.containsKey("date") ) values.put("date", System.currentTimeMillis());
		Long threadId = values.getAsLong("thread_id");
		String address = values.getAsString("address");
		if ( (threadId == null || threadId == 0) && !TextUtils.isEmpty(address) ) {
			values.put("thread_id", db.getOrCreateThreadId(Collections.singletonList(address)));
		}
		// Read and seen are set here only when the caller left them out, while the real provider
		// marks every non-inbox message read even when a read value is passed in.
		if ( values.getAsInteger("type") != Telephony.Sms.MESSAGE_TYPE_INBOX ) {
			if ( !values.containsKey("read") ) values.put("read", 1);
			if ( !values.containsKey("seen") ) values.put("seen", 1);
		}
		long id = db.insert("sms", values);
		if ( id < 0 ) return null;
		Uri result = ContentUris.withAppendedId(Uri.parse("content://sms"), id);
		db.changed(result, false);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = db.update("sms", values, TelephonyStandInDatabase.and(where(uri), selection), args);
		if ( count > 0 ) db.changed(uri, false);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count = db.getWritableDatabase().delete("sms", TelephonyStandInDatabase.and(where(uri), selection), args);
		if ( count > 0 ) db.changed(uri, true);
		return count;
	}
}
