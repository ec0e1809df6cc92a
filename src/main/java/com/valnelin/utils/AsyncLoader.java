package com.valnelin.utils;

import android.os.AsyncTask;

/**
 * Loads one result in the background: onStartLoading on the main thread first, then
 * loadInBackground on a worker thread, and the result goes to onChange on the main thread.
 */
public abstract class AsyncLoader extends AsyncTask<Object, Void, Object>
{
    protected void onStartLoading() { }

    protected abstract Object loadInBackground();

    /** The loaded result (main thread). */
    public void onChange(Object result) { }

    @Override protected final void onPreExecute() { onStartLoading(); }

    @Override protected final Object doInBackground(Object... params) { return loadInBackground(); }

    @Override protected final void onPostExecute(Object result) { onChange(result); }
}
