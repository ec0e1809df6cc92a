/*
 * Splits a message into SMS parts when needed, hands them to SmsManager with sent and delivery
 * broadcasts, and maps the returned result code to a stored state. enqueue and update are static,
 * so they can run outside the service thread. The message travels between steps only as a Bundle
 * in intent extras, and each step rebuilds it with Message.fromBundle.
 */
package com.valnelin.sms.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.valnelin.notification.NotificationBuilders;
import com.valnelin.sms.ErrorLogger;
import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.receiver.CancelSendRetryReceiver;
import com.valnelin.sms.receiver.MessageSMSStatusReceiver;
import com.valnelin.sms.receiver.RestartSendServiceReceiver;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.NamedIntentService;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sends SMS through SmsManager (ACTION_ENQUEUE_MESSAGE) and stores the result that MessageSMSStatusReceiver passes
 * back (ACTION_CALLBACK_UPDATE_MESSAGE): sent; waiting for the network (status 4, WaitForResendMessageService);
 * or failed (status 5, notification 3 with Retry and Cancel, and automatic retries after "retrySendTimeout" minutes,
 * "retrySendTimes" times).
 */
public final class SendMessageSMSService extends NamedIntentService {
	private static final String EXTRA_BUNDLE = "com.valnelin.sms.EXTRA_MESSAGE_BUNDLE";

	public SendMessageSMSService() {
		super("SendMessageSMSService");
	}

	public static void send(Context context, Message message) {
		send(context, message, false);
	}

	/** With immediately the message goes out on the calling (worker) thread, else on the service's. */
	public static void send(Context context, Message message, boolean immediately) {
		Intent intent = new Intent("com.valnelin.sms.ACTION_ENQUEUE_MESSAGE").setClass(context, SendMessageSMSService.class)
				.putExtra(EXTRA_BUNDLE, message.toTextMessage().toBundle());
		if (immediately) enqueue(context, intent);
		else NamedIntentService.start(context, intent);
	}

	@Override
	protected void handleIntent(Intent intent) {
		if ("com.valnelin.sms.ACTION_ENQUEUE_MESSAGE".equals(intent.getAction())) enqueue(this, intent);
		else if ("com.valnelin.sms.ACTION_CALLBACK_UPDATE_MESSAGE".equals(intent.getAction())) update(this, intent);
	}

