/*
 * Stars a single received message from its tap menu and checks that flags & 1 is written to the
 * database, waiting for the background write first.
 */
package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;

import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActionTest {

	@Test
	public void starFromTheMessageMenuIsStored() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long thread = screen.store("+15550404", "Keep this one", Message.TYPE_INBOX, System.currentTimeMillis() - 60000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 1);

		// a tap on the message opens its menu
		screen.choose(0, "Star");
		screen.waitFor(() -> (screen.message(thread, 0).flags & 1) == 1);

		assertEquals(1, screen.message(thread, 0).flags & 1);
	}
}
