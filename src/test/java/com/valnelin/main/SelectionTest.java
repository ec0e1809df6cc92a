package com.valnelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.ActionMode;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ContactCache;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.Message;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 4: long-press selects; the batch menu selects all, archives, deletes (to the trash) after confirming, adds a contact and blocks. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

	@Test
	public void selectThenArchiveAndDelete() throws Exception {
		MainScreen screen = new MainScreen(true);
		long first = screen.store("+15550121", "First", Message.TYPE_INBOX, true, 0);
		long second = screen.store("+15550122", "Second", Message.TYPE_INBOX, true, 0);
		screen.start();
		screen.waitForRows(2);

		screen.longPress(0);
		ActionMode mode = screen.actionMode();
		assertEquals("1 selected", mode.getTitle().toString());
		mode.getMenu().performIdentifierAction(R.id.menu_mark_all, 0);
		assertEquals("2 selected", mode.getTitle().toString());
		// call acts on one conversation only
		assertFalse(mode.getMenu().findItem(R.id.menu_call).isEnabled());
		// A second long-press takes "First" (row 1) out again: "Second" alone goes to the archive.
		screen.longPress(1);
		assertEquals("1 selected", mode.getTitle().toString());
		assertTrue(mode.getMenu().findItem(R.id.menu_call).isEnabled());
		screen.actionMode().getMenu().performIdentifierAction(R.id.menu_toArchive, 0);
		MainScreen.waitFor(() -> screen.db.getConversation(second).mode == 2);
		assertEquals(2, screen.db.getConversation(second).mode);
		assertNull(screen.actionMode());
		screen.waitForRows(1);

		screen.longPress(0);
		screen.actionMode().getMenu().performIdentifierAction(R.id.menu_delete, 0);
		MainScreen.confirm();
		// The trash is on (the default): the message goes there and the conversation leaves the list.
		MainScreen.waitFor(() -> screen.db.getConversation(first).messageCount == 0);
		assertEquals(1, screen.db.getTrashedMessages().size());
		screen.waitForRows(0);
		assertEquals(0, screen.list().getAdapter().getCount());
	}

	@Test
	public void addContactNamesTheRow() throws Exception {
		MainScreen screen = new MainScreen(true);
		screen.store("+15550199", "Who is this?", Message.TYPE_INBOX, true, 0);
		screen.start();
		screen.waitForRows(1);
		assertEquals("+15550199", screen.text(0, R.id.address));

		screen.longPress(0);
		screen.actionMode().getMenu().performIdentifierAction(R.id.menu_view, 0);
		Intent insert = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
		// the contacts app saves the number under a name and answers OK
		SystemProviders.addContact(screen.activity, "Lena Park", "+15550199");
		shadowOf(screen.activity).receiveResult(insert, Activity.RESULT_OK, null);
		MainScreen.waitFor(() -> "Lena Park".equals(screen.text(0, R.id.address)));
		assertEquals("Lena Park", screen.text(0, R.id.address));
	}

	@Test
	public void blockedStateIsReadBackFromTheDatabase() throws Exception {
		MainScreen screen = new MainScreen(true);
		long thread = screen.store("+15550198", "Win a prize", Message.TYPE_INBOX, true, 0);
		screen.start();
		screen.waitForRows(1);

		screen.longPress(0);
		screen.actionMode().getMenu().performIdentifierAction(R.id.menu_block, 0);
		// the contacts cache is rebuilt (as after a restart): the state comes from the stored block list
		ContactCache caches = ContactLookup.getInstance().caches;
		MainScreen.waitFor(() -> {
			caches.nameCache.evictAll();
			return screen.db.getConversation(thread).contact.blocked;
		});
		assertTrue(screen.db.getConversation(thread).contact.blocked);
	}
}