	/**
	 * An empty or null body is dropped without being stored. Otherwise the message is stored as
	 * outbox with status 4 before SmsManager is called, so it already shows as sending.
	 */
	static void enqueue(Context context, Intent intent) {
		TextMessage message = (TextMessage) Message.fromBundle(intent.getBundleExtra(EXTRA_BUNDLE));
		if (TextUtils.isEmpty(message.body)) return;
		message.type = Message.TYPE_OUTBOX;
		message.status = 4;
		store(context, message);
		Bundle bundle = message.toBundle();
		// Copying the incoming intent keeps its extras, such as the retry timeout and count that
		// showSendError reads. The bundle is built after store, so it holds the state just
		// written.
		Intent sent = new Intent(intent).setAction("com.valnelin.sms.ACTION_NOTIFY_MESSAGE_SMS_SENT")
				.setClass(context, MessageSMSStatusReceiver.class).putExtra(EXTRA_BUNDLE, bundle);
		Intent delivered = new Intent("com.valnelin.sms.ACTION_NOTIFY_MESSAGE_SMS_DELIVERED")
				.setClass(context, MessageSMSStatusReceiver.class).putExtra(EXTRA_BUNDLE, bundle);
		// FLAG_IMMUTABLE exists only from API 23. The request code is the message id cast to int.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		try {
			SmsManager manager = SmsManager.getDefault();
			// Element 0 of calculateLength is the number of SMS needed: 200 GSM 7-bit characters
			// need 2 and go through divideMessage, while 160 or fewer stay as one part.
			ArrayList<String> parts = SmsMessage.calculateLength(message.body, false)[0] > 1
					? manager.divideMessage(message.body) : new ArrayList<>(Collections.singletonList(message.body));
			// Only the last part reports, so the message changes state once.
			ArrayList<PendingIntent> sentIntents = new ArrayList<>(), deliveryIntents = new ArrayList<>();
			for (int i = 0; i < parts.size(); i++) {
				boolean last = i == parts.size() - 1;
				sentIntents.add(last ? PendingIntent.getBroadcast(context, (int) message.id, sent, flags) : null);
				deliveryIntents.add(last ? PendingIntent.getBroadcast(context, (int) message.id, delivered, flags) : null);
			}
			if (parts.size() == 1) manager.sendTextMessage(message.address, null, parts.get(0), sentIntents.get(0), deliveryIntents.get(0));
			else manager.sendMultipartTextMessage(message.address, null, parts, sentIntents, deliveryIntents);
		} catch (RuntimeException e) {
			ErrorLogger.log(e);
			// If SmsManager throws, update runs at once with a generic failure, so the message is
			// stored as failed and the error notification shows.
			update(context, sent.putExtra("com.valnelin.sms.EXTRA_RESULT_CODE", SmsManager.RESULT_ERROR_GENERIC_FAILURE));
		}
	}

	/**
	 * RESULT_OK becomes sent with status 0, and no service or radio off stays outbox with status
	 * 4. Any other code, including a missing one, becomes failed. Every branch is stored before
	 * its follow-up.
	 */
	static void update(Context context, Intent intent) {
		TextMessage message = (TextMessage) Message.fromBundle(intent.getBundleExtra(EXTRA_BUNDLE));
		int result = intent.getIntExtra("com.valnelin.sms.EXTRA_RESULT_CODE", SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		if (result == Activity.RESULT_OK) {
			message.type = Message.TYPE_SENT;
			message.status = 0;
		} else if (result == SmsManager.RESULT_ERROR_NO_SERVICE || result == SmsManager.RESULT_ERROR_RADIO_OFF) {
			// kept pending (status 4) until the phone is back in service
			message.type = Message.TYPE_OUTBOX;
			message.status = 4;
		} else {
			message.type = Message.TYPE_FAILED;
			message.status = Message.TYPE_FAILED;
		}
		store(context, message);
		if (result == Activity.RESULT_OK) {
			// Only a sent message is written to the Android store here, and only when it is not
			// local.
			if (!message.isLocal()) AndroidUpdaterService.addMessages(context, true, message);
		} else if (message.status == 4) {
			context.startService(new Intent(context, WaitForResendMessageService.class));
		} else {
			showSendError(context, intent, message);
		}
	}

	/**
	 * Release runs in finally even if the update throws, and the change notice goes out after it.
	 */
	private static void store(Context context, TextMessage message) {
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			manager.acquire().updateMessage(message, DatabaseHelper.OPTION_FIND_THREAD);
		} finally {
			manager.release();
		}
		MessageUtils.notifyChange(context, 8, message.threadId);
	}

	private static void showSendError(Context context, Intent intent, TextMessage message) {
		Preferences prefs = Preferences.getInstance();
		Intent retry = new Intent().putExtra(EXTRA_BUNDLE, message.toBundle());
		// Values from the intent extras win over the preferences. A retry is scheduled only when
		// both values are above 0: timeout 5 with times 0 schedules nothing, but the notification
		// still shows.
		int timeout = intent.getIntExtra("com.valnelin.sms.EXTRA_MESSAGE_RETRY_TIMEOUT", prefs.getInt("retrySendTimeout"));
		int times = intent.getIntExtra("com.valnelin.sms.EXTRA_MESSAGE_TIME_TO_RETRY", prefs.getInt("retrySendTimes"));
		if (timeout > 0 && times > 0) {
			RestartSendServiceReceiver.scheduleRetry(context, new Intent(retry), timeout, times);
		}
		NotificationBuilders.NotificationBuilder builder = new NotificationBuilders.NotificationBuilder(context);
		MessageNotifier.applyNotificationOptions(context, builder, prefs.getSetting("_error"), 1, System.currentTimeMillis(), true);
		builder.setCategory(Notification.CATEGORY_ERROR);
		builder.setAutoCancel(true);
		builder.setContentTitle(context.getString(R.string.notify_send_error_title));
		builder.setContentText(message.address + ": " + message.body);
		builder.setTicker(context.getString(R.string.notify_send_error_title));
		// The actions use fixed request codes 1 and 2 with FLAG_UPDATE_CURRENT, so their pending
		// intents carry the bundle of the latest failed message.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		Intent manual = new Intent(retry).setAction("com.valnelin.sms.ACTION_RETRY_MANUAL_SEND_MESSAGE")
				.setClass(context, RestartSendServiceReceiver.class);
		builder.addAction(R.drawable.ic_av_replay_dark, context.getString(R.string.notification_retry),
				PendingIntent.getBroadcast(context, 1, manual, flags));
		Intent cancel = new Intent(retry).setAction("com.valnelin.sms.ACTION_CANCEL_RESEND").setClass(context, CancelSendRetryReceiver.class);
		builder.addAction(R.drawable.ic_content_remove_dark, context.getString(R.string.notification_abort),
				PendingIntent.getBroadcast(context, 2, cancel, flags));
		MessageNotifier.postNotification(context, 3, builder.build());
	}
}
