/*
 * Inserts a sent message into the app's database, moves its conversation to private and back, then
 * calls AndroidUpdaterService.createConversations and runs the service it starts by hand. The
 * service works on its own thread, so the test polls until the service stops itself, then reads
 * the system SMS provider for exactly one matching row. The database is acquired and released in a
 * finally block before the service runs.
 */
package com.valnelin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

/**
 * With the app as default SMS app and "keep Android messages updated" on, a conversation moved out
 * of the private folder is written back into the system's SMS store.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidUpdaterServiceTest {

	@Test
	public void conversationLeavingPrivateReachesTheSystemStore() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		// Default SMS package and keepAndroidMessagesUpdated are both set first, because the test
		// expects the service to write into the system store.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
		Preferences.getInstance().openEditor().putBoolean("keepAndroidMessagesUpdated", true).commit();

		DatabaseManager manager = DatabaseManager.getInstance();
		Conversation conversation;
		try {
			DatabaseHelper database = manager.acquire();
			TextMessage message = new TextMessage();
			message.address = "5550199";
			message.body = "Written in the app";
			message.date = 1500000000000L;
			// Type 2 is checked at the end in the system row's TYPE column, where it matches
			// Telephony's sent type.
			message.type = 2;
			database.insertMessage(message, 128);
			// Mode 1 puts the conversation in private; switching it back to 0 below is the move
			// that should reach the system store.
			database.setConversationMode(message.threadId, 1);
			// the user moves the conversation from private back to the inbox
			database.setConversationMode(message.threadId, 0);
			conversation = database.getConversation(message.threadId);
		} finally {
			manager.release();
		}
		// This only starts the service; the started intent is then taken from the shadow
		// application.
		AndroidUpdaterService.createConversations(context, conversation);

		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(AndroidUpdaterService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		AndroidUpdaterService service = Robolectric.buildService(AndroidUpdaterService.class, started).create().startCommand(0, 1).get();
		// the service works on its own thread and stops itself when done
		for ( long end = System.nanoTime() + 10_000_000_000L; !shadowOf(service).isStoppedBySelf() && System.nanoTime() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI,
				new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.TYPE}, null, null, null);
		try {
			// Exactly one row: the message written once, with address, body and type as stored.
			assertEquals(1, cursor.getCount());
			assertTrue(cursor.moveToFirst());
			assertEquals("5550199", cursor.getString(0));
			assertEquals("Written in the app", cursor.getString(1));
			assertEquals(2, cursor.getInt(2));
		} finally {
			cursor.close();
		}
	}
}
