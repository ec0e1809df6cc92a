/*
 * Keeps at most one wake lock in a static field: acquire first releases any earlier lock, then
 * makes and acquires a new one with the caller's flags, and both methods synchronize on the class.
 */
package com.valnelin.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * One app-wide wake lock, and the keyguard switch used when a popup must show over the lock screen.
 */
public final class WakeLockHelper
{
    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire(Context context, int flags)
    {
        release();
        final PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(flags, "valnelin:popup");
        // The 10000 ms timeout lets the lock go by itself even when release is never called.
        wakeLock.acquire(10000L);
    }

    public static synchronized void release()
    {
        // isHeld matters because a lock whose timeout already expired is no longer held, and
        // releasing an unheld lock throws.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = null;
    }

    @SuppressWarnings("deprecation")
    public static void disableKeyguard(Context context)
    {
        final KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        manager.newKeyguardLock("valnelin:popup").disableKeyguard();
    }
}
