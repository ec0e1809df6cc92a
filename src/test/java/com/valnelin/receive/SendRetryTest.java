/*
 * Tests what happens after a send fails. Setup sends one message and runs SendMessageSMSService,
 * so a sent-status intent is waiting in the SMS shadow. report fires that intent with a result
 * code, as the radio would, then runs the service the result starts. The tests check the message's
 * type and status, the scheduled retry alarms, the failure notification's Retry and Cancel
 * actions, and WaitForResendMessageService when there is no network.
 */
package com.valnelin.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.service.WaitForResendMessageService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * A send that fails: the failure notification offers Retry (sent again at once, no automatic retry left) and Cancel
 * (no automatic retry), and an automatic retry is scheduled after the set time; without network the message waits in
 * WaitForResendMessageService and goes out when asked to retry.
 */
@RunWith(RobolectricTestRunner.class)
public class SendRetryTest {
	Application context;
	Message message;
	ShadowSmsManager sms;

	/**
	 * Every test starts from this one message, Ping, already handed to the SMS manager.
	 */
	@Before
	public void sendOne() throws Exception {
		context = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		Harness.phoneWithSms();
		sms = shadowOf(SmsManager.getDefault());
		message = DatabaseManager.createSms("5550166", "Ping");
		SendMessageSMSService.send(context, message);
		Harness.runNextService(SendMessageSMSService.class);
	}

	private void report(int result) throws Exception {
		// Sent with the result code as sendResult; no fill-in intent is needed.
		sms.getLastSentTextMessageParams().getSentIntent().send(context, result, null);
		// Cleared so that the next params seen come from a new send.
		sms.clearLastSentTextMessageParams();
		Harness.waitFor(() -> shadowOf(context).peekNextStartedService() != null);
		Harness.runNextService(SendMessageSMSService.class);
	}

	@Test
	public void failedSendOffersRetryAndCancel() throws Exception {
		// A 5 retry timeout and 2 retries, so a failure schedules an automatic retry.
		Preferences.getInstance().openEditor().putInt("retrySendTimeout", 5).putInt("retrySendTimes", 2).commit();
		report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(Message.TYPE_FAILED, Harness.message(message.id).type);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure notification is filed under id 3, the id the checks below use.
		Notification failed = shadowOf(notifications).getNotification(3);

		// Retry sends the message again at once and clears the pending automatic retry, as the
		// null checks below show.
		failed.actions[0].actionIntent.send();
		Harness.waitFor(() -> shadowOf(context).peekNextStartedService() != null);
		Harness.runNextService(SendMessageSMSService.class);
		assertEquals("Ping", sms.getLastSentTextMessageParams().getText());
		assertEquals(4, Harness.message(message.id).status);
		assertNull(shadowOf(notifications).getNotification(3));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// A new failure schedules a retry again, which Cancel then removes.
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		failed.actions[1].actionIntent.send();
		Harness.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() == null);
	}

	@Test
	public void twoFailedMessagesKeepTheirOwnRetries() throws Exception {
		Preferences.getInstance().openEditor().putInt("retrySendTimeout", 5).putInt("retrySendTimes", 2).commit();
		report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// A second message fails after the first, so each must keep its own alarm.
		SendMessageSMSService.send(context, DatabaseManager.createSms("5550167", "Pong"));
		Harness.runNextService(SendMessageSMSService.class);
		report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		// Firing the first alarm resends only Ping and leaves Pong's alarm in place.
		shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
		Harness.waitFor(() -> shadowOf(context).peekNextStartedService() != null);
		Harness.runNextService(SendMessageSMSService.class);
		assertEquals("Ping", sms.getLastSentTextMessageParams().getText());
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void withoutServiceTheMessageWaitsThenIsResent() throws Exception {
		// Without service the message is not marked failed; it is handed to
		// WaitForResendMessageService.
		report(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals(4, Harness.message(message.id).status);
		Intent wait = shadowOf(context).getNextStartedService();
		assertEquals(WaitForResendMessageService.class.getName(), wait.getComponent().getClassName());
		// Built by hand because Harness.runNextService would wait for a stop this service does not
		// make while waiting.
		WaitForResendMessageService service = Robolectric.buildService(WaitForResendMessageService.class, wait)
				.create().startCommand(0, 1).get();
		// The waiting service runs in the foreground with its own notification.
		Harness.waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);

		// The package is set so the broadcast reaches only this app's receivers.
		context.sendBroadcast(new Intent("com.valnelin.sms.ACTION_RETRY_SEND_DO_NOW").setPackage(context.getPackageName()));
		Harness.waitFor(() -> shadowOf(context).peekNextStartedService() != null);
		Harness.runNextService(SendMessageSMSService.class);
		assertEquals("Ping", sms.getLastSentTextMessageParams().getText());
	}
}
