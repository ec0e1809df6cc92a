package com.valnelin.sms.service;

import com.valnelin.sms.provider.Conversation;

import java.util.function.Function;

/**
 * Gives the address of a conversation, the key under which the Android SMS store keeps its
 * messages.
 */
final class ServiceUpdateFunction implements Function<Conversation, String> {

	private static final ServiceUpdateFunction INSTANCE = new ServiceUpdateFunction();

	static ServiceUpdateFunction getInstance() {
		return INSTANCE;
	}

	@Override
	public String apply(Conversation conversation) {
		return conversation.address;
	}
}
