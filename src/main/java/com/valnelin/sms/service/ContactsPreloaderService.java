/*
 * Fills the app's ContactCache table from the system contacts provider with one row per contact
 * phone address, then clears the in-memory contact caches and broadcasts that contacts are
 * available. Nothing at all happens without the READ_CONTACTS permission. The preload action loads
 * only when the table is empty, while clear-and-preload empties the table first and always loads.
 * Contacts are read from the provider without holding the local database, and the rows are then
 * written in one transaction.
 */
package com.valnelin.sms.service;

import android.Manifest;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ActivityCompat;

import lib.util.base.StringArrays;

import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.provider.ChangeListener;
import com.valnelin.sms.provider.ContactCache;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.util.MessageUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

public final class ContactsPreloaderService extends IntentService implements ChangeListener {
	
	private static final String ACTION_PRELOAD = "com.valnelin.sms.ACTION_CONTACTS_LOADER_PRELOAD";
	private static final String ACTION_CLR_AND_PRELOAD = "com.valnelin.sms.ACTION_CONTACTS_LOADER_CLEAR_AND_PRELOAD";
	
	public static void startPreload(Context context) {
		Intent intent = new Intent(context, ContactsPreloaderService.class);
		intent.setAction(ACTION_PRELOAD);
		context.startService(intent);
	}
	
	public static void startClearAndPreload(Context context) {
		Intent intent = new Intent(context, ContactsPreloaderService.class);
		intent.setAction(ACTION_CLR_AND_PRELOAD);
		context.startService(intent);
	}

	public ContactsPreloaderService() {
		super("ContactsPreloader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Without the permission the intent is dropped entirely, with no cache eviction and no
		// broadcast.
		if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ) {
			
			final DatabaseManager dbManager = DatabaseManager.getInstance();
			boolean performLoad;
			try {
				
				SQLiteDatabase db = dbManager.acquire().getDatabase();
				
				if ( ACTION_CLR_AND_PRELOAD.equals(intent.getAction()) ) {
					db.delete("ContactCache", null, null);
					performLoad = true;
				} else {
					Cursor cursor = db.query("ContactCache", new String[]{"COUNT(_id)"}, null, null, null, null, null);
					try {
						// A load is needed when the count query returns no row or a count of zero.
						performLoad = !cursor.moveToNext() || cursor.getInt(0) == 0;
					} finally {
						cursor.close();
					}
				}
				
			} finally {
				dbManager.release();
			}
			
			ContentResolver resolver = getContentResolver();
			
			// check if load is needed
			if ( performLoad ) {
				
				Collection<ContentValues> contactValues = new LinkedList<ContentValues>();
				
				Cursor cursor = resolver.query(ContactLookup.CONTACTS_URI, ContactLookup.CONTACT_PROJECTION,  "has_phone_number=1", null, "sort_key ASC");
				// A null contacts cursor ends the intent here, skipping the cache eviction and the
				// broadcast below.
				if ( cursor == null ) {
					return;
				}
				try {
					// A single ContentValues is reused across contacts. Each address overwrites
					// "address", and a copy is added per row, so every stored row keeps its own
					// address with the current contact's id, name and lookup.
					ContentValues values = new ContentValues();
					while ( cursor.moveToNext() ) {
						long id = cursor.getLong(0);
						values.put("_id", id);
						String name = cursor.getString(1);
						// Contacts without a display name are skipped and add no rows.
						if ( name != null ) {
							values.put("display_name", name);
							// The lookup column holds the name upper-cased in the default locale,
							// for example "Ann" becomes "ANN".
							values.put("lookup", name.toUpperCase(Locale.getDefault()));
							String selection;
							if ( Preferences.getInstance().getBoolean("showOnlyContactsWithMobile") ) {
								// the parentheses extend the selection with a filter on the phone type in data2
								selection = "contact_id = ?) AND (data2 = 2 OR data2 = 17 OR data2 = 6";
							} else {
								selection = "contact_id = ?";
							}
							Cursor addressCursor = resolver.query(ContactLookup.DATA_URI, ContactLookup.DATA_PROJECTION,
									selection, StringArrays.of(id), null);
							if ( addressCursor != null ) {
								try {
									while ( addressCursor.moveToNext() ){
										values.put("address", addressCursor.getString(0));
										contactValues.add(new ContentValues(values));
									}
								} finally {
									addressCursor.close();
								}
							}
						}
					}
				} finally {
					cursor.close();
				}
				
				// The database is acquired a second time after the provider reads. All inserts
				// commit together or not at all, and release happens even when an insert throws.
				SQLiteDatabase db = dbManager.acquire().getDatabase();
				try {
					db.beginTransaction();
					for ( ContentValues values : contactValues ) {
						db.insert("ContactCache", null, values);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					dbManager.release();
				}
			}
			
			// Both in-memory caches are evicted after any run that had permission, even when no
			// load was performed, so lookups read the current table.
			ContactCache caches = ContactLookup.getInstance().caches;
			
			caches.idCache.evictAll();
			caches.nameCache.evictAll();
			
			Intent updateIntent = new Intent("com.valnelin.sms.NOTIFY_CONTACTS_AVAILABLE");
			MessageUtils.sendBroadcast(this, updateIntent);
		}
		
	}
}
