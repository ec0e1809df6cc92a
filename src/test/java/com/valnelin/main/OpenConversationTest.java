package com.valnelin.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Issue 6, job 3: a tap on a conversation opens it. */
@RunWith(RobolectricTestRunner.class)
public class OpenConversationTest {

	@Test
	public void tapOpensTheConversation() throws Exception {
		MainScreen screen = new MainScreen(true);
		long thread = screen.store("+15550111", "Hello", Message.TYPE_INBOX, false, 0);
		ConversationListActivity activity = screen.start();
		screen.waitForRows(1);

		ListView list = screen.list();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.valnelin.sms.activity.core.MessageListActivity", opened.intent.getComponent().getClassName());
		assertEquals(thread, opened.intent.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", -1));
		assertEquals(1, opened.requestCode);
	}
}
