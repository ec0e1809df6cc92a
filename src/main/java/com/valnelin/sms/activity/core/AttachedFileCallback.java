package com.valnelin.sms.activity.core;

import common.utils.callback.ResultCallback;

import java.io.File;

/**
 * Puts a freshly written picture file into its compose part, replacing (and deleting) the part's
 * previous picture, and refreshes the pages.
 */
final class AttachedFileCallback implements ResultCallback<File> {
	private final ComposeMMSActivity activity;
	private final ComposeMMSActivity.MMSComposingPart part;

	AttachedFileCallback(ComposeMMSActivity activity, ComposeMMSActivity.MMSComposingPart part) {
		this.activity = activity;
		this.part = part;
	}

	@Override
	public void onResult(File file) {
		part.release();
		part.file = file;
		part.thumbnail = null;
		activity.updateViews();
	}
}
