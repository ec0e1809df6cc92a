/*
 * A database task run through DatabaseManager. run empties the trash on the database object it
 * receives and sets a null result. onResult then stores false under the owning switch's key and
 * sends a change notification using the task's context.
 */
package com.valnelin.sms.activity.prefs;

import android.app.Activity;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.util.MessageUtils;

/**
 * Empties the trash, then turns it off.
 */
final class EmptyTrashTask extends DatabaseManager.DatabaseTask {
    final HeaderSwitchListener listener;

    /**
     * The dialog argument is not kept; only the activity is passed to the base task.
     */
    EmptyTrashTask(HeaderSwitchListener listener, Activity activity, ActivityFragment dialog) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void run(Object database) {
        ((DatabaseHelper) database).emptyTrash();
        setResult(null);
    }

    @Override
    protected void onResult(Object result) {
        listener.store(false);
        MessageUtils.notifyChange(context, 32, 0L);
    }
}
