package com.valnelin.sms.provider;

import lib.common.collect.ArrayItemList;

/**
 * One row of the Conversation table (a thread), with the summary of its messages.
 */
public class Conversation {
	public long id;
	public String address;
	/** Addresses of the conversation: its own, and the forms its messages came from. */
	public final ArrayItemList<String> addresses = new ArrayItemList<>();
	public Contact contact;
	public int mode;
	/** Type of the last message. */
	public int type;
	public long date;
	public String snippet;
	public int messageCount;
	public int unreadCount;
	public boolean unread;
	/** Messages left after a delete (0: the conversation is gone). */
	public int state;
	public int position;

	public Conversation(long id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Conversation && ((Conversation) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
