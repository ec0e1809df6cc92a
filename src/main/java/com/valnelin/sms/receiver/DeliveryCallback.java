/*
 * Runs as a database task: sets the delivered flag on the shared Message object, marks its row
 * delivered by id, then posts change code 8 for the message's thread.
 */
package com.valnelin.sms.receiver;

import android.content.Context;

import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.util.MessageUtils;

/**
 * Stores the delivery report of a message for SendingMessageSMSReceiver.
 */
final class DeliveryCallback extends DatabaseManager.DatabaseTask {
	final Message message;

	DeliveryCallback(Message message, Context context) {
		super(context);
		this.message = message;
	}

	@Override
	public void run(Object database) {
		message.delivered = true;
		((DatabaseHelper) database).markDelivered(message.id);
		MessageUtils.notifyChange(context, 8, message.threadId);
	}
}
