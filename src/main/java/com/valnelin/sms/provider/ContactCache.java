package com.valnelin.sms.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.LruCache;

/**
 * The contacts that ContactLookup has read, by contact id and by the address they were looked
 * up with. ContactsPreloaderService empties both when the contacts change.
 */
public final class ContactCache {

	public final LruCache<Long, Contact> idCache = new LruCache<>(200);
	public final LruCache<String, Contact> nameCache = new LruCache<>(500);

	private final ContentResolver resolver;

	ContactCache(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Reads a contact by id, with its first phone number as address; null when there is none.
	 */
	public Contact load(long contactId) {
		Cursor cursor = resolver.query(ContentUris.withAppendedId(ContactLookup.CONTACTS_URI, contactId),
				new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED}, null, null, null);
		if ( cursor == null ) return null;
		Contact contact = null;
		try {
			if ( cursor.moveToFirst() ) {
				contact = new Contact(cursor.getString(0));
				contact.contactId = contactId;
				contact.starred = cursor.getInt(1) != 0;
			}
		} finally {
			cursor.close();
		}
		if ( contact != null ) {
			cursor = resolver.query(ContactLookup.DATA_URI, ContactLookup.DATA_PROJECTION, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[]{String.valueOf(contactId)}, null);
			if ( cursor != null ) {
				try {
					if ( cursor.moveToFirst() ) contact.address = cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
		}
		return contact;
	}

	public void put(Contact contact) {
		idCache.put(contact.contactId, contact);
		if ( contact.hasAddress() ) nameCache.put(contact.address, contact);
	}
}
