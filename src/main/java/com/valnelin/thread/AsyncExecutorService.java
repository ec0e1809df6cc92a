package com.valnelin.thread;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs BackgroundJobs on a worker pool for any context (receivers, activities). It is the
 * application context that the jobs see as their owner; results come back on the main thread.
 */
public final class AsyncExecutorService extends ContextWrapper
{
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    AsyncExecutorService(Context context) { super(context.getApplicationContext()); }

    public static void execute(Context context, final BackgroundJob job)
    {
        if (job.taskHost == null) job.taskHost = new ActivityTaskHelper();
        if (job.taskHost.owner == null) job.taskHost.owner = new AsyncExecutorService(context);
        ActivityTaskHelper.running++;
        WORKERS.execute(() -> {
            Object result = null;
            try
            {
                result = job.doInBackground();
            }
            catch (RuntimeException exception)
            {
                job.setError(exception);
            }
            final Object done = result;
            post(() -> job.taskHost.finished(job, done));
        });
    }

    static void post(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }
}
