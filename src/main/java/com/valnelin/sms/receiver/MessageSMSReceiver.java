/*
 * Turns incoming SMS broadcasts into a start of ReceivedMessageSMSService. SMS_DELIVER is always
 * handled with notifications. SMS_RECEIVED is handled with notifications before KitKat; from
 * KitKat on it is handled only when this app is not the default SMS app, and then with flags to
 * skip the notification and give up after saving. Before KitKat the broadcast may also be aborted
 * to hold back stock notifications. The PDUs are parsed into one TextMessage, which travels to the
 * service as a bundle.
 */
package com.valnelin.sms.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.service.ReceivedMessageSMSService;
import com.valnelin.sms.util.MessageUtils;
import com.valnelin.utils.AppUtils;
import com.valnelin.utils.NamedIntentService;

/**
 * This is {@link BroadcastReceiver} used when receiving new message
 */
public final class MessageSMSReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, Intent intent) {

		String action = intent.getAction();
		if ("android.provider.Telephony.SMS_DELIVER".equals(action)) {
			dispatchReceivedMessage(context, intent, true);
		} else if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
			if (AppUtils.isKitKat) {
				// From KitKat on, the default SMS app gets the message through SMS_DELIVER, so
				// SMS_RECEIVED is only processed when not default, which avoids saving it twice.
				if (!MessageUtils.isDefaultSmsApp(context)) {
					dispatchReceivedMessage(context, intent, false);
				}
			} else {
				dispatchReceivedMessage(context, intent, true);
			}
		}
	}

	private void dispatchReceivedMessage(final Context context, Intent oldIntent, boolean showNotification) {
		Intent intent = new Intent("com.valnelin.sms.ACTION_SMS_RECEIVED");
		intent.setClass(context, ReceivedMessageSMSService.class);
		TextMessage message = parseSmsIntent(oldIntent);
		if (!showNotification){
			// These flags must be set before toBundle below so they travel inside the bundle; the
			// intent extra repeats the give-up flag.
			message.giveUpAfterSaving = true;
			message.skipNotification = true;
			intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_GIVE_UP_AFTER_SAVING", true);
		}
		Bundle bundle = message.toBundle();
		intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE", bundle);
		NamedIntentService.start(context, intent);
		
		if( ! AppUtils.isKitKat) {
			// on older versions, check stock notifications, abort if necessary
			boolean shouldAbortStock = Preferences.getInstance().getBoolean("disableStockNotifications");
			// The contact's private flag is looked up only when the preference alone does not
			// already abort.
			if(! shouldAbortStock) {
				ContactLookup ct = ContactLookup.getInstance();
				shouldAbortStock = ct.getContact(message.address).privateFlag;
			}
			
			// abortBroadcast only has an effect on an ordered broadcast.
			if(shouldAbortStock)
				abortBroadcast();
		}
	}

	/**
	 * From KitKat on, the platform helper extracts the messages; older versions read the raw
	 * "pdus" array and build one SmsMessage per PDU. All parts are passed together to
	 * parseMessage.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static TextMessage parseSmsIntent(Intent intent) {
		TextMessage message = null;
		if (AppUtils.isKitKat) {
			message = DatabaseManager.parseMessage(Telephony.Sms.Intents.getMessagesFromIntent(intent));
		} else {
			Bundle bundle = intent.getExtras();
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage[] smsMessages = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
			message = DatabaseManager.parseMessage(smsMessages);
		}
		return message;
	}
	
}
