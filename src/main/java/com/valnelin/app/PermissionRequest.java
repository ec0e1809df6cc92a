/*
 * Runnable holding an activity, permissions and a request code; when run, it asks the platform for
 * those permissions, and the result reaches onRequestPermissionsResult with that code.
 * BaseThemedActivity runs it at once or hands it to showPermissionRationale.
 */
package com.valnelin.app;

import android.support.v4.app.ActivityCompat;

final class PermissionRequest implements Runnable {
    private final BaseThemedActivity activity;
    private final String[] permissions;
    private final int requestCode;

    public static Runnable create(BaseThemedActivity activity, String[] permissions, int requestCode){
        return new PermissionRequest(activity, permissions, requestCode);
    }

    @Override
    public final void run() {
    	ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private PermissionRequest(BaseThemedActivity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }
}
