package com.valnelin.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Platform checks and small view, drawable, alarm and network helpers.
 */
public final class AppUtils
{
    public static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean supportsExpandedNotifications = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean HAS_RUNTIME_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    /** This is the full free build, not the lite one. */
    public static final boolean isLite = false;
    /** The scale-up activity animation needs API 16. */
    public static final boolean disableScaleAnimation = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    public static boolean lightTheme;
    /** A light app theme needs no light wrapper for drop-downs. */
    public static boolean skipThemeWrapper;

    private static AppUtils instance;

    static { reload(); }

    private AppUtils() { }

    public static synchronized AppUtils getInstance()
    {
        if (instance == null) instance = new AppUtils();
        return instance;
    }

    /** Reads the settings again from what is stored, theme included, after they changed under the app. */
    public static void reload()
    {
        Preferences.getInstance().reload();
        lightTheme = Preferences.getInstance().getThemeId() == R.style.Theme_Lighttheme;
        skipThemeWrapper = lightTheme;
    }

    public static float dpToPx(Resources resources, float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public boolean isLightTheme() { return lightTheme; }

    /** Puts the app's current theme into an intent for one of its own activities. */
    public void prepareIntent(Intent intent)
    {
        intent.putExtra("com.valnelin.ACTIVITY_THEME", lightTheme ? R.style.Theme_Lighttheme : R.style.Theme_Darktheme);
    }

    public Drawable getDrawable(Context context, int resId) { return ContextCompat.getDrawable(context, resId); }

    public void setBackground(View view, Drawable drawable) { ViewCompat.setBackground(view, drawable); }

    public void setKeyboardVisible(Activity activity, View view, boolean visible)
    {
        final InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        else manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean checkPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isConnected(Context context)
    {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void scheduleAlarm(Context context, PendingIntent intent, long time)
    {
        final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isKitKat) manager.setExact(AlarmManager.RTC_WAKEUP, time, intent);
        else manager.set(AlarmManager.RTC_WAKEUP, time, intent);
    }

    /** True when the hosts file sends the ad servers nowhere (blocking runs on a worker thread). */
    public boolean isAdBlocked(Context context)
    {
        final File hosts = new File("/system/etc/hosts");
        if (!hosts.canRead()) return false;
        try (BufferedReader reader = new BufferedReader(new FileReader(hosts)))
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                if (!line.trim().startsWith("#") && (line.contains("admob") || line.contains("doubleclick"))) return true;
        }
        catch (IOException ignored) { }
        return false;
    }
}
