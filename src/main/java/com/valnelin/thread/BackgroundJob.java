package com.valnelin.thread;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

/**
 * A job whose work runs on a worker thread (doInBackground) and whose result is delivered on the
 * main thread: onResult after success, onFinished after a cancel or an error set by setError.
 * The flags given to the constructor select the progress dialog (1) and its bar style (32).
 */
public abstract class BackgroundJob
{
    final int flags;
    /** Who runs the job: the activity's helper, or a detached one made by AsyncExecutorService. */
    public ActivityTaskHelper taskHost;
    private volatile boolean cancelled;
    private volatile Exception error;

    public BackgroundJob() { this(0); }

    public BackgroundJob(int flags) { this.flags = flags; }

    /** The work, run off the main thread. */
    public abstract Object doInBackground();

    /** Main thread, after success. */
    public void onResult(Object result) { onComplete(); }

    /** Main thread, called by onResult. */
    public void onComplete() { }

    /** Main thread, instead of onResult when the job was cancelled or failed. */
    public void onFinished(Object result)
    {
        final FragmentActivity activity = taskHost.getActivity();
        if (error != null && activity != null)
            Toast.makeText(activity, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
    }

    protected boolean showsProgress() { return (flags & 1) != 0; }

    protected String getTitle(Context context) { return null; }

    public final void setProgress(int value, int max) { taskHost.postProgress(this, value, max, 0); }

    public final void setStatus(int resId) { taskHost.postProgress(this, -1, -1, resId); }

    public final void setError(Exception exception)
    {
        Log.e("BackgroundJob", String.valueOf(exception.getMessage()), exception);
        error = exception;
    }

    public final boolean isCancelled() { return cancelled; }

    public final void cancel() { cancelled = true; }

    /** True while the job is not cancelled and its activity is alive. */
    public final boolean isActive() { return !cancelled && taskHost != null && taskHost.getActivity() != null; }

    final void deliver(Object result)
    {
        if (cancelled || error != null) onFinished(result);
        else onResult(result);
    }
}
