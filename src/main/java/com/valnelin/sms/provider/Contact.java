package com.valnelin.sms.provider;

import android.text.TextUtils;

/**
 * A person or bare address that messages are exchanged with. An address without a contact
 * entry has its address as name.
 */
public final class Contact {

	public String name;
	public String address;
	public long contactId;
	public boolean starred;
	public boolean blocked;
	public boolean privateFlag;

	public Contact(String name) {
		this.name = name;
	}

	public boolean hasContactId() {
		return contactId > 0;
	}

	public boolean hasName() {
		return !TextUtils.isEmpty(name) && !name.equals(address);
	}

	public boolean hasAddress() {
		return !TextUtils.isEmpty(address);
	}

	public boolean hasDistinctAddress() {
		return hasAddress() && !address.equals(name);
	}

	public String getDisplayName() {
		return TextUtils.isEmpty(name) ? address : name;
	}

	/**
	 * Named contacts come first, each group ordered by display name ignoring case.
	 */
	public int compareWith(Contact other) {
		if ( hasName() != other.hasName() ) {
			return hasName() ? -1 : 1;
		}
		return String.valueOf(getDisplayName()).compareToIgnoreCase(String.valueOf(other.getDisplayName()));
	}

	@Override
	public boolean equals(Object o) {
		if ( !(o instanceof Contact) ) return false;
		Contact c = (Contact) o;
		return hasAddress() || c.hasAddress() ? TextUtils.equals(address, c.address) : TextUtils.equals(name, c.name);
	}

	@Override
	public int hashCode() {
		String key = hasAddress() ? address : name;
		return key == null ? 0 : key.hashCode();
	}
}
