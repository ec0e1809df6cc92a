package com.valnelin.sms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.valnelin.notification.NotificationBuilders;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.settings.Preferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts one notification per conversation with unread messages (tag "thread", id the conversation id), with the
 * actions mark read, delete, reply (RemoteInput) and open. Notification settings: "privacyMode" (bit 1 shows the
 * sender, bit 2 the text), "notificationSound" (a sound URI), "vibrate", "ledColor" (0: no light).
 */
public final class MessageNotifier {
	private final Context context;

	public MessageNotifier(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Brings the notifications in line with the unread messages; only a message not yet notified alerts. */
	public void notifyNewMessages() {
		List<Message> unread;
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			unread = manager.acquire().getUnreadMessages();
		} finally {
			manager.release();
		}
		Map<Long, List<Message>> threads = new LinkedHashMap<>();
		for (Message message : unread) {
			List<Message> list = threads.get(message.threadId);
			if (list == null) threads.put(message.threadId, list = new ArrayList<>());
			list.add(message);
		}
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// "lastAlertedId": newest message that alerted; "thread <id>": newest message shown for the conversation
		SharedPreferences state = context.getSharedPreferences("MessageNotifier", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = state.edit();
		long alerted = state.getLong("lastAlertedId", 0);
		long newest = alerted;
		synchronized (MessageNotifier.class) {
			for (String key : state.getAll().keySet()) {
				if (key.startsWith("thread ") && !threads.containsKey(Long.valueOf(key.substring(7)))) {
					notificationManager.cancel("thread", Integer.parseInt(key.substring(7)));
					editor.remove(key);
				}
			}
			for (List<Message> messages : threads.values()) {
				Message last = messages.get(messages.size() - 1);
				if (state.getLong("thread " + last.threadId, 0) == last.id) continue;
				notificationManager.notify("thread", (int) last.threadId, build(messages, last.id > alerted));
				editor.putLong("thread " + last.threadId, last.id);
				newest = Math.max(newest, last.id);
			}
			editor.putLong("lastAlertedId", newest).commit();
		}
	}

	private Notification build(List<Message> messages, boolean alert) {
		Message last = messages.get(messages.size() - 1);
		Preferences.NotificationSetting setting = Preferences.getInstance().getNotificationSetting(last.address);
		boolean showBody = (setting.getInt("privacyMode") & 2) == 2;
		String title = canShowSender(setting) ? ContactLookup.getInstance().getContact(last.address).getDisplayName()
				: context.getString(R.string.notify_new_message);
		String text = showBody ? last.body : context.getString(R.string.privacy_popup_text);
		NotificationBuilders.NotificationBuilder builder = new NotificationBuilders.NotificationBuilder(context);
		applyNotificationOptions(context, builder, setting, messages.size(), last.date, alert);
		builder.setCategory(Notification.CATEGORY_MESSAGE);
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setTicker(title + ": " + text);
		if (showBody && messages.size() > 1) {
			NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
			for (Message message : messages) style.addLine(message.body);
			style.setSummaryText(context.getString(R.string.notify_new_messages, messages.size()));
			builder.setStyle(style);
		}
		int code = (int) last.threadId;
		Intent open = ConversationIntents.forThread(context, last.threadId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(PendingIntent.getActivity(context, code, open, flags(false)));
		builder.setDeleteIntent(PendingIntent.getBroadcast(context, code,
				component("receiver.ClearAllLocksReceiver", "ACTION_NOTIFICATION_DISMISSED"), flags(false)));

		Intent read = component("receiver.MarkAsReadMessagesReceiver", "ACTION_MARK_AS_READ_MESSAGES")
				.putExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", last.threadId);
		builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_view,
				context.getString(R.string.notification_mark_read), PendingIntent.getBroadcast(context, code, read, flags(false))));

		long[] ids = new long[messages.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = messages.get(i).id;
		Intent delete = component("receiver.DeleteMessagesReceiver", "ACTION_DELETE_MESSAGES")
				.putExtra("com.valnelin.sms.EXTRA_MESSAGE_IDS", ids);
		builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_delete,
				context.getString(R.string.notification_delete), PendingIntent.getBroadcast(context, code, delete, flags(false))));

		Intent reply = component("service.FastResponseSMSService", "ACTION_RESPOND_VIA_NOTIFICATION")
				.putExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE", last.toTextMessage().toBundle());
		RemoteInput input = new RemoteInput.Builder("com.valnelin.sms.EXTRA_REPLY_INPUT")
				.setLabel(context.getString(R.string.notification_reply_hint)).build();
		builder.addAction(new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_send,
				context.getString(R.string.notification_reply), PendingIntent.getService(context, code, reply, flags(true)))
				.addRemoteInput(input).build());
		return builder.build();
	}

	private Intent component(String className, String action) {
		return new Intent("com.valnelin.sms." + action).setClassName(context, "com.valnelin.sms." + className);
	}

	private static int flags(boolean mutable) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE
				: mutable ? 0 : PendingIntent.FLAG_IMMUTABLE;
		return flags;
	}

	public static void cancelNotification(Context context, int id) {
		NotificationManagerCompat.from(context).cancel(id);
	}

	public static void postNotification(Context context, int id, Notification notification) {
		NotificationManagerCompat.from(context).notify(id, notification);
	}

	/** Bit 1 of the setting's "privacyMode" lets the sender be shown. */
	public static boolean canShowSender(Preferences.NotificationSetting setting) {
		return (setting.getInt("privacyMode") & 1) == 1;
	}

	/**
	 * Time, message count, light, and with alert the sound and the vibration of the setting (from Android 8 on
	 * these belong to a channel, one per combination).
	 */
	public static void applyNotificationOptions(Context context, NotificationBuilders.NotificationBuilder builder,
			Preferences.NotificationSetting setting, int count, long when, boolean alert) {
		builder.setWhen(when);
		builder.setSmallIcon(R.drawable.ic_stat_notify_message);
		if (count > 1) builder.setNumber(count);
		int color = setting.getInt("ledColor");
		if (color != 0) builder.setLights(color, 1000, 2000);
		builder.setOnlyAlertOnce(!alert);
		if (alert) {
			String sound = setting.getString("notificationSound");
			Uri uri = sound == null ? Settings.System.DEFAULT_NOTIFICATION_URI : sound.length() > 0 ? Uri.parse(sound) : null;
			boolean vibrate = setting.getBoolean("vibrate");
			long[] pattern = { 0, 300, 200, 300 };
			if (uri != null) builder.setSound(uri);
			if (vibrate) builder.setVibrate(pattern);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String id = "messages " + uri + " " + vibrate + " " + color;
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (manager.getNotificationChannel(id) == null) {
					NotificationChannel channel = new NotificationChannel(id, context.getString(R.string.notification_channel_messages),
							NotificationManager.IMPORTANCE_HIGH);
					channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
					channel.enableVibration(vibrate);
					if (vibrate) channel.setVibrationPattern(pattern);
					channel.enableLights(color != 0);
					channel.setLightColor(color);
					manager.createNotificationChannel(channel);
				}
				builder.setChannelId(id);
			}
		}
	}
}
