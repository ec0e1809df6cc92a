/*
 * Runs when the user accepts the clear-messages confirmation. It closes the shared database,
 * deletes the files listed at construction and shows 0 bytes for messages. The order matters: the
 * files are removed only after the database handle is closed.
 */
package com.valnelin.sms.activity.support;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseManager;

import java.io.File;

import lib.util.collect.Fluent;

/**
 * Confirms clearing the messages: closes the database, deletes its files and shows 0.
 */
final class ClearMessagesListener implements ActivityFragment.DialogListener {

    private final ManageSpaceActivity manageSpace;
    private final Fluent<File> files;

    ClearMessagesListener(ManageSpaceActivity manageSpace, Fluent<File> files) {
        this.manageSpace = manageSpace;
        this.files = files;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        DatabaseManager manager = DatabaseManager.getInstance();
        try {
            // Acquiring and closing the shared database keeps its files from staying open while
            // they are deleted. Release sits in finally so it matches the acquire even when close
            // throws.
            manager.acquire().close();
        } finally {
            manager.release();
        }
        manageSpace.deleteFiles(files);
        manageSpace.updateUsedSpace(R.id.clearMessages, R.id.messagesUsedSpace, 0l);
    }
}
