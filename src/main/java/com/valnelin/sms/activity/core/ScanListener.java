package com.valnelin.sms.activity.core;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Logs where the media scanner put a picture that SaveToGalleryTask saved.
 */
final class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
	private final SaveToGalleryTask task;

	ScanListener(SaveToGalleryTask task) {
		this.task = task;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.i(task.activity.simpleName, "Scanned " + path + ": " + uri);
	}
}
