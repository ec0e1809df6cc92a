/*
 * Each test starts with one received, unread message stored and announced by MessageNotifier, then
 * fires one of the notification's actions. It then waits for the outcome in the database, the
 * notification manager or the SMS manager shadow. The actions are read by index from the
 * notification filed under tag "thread" and the conversation id. The quick reply also runs
 * FastResponseSMSService by hand, since Robolectric only queues started services.
 */
package com.valnelin.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.app.RemoteInput;
import android.telephony.SmsManager;

import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.service.FastResponseSMSService;
import com.valnelin.testing.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The actions of a new-message notification, tapped as the user would: mark as read, delete, and quick reply typed into
 * the notification (sent and stored; an empty reply is neither sent nor stored).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
	/**
	 * Shared by setup and tests, and set anew before each test.
	 */
	Application context;
	NotificationManager notifications;
	/**
	 * After insertMessage it carries the id and conversation id the database gave it.
	 */
	Message received;

	@Before
	public void receiveOne() {
		context = RuntimeEnvironment.getApplication();
		// Setup registers the system providers and the telephony feature before storing, so the
		// insert and the later send have them.
		SystemProviders.register();
		Harness.phoneWithSms();
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		received = new TextMessage();
		received.address = "5550147";
		received.body = "Are you coming?";
		received.date = System.currentTimeMillis();
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			manager.acquire().insertMessage((TextMessage) received, 640);
		} finally {
			manager.release();
		}
		// Posts the notification whose actions the tests fire.
		new MessageNotifier(context).notifyNewMessages();
	}

	/**
	 * The index follows the order the tests rely on: 0 mark read, 1 delete, 2 reply.
	 */
	private Notification.Action action(int index) {
		return shadowOf(notifications).getNotification("thread", (int) received.threadId).actions[index];
	}

	@Test
	public void markAsReadClearsTheNotification() throws Exception {
		// Sent with no fill-in intent, as a plain tap on the action.
		action(0).actionIntent.send();
		Harness.waitFor(() -> Harness.unread().isEmpty());
		Harness.waitFor(() -> shadowOf(notifications).getNotification("thread", (int) received.threadId) == null);
		assertTrue(Harness.message(received.id).read);
	}

	@Test
	public void deleteRemovesTheMessage() throws Exception {
		action(1).actionIntent.send();
		// Deleting may remove the row or only flag it, so both count.
		Harness.waitFor(() -> Harness.message(received.id) == null || Harness.message(received.id).isDeleted());
		Harness.waitFor(() -> shadowOf(notifications).getNotification("thread", (int) received.threadId) == null);
		assertTrue(Harness.unread().isEmpty());
	}

	@Test
	public void quickReplyIsSentAndStored() throws Exception {
		// Kept in a variable so both replies go through the same action.
		Notification.Action replyAction = action(2);
		reply(replyAction, "On my way");
		Harness.runNextService(FastResponseSMSService.class);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550147", sent.getDestinationAddress());
		assertEquals("On my way", sent.getText());
		// The reply is the next message stored, so it takes the id after the received one.
		Message stored = Harness.message(received.id + 1);
		assertEquals("On my way", stored.body);
		assertEquals(received.threadId, stored.threadId);
		// Replying also marks the received message read.
		assertTrue(Harness.message(received.id).read);

		// Cleared so that a null afterwards proves the empty reply sent nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		reply(replyAction, "");
		Harness.runNextService(FastResponseSMSService.class);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Nothing was stored after the first reply, so id + 2 must still be empty.
		assertNull(Harness.message(received.id + 2));
	}

	/**
	 * Fills an intent the way the system does after typing in a notification, so the service can
	 * read the text with RemoteInput.
	 */
	private void reply(Notification.Action action, String text) throws Exception {
		Intent fillIn = new Intent();
		Bundle results = new Bundle();
		results.putCharSequence("com.valnelin.sms.EXTRA_REPLY_INPUT", text);
		RemoteInput.addResultsToIntent(new RemoteInput[] {
				new RemoteInput.Builder("com.valnelin.sms.EXTRA_REPLY_INPUT").build() }, fillIn, results);
		// The fill-in intent's extras are merged into the action's intent when it is sent.
		action.actionIntent.send(context, 0, fillIn);
	}
}
