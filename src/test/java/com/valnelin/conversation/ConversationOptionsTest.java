/*
 * Opens a two-message thread with one message starred in the database beforehand, then uses the
 * options menu to call the number, filter to starred messages and move the conversation to the
 * archive. The archive step is checked in the stored conversation mode and in the activity
 * finishing.
 */
package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationOptionsTest {

	@Test
	public void callFlaggedOnlyAndArchive() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long now = System.currentTimeMillis();
		long thread = screen.store("+15550808", "Plain", Message.TYPE_INBOX, now - 600000);
		screen.store("+15550808", "Starred", Message.TYPE_INBOX, now - 300000);
		TextMessage starred = (TextMessage) screen.message(thread, 1);
		// Setting flags to 1 stars the message; updateMessage writes it before the screen opens,
		// so the list loads it already starred.
		starred.flags = 1;
		screen.db.updateMessage(starred, 0);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 2);

		shadowOf(screen.activity).clickMenuItem(R.id.menu_call);
		Intent call = shadowOf(screen.activity).getNextStartedActivity();
		// Either dial or call action passes, but the number must come back as the data URI's
		// scheme-specific part.
		assertTrue(Intent.ACTION_DIAL.equals(call.getAction()) || Intent.ACTION_CALL.equals(call.getAction()));
		assertEquals("+15550808", call.getData().getSchemeSpecificPart());

		shadowOf(screen.activity).clickMenuItem(R.id.menu_flagged);
		// With the flagged filter on, only the starred row remains.
		screen.waitFor(() -> screen.list.getCount() == 1);
		assertEquals(1, screen.list.getCount());
		assertEquals("Starred", ((Message) screen.list.getItemAtPosition(0)).body);

		shadowOf(screen.activity).clickMenuItem(R.id.menu_toArchive);
		screen.waitFor(() -> screen.activity.isFinishing());
		// Mode 2 is the value the archive action stores; the screen also closes.
		assertEquals(2, screen.db.getConversation(thread).mode);
		assertTrue(screen.activity.isFinishing());
	}
}
