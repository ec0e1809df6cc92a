/*
 * Stateless shared function that maps a Message to its id, returned as a boxed Long; any item that
 * is not a Message throws ClassCastException.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.sms.provider.Message;

final class MessageIdFunction implements java.util.function.Function {

    private static final MessageIdFunction INSTANCE = new MessageIdFunction();

    private MessageIdFunction() {
    }

    public static java.util.function.Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object item) {
        return ((Message) item).id;
    }
}
