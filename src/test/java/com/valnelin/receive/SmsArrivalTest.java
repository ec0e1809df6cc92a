/*
 * Checks the full arrival of one SMS in the form the system delivers it, as an SMS_DELIVER
 * broadcast carrying a PDU. Setup first makes the app the default SMS package, grants the
 * broadcast permission and sets notification options. It also adds a contact and an unread-count
 * widget. The broadcast goes to the app's receiver, which starts the received-message service. The
 * test runs that service by hand and then checks the stored message, the thread notification and
 * its channel, the widget count and the popup activity.
 */
package com.valnelin.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Telephony;
import android.widget.TextView;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.ReceivedMessageSMSService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.widget.UnreadMessageWidget;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.util.List;

/**
 * An SMS arrives as the phone delivers it (SMS_DELIVER with a PDU): it is stored unread in its conversation, a
 * notification with the contact's name, the text, sound and vibration is posted, the widget counts it and the
 * popup opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsArrivalTest {

	@Test
	public void deliveredSmsIsStoredNotifiedCountedAndPoppedUp() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		SystemProviders.addContact(context, "Alice Example", "5550123");
		// Android sends SMS_DELIVER only to the default SMS app, so the app is made the default
		// before the broadcast.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
		// Senders of SMS_DELIVER hold BROADCAST_SMS, which the app's receiver can require.
		shadowOf(context).grantPermissions("android.permission.BROADCAST_SMS");
		// The notification store gets privacyMode 3 and vibration on; the channel checks below
		// expect vibration.
		Preferences.getInstance().getStore("Notifications").openEditor().putInt("privacyMode", 3)
				.putBoolean("vibrate", true).commit();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// A widget instance is created from the app's layout, so an unread-count update has a view
		// to render into.
		int widgetId = widgets.createWidget(UnreadMessageWidget.class, R.layout.widget_unread);

		// The PDU is built for the contact's number, so the name lookup succeeds; the last
		// argument is the timestamp in epoch milliseconds.
		Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
				.putExtra("pdus", new Object[] { Harness.deliverPdu("5550123", "See you at noon", 1700000000000L) })
				.putExtra("format", "3gpp").setPackage(context.getPackageName());
		context.sendBroadcast(deliver);
		// Broadcasts are delivered on the main looper, so it must be idled before the receiver has
		// started the service.
		ShadowLooper.idleMainLooper();
		Harness.runNextService(ReceivedMessageSMSService.class);

		List<Message> unread = Harness.unread();
		assertEquals(1, unread.size());
		Message message = unread.get(0);
		assertEquals("5550123", message.address);
		assertEquals("See you at noon", message.body);
		assertFalse(message.read);

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Thread notifications are posted with the tag "thread" and the conversation's thread id,
		// narrowed to int, as their id.
		Notification notification = shadowOf(notifications).getNotification("thread", (int) message.threadId);
		assertNotNull(notification);
		assertEquals("Alice Example", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("See you at noon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Since Android 8 sound and vibration belong to the notification channel, so they are read
		// from the channel the notification names.
		NotificationChannel channel = notifications.getNotificationChannel(notification.getChannelId());
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());
		assertTrue(channel.shouldVibrate());
		// The notification carries three action buttons.
		assertEquals(3, notification.actions.length);

		// The widget's unread count reads "1", the single new message.
		assertEquals("1", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.unreadCount)).getText().toString());
		// The next started activity is the popup, which the app launches after posting the
		// notification.
		assertEquals("com.valnelin.sms.activity.core.MessagePopupNotificationActivity",
				shadowOf(context).getNextStartedActivity().getComponent().getClassName());
	}
}
