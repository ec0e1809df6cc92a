package com.valnelin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.SmsManager;

import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.stubs.provider.ContactsStandInProvider;
import com.valnelin.stubs.provider.MmsSmsStandInProvider;
import com.valnelin.stubs.provider.MmsStandInProvider;
import com.valnelin.stubs.provider.SmsStandInProvider;
import com.valnelin.thread.ActivityTaskHelper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * Registers the stand-ins of the system's providers under their system authorities, as Android has
 * them: sms, mms, mms-sms and com.android.contacts. Call it before the app touches them (the start
 * harness and the tests do so first).
 */
public final class SystemProviders {

	private SystemProviders() {
	}

	public static void register() {
		// Each test is a new start of the app. Process state outlives a test: the count of running jobs (left up
		// by a test that ended before its job's result reached the main thread) and the default SmsManager,
		// which Robolectric keeps with the SMS that an earlier test sent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		try {
			Field running = ActivityTaskHelper.class.getDeclaredField("running");
			running.setAccessible(true);
			running.setInt(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Robolectric.buildContentProvider(SmsStandInProvider.class).create("sms");
		Robolectric.buildContentProvider(MmsStandInProvider.class).create("mms");
		Robolectric.buildContentProvider(MmsSmsStandInProvider.class).create("mms-sms");
		Robolectric.buildContentProvider(ContactsStandInProvider.class).create(ContactsContract.AUTHORITY);
	}

	/** Registers the stand-ins and opens the app's database of the current test application. */
	public static DatabaseHelper database() {
		register();
		DatabaseManager manager = DatabaseManager.getInstance();
		DatabaseHelper db = manager.acquire();
		manager.release();
		return db;
	}

	/**
	 * Adds a contact with a name and one mobile number, the way a contacts app writes one: a raw
	 * contact, then its name and phone data rows. Returns the contact's id.
	 */
	public static long addContact(Context context, String name, String number) {
		ContentResolver resolver = context.getContentResolver();
		Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long id = ContentUris.parseId(raw);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		return id;
	}
}
