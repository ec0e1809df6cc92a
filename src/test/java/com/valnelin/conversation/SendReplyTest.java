package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.SendMessageSMSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SendReplyTest {

	/** Runs the send service for the intents that the app starts (waiting for the first one). */
	private static void runSendService(ConversationScreen screen) throws InterruptedException {
		boolean handled = false;
		for (int i = 0; i < 200 && !handled; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SendMessageSMSService.class.getName())) {
					Robolectric.buildIntentService(SendMessageSMSService.class, intent).create().handleIntent();
					handled = true;
				}
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void typedReplyIsSentAndStoredAsSent() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long thread = screen.store("+15550202", "Call me back", Message.TYPE_INBOX, System.currentTimeMillis() - 60000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 1);

		((EditText) screen.activity.findViewById(R.id.editText)).setText("Calling in five");
		screen.activity.findViewById(R.id.send).performClick();
		runSendService(screen);

		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+15550202", sent.getDestinationAddress());
		assertEquals("Calling in five", sent.getText());
		// the phone reports the SMS as sent
		sent.getSentIntent().send(screen.context, Activity.RESULT_OK, null);
		runSendService(screen);

		Message reply = screen.message(thread, 1);
		assertEquals("Calling in five", reply.body);
		assertEquals(Message.TYPE_SENT, reply.type);
		screen.waitFor(() -> screen.list.getCount() == 2);
		assertEquals(2, screen.list.getCount());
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
		screen.waitFor(() -> false);

		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(1, screen.db.queryMessages(thread, 0, 4).size());
	}
}
