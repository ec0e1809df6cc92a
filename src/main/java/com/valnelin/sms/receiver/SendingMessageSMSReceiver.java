/*
 * Sent results are forwarded by rewriting the received intent in place as a callback-update
 * command for SendMessageSMSService, with the broadcast's result code added. Delivery reports
 * rebuild the Message from its bundle and run DeliveryCallback through DatabaseManager.
 */
package com.valnelin.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valnelin.utils.NamedIntentService;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.SendMessageSMSService;

/**
 * Listens to intents about sent and delivered messages. Sent results are passed on to the
 * sending service, delivery reports are handled for the delivered message.
 */

public final class SendingMessageSMSReceiver extends BroadcastReceiver {
	private static final String TAG = SendingMessageSMSReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.valnelin.sms.ACTION_NOTIFY_MESSAGE_SENT".equals(action)) {
			intent.setAction("com.valnelin.sms.ACTION_CALLBACK_UPDATE_MESSAGE");
			// The result code belongs to this broadcast and can only be read during onReceive, so
			// it is copied into an extra before the intent is handed on.
			intent.putExtra("com.valnelin.sms.EXTRA_RESULT_CODE", getResultCode());
			// The explicit class turns the intent into a direct service start while keeping the
			// original extras, such as the message bundle.
			intent.setClass(context, SendMessageSMSService.class);

			NamedIntentService.start(context, intent);
		}

		else if ("com.valnelin.sms.ACTION_NOTIFY_MESSAGE_DELIVERED".equals(action)) {
			Bundle bundle = intent.getBundleExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE");
			Message message = Message.fromBundle(bundle);

			// The delivery update is handed to DatabaseManager.execute rather than done here in
			// onReceive.
			DatabaseManager.execute(new DeliveryCallback(message, context));
		}
	}

}
