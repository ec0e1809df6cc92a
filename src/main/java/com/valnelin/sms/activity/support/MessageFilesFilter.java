/*
 * Picks out the message content files by name only, through ManageSpaceActivity.isContentDbFile.
 * Neither the entry's folder nor whether it is a file is checked.
 */
package com.valnelin.sms.activity.support;

import java.io.File;
import java.io.FileFilter;

/**
 * Message content files ("content.db...") in the app's data folder.
 */
final class MessageFilesFilter implements FileFilter {

    private static final MessageFilesFilter instance = new MessageFilesFilter();

    static MessageFilesFilter getInstance() {
        return instance;
    }

    @Override
    public final boolean accept(File file) {
        return ManageSpaceActivity.isContentDbFile(file.getName());
    }
}
