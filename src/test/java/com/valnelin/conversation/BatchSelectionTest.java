/*
 * Stores three messages in one thread, selects the first two with a long press and a tap, then
 * uses the selection bar to star them and delete them, checking the database after each step. The
 * test reads the star mark as flags & 1, and message(thread, i) counts from the oldest message.
 */
package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp") // a tablet-wide screen shows every action of the selection bar
public class BatchSelectionTest {

	@Test
	public void twoSelectedMessagesAreStarredThenDeleted() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long now = System.currentTimeMillis();
		// Dates 15, 10 and 5 minutes back (900000, 600000 and 300000 ms) fix the order First,
		// Second, Third; all three share one thread because the address is the same.
		long thread = screen.store("+15550707", "First", Message.TYPE_INBOX, now - 900000);
		screen.store("+15550707", "Second", Message.TYPE_SENT, now - 600000);
		screen.store("+15550707", "Third", Message.TYPE_INBOX, now - 300000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 3);

		// a long press starts the selection, a tap adds another message
		screen.list.getOnItemLongClickListener().onItemLongClick(screen.list, screen.list.getChildAt(0), 0, screen.list.getItemIdAtPosition(0));
		screen.list.performItemClick(screen.list.getChildAt(1), 1, screen.list.getItemIdAtPosition(1));

		screen.activity.findViewById(R.id.menu_star).performClick();
		// Message 1 is the second selected row; the wait covers the background database write.
		screen.waitFor(() -> (screen.message(thread, 1).flags & 1) == 1);
		assertEquals(1, screen.message(thread, 0).flags & 1);
		assertEquals(1, screen.message(thread, 1).flags & 1);
		// Third was never selected, so it stays unstarred.
		assertEquals(0, screen.message(thread, 2).flags & 1);

		screen.activity.findViewById(R.id.menu_delete).performClick();
		// Only Third should remain once both selected messages are gone.
		screen.waitFor(() -> screen.db.queryMessages(thread, 0, 4).size() == 1);
		assertEquals("Third", screen.message(thread, 0).body);
		assertEquals(1, screen.list.getCount());
	}
}
