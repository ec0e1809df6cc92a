package com.valnelin.sms.provider;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

/**
 * One row of the app's Message table (an SMS, or an MMS when it is an {@link MMS}).
 */
public class Message {
	/** Android's message box codes, kept in the type column. */
	public static final int TYPE_INBOX = 1, TYPE_SENT = 2, TYPE_OUTBOX = 4, TYPE_FAILED = 5;
	/** Folder of a message in the trash; otherwise the folder is its conversation's mode. */
	public static final int FOLDER_TRASH = -1;

	public long id;
	public long threadId;
	public String address;
	public String body;
	public long date;
	public int type = TYPE_INBOX;
	public boolean read;
	public boolean locked;
	/** Bit 1: starred. */
	public int flags;
	public boolean delivered;
	/** 4 = sending, 5 = failed, as the type codes. */
	public int status;
	public int folder;
	/** Id in the Android SMS store, 0 when unknown. */
	public long androidId;
	/** Row position in the list that shows it. */
	public int position;

	public final void setBody(String body) {
		this.body = body;
	}

	public final boolean isIncoming() {
		return type == TYPE_INBOX;
	}

	/** Private messages are kept in this app only. */
	public final boolean isLocal() {
		return folder == 1;
	}

	public final boolean isDeleted() {
		return folder == FOLDER_TRASH;
	}

	public final boolean isMms() {
		return this instanceof MMS;
	}

	public final MMS getMms() {
		return isMms() ? (MMS) this : null;
	}

	public final long getMmsId() {
		return id;
	}

	public final CharSequence getDetails(Context context) {
		return address + "\n" + DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR) + (isMms() ? "\nMMS" : "\nSMS");
	}

	public final TextMessage toTextMessage() {
		TextMessage m = new TextMessage();
		copyTo(m);
		return m;
	}

	void copyTo(Message m) {
		m.id = id; m.threadId = threadId; m.address = address; m.body = body; m.date = date; m.type = type;
		m.read = read; m.locked = locked; m.flags = flags; m.delivered = delivered; m.status = status;
		m.folder = folder; m.androidId = androidId; m.position = position;
		if (this instanceof TextMessage && m instanceof TextMessage) ((TextMessage) m).seen = ((TextMessage) this).seen;
	}

	public static Message fromBundle(Bundle b) {
		Message m = new TextMessage();
		m.id = b.getLong("id");
		m.threadId = b.getLong("threadId");
		m.address = b.getString("address");
		m.body = b.getString("body");
		m.date = b.getLong("date");
		m.type = b.getInt("type");
		m.read = b.getBoolean("read");
		((TextMessage) m).seen = b.getBoolean("seen");
		m.locked = b.getBoolean("locked");
		m.flags = b.getInt("flags");
		m.delivered = b.getBoolean("delivered");
		m.status = b.getInt("status");
		m.folder = b.getInt("folder");
		m.androidId = b.getLong("androidId");
		return m;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Message && ((Message) o).id == id && ((Message) o).isMms() == isMms();
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	/** A message waiting in the Scheduled table to be sent at {@link #date}. */
	public static class ScheduledMessage {
		public long id;
		public String address;
		public String body;
		public long date;

		@Override
		public boolean equals(Object o) {
			return o instanceof ScheduledMessage && ((ScheduledMessage) o).id == id;
		}

		@Override
		public int hashCode() {
			return (int) (id ^ (id >>> 32));
		}
	}
}
