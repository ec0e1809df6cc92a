package com.valnelin.sms.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valnelin.sms.SmartSMSApplication;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.RetrieveConf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the one database helper of the app and runs database work on one background thread.
 */
public final class DatabaseManager {
	private static DatabaseManager instance;
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Context context;
	private final DatabaseHelper helper;
	private int users;

	private DatabaseManager(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
	}

	public static synchronized DatabaseManager getInstance() {
		Context app = SmartSMSApplication.getInstance();
		if (instance == null || instance.context != app) instance = new DatabaseManager(app);
		return instance;
	}

	/** Opens the database for the caller; every acquire is followed by one {@link #release()}. */
	public synchronized DatabaseHelper acquire() {
		users++;
		return helper;
	}

	public synchronized void release() {
		if (users > 0) users--;
	}

	/** Runs the task's {@link DatabaseTask#run(Object)} on the database thread. */
	public static void execute(final DatabaseTask task) {
		executor.execute(new Runnable() {
			@Override public void run() {
				DatabaseManager manager = getInstance();
				try {
					task.run(manager.acquire());
				} finally {
					manager.release();
				}
			}
		});
	}

	/** A new outgoing SMS (not stored yet) for the given conversation. */
	public static TextMessage createOutgoing(long threadId, String address, String body) {
		TextMessage m = new TextMessage();
		m.threadId = threadId;
		m.address = address;
		m.body = body;
		m.date = System.currentTimeMillis();
		m.type = Message.TYPE_OUTBOX;
		m.status = Message.TYPE_OUTBOX;
		m.read = m.seen = true;
		return m;
	}

	/** Stores a new outgoing SMS in the conversation of the address, and returns it. */
	public static Message createSms(String address, String body) {
		DatabaseManager manager = getInstance();
		try {
			DatabaseHelper db = manager.acquire();
			TextMessage m = createOutgoing(db.getThreadId(address, 1), address, body);
			db.insertMessage(m, 0);
			return m;
		} finally {
			manager.release();
		}
	}

	/** Stores a new outgoing MMS of the given parts (images are stored as JPEG data). */
	public static MMS createMms(Context context, String address, String text, MMSPart[] parts) throws IOException {
		for (MMSPart part : parts) {
			if (part.data == null && part.image != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (!part.image.compress(Bitmap.CompressFormat.JPEG, 85, out)) throw new IOException("Cannot encode " + part.name);
				part.data = out.toByteArray();
			}
		}
		MMS mms = new MMS();
		mms.address = address;
		mms.body = text;
		mms.date = System.currentTimeMillis();
		mms.type = Message.TYPE_OUTBOX;
		mms.status = Message.TYPE_OUTBOX;
		mms.read = true;
		DatabaseManager manager = getInstance();
		try {
			DatabaseHelper db = manager.acquire();
			mms.threadId = db.getThreadId(address, 1);
			db.insertMms(mms, 0, parts);
		} finally {
			manager.release();
		}
		return mms;
	}

	/** A received MMS (not stored yet) from the header of the retrieved message. */
	public static MMS createMms(RetrieveConf conf) {
		MMS mms = new MMS();
		EncodedStringValue from = conf.getFrom();
		mms.address = from == null ? null : from.getString();
		EncodedStringValue subject = conf.getSubject();
		mms.body = subject == null ? null : subject.getString();
		mms.date = conf.getDate() > 0 ? conf.getDate() * 1000 : System.currentTimeMillis();
		mms.type = Message.TYPE_INBOX;
		return mms;
	}

	/** Joins the parts of a received multi-part SMS into one message. */
	public static TextMessage parseMessage(android.telephony.SmsMessage[] parts) {
		TextMessage m = new TextMessage();
		StringBuilder body = new StringBuilder();
		for (android.telephony.SmsMessage part : parts) {
			if (part == null) continue;
			if (m.address == null) {
				m.address = part.getDisplayOriginatingAddress();
				m.date = part.getTimestampMillis();
				m.inbox = part.getMessageClass() != android.telephony.SmsMessage.MessageClass.CLASS_0;
			}
			if (part.getDisplayMessageBody() != null) body.append(part.getDisplayMessageBody());
		}
		if (m.date <= 0) m.date = System.currentTimeMillis();
		m.body = body.toString();
		m.type = Message.TYPE_INBOX;
		return m;
	}

	/**
	 * Database work: {@link #run(Object)} gets the {@link DatabaseHelper} on the database thread; a result given to
	 * {@link #setResult(Object)} reaches {@link #onResult(Object)} on the UI thread.
	 */
	public abstract static class DatabaseTask {
		public final Context context;

		public DatabaseTask(Context context) {
			this.context = context;
		}

		public abstract void run(Object database);

		protected final void setResult(final Object result) {
			mainHandler.post(new Runnable() {
				@Override public void run() {
					onResult(result);
				}
			});
		}

		protected void onResult(Object result) {
		}
	}
}
