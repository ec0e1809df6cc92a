// Stand-in for the system's contacts provider (authority "com.android.contacts",
// android.provider.ContactsContract), which a test host does not have. It keeps contacts and their
// data rows in SQLite and answers contacts, contacts/#, contacts/#/photo, raw_contacts (insert:
// one contact each), data, data/phones and phone_lookup/<number>.
package com.valnelin.stubs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandInProvider extends ContentProvider {

	/** The data rows with their contact's columns, as the real provider's data views have them. */
	private static final String DATA_VIEW = "(SELECT data.*, data1 AS number, data2 AS type, display_name, sort_key, starred,"
			+ " has_phone_number, lookup FROM data JOIN contacts ON contacts._id = data.contact_id)";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT,"
						+ " starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0, lookup TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT,"
						+ " is_primary INTEGER DEFAULT 0, data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/contact";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String first = path.get(0), table, where = null;
		if ( "contacts".equals(first) ) {
			table = "contacts";
			if ( path.size() > 1 ) where = "_id=" + Long.parseLong(path.get(1));
			if ( path.size() > 2 && "photo".equals(path.get(2)) ) {
				table = "data";
				where = "contact_id=" + Long.parseLong(path.get(1)) + " AND mimetype='" + Photo.CONTENT_ITEM_TYPE + "'";
			}
		} else if ( "data".equals(first) ) {
			table = DATA_VIEW;
			if ( path.size() > 1 && "phones".equals(path.get(1)) ) where = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'";
		} else if ( "phone_lookup".equals(first) ) {
			table = DATA_VIEW;
			where = "_id IN (" + TextUtils.join(",", lookup(path.get(1))) + ")";
			if ( projection != null ) {
				projection = projection.clone();
				for ( int i = 0; i < projection.length; i++ ) {
					if ( "_id".equals(projection[i]) ) projection[i] = "contact_id AS _id";
				}
			}
		} else {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table);
		if ( where != null ) builder.appendWhere(where);
		Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * The phone rows whose number is the same phone number as the one looked up.
	 */
	private List<Long> lookup(String number) {
		List<Long> ids = new ArrayList<>();
		Cursor cursor = helper.getReadableDatabase().query("data", new String[]{"_id", "data1"}, "mimetype=?",
				new String[]{Phone.CONTENT_ITEM_TYPE}, null, null, null);
		try {
			while ( cursor.moveToNext() ) {
				if ( PhoneNumberUtils.compare(cursor.getString(1), number) ) ids.add(cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	/**
	 * raw_contacts makes a contact (with the same id); data rows go to the contact of their
	 * raw_contact_id, and a name or phone row updates the contact's display name or phone flag.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues(initial);
		String first = uri.getPathSegments().get(0);
		long id;
		if ( "raw_contacts".equals(first) || "contacts".equals(first) ) {
			values.remove("account_type");
			values.remove("account_name");
			id = db.insert("contacts", "display_name", values);
		} else if ( "data".equals(first) ) {
			long contactId = values.containsKey("raw_contact_id") ? values.getAsLong("raw_contact_id") : values.getAsLong("contact_id");
			values.put("raw_contact_id", contactId);
			values.put("contact_id", contactId);
			id = db.insert("data", null, values);
			ContentValues contact = new ContentValues();
			String[] contactArgs = {String.valueOf(contactId)};
			if ( StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype")) ) {
				contact.put("display_name", values.getAsString("data1"));
				contact.put("sort_key", values.getAsString("data1"));
			} else if ( Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype")) ) {
				contact.put("has_phone_number", 1);
			}
			if ( contact.size() > 0 ) db.update("contacts", contact, "_id=?", contactArgs);
		} else {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		if ( id < 0 ) return null;
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.parse("content://" + uri.getAuthority() + "/" + first + "/" + id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String table = uri.getPathSegments().get(0).equals("data") ? "data" : "contacts";
		if ( uri.getPathSegments().size() > 1 ) selection = TelephonyStandInDatabase.and("_id=" + ContentUris.parseId(uri), selection);
		int count = helper.getWritableDatabase().update(table, values, selection, args);
		if ( count > 0 ) getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String table = uri.getPathSegments().get(0).equals("data") ? "data" : "contacts";
		if ( uri.getPathSegments().size() > 1 ) selection = TelephonyStandInDatabase.and("_id=" + ContentUris.parseId(uri), selection);
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = db.delete(table, selection, args);
		db.execSQL("DELETE FROM data WHERE contact_id NOT IN (SELECT _id FROM contacts)");
		if ( count > 0 ) getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
