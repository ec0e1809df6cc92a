// Stand-in for the system's telephony database (mmssms.db) behind the content://sms, content://mms
// and content://mms-sms providers, which a test host does not have. One instance per application.
package com.valnelin.stubs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class TelephonyStandInDatabase extends SQLiteOpenHelper {

	static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");

	private static TelephonyStandInDatabase instance;
	private final Context context;

	private TelephonyStandInDatabase(Context context) {
		super(context, "mmssms.db", null, 1);
		this.context = context;
	}

	static synchronized TelephonyStandInDatabase get(Context context) {
		Context app = context.getApplicationContext();
		if ( instance == null || instance.context != app ) instance = new TelephonyStandInDatabase(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
				+ " recipient_ids TEXT, snippet TEXT, read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
				+ " date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
				+ " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
				+ " error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, creator TEXT, sub_id INTEGER DEFAULT -1)");
		db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
				+ " msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
				+ " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, m_type INTEGER, m_size INTEGER, tr_id TEXT, st INTEGER, locked INTEGER DEFAULT 0,"
				+ " sub_id INTEGER DEFAULT -1, creator TEXT)");
		db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER,"
				+ " fn TEXT, cd TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT, sub_id INTEGER DEFAULT -1)");
		db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER, address TEXT, type INTEGER,"
				+ " charset INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The real providers accept every column of their contract; columns this stand-in has not
	 * declared are added on first use.
	 */
	long insert(String table, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		addColumns(db, table, values);
		return db.insert(table, null, values);
	}

	int update(String table, ContentValues values, String selection, String[] args) {
		SQLiteDatabase db = getWritableDatabase();
		addColumns(db, table, values);
		return db.update(table, values, selection, args);
	}

	private static void addColumns(SQLiteDatabase db, String table, ContentValues values) {
		Set<String> columns = new HashSet<>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while ( cursor.moveToNext() ) columns.add(cursor.getString(1));
		} finally {
			cursor.close();
		}
		for ( String key : values.keySet() ) {
			if ( !columns.contains(key) && key.matches("\\w+") ) db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
		}
	}

	/**
	 * Queries a table or a sub-select; the selection is bracketed as the real providers do.
	 */
	Cursor query(String tables, String[] projection, String selection, String[] args, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(tables);
		return builder.query(getReadableDatabase(), projection, selection, args, null, null, sortOrder);
	}

	static String and(String where, String selection) {
		return TextUtils.isEmpty(selection) ? where : where == null ? selection : where + " AND (" + selection + ")";
	}

	/**
	 * The thread of exactly these recipients, created when there is none; addresses are matched
	 * as phone numbers.
	 */
	synchronized long getOrCreateThreadId(List<String> recipients) {
		SQLiteDatabase db = getWritableDatabase();
		List<String> ids = new ArrayList<>();
		for ( String recipient : recipients ) ids.add(String.valueOf(getOrCreateAddressId(db, recipient)));
		String[] sorted = ids.toArray(new String[0]);
		// The ids are sorted as strings, so ids 9 and 10 give "10 9", while the real provider
		// sorts them as numbers and gives "9 10".
		Arrays.sort(sorted);
		String recipientIds = TextUtils.join(" ", sorted);
		Cursor cursor = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{recipientIds}, null, null, null);
		try {
			if ( cursor.moveToFirst() ) return cursor.getLong(0);
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("recipient_ids", recipientIds);
		values.put("date", System.currentTimeMillis());
		return db.insert("threads", null, values);
	}

	private static long getOrCreateAddressId(SQLiteDatabase db, String address) {
		Cursor cursor = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null);
		try {
			while ( cursor.moveToNext() ) {
				String known = cursor.getString(1);
				if ( known.equalsIgnoreCase(address) || (address.indexOf('@') < 0 && PhoneNumberUtils.compare(known, address)) ) {
					return cursor.getLong(0);
				}
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("address", address);
		return db.insert("canonical_addresses", null, values);
	}

	/**
	 * Recounts every thread after a change and, after deletes, drops threads left without
	 * messages. Then tells the observers of the changed uri and of the conversations.
	 */
	void changed(Uri uri, boolean deleted) {
		SQLiteDatabase db = getWritableDatabase();
		String sms = "FROM sms WHERE thread_id=threads._id", mms = "FROM pdu WHERE thread_id=threads._id";
		// The snippet here is the latest SMS body alone, so a thread whose newest message is an
		// MMS keeps an SMS snippet or none, while the real database also takes an MMS subject as
		// the snippet.
		db.execSQL("UPDATE threads SET message_count=(SELECT COUNT(*) " + sms + ")+(SELECT COUNT(*) " + mms + "),"
				+ " date=MAX(date, IFNULL((SELECT MAX(date) " + sms + "),0), IFNULL((SELECT MAX(date)*1000 " + mms + "),0)),"
				+ " snippet=(SELECT body " + sms + " ORDER BY date DESC LIMIT 1),"
				+ " read=((SELECT COUNT(*) " + sms + " AND read=0)+(SELECT COUNT(*) " + mms + " AND read=0))=0");
		if ( deleted ) db.execSQL("DELETE FROM threads WHERE message_count=0");
		context.getContentResolver().notifyChange(uri, null);
		context.getContentResolver().notifyChange(CONVERSATIONS_URI, null);
	}
}
