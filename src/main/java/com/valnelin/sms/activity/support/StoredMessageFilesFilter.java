package com.valnelin.sms.activity.support;

import java.io.File;
import java.io.FileFilter;

/**
 * The message database ("smartsms.db...") and stored MMS parts ("PART_...") in the database folder.
 */
final class StoredMessageFilesFilter implements FileFilter {

    private static final StoredMessageFilesFilter instance = new StoredMessageFilesFilter();

    static StoredMessageFilesFilter getInstance() {
        return instance;
    }

    @Override
    public final boolean accept(File file) {
        return ManageSpaceActivity.isMessageDbFile(file.getName()) || ManageSpaceActivity.isMmsPartFile(file.getName());
    }
}
