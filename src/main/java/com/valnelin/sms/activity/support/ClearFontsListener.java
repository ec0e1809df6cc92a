/*
 * Runs when the user accepts the clear-fonts confirmation. It deletes the file list given at
 * construction through ManageSpaceActivity, then sets the fonts row to 0 bytes without measuring
 * the folder again.
 */
package com.valnelin.sms.activity.support;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.free.R;

import java.io.File;

import lib.util.collect.Fluent;

/**
 * Confirms clearing the fonts: deletes the font files and shows 0.
 */
final class ClearFontsListener implements ActivityFragment.DialogListener {

    private final ManageSpaceActivity manageSpace;
    private final Fluent<File> files;

    ClearFontsListener(ManageSpaceActivity manageSpace, Fluent<File> files) {
        this.manageSpace = manageSpace;
        this.files = files;
    }

    @Override
    public final void onClick(ActivityFragment dialog) {
        manageSpace.deleteFiles(files);
        // Zero is written directly because the listed files were just deleted. The ids tie the
        // value to the fonts button and its size label.
        manageSpace.updateUsedSpace(R.id.clearFonts, R.id.fontsUsedSpace, 0l);
    }
}
