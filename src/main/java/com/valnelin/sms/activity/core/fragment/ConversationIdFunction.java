package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Conversation;

/**
 * Maps a Conversation to its id; a single stateless shared instance.
 */
final class ConversationIdFunction implements c.a.a.d {
  private static final ConversationIdFunction instance = new ConversationIdFunction();
  public static c.a.a.d getInstance() {
    return instance;
  }
  private ConversationIdFunction() { }
  @Override
  public final Object a(final Object input) {
    return ((Conversation) input).id;
  }
}
