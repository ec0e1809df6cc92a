/*
 * Runs two entries of a message's tap menu on one received message, Copy text and then Open link,
 * checking the clipboard and the started activity. choose opens the menu again for each entry.
 */
package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopyAndLinkTest {

	@Test
	public void copyTextAndOpenLink() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long thread = screen.store("+15551010", "Tickets at https://example.org/tickets now", Message.TYPE_INBOX, System.currentTimeMillis() - 60000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 1);

		screen.choose(0, "Copy text");
		ClipboardManager clipboard = (ClipboardManager) screen.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy takes the whole body, not just the link.
		assertEquals("Tickets at https://example.org/tickets now", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		screen.choose(0, "Open link");
		Intent view = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Open link takes only the URL, ending at the space before "now", and sends it as
		// ACTION_VIEW data.
		assertEquals("https://example.org/tickets", view.getDataString());
	}
}
