package com.valnelin.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valnelin.utils.WakeLockHelper;

/**
 * Releases the wake lock held for a new message once the popup shows it, or when its notification is dismissed;
 * a dismissal also closes the popup (local ACTION_NOTIFICATION_DISMISSED).
 */
public final class ClearAllLocksReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.valnelin.sms.ACTION_NOTIFICATION_DISMISSED".equals(intent.getAction())) {
			clearLocks(context);
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent.getAction()));
		}
	}

	public static void clearLocks(Context context) {
		WakeLockHelper.release();
	}
}
