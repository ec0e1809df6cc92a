package com.valnelin.sms.activity.support;

import java.io.File;
import java.io.FileFilter;

/**
 * Settings files kept directly in the app's data folder (its sub-folders belong to other
 * categories).
 */
final class PreferenceFilesFilter implements FileFilter {

    private static final PreferenceFilesFilter instance = new PreferenceFilesFilter();

    static PreferenceFilesFilter getInstance() {
        return instance;
    }

    @Override
    public final boolean accept(File file) {
        return file.isFile();
    }
}
