/*
 * Checks the outgoing path of one SMS from queued send to delivered notification, driving each
 * stage by hand because the test environment only records started services and pending intents.
 * The message is created in the app database and handed to the send service. Then the SMS
 * manager's sent intent and delivery intent are fired in that order, as the radio would. After
 * each stage the stored message is re-read and its status, type and delivered flag are checked. At
 * the end the test looks for the delivered notification.
 */
package com.valnelin.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.SmsManager;

import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * A sent SMS: the radio's sent report moves it to sent, and its delivery report marks it delivered and shows the
 * delivered notification (setting "notifyOnDelivered").
 */
@RunWith(RobolectricTestRunner.class)
public class SendStatusTest {

	@Test
	public void sentThenDelivered() throws Exception {
		// Under the Robolectric runner this is the test application, which every later call uses
		// as its context.
		Application context = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		Harness.phoneWithSms();
		// The delivered notification only matters if this setting is on, so it is committed before
		// any message exists.
		Preferences.getInstance().openEditor().putBoolean("notifyOnDelivered", true).commit();
		// Stores privacyMode 1 in the "_delivered" setting; the last assertion expects the
		// contact's name in that notification's text.
		Preferences.getInstance().getSetting("_delivered").openEditor().putInt("privacyMode", 1).commit();
		// The contact's number matches the recipient, so the name "Bob Example" can be looked up
		// for the notification.
		SystemProviders.addContact(context, "Bob Example", "5550111");
		Message message = DatabaseManager.createSms("5550111", "Hello there");
		SendMessageSMSService.send(context, message);
		// send only starts the service; Robolectric records the start, so the harness has to run
		// the service before the status can change.
		Harness.runNextService(SendMessageSMSService.class);
		// Status 4 is what the message holds once the service has handed it to the SMS manager and
		// before any report arrives.
		assertEquals(4, Harness.message(message.id).status);

		// The shadow SMS manager keeps the last text's parameters, including the sent and delivery
		// pending intents the service attached.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("Hello there", sms.getText());
		// Firing the sent intent with RESULT_OK stands for the radio reporting success; its
		// receiver starts the service again to record it.
		sms.getSentIntent().send(context, Activity.RESULT_OK, null);
		// The report is handled asynchronously, so the test waits until a second service start has
		// been recorded before running it.
		Harness.waitFor(() -> shadowOf(context).peekNextStartedService() != null);
		Harness.runNextService(SendMessageSMSService.class);
		Message sent = Harness.message(message.id);
		assertEquals(Message.TYPE_SENT, sent.type);
		// After the sent report the message has moved to the sent type and its status is back to
		// 0.
		assertEquals(0, sent.status);

		// The delivery report comes second, as on a phone; firing it before the sent report would
		// skip the state checked above.
		sms.getDeliveryIntent().send(context, Activity.RESULT_OK, null);
		Harness.waitFor(() -> Harness.message(message.id).delivered);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after the delivered flag is saved, so it is awaited
		// separately under id 13.
		Harness.waitFor(() -> shadowOf(notifications).getNotification(13) != null);
		Notification delivered = shadowOf(notifications).getNotification(13);
		assertNotNull(delivered.contentIntent);
		assertTrue(delivered.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Bob Example"));
	}
}
