/*
 * Starts an activity so that it grows out of a view's rectangle, using ActivityCompat options.
 */
package com.valnelin;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.valnelin.utils.AppUtils;

public final class ActivityLauncher
{
    /** Starts the activity growing out of the given view. */
    public static void startWithAnimation(Activity activity, View view, Intent intent)
    {
        // A null view has no bounds to scale from, and the AppUtils flag turns the animation off,
        // so both take a plain start; otherwise the scale starts at the view's top-left (0, 0) and
        // spans its full width and height.
        if (AppUtils.disableScaleAnimation || view == null) activity.startActivity(intent);
        else ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat
                .makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
    }
}
