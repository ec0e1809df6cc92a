/*
 * Empties the whole trash when the user confirms, running the database work as a background job on
 * the host activity's task helper and reloading the trash list once it finishes.
 */
package com.valnelin.sms.activity.core.fragment;

import com.valnelin.app.ActivityFragment;
import com.valnelin.app.BaseThemedActivity;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.thread.BackgroundJob;

final class EmptyTrashCallback
        implements ActivityFragment.DialogListener
{

    private final TrashFragment fragment;

    @Override
    public final void onClick(final ActivityFragment dialog)
    {
        // The host activity must be a BaseThemedActivity, or the cast below fails with a
        // ClassCastException.
        final TrashFragment fragment = this.fragment;
        ((BaseThemedActivity) dialog.getHostActivity())
                .taskHelper.execute(new BackgroundJob()
        {

            @Override
            public final Object doInBackground()
            {
                final DatabaseManager manager = DatabaseManager.getInstance();
                final DatabaseHelper helper = manager.acquire();
                try {
                    helper.emptyTrash();
                } finally {
                    manager.release();
                }
                return null;
            }

            @Override
            public final void onComplete()
            {
                // Reloads the list so it shows the emptied trash before the base completion runs.
                fragment.adapter.reload();
                super.onComplete();
            }

        });
    }

    EmptyTrashCallback(final TrashFragment fragment)
    {
        this.fragment = fragment;
    }

}
