/*
 * Checks how the conversation screen draws its rows: text, date and send-state views by direction,
 * a contact's own text color, and clearing a picture when a reused row shows a text-only MMS. Rows
 * are read after ConversationScreen.waitFor lays the list out at 1080 by 1920, which is what makes
 * getChildAt return views.
 */
package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.settings.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenConversationTest {

	@Test
	public void conversationShowsItsMessagesInOrderWithDatesAndDirection() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long now = System.currentTimeMillis();
		long thread = screen.store("+15550101", "Are you coming tonight?", Message.TYPE_INBOX, now - 600000);
		screen.store("+15550101", "Yes, at eight", Message.TYPE_SENT, now - 300000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 2);

		// Both rows fit on the laid-out list, so each message has a child view.
		assertEquals(2, screen.list.getChildCount());
		// The older received message comes first and the sent reply second.
		View first = screen.list.getChildAt(0), second = screen.list.getChildAt(1);
		assertEquals("Are you coming tonight?", ((TextView) first.findViewById(R.id.message)).getText().toString());
		assertEquals("Yes, at eight", ((TextView) second.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.date).getVisibility());
		assertEquals(false, ((TextView) first.findViewById(R.id.date)).getText().toString().isEmpty());
		// received rows have no send state views; sent rows do
		assertNull(first.findViewById(R.id.progress));
		assertNotNull(second.findViewById(R.id.progress));
	}

	@Test
	public void contactsOwnLookShowsWhenTheConversationOpens() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long thread = screen.store("+15550102", "In red", Message.TYPE_INBOX, System.currentTimeMillis());
		// The appearance store is keyed by the contact's number; writing the inbox text color
		// before opening means the screen must read it when it starts.
		Preferences.getInstance().getStore("Appearances_+15550102", "Appearances", "+15550102").openEditor()
				.writeInt("message_inboxTextColor", 0xFFC62828).commit();
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 1);

		// The received row's text takes the stored color exactly.
		assertEquals(0xFFC62828, ((TextView) screen.list.getChildAt(0).findViewById(R.id.message)).getCurrentTextColor());
	}

	@Test
	public void reusedRowOfAnMmsWithoutPictureShowsNoPicture() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		MMSPart picture = new MMSPart();
		picture.name = "photo.jpg";
		// A 64 by 48 bitmap is enough to make the part a picture.
		picture.image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		long thread = DatabaseManager.createMms(screen.context, "+15550103", "Look", new MMSPart[] {picture}).threadId;
		// The second MMS goes to the same number, joining the same thread, which gives the two
		// rows waited for below.
		DatabaseManager.createMms(screen.context, "+15550103", "Words", new MMSPart[] {MMSPart.createText("Only words")});
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 2);

		View row = screen.list.getChildAt(0);
		assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
		screen.list.getAdapter().getView(1, row, screen.list); // the list reuses a row scrolled out of view
		// Binding the text-only MMS into the row that held the picture must clear the image rather
		// than keep the old one.
		assertNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
	}
}
