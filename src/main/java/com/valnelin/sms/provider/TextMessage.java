package com.valnelin.sms.provider;

import android.os.Bundle;

/**
 * A message as passed between services (in Bundles) and to the Android SMS store.
 */
public class TextMessage extends Message {
	public boolean seen;
	/** Received with the inbox flag of the PDU (class 0 messages are not). */
	public boolean inbox = true;
	public boolean giveUpAfterSaving;
	public boolean skipNotification;

	public final Bundle toBundle() {
		Bundle b = new Bundle();
		b.putLong("id", id);
		b.putLong("threadId", threadId);
		b.putString("address", address);
		b.putString("body", body);
		b.putLong("date", date);
		b.putInt("type", type);
		b.putBoolean("read", read);
		b.putBoolean("seen", seen);
		b.putBoolean("locked", locked);
		b.putInt("flags", flags);
		b.putBoolean("delivered", delivered);
		b.putInt("status", status);
		b.putInt("folder", folder);
		b.putLong("androidId", androidId);
		return b;
	}
}
