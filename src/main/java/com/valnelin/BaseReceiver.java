package com.valnelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver whose subclasses only handle the intent.
 */
public abstract class BaseReceiver extends BroadcastReceiver
{
    @Override public void onReceive(Context context, Intent intent) { handleIntent(context, intent); }

    protected abstract void handleIntent(Context context, Intent intent);
}
