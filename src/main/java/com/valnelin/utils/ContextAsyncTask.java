package com.valnelin.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask that works for a context (an activity or the application).
 */
public abstract class ContextAsyncTask extends AsyncTask<Object, Object, Object>
{
    protected final Context context;

    public ContextAsyncTask(Context context) { this.context = context; }
}
