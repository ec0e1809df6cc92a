package com.valnelin.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * An IntentService named after its subclass's job; each intent is handled on its worker thread.
 */
public abstract class NamedIntentService extends IntentService
{
    public NamedIntentService(String name) { super(name); }

    @Override protected final void onHandleIntent(Intent intent) { if (intent != null) handleIntent(intent); }

    protected abstract void handleIntent(Intent intent);

    /** Starts the service that the intent names. */
    public static void start(Context context, Intent intent) { context.startService(intent); }
}
