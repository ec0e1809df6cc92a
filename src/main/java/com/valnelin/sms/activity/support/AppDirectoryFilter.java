package com.valnelin.sms.activity.support;

import java.io.File;
import java.io.FileFilter;

/**
 * The "app_..." folders of the app's data folder (WebView and other caches).
 */
final class AppDirectoryFilter implements FileFilter {

    private static final AppDirectoryFilter instance = new AppDirectoryFilter();

    static AppDirectoryFilter getInstance() {
        return instance;
    }

    @Override
    public final boolean accept(File file) {
        return ManageSpaceActivity.isAppDirectory(file);
    }
}
