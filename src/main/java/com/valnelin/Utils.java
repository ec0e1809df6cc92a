/*
 * Small helpers: hiding a view so it takes no layout space, and reading the app's own PackageInfo
 * with no extra flags.
 */
package com.valnelin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

public final class Utils
{
    public static void hideView(View view) { view.setVisibility(View.GONE); }

    /** The app's own installed package info. */
    public static PackageInfo getPackageInfo(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The checked NameNotFoundException is wrapped unchecked, so callers get no null and
            // need no catch.
            throw new IllegalStateException(e);
        }
    }
}
