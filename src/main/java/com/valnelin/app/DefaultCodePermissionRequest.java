/*
 * Runnable that, when run, asks the platform for the given permissions with the fixed request code
 * 1, so the result reaches the activity's onRequestPermissionsResult with requestCode 1;
 * PermissionRequest takes a caller-chosen code instead.
 */
package com.valnelin.app;

import android.support.v4.app.ActivityCompat;

public final class DefaultCodePermissionRequest implements Runnable {

    private final BaseThemedActivity activity;
    private final String[] permissions;
    private final int requestCode;

    public static Runnable create(BaseThemedActivity activity, String[] permissions) {
        return new DefaultCodePermissionRequest(activity, permissions);
    }

    @Override
    public final void run() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private DefaultCodePermissionRequest(BaseThemedActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = 1;
    }
}
