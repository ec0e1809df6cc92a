// Stand-in for the system's combined MMS/SMS provider (authority "mms-sms",
// android.provider.Telephony.MmsSms and Threads), which a test host does not have. It answers from
// TelephonyStandInDatabase: mms-sms/threadID?recipient=..., mms-sms/conversations,
// mms-sms/conversations/# (the SMS and MMS of a thread), mms-sms/canonical-addresses and
// mms-sms/canonical-address/#.
package com.valnelin.stubs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

public class MmsSmsStandInProvider extends ContentProvider {

	private static final String THREAD_MESSAGES = "(SELECT 'sms' AS transport_type, _id, thread_id, address, body, date,"
			+ " date_sent, read, seen, type, NULL AS msg_box, locked, status FROM sms UNION ALL SELECT 'mms', _id, thread_id,"
			+ " NULL, sub, date * 1000, date_sent * 1000, read, seen, NULL, msg_box, locked, st FROM pdu)";

	private TelephonyStandInDatabase db;

	@Override
	public boolean onCreate() {
		db = TelephonyStandInDatabase.get(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android-dir/mms-sms";
	}

	private static long threadOf(List<String> path) {
		return path.size() == 2 && "conversations".equals(path.get(0)) ? Long.parseLong(path.get(1)) : -1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		Cursor cursor;
		if ( "threadID".equals(first) ) {
			MatrixCursor ids = new MatrixCursor(new String[]{"_id"});
			ids.addRow(new Object[]{db.getOrCreateThreadId(uri.getQueryParameters("recipient"))});
			return ids;
		} else if ( threadOf(path) >= 0 ) {
			cursor = db.query(THREAD_MESSAGES, projection, TelephonyStandInDatabase.and("thread_id=" + threadOf(path), selection), args,
					sortOrder == null ? "date" : sortOrder);
		} else if ( "conversations".equals(first) ) {
			cursor = db.query("threads", projection, selection, args, sortOrder == null ? "date DESC" : sortOrder);
		} else if ( "canonical-addresses".equals(first) ) {
			cursor = db.query("canonical_addresses", projection, selection, args, sortOrder);
		} else if ( "canonical-address".equals(first) ) {
			cursor = db.query("canonical_addresses", projection, "_id=" + Long.parseLong(path.get(1)), null, null);
		} else {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Every insert throws in this stub, while the real provider accepts inserts into its
		// pending-message table under this authority.
		throw new UnsupportedOperationException("insert " + uri);
	}

	/**
	 * mms-sms/conversations/# changes the SMS and MMS of that thread.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		long thread = threadOf(uri.getPathSegments());
		if ( thread < 0 ) throw new UnsupportedOperationException("update " + uri);
		String where = TelephonyStandInDatabase.and("thread_id=" + thread, selection);
		int count = db.update("sms", values, where, args) + db.update("pdu", values, where, args);
		if ( count > 0 ) db.changed(uri, false);
		return count;
	}

	/**
	 * mms-sms/conversations/# deletes a thread's messages, mms-sms/conversations all of them.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		List<String> path = uri.getPathSegments();
		if ( path.isEmpty() || !"conversations".equals(path.get(0)) ) throw new UnsupportedOperationException("delete " + uri);
		long thread = threadOf(path);
		String where = TelephonyStandInDatabase.and(thread < 0 ? null : "thread_id=" + thread, selection);
		int count = db.getWritableDatabase().delete("sms", where, args) + db.getWritableDatabase().delete("pdu", where, args);
		db.getWritableDatabase().execSQL("DELETE FROM part WHERE mid NOT IN (SELECT _id FROM pdu)");
		if ( count > 0 ) db.changed(uri, true);
		return count;
	}
}
