/*
 * Deletes the trashed message at one list position when the user confirms, then reloads the trash
 * list.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;

final class DeleteMessageCallback
        implements ActivityFragment.DialogListener
{

    private final TrashFragment.TrashMessageAdapter adapter;
    private final int position;

    @Override
    public final void onClick(final ActivityFragment dialog)
    {
        final TrashFragment.TrashMessageAdapter adapter = this.adapter;
        // Looks the item up through the fragment's current adapter at click time; a null result
        // skips both the delete and the reload.
        final Message message = (Message) adapter.fragment.adapter.getItem(position);
        if (message != null) {
            final DatabaseManager manager = DatabaseManager.getInstance();
            try {
                manager.acquire().deleteMessage(message);
            } finally {
                // Release in finally keeps acquire and release paired even if the delete throws.
                manager.release();
            }
            adapter.fragment.adapter.reload();
        }
    }

    DeleteMessageCallback(final TrashFragment.TrashMessageAdapter adapter, final int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

}
