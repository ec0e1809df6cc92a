package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

/**
 * Stateless, so one shared instance is reused everywhere.
 */
final class MessageMapper implements c.a.a.d {

    private static final MessageMapper INSTANCE = new MessageMapper();

    private MessageMapper() {
    }

    public static c.a.a.d getInstance() {
        return INSTANCE;
    }

    /**
     * Items must be Message instances; any other type throws ClassCastException.
     */
    @Override
    public Object a(Object item) {
        return MessageListFragment.access$1100((Message) item);
    }
}
