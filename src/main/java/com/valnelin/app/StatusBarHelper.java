/*
 * Changes the activity window's status bar colour on Lollipop and later, remembering the colour
 * from before the first change so restoreStatusBar can put it back.
 */
package com.valnelin.app;

import android.os.Build;
import android.view.Window;

/**
 * Tints the status bar of its activity, e.g. during an action mode, and restores it.
 */
public final class StatusBarHelper {

    private final BaseThemedActivity activity;
    private int savedColor;
    private boolean tinted;

    StatusBarHelper(BaseThemedActivity activity) {
        this.activity = activity;
    }

    public final void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Only the first call after a restore saves the colour, so repeated tints still
            // restore the original one.
            if (!tinted) {
                savedColor = window.getStatusBarColor();
                tinted = true;
            }
            window.setStatusBarColor(color);
        }
    }

    public final void restoreStatusBar() {
        if (tinted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(savedColor);
            tinted = false;
        }
    }
}
