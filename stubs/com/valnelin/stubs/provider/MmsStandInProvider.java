// Stand-in for the system's MMS provider (authority "mms", android.provider.Telephony.Mms), which a
// test host does not have: it stores messages, parts (with their data files) and addresses in
// TelephonyStandInDatabase and answers content://mms, mms/<box>, mms/#, mms/<box>/#, mms/#/part,
// mms/part, mms/part/# and mms/#/addr.
package com.valnelin.stubs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

public class MmsStandInProvider extends ContentProvider {

	/** Message boxes by path, at their index as msg_box: inbox 1, sent 2, drafts 3, outbox 4. */
	private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

	private TelephonyStandInDatabase db;

	@Override
	public boolean onCreate() {
		db = TelephonyStandInDatabase.get(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives this one type for every uri, a part's included, while the real provider
		// gives a list type for boxes and message lists and a part's own content type for
		// mms/part/#.
		return "vnd.android.cursor.item/mms";
	}

	/**
	 * The table that a uri names, and in where[0] the clause for its rows.
	 */
	private static String table(Uri uri, String[] where) {
		List<String> path = uri.getPathSegments();
		int size = path.size();
		if ( size > 0 && "part".equals(path.get(0)) ) {
			where[0] = size > 1 ? "_id=" + Long.parseLong(path.get(1)) : null;
			return "part";
		}
		if ( size == 2 && ("part".equals(path.get(1)) || "addr".equals(path.get(1))) ) {
			where[0] = ("part".equals(path.get(1)) ? "mid=" : "msg_id=") + Long.parseLong(path.get(0));
			return path.get(1);
		}
		int box = size == 0 ? 0 : BOXES.indexOf(path.get(0));
		where[0] = box > 0 ? "msg_box=" + box : null;
		if ( size > 0 && TextUtils.isDigitsOnly(uri.getLastPathSegment()) ) {
			where[0] = TelephonyStandInDatabase.and(where[0], "_id=" + ContentUris.parseId(uri));
		}
		return "pdu";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String[] where = new String[1];
		String table = table(uri, where);
		Cursor cursor = db.query(table, projection, TelephonyStandInDatabase.and(where[0], selection), args, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		ContentValues values = new ContentValues(initial);
		String[] where = new String[1];
		String table = table(uri, where);
		List<String> path = uri.getPathSegments();
		Uri base;
		if ( "pdu".equals(table) ) {
			int box = path.isEmpty() ? 0 : BOXES.indexOf(path.get(0));
			if ( box > 0 ) values.put("msg_box", box);
			if ( !values.containsKey("date") ) values.put("date", System.currentTimeMillis() / 1000);
			base = Uri.parse("content://mms");
		} else if ( "part".equals(table) ) {
			values.put("mid", Long.parseLong(path.get(0)));
			base = Uri.parse("content://mms/part");
		} else {
			values.put("msg_id", Long.parseLong(path.get(0)));
			base = Uri.parse("content://mms/" + path.get(0) + "/addr");
		}
		long id = db.insert(table, values);
		if ( id < 0 ) return null;
		Uri result = ContentUris.withAppendedId(base, id);
		db.changed(result, false);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String[] where = new String[1];
		int count = db.update(table(uri, where), values, TelephonyStandInDatabase.and(where[0], selection), args);
		if ( count > 0 ) db.changed(uri, false);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String[] where = new String[1];
		String table = table(uri, where);
		where[0] = TelephonyStandInDatabase.and(where[0], selection);
		int count = db.getWritableDatabase().delete(table, where[0], args);
		if ( "pdu".equals(table) ) {
			db.getWritableDatabase().execSQL("DELETE FROM part WHERE mid NOT IN (SELECT _id FROM pdu)");
			db.getWritableDatabase().execSQL("DELETE FROM addr WHERE msg_id NOT IN (SELECT _id FROM pdu)");
		}
		if ( count > 0 ) db.changed(uri, true);
		return count;
	}

	/**
	 * The data file of a part (mms/part/#), made on first use.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		long id = ContentUris.parseId(uri);
		String[] args = {String.valueOf(id)};
		Cursor cursor = db.query("part", new String[]{"_data"}, "_id=?", args, null);
		String data;
		try {
			if ( !cursor.moveToFirst() ) throw new FileNotFoundException(uri.toString());
			data = cursor.getString(0);
		} finally {
			cursor.close();
		}
		// This stub makes a part's file path here, on the first open, while the real provider sets
		// a part's data path when the part is inserted.
		if ( data == null ) {
			data = new File(getContext().getDir("parts", Context.MODE_PRIVATE), "PART_" + id).getAbsolutePath();
			ContentValues values = new ContentValues();
			values.put("_data", data);
			db.update("part", values, "_id=?", args);
		}
		return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
	}
}
