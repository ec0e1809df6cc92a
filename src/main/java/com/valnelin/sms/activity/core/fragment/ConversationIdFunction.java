/*
 * A shared, stateless Function that maps a Conversation to its id, used as the key function of the
 * fragment's selection set.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Conversation;

import java.util.function.Function;

final class ConversationIdFunction implements Function {
  private static final ConversationIdFunction instance = new ConversationIdFunction();
  public static Function getInstance() {
    return instance;
  }
  private ConversationIdFunction() { }
  @Override
  public final Object apply(final Object input) {
    return ((Conversation) input).id;
  }
}
