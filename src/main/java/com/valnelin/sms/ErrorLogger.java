package com.valnelin.sms;

import android.util.Log;

/**
 * Writes unexpected errors (provider not found, a popup page that fails to bind) to the system log.
 */
public final class ErrorLogger {
	private static final String TAG = ErrorLogger.class.getSimpleName();

	public static void log(String message) {
		Log.e(TAG, message);
	}

	public static void log(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
