package com.valnelin.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message from a number that the phone's contacts know is listed under the contact's name, the
 * number being matched as a phone number (written without country code and separators).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactNameTest {

	@Test
	public void conversationOfAKnownNumberShowsTheContactName() {
		Context context = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		SystemProviders.addContact(context, "Ann Smith", "+1 555-0100");

		DatabaseManager manager = DatabaseManager.getInstance();
		DatabaseHelper database = manager.acquire();
		try {
			TextMessage message = new TextMessage();
			message.address = "5550100";
			message.body = "See you at eight";
			message.date = System.currentTimeMillis();
			database.insertMessage(message, 128);

			Conversation conversation = database.getConversations(0).get(0);
			assertEquals("Ann Smith", conversation.contact.name);
			assertEquals("+1 555-0100", conversation.contact.address);
		} finally {
			manager.release();
		}
	}
}
