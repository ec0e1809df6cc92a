/*
 * Check box listener for one scheduled message row. It finds the row's message through the
 * holder's current position, so a recycled row acts on the message it now shows. It toggles that
 * message in the activity's selectedMessages and refreshes the options menu, which shows Delete
 * only while the selection is not empty.
 */
package com.valnelin.sms.activity.core;

import android.widget.CompoundButton;

import com.valnelin.sms.provider.Message.ScheduledMessage;

final class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ScheduledMessagesListActivity.MessageListAdapter adapter;
    private final ScheduledMessagesListActivity.MessageViewHolder holder;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ScheduledMessagesListActivity.MessageListAdapter instance = adapter;
        ScheduledMessage message = (ScheduledMessage) instance.getItem(holder.getPosition());
        // The toggle follows set membership, not isChecked; bindItem keeps the two in step by
        // setting the box while no listener is attached.
        if (instance.activity.selectedMessages.contains(message)) {
            instance.activity.selectedMessages.remove(message);
        } else {
            instance.activity.selectedMessages.add(message);
        }
        instance.activity.supportInvalidateOptionsMenu();
    }

    private SelectionCheckListener(ScheduledMessagesListActivity.MessageListAdapter adapter, ScheduledMessagesListActivity.MessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static CompoundButton.OnCheckedChangeListener create(ScheduledMessagesListActivity.MessageListAdapter adapter, ScheduledMessagesListActivity.MessageViewHolder holder) {
        return new SelectionCheckListener(adapter, holder);
    }
}
