/*
 * Routes MMS status broadcasts. A sent report is forwarded to SendMessageMMSService as the same
 * intent, renamed to the callback action and carrying the broadcast result code. A delivery report
 * rebuilds the message from its bundle and hands it to the inherited showDeliveredNotification.
 */
package com.valnelin.sms.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.SendMessageMMSService;
import com.valnelin.utils.NamedIntentService;

/**
 * This is {@link BroadcastReceiver} used to check status of the messages
 * 
 * 
 */
public final class MessageMMSStatusReceiver extends MessageStatusReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.valnelin.sms.ACTION_NOTIFY_MESSAGE_MMS_SENT"
				.equals(action)) {
			intent.setAction("com.valnelin.sms.ACTION_CALLBACK_UPDATE_MESSAGE");
			// getResultCode reads the result attached to this broadcast, so it is copied into the
			// intent here in onReceive.
			intent.putExtra("com.valnelin.sms.EXTRA_RESULT_CODE",
					getResultCode());
			intent.setClass(context, SendMessageMMSService.class);
			NamedIntentService.start(context, intent);
		} else if ("com.valnelin.sms.ACTION_NOTIFY_MESSAGE_MMS_DELIVERED"
				.equals(action)) {
			Bundle extras = intent
					.getBundleExtra("com.valnelin.sms.EXTRA_MESSAGE_BUNDLE");
			Message message = Message.fromBundle(extras);
			showDeliveredNotification(context, message);
		}
	}
}
