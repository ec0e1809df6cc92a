package com.valnelin.sms.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.settings.Preferences;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Message helpers: change broadcasts, receivers, the default-SMS-app state, dates.
 */
public final class MessageUtils {
	/** Separates the addresses of a recipient field. */
	public static final Pattern ADDRESS_SEPARATOR = Pattern.compile("\\s*[,;]\\s*");

	public static boolean isDefaultSmsApp(Context context) {
		return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
	}

	public static boolean canSend(Context context) {
		return isDefaultSmsApp(context);
	}

	public static boolean canSchedule(Context context) {
		return canSend(context);
	}

	/** Restored messages are written into the Android store, which only the default SMS app may do. */
	public static boolean canRestore(Context context) {
		return canSend(context);
	}

	/** A font pack folder ("fontpack_" + language) is used while the app offers that pack (R.array.prefs_font_packs). */
	public static boolean isFontPackEnabled(Context context, String folderName) {
		return java.util.Arrays.asList(context.getResources().getStringArray(com.valnelin.sms.free.R.array.prefs_font_packs))
				.contains(folderName.substring(folderName.indexOf('_') + 1));
	}

	/** Sends to the app's receivers, global (registerReceiver) and local (registerLocalReceiver). */
	public static void sendBroadcast(Context context, Intent intent) {
		context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/** Tells the lists of a change (mask: 2 new MMS, 8 messages changed, 31 any, 32 everything) of a conversation (0: all). */
	public static void notifyChange(Context context, int mask, long conversationId) {
		Intent intent = new Intent("com.valnelin.sms.ACTION_BROADCAST_EVENT");
		intent.putExtra("com.valnelin.sms.EXTRA_BROADCAST_TYPE", mask);
		intent.putExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", conversationId);
		sendBroadcast(context, intent);
	}

	/** Removes the conversation's message notification (tag "thread", id the conversation id) and tells of the change. */
	public static void clearNotifications(Context context, int mask, long threadId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("thread", (int) threadId);
		notifyChange(context, mask, threadId);
	}

	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else context.registerReceiver(receiver, filter);
	}

	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	/** The conversations of the messages, each once. */
	public static long[] toIds(Message[] messages) {
		Set<Long> ids = new LinkedHashSet<>();
		for (Message m : messages) ids.add(m.threadId);
		long[] result = new long[ids.size()];
		int i = 0;
		for (long id : ids) result[i++] = id;
		return result;
	}

	/** Takes the messages out of the trash, back into their conversations (SMS outside the private folder into the system store too). */
	public static void restoreMessages(final Context context, final Message[] messages) {
		// On AsyncTask's serial executor, as the list loads: a list reloaded right after sees the restored messages.
		new DatabaseTransactionTask() {
			@Override public void runInTransaction(DatabaseHelper helper) {
				for (Message m : messages) {
					helper.restoreMessage(m);
					if (!m.isLocal() && !m.isMms()) AndroidUpdaterService.addMessages(context, true, m.toTextMessage());
					notifyChange(context, 8, m.threadId);
				}
			}
		}.execute();
	}

	/** The text with the contact's signature (if any) on a new line. */
	public static String formatForContact(Contact contact, String text) {
		String signature = Preferences.getInstance().getSignature(contact);
		return signature == null || signature.isEmpty() ? text : text + "\n" + signature;
	}

	public static long daysFromNow(int days) {
		return System.currentTimeMillis() + days * DateUtils.DAY_IN_MILLIS;
	}

	/** The time of today's dates, else the date. */
	public static CharSequence formatDate(Context context, long date) {
		return DateUtils.formatDateTime(context, date, DateUtils.isToday(date) ? DateUtils.FORMAT_SHOW_TIME
				: DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
	}

	public static CharSequence formatDateTime(Context context, long date) {
		return DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_ABBREV_MONTH);
	}
}
