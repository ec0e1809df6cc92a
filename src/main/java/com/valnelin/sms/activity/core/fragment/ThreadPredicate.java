package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Conversation;

/**
 * Stateless, so one shared instance serves every caller.
 */
final class ThreadPredicate implements c.a.a.i {

    private static final ThreadPredicate INSTANCE = new ThreadPredicate();

    private ThreadPredicate() {
    }

    public static c.a.a.i getInstance() {
        return INSTANCE;
    }

    /**
     * Items must be Conversation instances; any other type throws ClassCastException.
     */
    @Override
    public boolean a(Object item) {
        return ConversationListFragment.access$1700((Conversation) item);
    }
}
