package com.valnelin.sms.receiver;

import android.content.Context;

import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.util.MessageUtils;

/**
 * Marks a message that is sent again as sending (status 4) before RestartSendServiceReceiver hands it to the
 * send service.
 */
final class RetryCallback extends DatabaseManager.DatabaseTask {
	final TextMessage message;

	RetryCallback(TextMessage message, Context context) {
		super(context);
		this.message = message;
	}

	@Override
	public void run(Object database) {
		message.type = Message.TYPE_OUTBOX;
		message.status = 4;
		((DatabaseHelper) database).updateMessage(message, 0);
		MessageUtils.notifyChange(context, 8, message.threadId);
	}
}
