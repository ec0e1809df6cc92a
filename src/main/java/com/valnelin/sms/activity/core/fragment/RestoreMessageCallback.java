/*
 * Restores the trashed message at one list position through MessageUtils.restoreMessages when the
 * user picks that dialog option, then reloads the list.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.util.MessageUtils;

final class RestoreMessageCallback
        implements ActivityFragment.DialogListener
{

    private final TrashFragment.TrashMessageAdapter adapter;
    private final int position;

    @Override
    public final void onClick(final ActivityFragment dialog)
    {
        final TrashFragment.TrashMessageAdapter adapter = this.adapter;
        final Message message = (Message) adapter.fragment.adapter.getItem(position);
        if (message != null) {
            // Wrapped in a one-element array because the utility takes a batch.
            MessageUtils.restoreMessages(adapter.fragment.getContext(), new Message[]{message});
        }
        // Unlike the delete callback, this reloads the list even when no message was found.
        adapter.fragment.adapter.reload();
    }

    RestoreMessageCallback(final TrashFragment.TrashMessageAdapter adapter, final int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

}
