package com.valnelin.app;

import android.view.Window;

/**
 * Themed activity that may go without the action bar.
 */
public abstract class SmartActivity extends BaseThemedActivity {

    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void beforeCreate() {
        super.beforeCreate();
        if (!hasActionBar()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }
}
