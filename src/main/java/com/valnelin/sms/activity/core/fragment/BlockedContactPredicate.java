/*
 * Stateless shared predicate that is true when a conversation's contact is marked blocked; each
 * item must be a Conversation.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Conversation;

import java.util.function.Predicate;

final class BlockedContactPredicate implements Predicate {

    private static final BlockedContactPredicate INSTANCE = new BlockedContactPredicate();

    private BlockedContactPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object item) {
        // An item that is not a Conversation throws ClassCastException here.
        return ((Conversation) item).contact.blocked;
    }
}
