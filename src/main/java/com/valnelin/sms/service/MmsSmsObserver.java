package com.valnelin.sms.service;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the Android SMS/MMS store and, on each change, starts ContentProviderChangeService to
 * copy the new messages into the app's database.
 */
final class MmsSmsObserver extends ContentObserver {

	private final Context context;

	MmsSmsObserver(Context context) {
		super(new Handler(Looper.getMainLooper()));
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		context.startService(new Intent(context, ContentProviderChangeService.class));
	}
}
