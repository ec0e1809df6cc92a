package com.valnelin.sms.provider;

/**
 * A multimedia message: a Message row (ct_t 'mms') with its parts in the Part table.
 */
public class MMS extends Message {
	/** The first image part, shown as the picture of the message (null without one). */
	public MMSPart image;

	/** A received MMS notice waiting for its download. */
	public static class MMSNotification {
		public long id;
		public String contentLocation;
		public String text;
	}
}
