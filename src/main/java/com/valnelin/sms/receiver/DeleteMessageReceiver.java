package com.valnelin.sms.receiver;

import android.content.Context;
import android.content.Intent;

import com.valnelin.BaseReceiver;
import com.valnelin.sms.ServiceNotifier;
import com.valnelin.sms.data.StoredMessage;
import com.valnelin.sms.data.MessageDao;
import com.valnelin.sms.data.MessageRepository;
import com.valnelin.sms.service.AndroidUpdaterService;
import com.valnelin.sms.util.ChangeNotifier;

public final class DeleteMessageReceiver extends BaseReceiver {
	private static final String TAG = DeleteMessageReceiver.class
			.getSimpleName();

	@Override
	protected void handleIntent(Context context, Intent intent) {
		if ("com.valnelin.sms.ACTION_DELETE_MESSAGE".equals(intent.getAction())) {
			long conversationId = intent.getLongExtra(
					"com.valnelin.sms.EXTRA_CONVERSATION_ID", -1);
			long[] messageIds = intent
					.getLongArrayExtra("com.valnelin.sms.EXTRA_MESSAGE_IDS");
			StoredMessage[] messages = new StoredMessage[messageIds.length];
			MessageDao repo = MessageRepository.getDao();
			for (int i = 0; i < messageIds.length; i++) {
				messages[i] = repo.getMessage(messageIds[i]);
			}
			repo.delete(conversationId, messages);

			ChangeNotifier.sendChange(context, 8, conversationId);
			AndroidUpdaterService.update(context, messages);
			new ServiceNotifier(context).refresh();
		}
	}
}
