package com.valnelin.sms.service;

import android.content.Intent;
import android.os.PowerManager;

import com.valnelin.sms.MessageNotifier;
import com.valnelin.sms.SmartSMSApplication;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.NamedIntentService;
import com.valnelin.utils.WakeLockHelper;

/**
 * Stores a received SMS (ACTION_SMS_RECEIVED from MessageSMSReceiver) unread in its conversation, writes it to the
 * Android store, then, unless only saving was asked, notifies and opens the popup when "globalNotificationType" is
 * not 0. The wake lock taken for the popup is released by ClearAllLocksReceiver.clearLocks.
 */
public final class ReceivedMessageSMSService extends NamedIntentService {

	public ReceivedMessageSMSService() {
		super("ReceivedMessageSMSService");
	}

	@Override
	protected void handleIntent(Intent intent) {
		if (!"com.valnelin.sms.ACTION_SMS_RECEIVED".equals(intent.getAction())) return;
		TextMessage message = (TextMessage) Message.fromBundle(intent.getBundleExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE"));
		boolean giveUp = intent.getBooleanExtra("com.valnelin.sms.EXTRA_MESSAGE_GIVE_UP_AFTER_SAVING", false);
		message.read = message.seen = false;
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			manager.acquire().insertMessage(message, DatabaseHelper.OPTION_FIND_THREAD | DatabaseHelper.OPTION_UNREAD);
		} finally {
			manager.release();
		}
		MessageUtils.notifyChange(this, 2, message.threadId);
		if (!message.isLocal()) AndroidUpdaterService.addMessages(this, false, message);
		if (giveUp) return;

		new MessageNotifier(this).notifyNewMessages();
		if (Preferences.getInstance().getInt("globalNotificationType") != 0
				&& !SmartSMSApplication.getInstance().popupVisible) {
			WakeLockHelper.acquire(this, PowerManager.PARTIAL_WAKE_LOCK);
			startActivity(new Intent().setClassName(this, "com.valnelin.sms.activity.core.MessagePopupNotificationActivity")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
