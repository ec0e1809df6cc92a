package com.valnelin.compat;

import android.graphics.Point;
import android.view.Display;

/**
 * Reads the size of a display.
 */
public final class DisplayHelper {

    private static final DisplayHelper INSTANCE = new DisplayHelper();

    public static DisplayHelper getInstance() {
        return INSTANCE;
    }

    public final void getSize(Display display, Point size) {
        display.getSize(size);
    }
}
