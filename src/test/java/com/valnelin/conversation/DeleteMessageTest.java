/*
 * Covers three ways of deleting one message from a conversation: outright with the undo bar,
 * through the trash with the system SMS store kept in step, and after a confirmation question,
 * where a locked message offers no Delete entry. Preferences are written before the screen opens,
 * so the activity sees them. Services that the app starts are run one at a time by runService, in
 * the order each test needs.
 */
package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.service.MessagesDeletedUndoService;
import com.valnelin.sms.settings.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class DeleteMessageTest {

	@Test
	public void deletedMessageComesBackWithUndo() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		// trash off, no question: the message is deleted for good, the undo bar offers it back
		Preferences.getInstance().openEditor().putBoolean("trashEnabled", false).putBoolean("askConfirmOnDeletion", false).commit();
		long now = System.currentTimeMillis();
		long thread = screen.store("+15550505", "Delete me", Message.TYPE_INBOX, now - 600000);
		screen.store("+15550505", "Keep me", Message.TYPE_INBOX, now - 300000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 2);

		screen.choose(0, "Delete");
		// Delete hits the older message (index 0); the database must drop to one row before the
		// list is checked.
		screen.waitFor(() -> screen.db.queryMessages(thread, 0, 0).size() == 1);
		assertEquals(1, screen.list.getCount());
		View bar = screen.activity.findViewById(R.id.undobar_bottom);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// The undo button starts MessagesDeletedUndoService, and runService then executes it;
		// without that run nothing comes back.
		bar.findViewById(R.id.undobar_button).performClick();
		screen.runService(MessagesDeletedUndoService.class);
		screen.waitFor(() -> screen.list.getCount() == 2);
		// The restored message sorts back into first place by its date.
		assertEquals("Delete me", screen.message(thread, 0).body);
		assertEquals(2, screen.list.getCount());
	}

	@Test
	public void trashedMessageGoesBackIntoTheSystemStoreWithUndo() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		// Becoming the default SMS package lets the app write to the system SMS provider, where
		// this test removes and restores a row.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(screen.context.getPackageName());
		long date = System.currentTimeMillis() - 600000;
		ContentValues sms = new ContentValues();
		sms.put(Telephony.Sms.ADDRESS, "+15550707");
		sms.put(Telephony.Sms.BODY, "Trash me");
		sms.put(Telephony.Sms.DATE, date);
		// The system row has the same address, body and date as the app's own copy stored next, so
		// both stand for one message.
		screen.context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
		long thread = screen.store("+15550707", "Trash me", Message.TYPE_INBOX, date);
		screen.store("+15550707", "Keep me", Message.TYPE_INBOX, date + 1000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 2);

		// the trash is on (the default): the message leaves the system store
		screen.choose(0, "Delete");
		// With the trash on, deleting starts AndroidUpdaterService; running it removes the row
		// from the system store.
		screen.runService(AndroidUpdaterService.class);
		assertEquals(0, systemCount(screen));
		screen.activity.findViewById(R.id.undobar_bottom).findViewById(R.id.undobar_button).performClick();
		// Undo takes two runs: the undo service restores the message, then the updater writes it
		// back to the system store.
		screen.runService(MessagesDeletedUndoService.class);
		screen.runService(AndroidUpdaterService.class);
		assertEquals(1, systemCount(screen));
	}

	/**
	 * Counts every row of the system SMS provider; try-with-resources closes the cursor.
	 */
	static int systemCount(ConversationScreen screen) {
		try (Cursor c = screen.context.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void deleteAsksFirstAndLockedMessageOffersNoDelete() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		// Only the trash is turned off; "ask on deletion" keeps its default, which this test needs
		// to be on.
		Preferences.getInstance().openEditor().putBoolean("trashEnabled", false).commit();
		long now = System.currentTimeMillis();
		long thread = screen.store("+15550606", "Delete me", Message.TYPE_INBOX, now - 600000);
		screen.store("+15550606", "Locked one", Message.TYPE_INBOX, now - 300000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 2);

		screen.choose(1, "Lock");
		screen.waitFor(() -> screen.message(thread, 1).locked);
		assertTrue(screen.message(thread, 1).locked);
		// tap only lists the menu titles; a locked message must not offer Delete.
		assertFalse(screen.tap(1).contains("Delete"));

		// trash off and "ask on deletion" on: nothing goes before the question is answered
		screen.choose(0, "Delete");
		screen.waitFor(() -> false);
		// Before the question is answered, both messages remain.
		assertEquals(2, screen.db.queryMessages(thread, 0, 0).size());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button confirms, and only then does the delete go through.
		screen.waitFor(() -> screen.db.queryMessages(thread, 0, 0).size() == 1);

		assertEquals("Locked one", screen.message(thread, 0).body);
		assertEquals(1, screen.list.getCount());
	}
}
