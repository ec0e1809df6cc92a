/*
 * Types a reply in an open conversation and presses send, then runs the send service, reports the
 * SMS as sent and checks the stored message, the list and the cleared input. A second test checks
 * that blank text sends and stores nothing. runSendService runs twice because the sent report
 * starts the service again.
 */
package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SendReplyTest {

	@Test
	public void typedReplyIsSentAndStoredAsSent() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long thread = screen.store("+15550202", "Call me back", Message.TYPE_INBOX, System.currentTimeMillis() - 60000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 1);

		// the one message stays on screen while the reply goes out
		int[] fewest = {1};
		screen.list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override public void onChanged() {
				fewest[0] = Math.min(fewest[0], screen.list.getAdapter().getCount());
			}
		});
		((EditText) screen.activity.findViewById(R.id.editText)).setText("Calling in five");
		screen.activity.findViewById(R.id.send).performClick();
		screen.runSendService();

		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+15550202", sent.getDestinationAddress());
		assertEquals("Calling in five", sent.getText());
		// the phone reports the SMS as sent
		sent.getSentIntent().send(screen.context, Activity.RESULT_OK, null);
		// The sent report starts the send service again; this second run stores the reply as sent.
		screen.runSendService();

		// The reply sorts after the received message, at index 1.
		Message reply = screen.message(thread, 1);
		assertEquals("Calling in five", reply.body);
		assertEquals(Message.TYPE_SENT, reply.type);
		screen.waitFor(() -> screen.list.getCount() == 2);
		assertEquals(2, screen.list.getCount());
		assertEquals(1, fewest[0]);
		// The input is emptied once the reply is sent.
		assertEquals("", ((EditText) screen.activity.findViewById(R.id.editText)).getText().toString());
	}

	@Test
	public void emptyReplyIsNotSent() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long thread = screen.store("+15550303", "Hello", Message.TYPE_INBOX, System.currentTimeMillis() - 60000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 1);

		((EditText) screen.activity.findViewById(R.id.editText)).setText("   ");
		screen.activity.findViewById(R.id.send).performClick();
		// A condition that never holds keeps the looper running for the whole wait, giving any
		// send work time to show up.
		screen.waitFor(() -> false);

		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Nothing beyond the original message is stored.
		assertEquals(1, screen.db.queryMessages(thread, 0, 4).size());
	}
}
