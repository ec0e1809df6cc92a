package com.valnelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.view.ActionMode;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 4: long-press selects; the batch menu selects all, archives, and deletes (to the trash) after confirming. */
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
		// A second long-press takes "First" (row 1) out again: "Second" alone goes to the archive.
		screen.longPress(1);
		assertEquals("1 selected", mode.getTitle().toString());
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
}
