package com.valnelin.sms.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.valnelin.sms.SmartSMSApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Finds the contact behind an address in the contacts provider, keeping what it read in its
 * caches. An address without a contact gives a contact named by its address.
 */
public final class ContactLookup {

	public static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;
	public static final String[] CONTACT_PROJECTION = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
	public static final Uri DATA_URI = Phone.CONTENT_URI;
	public static final String[] DATA_PROJECTION = {Phone.NUMBER};
	private static final String[] LOOKUP_PROJECTION = {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.STARRED, PhoneLookup.NUMBER};

	private static ContactLookup instance;

	public final ContactCache caches;
	private final Context context;
	private final ContentResolver resolver;

	private ContactLookup(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
		caches = new ContactCache(resolver);
	}

	public static synchronized ContactLookup getInstance() {
		// A new application (a restarted process) gets fresh caches.
		if ( instance == null || instance.context != SmartSMSApplication.getInstance() ) {
			instance = new ContactLookup(SmartSMSApplication.getInstance());
		}
		return instance;
	}

	public Contact getContact(String address) {
		Contact contact = TextUtils.isEmpty(address) ? null : caches.nameCache.get(address);
		if ( contact == null ) {
			contact = new Contact(address);
			contact.address = address;
			if ( !TextUtils.isEmpty(address) ) {
				Cursor cursor = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
						LOOKUP_PROJECTION, null, null, null);
				if ( cursor != null ) {
					try {
						if ( cursor.moveToFirst() ) {
							contact.contactId = cursor.getLong(0);
							contact.name = cursor.getString(1);
							contact.starred = cursor.getInt(2) != 0;
							contact.address = cursor.getString(3);
							caches.idCache.put(contact.contactId, contact);
						}
					} finally {
						cursor.close();
					}
				}
				caches.nameCache.put(address, contact);
			}
		}
		return contact;
	}

	/**
	 * Drops a "?body=..." query and the separators of a phone number, keeping ',' and ';'
	 * between several numbers: "555-12 34" gives "5551234". E-mail and letter-only addresses are
	 * only trimmed.
	 */
	public String normalizeAddress(String address) {
		if ( address == null ) return null;
		int query = address.indexOf('?');
		address = (query >= 0 ? address.substring(0, query) : address).trim();
		String number = address.indexOf('@') < 0 ? PhoneNumberUtils.stripSeparators(address) : null;
		return TextUtils.isEmpty(number) ? address : number;
	}

	/**
	 * A typed name becomes the first number of the contact with that name (ignoring case); a
	 * name without a contact and any other text are returned normalized.
	 */
	public String resolveAddress(String text) {
		text = text.trim();
		if ( text.matches(".*\\p{L}.*") && text.indexOf('@') < 0 ) {
			Cursor cursor = resolver.query(DATA_URI, DATA_PROJECTION, "UPPER(" + Phone.DISPLAY_NAME + ")=?",
					new String[]{text.toUpperCase(Locale.getDefault())}, null);
			if ( cursor != null ) {
				try {
					if ( cursor.moveToFirst() ) return cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
		}
		return normalizeAddress(text);
	}

	public static Bitmap getDefaultAvatar(Context context) {
		int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		return bitmap;
	}

	/**
	 * The contact's photo from the contacts provider, or null when it has none.
	 */
	public static Bitmap loadAvatar(Context context, Contact contact) {
		if ( !contact.hasContactId() ) return null;
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(CONTACTS_URI, contact.contactId));
		if ( in == null ) return null;
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try { in.close(); } catch ( IOException ignored ) {}
		}
	}

	/**
	 * A tile in a colour taken from the contact's name, with its initial when it has a name.
	 */
	public static Bitmap createAvatar(Contact contact) {
		final int size = 96;
		String key = String.valueOf(contact.getDisplayName());
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.HSVToColor(new float[]{(key.hashCode() & 0x7fffffff) % 360, 0.5f, 0.6f}));
		if ( contact.hasName() ) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextSize(size / 2f);
			paint.setTextAlign(Paint.Align.CENTER);
			new Canvas(bitmap).drawText(key.substring(0, 1).toUpperCase(Locale.getDefault()), size / 2f, size * 0.68f, paint);
		}
		return bitmap;
	}
}
