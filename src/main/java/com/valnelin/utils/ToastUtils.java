/*
 * Shows a toast from any thread by making it on the main thread, either right away or through a
 * posted Runnable.
 */
package com.valnelin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils
{
    /** Shows the toast on the main thread, whichever thread calls. */
    public static void show(final Context context, final String text, final int duration)
    {
        final Runnable show = () -> Toast.makeText(context.getApplicationContext(), text, duration).show();
        // Comparing loopers tells whether the caller is already on the main thread, where the
        // toast can be shown synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }
}
