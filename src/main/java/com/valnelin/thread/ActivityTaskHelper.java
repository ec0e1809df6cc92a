package com.valnelin.thread;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valnelin.app.BaseThemedActivity;
import com.valnelin.utils.ActivityHelper;

/**
 * Runs BackgroundJobs for one activity and shows their progress dialog while the activity lives.
 * Jobs run through AsyncExecutorService; a job's taskHost is this helper.
 */
public class ActivityTaskHelper extends ActivityHelper
{
    static int running = 0;

    public BaseThemedActivity activity;
    public AsyncExecutorService owner;
    public BackgroundJob currentTask;
    private ProgressDialog dialog;

    /** True while any job is running (main thread). */
    public static boolean isBusy() { return running > 0; }

    @Override public void onCreate(FragmentActivity activity, Bundle savedInstanceState)
    {
        this.activity = (BaseThemedActivity) activity;
        owner = new AsyncExecutorService(activity);
    }

    @Override public void onDestroy()
    {
        dismissDialog();
        if (activity != null) activity.destroyed = true;
        if (currentTask != null) currentTask.cancel();
    }

    public FragmentActivity getActivity() { return (activity == null || activity.destroyed) ? null : activity; }

    public void execute(BackgroundJob job)
    {
        currentTask = job;
        job.taskHost = this;
        final FragmentActivity host = getActivity();
        if (host != null && job.showsProgress())
        {
            dismissDialog();
            dialog = new ProgressDialog(host);
            dialog.setTitle(job.getTitle(host));
            dialog.setMessage("");
            dialog.setProgressStyle((job.flags & 32) != 0 ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate((job.flags & 32) == 0);
            dialog.setOnCancelListener((DialogInterface d) -> job.cancel());
            dialog.show();
        }
        AsyncExecutorService.execute(host != null ? host : owner, job);
    }

    void postProgress(final BackgroundJob job, final int value, final int max, final int statusId)
    {
        AsyncExecutorService.post(() -> {
            if (dialog == null || job != currentTask || getActivity() == null) return;
            if (statusId != 0) dialog.setMessage(activity.getString(statusId));
            else { dialog.setMax(max); dialog.setProgress(value); }
        });
    }

    void finished(BackgroundJob job, Object result)
    {
        running--;
        if (job == currentTask)
        {
            currentTask = null;
            dismissDialog();
        }
        job.deliver(result);
    }

    private void dismissDialog()
    {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
