/*
 * Checks the message store directly, through a DatabaseHelper borrowed from the DatabaseManager
 * singleton. It covers counts per conversation, moving a conversation between list modes, and word
 * search. Every test acquires the helper in open and releases it in close, so all calls in a test
 * go through the same borrowed helper. Messages enter the store through receive, which dates each
 * one now, marks it as an inbox message and returns the conversation id that the insert gives it.
 */
package com.valnelin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;

import lib.collection.ItemList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message store's rules that the conversation list, its folders and the search rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {
	private DatabaseManager manager;
	private DatabaseHelper db;

	@Before
	public void open() throws Exception {
		// Each acquire here is balanced by the release in close. JUnit runs @After even when a
		// test fails, so a failing assertion still releases the helper.
		manager = DatabaseManager.getInstance();
		db = manager.acquire();
	}

	@After
	public void close() {
		manager.release();
	}

	private long receive(String address, String body) {
		TextMessage m = new TextMessage();
		m.address = address;
		m.body = body;
		m.date = System.currentTimeMillis();
		m.type = Message.TYPE_INBOX;
		// insertMessage fills in m.threadId, which receive then returns. Two messages to the same
		// address share that id. The flags argument is passed as it stands.
		db.insertMessage(m, 128 | 512);
		return m.threadId;
	}

	@Test
	public void storedMessageIsListedInItsConversationWithUnreadCount() {
		long thread = receive("+15550001", "Hello there");
		receive("+15550001", "Are you coming?");
		receive("+15550002", "Other thread");
		// Three unread messages exist at this point and one is marked read. The assertions below
		// expect it to be from the first thread, which is left with 2 messages and 1 unread.
		db.markAsRead(db.getUnreadMessages().get(0));

		ItemList<Conversation> inbox = db.getConversations(0);
		assertEquals(2, inbox.size());
		// The order of getConversations is not relied on: the row for the first thread is picked
		// by its id.
		Conversation conv = inbox.get(0).id == thread ? inbox.get(0) : inbox.get(1);
		assertEquals(2, conv.messageCount);
		assertEquals(1, conv.unreadCount);
	}

	@Test
	public void conversationMovesToArchiveAndPrivateAndBack() {
		long thread = receive("+15550003", "Move me");
		// Mode 2 takes the conversation out of list 0 and puts it in list 2. Mode 1 counts it as
		// private and makes its messages local. Mode 0 brings it back and the private count drops
		// to 0.
		db.setConversationMode(thread, 2);
		assertEquals(0, db.getConversations(0).size());
		assertEquals(thread, db.getConversations(2).get(0).id);
		db.setConversationMode(thread, 1);
		assertEquals(1, db.getPrivateCount());
		assertTrue(db.queryMessages(thread, 0, 4).get(0).isLocal());
		db.setConversationMode(thread, 0);
		assertEquals(thread, db.getConversations(0).get(0).id);
		assertEquals(0, db.getPrivateCount());
	}

	@Test
	public void searchFindsMessageByWord() {
		receive("+15550004", "Dinner at eight tonight");
		receive("+15550005", "Nothing to see");
		// Only the first message contains "eight", so one hit is expected. The second argument is
		// passed as it stands.
		ItemList<Message> hits = db.search("eight", false);
		assertEquals(1, hits.size());
		assertEquals("+15550004", hits.get(0).address);
	}
}
