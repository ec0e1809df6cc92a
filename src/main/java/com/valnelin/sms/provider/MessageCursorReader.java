/*
 * Copies one cursor row of the app's message table into an existing Message, finding each column
 * by name so the column order of the query doesn't matter. Each column read must exist, or
 * getColumnIndexOrThrow throws IllegalArgumentException.
 */
package com.valnelin.sms.provider;

import android.database.Cursor;

/**
 * Reads a row of the app's Message table (any column set that holds these names).
 */
public final class MessageCursorReader {
	public static void populate(Message m, Cursor c) {
		m.id = c.getLong(c.getColumnIndexOrThrow("_id"));
		m.threadId = c.getLong(c.getColumnIndexOrThrow("conversationId"));
		m.address = c.getString(c.getColumnIndexOrThrow("address"));
		m.body = c.getString(c.getColumnIndexOrThrow("body"));
		m.date = c.getLong(c.getColumnIndexOrThrow("date"));
		m.type = c.getInt(c.getColumnIndexOrThrow("type"));
		// Integer flag columns become booleans: any nonzero value counts as true.
		m.read = c.getInt(c.getColumnIndexOrThrow("read")) != 0;
		m.locked = c.getInt(c.getColumnIndexOrThrow("locked")) != 0;
		m.flags = c.getInt(c.getColumnIndexOrThrow("flags"));
		m.delivered = c.getInt(c.getColumnIndexOrThrow("delivered")) != 0;
		m.status = c.getInt(c.getColumnIndexOrThrow("status"));
		m.folder = c.getInt(c.getColumnIndexOrThrow("folder"));
		m.androidId = c.getLong(c.getColumnIndexOrThrow("androidId"));
		// The seen column is looked up only for a TextMessage, so a row read into an MMS needn't
		// have it.
		if (m instanceof TextMessage) ((TextMessage) m).seen = c.getInt(c.getColumnIndexOrThrow("seen")) != 0;
	}
}
