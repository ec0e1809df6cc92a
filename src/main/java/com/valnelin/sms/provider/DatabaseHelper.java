/*
 * Stores the app's messages in the SQLite file "smartsms.db": seven tables are created on first
 * open, and all access goes through the single writable handle from getDatabase. A message's
 * folder mirrors its conversation's mode (0, 1 or 2) unless it is -1, the trash. values() copies
 * the mode in on each insert or update, and setConversationMode rewrites it, which is why most
 * queries leave the trash out with folder!=-1. Conversation summaries are computed in SQL by
 * SUMMARY, and readConversation adds the contact and its block state from ContactLookup and the
 * BlockList table.
 */
package com.valnelin.sms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnelin.list.CursorList;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.thread.BackgroundJob;

import java.util.ArrayList;
import java.util.List;

import lib.collection.ItemList;
import lib.common.collect.ArrayItemList;

/**
 * The app's message database: conversations (threads), messages (SMS and MMS rows of one table), MMS parts,
 * scheduled messages, drafts, MMS notices, the block list and the contact cache.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	/** Options of insert/update: 16 deletes locked messages too, 128 finds the conversation by address, 512 stores the message unread. */
	public static final int OPTION_WITH_LOCKED = 16, OPTION_FIND_THREAD = 128, OPTION_UNREAD = 512;
	/** Filters of queryMessages: 4 leaves the trash out, 8 keeps starred messages only. */
	static final int FILTER_NO_TRASH = 4, FILTER_STARRED = 8;

	/**
	 * Selects eight columns in the order readConversation reads them, from _id at 0 to type at 7.
	 * Callers append a clause starting with WHERE after the trailing space. Every subquery skips
	 * trashed messages. With a draft, the date is draftDate and the snippet is the draft; without
	 * one, both come from the latest message.
	 */
	private static final String SUMMARY = "SELECT c._id, c.address, c.mode, "
			+ "(SELECT COUNT(*) FROM Message m WHERE m.conversationId=c._id AND m.folder!=-1) AS messageCount, "
			+ "(SELECT COUNT(*) FROM Message m WHERE m.conversationId=c._id AND m.folder!=-1 AND m.read=0) AS unreadCount, "
			+ "CASE WHEN c.draft IS NULL THEN (SELECT m.date FROM Message m WHERE m.conversationId=c._id AND m.folder!=-1 ORDER BY m.date DESC LIMIT 1) ELSE c.draftDate END AS date, "
			+ "COALESCE(c.draft, (SELECT m.body FROM Message m WHERE m.conversationId=c._id AND m.folder!=-1 ORDER BY m.date DESC LIMIT 1)) AS snippet, "
			+ "(SELECT m.type FROM Message m WHERE m.conversationId=c._id AND m.folder!=-1 ORDER BY m.date DESC LIMIT 1) AS type "
			+ "FROM Conversation c ";

	/**
	 * Kept for the first-start import, which builds its MessageStore from it.
	 */
	private final Context context;

	/**
	 * At version 1, SQLiteOpenHelper calls onCreate on the first open and calls onUpgrade only
	 * after a higher version is passed here.
	 */
	DatabaseHelper(Context context) {
		super(context, "smartsms.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE address gives one conversation per exact address string, and getThreadId relies
		// on this. AUTOINCREMENT makes ids come from sqlite_sequence, which resetIds clears.
		db.execSQL("CREATE TABLE Conversation (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE, name TEXT, mode INTEGER DEFAULT 0, draft TEXT, draftDate INTEGER)");
		// ct_t ('sms' or 'mms') picks the class in readMessage. Bit 1 of flags is what
		// FILTER_STARRED tests. Folder is -1 for the trash and otherwise the conversation's mode.
		db.execSQL("CREATE TABLE Message (_id INTEGER PRIMARY KEY AUTOINCREMENT, conversationId INTEGER, ct_t TEXT DEFAULT 'sms', address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, locked INTEGER DEFAULT 0, flags INTEGER DEFAULT 0, delivered INTEGER DEFAULT 0, status INTEGER DEFAULT 0, folder INTEGER DEFAULT 0, androidId INTEGER DEFAULT 0)");
		// Serves the per-conversation queries that order by date.
		db.execSQL("CREATE INDEX MessageConversation ON Message (conversationId, date)");
		// Part rows hang off messageId. deleteMessage, emptyTrash and updateMms delete them
		// alongside or before their message.
		db.execSQL("CREATE TABLE Part (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageId INTEGER, sequence INTEGER, name TEXT, data BLOB, text TEXT)");
		db.execSQL("CREATE TABLE MmsNotification (_id INTEGER PRIMARY KEY AUTOINCREMENT, contentLocation TEXT, text TEXT)");
		db.execSQL("CREATE TABLE Scheduled (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER)");
		db.execSQL("CREATE TABLE ContactCache (_id INTEGER, display_name TEXT, lookup TEXT, address TEXT)");
		// The address is the primary key, so blocking with CONFLICT_IGNORE in updateContact can
		// run twice without error.
		db.execSQL("CREATE TABLE BlockList (address TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * SQLiteOpenHelper opens the database on the first call, running onCreate if the file is new,
	 * and hands back its cached handle afterwards.
	 */
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	/**
	 * String.valueOf turns each bound value into text, so a null becomes the string "null", not a
	 * SQL NULL.
	 */
	private static String[] args(Object... values) {
		String[] a = new String[values.length];
		for (int i = 0; i < values.length; i++) a[i] = String.valueOf(values[i]);
		return a;
	}

	/**
	 * Returns 0 both when there is no row and when the column is NULL, so callers treat 0 as
	 * "none". For example, getThreadId reads a missing address as 0, and values() reads the mode
	 * of a missing conversation as folder 0.
	 */
	private long longFor(String sql, Object... values) {
		Cursor c = getDatabase().rawQuery(sql, args(values));
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Returns null when there is no row or when the value is NULL.
	 */
	private String stringFor(String sql, Object... values) {
		Cursor c = getDatabase().rawQuery(sql, args(values));
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	// ---- conversations

	/** Imports the messages of the Android SMS store (first start). */
	public void initialize(BackgroundJob job) {
		// Rows come from the Android SMS store ordered by date, so the imported ids follow date
		// order.
		MessageStore store = new MessageStore(context);
		MessageStore.MessageCursor messages = new MessageStore.MessageCursor(
				store.resolver.query(MessageStore.SMS_URI, MessageStore.SMS_PROJECTION, null, null, MessageStore.DATE));
		SQLiteDatabase db = getDatabase();
		// One transaction commits the whole import at once. If an insert throws, endTransaction
		// rolls everything back and the cursor is still closed.
		db.beginTransaction();
		try {
			// OPTION_FIND_THREAD makes values() find or create each message's conversation by its
			// address.
			for (TextMessage m : messages) insertMessage(m, OPTION_FIND_THREAD);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			messages.closeCursor();
		}
	}

	public boolean hasConversations() {
		return longFor("SELECT COUNT(*) FROM Conversation") > 0;
	}

	/** Removes the conversations of the folder that hold neither messages nor a draft. */
	public void cleanUp(int mode) {
		// A conversation counts as empty only without any Message row, trashed rows included. A
		// conversation whose messages all sit in the trash is therefore kept, so restoreMessage
		// can put them back.
		getDatabase().delete("Conversation", "mode=? AND draft IS NULL AND NOT EXISTS (SELECT 1 FROM Message m WHERE m.conversationId=Conversation._id)", args(mode));
	}

	/** Names the conversations anew from the contacts. */
	public void refresh() {
		// Both caches are emptied first, so each getContact below asks the contacts provider again
		// rather than returning a stale entry.
		ContactCache caches = ContactLookup.getInstance().caches;
		caches.idCache.evictAll();
		caches.nameCache.evictAll();
		Cursor c = getDatabase().query("Conversation", new String[]{"_id", "address"}, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				Contact contact = ContactLookup.getInstance().getContact(c.getString(1));
				// An address without a contact gets the address itself as its name, since
				// getContact builds the contact that way.
				updateThreadName(c.getLong(0), contact == null ? null : contact.name);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Column indices follow SUMMARY's select list. Changing one requires changing the other.
	 */
	private Conversation readConversation(Cursor c) {
		Conversation conv = new Conversation(c.getLong(0));
		conv.address = c.getString(1);
		conv.addresses.add(conv.address);
		conv.mode = c.getInt(2);
		conv.messageCount = c.getInt(3);
		conv.unreadCount = c.getInt(4);
		conv.unread = conv.unreadCount > 0;
		conv.date = c.getLong(5);
		conv.snippet = c.getString(6);
		conv.type = c.getInt(7);
		// getContact hands back the cached Contact, so setting blocked on the next line also
		// changes the object other users of the cache see.
		conv.contact = ContactLookup.getInstance().getContact(conv.address);
		// This runs one extra query per conversation, looked up by the same normalised key that
		// updateContact stores.
		conv.contact.blocked = longFor("SELECT COUNT(*) FROM BlockList WHERE address=?", blockKey(conv.contact)) > 0;
		return conv;
	}

	/** The conversations of a folder (0 inbox, 1 private, 2 archive), the latest first. */
	public ItemList<Conversation> getConversations(int mode) {
		ArrayItemList<Conversation> list = new ArrayItemList<>();
		// Conversations are listed only when they have a draft or at least one message outside the
		// trash. Ordering by SUMMARY's computed date means saving a draft moves its conversation
		// up the list.
		Cursor c = getDatabase().rawQuery(SUMMARY + "WHERE c.mode=? AND (c.draft IS NOT NULL OR EXISTS (SELECT 1 FROM Message m WHERE m.conversationId=c._id AND m.folder!=-1)) ORDER BY date DESC", args(mode));
		try {
			while (c.moveToNext()) {
				Conversation conv = readConversation(c);
				// position records the row's index in the returned list.
				conv.position = list.size();
				list.add(conv);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public Conversation getConversation(long id) {
		// Unlike getConversations, this filters on neither mode nor emptiness, so a conversation
		// with only trashed messages is still returned.
		Cursor c = getDatabase().rawQuery(SUMMARY + "WHERE c._id=?", args(id));
		try {
			return c.moveToFirst() ? readConversation(c) : null;
		} finally {
			c.close();
		}
	}

	/** The stored messages outside the trash: of one type (Message.TYPE_*), or of all types for 0. */
	public int getMessageCount(int type) {
		// Type 0 means all types, so getMessageCount(0) is the sum over every type outside the
		// trash.
		return (int) (type == 0 ? longFor("SELECT COUNT(*) FROM Message WHERE folder!=-1")
				: longFor("SELECT COUNT(*) FROM Message WHERE folder!=-1 AND type=?", type));
	}

	public int getPrivateCount() {
		return (int) longFor("SELECT COUNT(*) FROM Conversation WHERE mode=1");
	}

	/** The conversation's draft (what its editor starts with), or null. */
	public String getDraft(long threadId) {
		return stringFor("SELECT draft FROM Conversation WHERE _id=?", threadId);
	}

	/** The conversation of the address; with create 1 a new one is made when there is none (else 0). */
	public long getThreadId(String address, int create) {
		// The address is matched as exact text, with no normalising. "555 1234" and "5551234" are
		// therefore different conversations.
		long id = longFor("SELECT _id FROM Conversation WHERE address=?", address);
		if (id == 0 && create != 0) {
			ContentValues values = new ContentValues();
			values.put("address", address);
			// A new row takes mode 0 and no name, and insert returns -1 if it fails.
			id = getDatabase().insert("Conversation", null, values);
		}
		return id;
	}

	public void updateThreadName(long threadId, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		getDatabase().update("Conversation", values, "_id=?", args(threadId));
	}

	/** Moves the conversation and its messages (not those in the trash) to the folder. */
	public void setConversationMode(long threadId, int mode) {
		// The conversation row is updated first, then its messages follow the new mode.
		ContentValues values = new ContentValues();
		values.put("mode", mode);
		getDatabase().update("Conversation", values, "_id=?", args(threadId));
		values = new ContentValues();
		values.put("folder", mode);
		// Trashed messages keep -1. Because restoreMessage later reads the current mode, they
		// return to the new folder.
		getDatabase().update("Message", values, "conversationId=? AND folder!=-1", args(threadId));
	}

	/** Deletes the conversation's messages (locked ones only with option 16); state tells how many are left. */
	public void deleteConversation(Conversation conversation, int options) {
		// Without option 16, locked messages are not selected and survive. Example: 5 messages
		// with 2 locked give state 2 once the other 3 are trashed or deleted.
		String where = "conversationId=?" + ((options & OPTION_WITH_LOCKED) != 0 ? "" : " AND locked=0");
		// There is no folder filter, so messages already in the trash are selected too. With the
		// trash on they stay at -1; with it off they are deleted for good.
		Cursor c = getDatabase().query("Message", null, where, args(conversation.id), null, null, null);
		List<Message> messages = new ArrayList<>();
		try {
			while (c.moveToNext()) messages.add(readMessage(c));
		} finally {
			c.close();
		}
		deleteMessages(conversation.id, messages.toArray(new Message[0]));
		conversation.state = (int) longFor("SELECT COUNT(*) FROM Message WHERE conversationId=? AND folder!=-1", conversation.id);
		// cleanUp removes only conversations without any Message row. With the trash on, the
		// conversation's row stays while its trashed messages exist.
		if (conversation.state == 0) cleanUp(conversation.mode);
	}

	// ---- messages

	private Message readMessage(Cursor c) {
		// The ct_t column decides between MMS and TextMessage.
		boolean mms = "mms".equals(c.getString(c.getColumnIndexOrThrow("ct_t")));
		Message m = mms ? new MMS() : new TextMessage();
		MessageCursorReader.populate(m, c);
		if (mms) {
			// Loads every part of an MMS, blobs included, only to keep the first image in sequence
			// order.
			for (MMSPart part : getMMSParts(m.id)) {
				if (part.isImage()) {
					((MMS) m).image = part;
					break;
				}
			}
		}
		return m;
	}

	/** The conversation's messages, readable as a Cursor and as a list (order 0 oldest first, else latest first). */
	public MessageCursor queryMessages(long threadId, int order, int filter) {
		// Filter bits combine: 12 (4|8) gives starred messages outside the trash, and 0 gives
		// everything in the conversation.
		String where = "conversationId=?" + ((filter & FILTER_NO_TRASH) != 0 ? " AND folder!=-1" : "")
				+ ((filter & FILTER_STARRED) != 0 ? " AND (flags&1)!=0" : "");
		// The caller owns the returned cursor and must close it.
		return new MessageCursor(getDatabase().query("Message", null, where, args(threadId), null, null,
				order == 0 ? "date ASC" : "date DESC"));
	}

	public Cursor queryAllMessages() {
		return getDatabase().query("Message", null, "folder!=-1", null, null, null, "_id");
	}

	/** The messages outside the trash, those of private conversations left out (a backup without the private box). */
	public Cursor queryAll() {
		// The -1 and 1 arrive as text through args, and SQLite compares them with the INTEGER
		// columns by number.
		return getDatabase().query("Message", null, "folder!=? AND conversationId NOT IN (SELECT _id FROM Conversation WHERE mode=?)",
				args(-1, 1), null, null, "_id");
	}

	private List<Message> queryList(String where, String order, Object... values) {
		Cursor c = getDatabase().query("Message", null, where, args(values), null, null, order);
		List<Message> list = new ArrayList<>();
		try {
			while (c.moveToNext()) list.add(readMessage(c));
		} finally {
			c.close();
		}
		return list;
	}

	public Message getMessage(long id) {
		// Returns null when no row has that id.
		List<Message> list = queryList("_id=?", null, id);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Changes m as well as building the row: threadId, read and folder may be rewritten.
	 */
	private ContentValues values(Message m, int options) {
		// The conversation is resolved before the folder is looked up, since the folder is read
		// from that conversation's mode.
		if ((options & OPTION_FIND_THREAD) != 0 && m.threadId <= 0) m.threadId = getThreadId(m.address, 1);
		if ((options & OPTION_UNREAD) != 0) m.read = false;
		// Example: a message of an archived conversation (mode 2) gets folder 2, while a trashed
		// message keeps -1.
		m.folder = m.folder == Message.FOLDER_TRASH ? m.folder
				: (int) longFor("SELECT mode FROM Conversation WHERE _id=?", m.threadId);
		ContentValues v = new ContentValues();
		v.put("conversationId", m.threadId);
		v.put("ct_t", m.isMms() ? "mms" : "sms");
		v.put("address", m.address);
		v.put("body", m.body);
		v.put("date", m.date);
		v.put("type", m.type);
		v.put("read", m.read ? 1 : 0);
		// This parses as (seen && TextMessage, or read) ? 1 : 0, so a read message is always
		// stored as seen.
		v.put("seen", m instanceof TextMessage && ((TextMessage) m).seen || m.read ? 1 : 0);
		v.put("locked", m.locked ? 1 : 0);
		v.put("flags", m.flags);
		v.put("delivered", m.delivered ? 1 : 0);
		v.put("status", m.status);
		v.put("folder", m.folder);
		v.put("androidId", m.androidId);
		return v;
	}

	public void insertMessage(TextMessage m, int options) {
		// The new row id (-1 on failure) is written back into m.
		m.id = getDatabase().insert("Message", null, values(m, options));
	}

	/** Stores the message's fields (a message without id is inserted). */
	public void updateMessage(TextMessage m, int options) {
		// An id of 0 or below means the message was never stored.
		if (m.id <= 0) insertMessage(m, options);
		else getDatabase().update("Message", values(m, options), "_id=?", args(m.id));
	}

	public void markAsRead(Message m) {
		m.read = true;
		ContentValues v = new ContentValues();
		v.put("read", 1);
		v.put("seen", 1);
		getDatabase().update("Message", v, "_id=?", args(m.id));
	}

	public void markThreadRead(long threadId) {
		ContentValues v = new ContentValues();
		v.put("read", 1);
		v.put("seen", 1);
		// Only unread rows are touched, including any in the trash.
		getDatabase().update("Message", v, "conversationId=? AND read=0", args(threadId));
	}

	public void markDelivered(long messageId) {
		ContentValues v = new ContentValues();
		v.put("delivered", 1);
		getDatabase().update("Message", v, "_id=?", args(messageId));
	}

	/** Moves the messages to the trash when it is on, else deletes them. */
	public void deleteMessages(long threadId, Message[] messages) {
		// The setting is read once, so all the messages in one call take the same path.
		boolean trash = Preferences.getInstance().getBoolean("trashEnabled");
		for (Message m : messages) {
			if (trash) {
				ContentValues v = new ContentValues();
				v.put("folder", Message.FOLDER_TRASH);
				// Matching the conversation as well leaves a message of another conversation
				// untouched. The in-memory folder is then updated to match the stored one.
				getDatabase().update("Message", v, "_id=? AND conversationId=?", args(m.id, threadId));
				m.folder = Message.FOLDER_TRASH;
			} else {
				deleteMessage(m);
			}
		}
	}

	/** Deletes the message for good. */
	public void deleteMessage(Message m) {
		// The parts go first, so none are left without their message. The two deletes are not
		// wrapped in a transaction.
		getDatabase().delete("Part", "messageId=?", args(m.id));
		getDatabase().delete("Message", "_id=?", args(m.id));
	}

	/** Puts messages of the trash back into their conversation's folder. */
	public void restoreMessage(Message m) {
		// The folder is taken from the conversation's current mode, not the mode the message had
		// when it was trashed. It is then read back into m.
		getDatabase().execSQL("UPDATE Message SET folder=(SELECT mode FROM Conversation WHERE _id=Message.conversationId) WHERE _id=?", args(m.id));
		m.folder = (int) longFor("SELECT folder FROM Message WHERE _id=?", m.id);
	}

	public ItemList<Message> getTrashedMessages() {
		// Newest first.
		return new ArrayItemList<>(queryList("folder=-1", "date DESC"));
	}

	public void emptyTrash() {
		// The parts are deleted first, while the subquery can still find their trashed messages.
		getDatabase().delete("Part", "messageId IN (SELECT _id FROM Message WHERE folder=-1)", null);
		getDatabase().delete("Message", "folder=-1", null);
	}

	public ArrayItemList<Message> getUnreadMessages() {
		// Unread rows of type 1 outside the trash, oldest first.
		return new ArrayItemList<>(queryList("read=0 AND folder!=-1 AND type=1", "date"));
	}

	/** Outgoing messages waiting to be sent again (status 4). */
	public CursorList<TextMessage> getPendingMessages() {
		// Rows are read through CursorList's readRow. Only SMS rows are selected, so no parts need
		// loading and TextMessage covers every row.
		return new CursorList<TextMessage>(getDatabase().query("Message", null, "status=4 AND ct_t='sms'", null, null, null, "date")) {
			@Override public TextMessage readRow(Cursor c) {
				TextMessage m = new TextMessage();
				MessageCursorReader.populate(m, c);
				return m;
			}
		};
	}

	/** Messages whose text (and with numbers, whose address) holds the words, outside the trash and the private folder. */
	public ItemList<Message> search(String query, boolean numbers) {
		// folder IN (0,2) keeps modes 0 and 2, so private messages (1) and the trash (-1) are left
		// out. A % or _ inside query acts as a LIKE wildcard.
		String like = "%" + query + "%";
		return new ArrayItemList<>(numbers
				? queryList("folder IN (0,2) AND (body LIKE ? OR address LIKE ?)", "date DESC", like, like)
				: queryList("folder IN (0,2) AND body LIKE ?", "date DESC", like));
	}

	public void deleteAll() {
		// BlockList and ContactCache are kept. Each table is cleared separately, outside a
		// transaction.
		for (String table : new String[]{"Message", "Part", "Conversation", "Scheduled", "MmsNotification"}) {
			getDatabase().delete(table, null, null);
		}
	}

	/** Lets the ids start after the largest one left (after a delete of everything, from 1). */
	public void resetIds() {
		// Once sqlite_sequence is emptied, AUTOINCREMENT continues from the largest id still in
		// each table, or from 1 when the table is empty.
		getDatabase().delete("sqlite_sequence", null, null);
	}

	// ---- drafts

	public void saveDraft(long threadId, String text, String address) {
		// With no thread id, the conversation is found or created by address.
		if (threadId <= 0) threadId = getThreadId(address, 1);
		ContentValues v = new ContentValues();
		// Empty text is stored as NULL, so SUMMARY falls back to the latest message. A
		// conversation without messages then drops out of getConversations. draftDate is updated
		// either way.
		v.put("draft", text == null || text.isEmpty() ? null : text);
		v.put("draftDate", System.currentTimeMillis());
		getDatabase().update("Conversation", v, "_id=?", args(threadId));
	}

	public void deleteDraft(long threadId) {
		// Same as saving empty text, draftDate included.
		saveDraft(threadId, null, null);
	}

	/** Clears the conversation's draft; tells whether there was one. */
	public boolean clearDraft(long threadId) {
		ContentValues v = new ContentValues();
		v.putNull("draft");
		// Requiring a draft makes the update count 0 when there was none, which gives the boolean.
		// draftDate is left as it was.
		return getDatabase().update("Conversation", v, "_id=? AND draft IS NOT NULL", args(threadId)) > 0;
	}

	// ---- scheduled messages

	public int getScheduledCount() {
		return (int) longFor("SELECT COUNT(*) FROM Scheduled");
	}

	public void addScheduled(Message.ScheduledMessage m) {
		ContentValues v = new ContentValues();
		v.put("address", m.address);
		v.put("body", m.body);
		v.put("date", m.date);
		m.id = getDatabase().insert("Scheduled", null, v);
	}

	private List<Message.ScheduledMessage> scheduled(String limit) {
		List<Message.ScheduledMessage> list = new ArrayList<>();
		// Ordered by date, so a limit of "1" yields the earliest scheduled message and a null
		// limit yields all of them.
		Cursor c = getDatabase().query("Scheduled", new String[]{"_id", "address", "body", "date"}, null, null, null, null, "date", limit);
		try {
			while (c.moveToNext()) {
				Message.ScheduledMessage m = new Message.ScheduledMessage();
				m.id = c.getLong(0);
				m.address = c.getString(1);
				m.body = c.getString(2);
				m.date = c.getLong(3);
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public ItemList<Message.ScheduledMessage> getScheduledMessages() {
		return new ArrayItemList<>(scheduled(null));
	}

	/** The scheduled message due first, or null. */
	public Message.ScheduledMessage getScheduledMessage() {
		List<Message.ScheduledMessage> list = scheduled("1");
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteScheduled(long id) {
		getDatabase().delete("Scheduled", "_id=?", args(id));
	}

	// ---- MMS

	public void insertMms(MMS mms, int options, MMSPart[] parts) {
		// Clearing the id makes updateMms insert a new row even when given a message that was
		// stored before.
		mms.id = 0;
		updateMms(mms, options, parts);
	}

	/** Stores the MMS row (inserted when it has no id) and replaces its parts. */
	public void updateMms(MMS mms, int options, MMSPart[] parts) {
		ContentValues v = values(mms, options);
		if (mms.id <= 0) mms.id = getDatabase().insert("Message", null, v);
		else getDatabase().update("Message", v, "_id=?", args(mms.id));
		// The parts are replaced as a whole: the old rows are deleted and the array is inserted
		// afresh.
		getDatabase().delete("Part", "messageId=?", args(mms.id));
		for (int i = 0; i < parts.length; i++) {
			MMSPart part = parts[i];
			ContentValues p = new ContentValues();
			p.put("messageId", mms.id);
			// A sequence of 0 falls back to the array index. Example: three parts all at 0 are
			// stored as 0, 1 and 2.
			p.put("sequence", part.sequence != 0 ? part.sequence : i);
			p.put("name", part.name);
			p.put("data", part.data);
			p.put("text", part.text == null ? null : part.text.toString());
			part.id = getDatabase().insert("Part", null, p);
			// Only the first image part is taken, and only when the MMS has no image yet.
			if (mms.image == null && part.isImage()) mms.image = part;
		}
	}

	public List<MMSPart> getMMSParts(long messageId) {
		List<MMSPart> parts = new ArrayList<>();
		// Ordered by sequence. Each part's blob is read into memory.
		Cursor c = getDatabase().query("Part", new String[]{"_id", "sequence", "name", "data", "text"}, "messageId=?", args(messageId), null, null, "sequence");
		try {
			while (c.moveToNext()) {
				MMSPart part = new MMSPart();
				part.id = c.getLong(0);
				part.sequence = c.getInt(1);
				part.name = c.getString(2);
				part.data = c.getBlob(3);
				part.text = c.getString(4);
				parts.add(part);
			}
		} finally {
			c.close();
		}
		return parts;
	}

	public MMS.MMSNotification[] getMmsNotifications() {
		List<MMS.MMSNotification> list = new ArrayList<>();
		// Returned in insertion order by _id.
		Cursor c = getDatabase().query("MmsNotification", new String[]{"_id", "contentLocation", "text"}, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				MMS.MMSNotification n = new MMS.MMSNotification();
				n.id = c.getLong(0);
				n.contentLocation = c.getString(1);
				n.text = c.getString(2);
				list.add(n);
			}
		} finally {
			c.close();
		}
		return list.toArray(new MMS.MMSNotification[0]);
	}

	public void deleteMmsNotification(long id) {
		getDatabase().delete("MmsNotification", "_id=?", args(id));
	}

	// ---- contacts

	/** The block list's key of the contact: its normalised address. */
	private static String blockKey(Contact contact) {
		// normalizeAddress strips separators, so "(555) 010-2000" and "555 010 2000" share the key
		// "5550102000".
		return ContactLookup.getInstance().normalizeAddress(contact.address);
	}

	/** Stores the contact's block state (the block list holds normalised addresses). */
	public void updateContact(Contact contact) {
		// Both branches use the same key that readConversation checks, so any form of a number
		// blocks and unblocks the same entry.
		if (contact.blocked) {
			ContentValues v = new ContentValues();
			v.put("address", blockKey(contact));
			getDatabase().insertWithOnConflict("BlockList", null, v, SQLiteDatabase.CONFLICT_IGNORE);
		} else {
			getDatabase().delete("BlockList", "address=?", args(blockKey(contact)));
		}
	}

	/** Messages of a cursor on the Message table, read as a list too. */
	public final class MessageCursor extends CursorWrapper implements ItemList<Message> {
		/**
		 * Wraps the Message cursor so a list view can read it too. The caller must still close it.
		 */
		MessageCursor(Cursor cursor) {
			super(cursor);
		}

		@Override
		public int size() {
			// The size is the cursor's row count.
			return getCount();
		}

		@Override
		public Message get(int position) {
			// get moves the shared cursor, so it changes the position that any Cursor-style reader
			// sees. A position out of range returns null, and each MMS row queries its parts
			// again.
			return moveToPosition(position) ? readMessage(this) : null;
		}
	}
}
