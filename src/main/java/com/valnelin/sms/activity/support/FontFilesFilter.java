/*
 * Accepts fonts-folder entries for the space screen by existence alone, so files and sub-folders,
 * such as installed font packs, both count.
 */
package com.valnelin.sms.activity.support;

import java.io.File;
import java.io.FileFilter;

/**
 * Installed fonts: every entry of the fonts folder.
 */
final class FontFilesFilter implements FileFilter {

    private static final FontFilesFilter instance = new FontFilesFilter();

    static FontFilesFilter getInstance() {
        return instance;
    }

    @Override
    public final boolean accept(File file) {
        // An entry deleted after the folder was listed is refused.
        return file.exists();
    }
}
