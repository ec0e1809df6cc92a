/*
 * Tests MessagePopupNotificationActivity over two unread messages from different numbers, stored
 * before each test. open starts the popup with FLAG_ACTIVITY_NEW_TASK and keeps the controller;
 * waitForPages resets popup and pager and waits until the pager's adapter holds both pages. Tests
 * press the popup's buttons, run any service it starts, and check the SMS shadow, the database and
 * whether the activity is finishing. Any test that reopens the popup must call open again, since
 * fields point at the last one shown.
 */
package com.valnelin.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valnelin.sms.activity.core.MessagePopupNotificationActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.SystemProviders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The popup, started as ReceivedMessageSMSService starts it, over two unread messages: pages, reply, delete (asked
 * first, or at once with an undo bar), mark read, close and open the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
	Application context;
	Message first, second;
	/**
	 * Kept so a test can recreate the same activity, as on a screen turn.
	 */
	ActivityController<MessagePopupNotificationActivity> controller;
	MessagePopupNotificationActivity popup;
	ViewPager pager;

	@Before
	public void receiveTwo() throws Exception {
		context = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		Harness.phoneWithSms();
		first = store("5550171", "Lunch?");
		second = store("5550172", "Call me");
		open();
	}

	/** Starts the popup as ReceivedMessageSMSService does, and waits for its pages. */
	private void open() throws Exception {
		Intent start = new Intent().setClassName(context, MessagePopupNotificationActivity.class.getName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Started from the application context, an activity needs FLAG_ACTIVITY_NEW_TASK.
		controller = Robolectric.buildActivity(MessagePopupNotificationActivity.class, start).setup();
		waitForPages(controller.get());
	}

	private void waitForPages(MessagePopupNotificationActivity shown) throws Exception {
		popup = shown;
		pager = popup.findViewById(R.id.viewPager);
		// The pages are filled after setup returns, so the adapter may be null or hold fewer pages
		// at first.
		Harness.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
	}

	private static Message store(String address, String body) {
		TextMessage message = new TextMessage();
		message.address = address;
		message.body = body;
		message.date = System.currentTimeMillis();
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			// Both messages are stored with the same second argument as in
			// NotificationActionsTest.
			manager.acquire().insertMessage(message, 640);
		} finally {
			manager.release();
		}
		return message;
	}

	/** The texts of the pages that the pager holds. */
	private List<String> pageTexts() {
		List<String> texts = new ArrayList<>();
		// Only pages the pager has created are counted; with two pages and the default offscreen
		// limit of one, both exist.
		for (int i = 0; i < pager.getChildCount(); i++) {
			texts.add(((TextView) pager.getChildAt(i).findViewById(R.id.notificationText)).getText().toString());
		}
		return texts;
	}

	@Test
	public void pagesAndRepliesToTheShownMessage() throws Exception {
		// containsAll, since the order of the pager's children need not be the page order.
		assertTrue(pageTexts().containsAll(Arrays.asList("Lunch?", "Call me")));
		// the latest is shown first; the user pages back and forth
		pager.setCurrentItem(0);
		// Page 1 is the later message, so the reply below must go to 5550172.
		pager.setCurrentItem(1);

		popup.findViewById(R.id.reply).performClick();
		((EditText) popup.findViewById(R.id.editText)).setText("Calling now");
		popup.findViewById(R.id.send).performClick();
		// The send button starts the service later, so the test waits before taking it off the
		// queue.
		Harness.waitFor(() -> shadowOf(context).peekNextStartedService() != null);
		Harness.runNextService(SendMessageSMSService.class);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550172", sent.getDestinationAddress());
		assertEquals("Calling now", sent.getText());
		// The sent reply is stored right after the second message, so it takes the next id.
		Message stored = Harness.message(second.id + 1);
		assertEquals("Calling now", stored.body);
		assertEquals(second.threadId, stored.threadId);
		// closePopupWhenSending: the messages seen are read and the popup closes
		Harness.waitFor(() -> Harness.unread().isEmpty());
		Harness.waitFor(popup::isFinishing);
	}

	@Test
	public void turningThePhoneKeepsThePageShown() throws Exception {
		pager.setCurrentItem(0);
		// recreate destroys and rebuilds the activity; waitForPages then points popup and pager at
		// the new instance.
		waitForPages(controller.recreate().get());
		assertFalse(popup.isFinishing());
		// The page chosen before the turn must still be the current one.
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void deleteAsksFirstOrOffersUndo() throws Exception {
		popup.findViewById(R.id.delete).performClick();
		Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Nothing has been deleted or read while the confirmation is still open.
		assertEquals(2, Harness.unread().size());
		// android.R.id.button1 is the positive button, which confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		Harness.waitFor(() -> Harness.message(second.id).isDeleted());
		Harness.waitFor(() -> pager.getAdapter().getCount() == 1);
		// Only the first message's page is left after the shown one is deleted.
		assertEquals(Arrays.asList("Lunch?"), pageTexts());

		// With confirmation off, the second delete happens at once, with no dialog.
		Preferences.getInstance().openEditor().putBoolean("askConfirmOnDeletion", false).commit();
		popup.findViewById(R.id.delete).performClick();
		Harness.waitFor(() -> Harness.message(first.id).isDeleted());
		assertTrue(Harness.unread().isEmpty());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The undo offer appears as a notification whose title counts the deleted messages.
		Harness.waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(
				n -> "1 message deleted".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
	}

	@Test
	public void openCloseAndMarkRead() throws Exception {
		popup.findViewById(R.id.view).performClick();
		Intent open = shadowOf(context).getNextStartedActivity();
		// The conversation opens by class name, with the shown message's conversation id as an
		// extra.
		assertEquals("com.valnelin.sms.activity.core.MessageListActivity", open.getComponent().getClassName());
		assertEquals(second.threadId, open.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", -1));
		assertTrue(popup.isFinishing());

		// The previous popup is finishing, so a fresh one is opened for each step.
		open();
		popup.findViewById(R.id.close).performClick();
		assertTrue(popup.isFinishing());
		// Closing leaves both messages unread.
		assertEquals(2, Harness.unread().size());

		open();
		// This button marks the messages read and closes the popup, as the waits below check.
		popup.findViewById(R.id.todo).performClick();
		Harness.waitFor(() -> Harness.unread().isEmpty());
		Harness.waitFor(popup::isFinishing);
	}
}
