package com.valnelin.sms.service;

import com.valnelin.sms.provider.Conversation;

import java.util.function.Function;

/**
 * Gives the address of a conversation, the key under which the Android SMS store keeps its
 * messages.
 */
final class ConversationAddressFunction implements Function<Conversation, String> {

	private static final ConversationAddressFunction INSTANCE = new ConversationAddressFunction();

	static ConversationAddressFunction getInstance() {
		return INSTANCE;
	}

	@Override
	public String apply(Conversation conversation) {
		return conversation.address;
	}
}
