/*
 * Stores a failed outgoing message, chooses Resend from its menu and runs the send service once,
 * then checks what the shadow SmsManager recorded. The app is made the default SMS package before
 * the screen opens.
 */
package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class ResendMessageTest {

	@Test
	public void failedMessageLeavesAgain() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(screen.context.getPackageName());
		long thread = screen.store("+15550909", "Did not go", Message.TYPE_FAILED, System.currentTimeMillis() - 60000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 1);

		screen.choose(0, "Resend");
		screen.runSendService();

		// The shadow keeps only the most recent send, here the resent message.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+15550909", sent.getDestinationAddress());
		assertEquals("Did not go", sent.getText());
		// Resending reuses the stored message, so no second copy is added to the thread.
		assertEquals(1, screen.db.queryMessages(thread, 0, 4).size());
	}
}
