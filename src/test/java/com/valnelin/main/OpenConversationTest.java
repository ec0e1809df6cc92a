/*
 * Opens a conversation from the list and checks the effects back on the list. open taps row 0 and
 * takes the intent the list started for a result. It checks the target, the conversation extra and
 * request code 1, then builds MessageListActivity from that intent, so both screens run side by
 * side. Reading the conversation hides its unread badge. A draft shows as the row's snippet and
 * fills the editor; emptying the editor and pausing removes the row.
 */
package com.valnelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valnelin.sms.activity.core.MessageListActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Issue 6, job 3: a tap on a conversation opens it; reading it clears its unread count, its draft waits in the editor. */
@RunWith(RobolectricTestRunner.class)
public class OpenConversationTest {

	/** Taps the first row and starts the conversation screen that the tap asks for. */
	private static ActivityController<MessageListActivity> open(MainScreen screen, long thread) {
		ListView list = screen.list();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(screen.activity).getNextStartedActivityForResult();
		assertEquals("com.valnelin.sms.activity.core.MessageListActivity", opened.intent.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the comparison with a real thread id.
		assertEquals(thread, opened.intent.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", -1));
		assertEquals(1, opened.requestCode);
		// setup takes the conversation screen through to resumed, which is where it reads the
		// conversation.
		return Robolectric.buildActivity(MessageListActivity.class, opened.intent).setup();
	}

	@Test
	public void tapOpensTheConversationAndReadingClearsTheUnreadCount() throws Exception {
		MainScreen screen = new MainScreen(true);
		long thread = screen.store("+15550111", "Hello", Message.TYPE_INBOX, false, 0);
		screen.store("+15550111", "Are you there?", Message.TYPE_INBOX, false, 0);
		screen.start();
		screen.waitForRows(1);
		// Both stored messages are unread, so the badge shows 2.
		assertEquals("2", screen.text(0, R.id.unread));

		open(screen, thread);
		// The list updates in the background once the conversation has been read, so the badge is
		// polled until it is GONE.
		MainScreen.waitFor(() -> screen.list().getChildAt(0).findViewById(R.id.unread).getVisibility() == View.GONE);
		assertEquals(View.GONE, screen.list().getChildAt(0).findViewById(R.id.unread).getVisibility());
	}

	@Test
	public void draftIsTheRowsSnippetFillsTheEditorAndGoesWhenEmptied() throws Exception {
		MainScreen screen = new MainScreen(true);
		// left in compose for a new recipient: a conversation with a draft and no message
		screen.db.saveDraft(0, "Half written, finish later", "+15550112");
		// Looks up the thread that saveDraft created for the address. The 0 is passed as it
		// stands.
		long thread = screen.db.getThreadId("+15550112", 0);
		screen.start();
		screen.waitForRows(1);
		assertEquals("Half written, finish later", screen.text(0, R.id.snippet));
		// A conversation that holds only a draft still gets a date above 0.
		assertTrue(screen.db.getConversation(thread).date > 0);

		ActivityController<MessageListActivity> conversation = open(screen, thread);
		EditText editor = conversation.get().findViewById(R.id.editText);
		MainScreen.waitFor(() -> editor.length() > 0);
		assertEquals("Half written, finish later", editor.getText().toString());
		editor.setText("");
		// Pausing with an empty editor drops the draft. The conversation has no message, so it
		// leaves the list and the row count reaches 0.
		conversation.pause();
		screen.waitForRows(0);
		assertEquals(0, screen.list().getAdapter().getCount());
	}
}
