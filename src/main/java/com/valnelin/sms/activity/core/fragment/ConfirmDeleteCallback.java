package com.valnelin.sms.activity.core.fragment;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.provider.Message;

/**
 * Dialog listener whose click passes the messages captured at construction to the fragment's
 * onDeleteConfirmed; the dialog fragment argument is ignored.
 */
final class ConfirmDeleteCallback implements com.valnelin.app.ActivityFragment.DialogListener {

    private final MessageListFragment fragment;

    private final Message[] messages;

    ConfirmDeleteCallback(MessageListFragment fragment, Message[] messages) {
        this.fragment = fragment;
        this.messages = messages;
    }

    @Override
    public void onClick(ActivityFragment activityFragment) {
        fragment.onDeleteConfirmed(messages);
    }
}
