package com.valnelin.sms.activity.core;

/**
 * Shows the page of the part just added (the current part).
 */
final class NewPartRunnable implements Runnable {
	private final ComposeMMSActivity activity;

	private NewPartRunnable(ComposeMMSActivity activity) {
		this.activity = activity;
	}

	static Runnable create(ComposeMMSActivity activity) {
		return new NewPartRunnable(activity);
	}

	@Override
	public void run() {
		activity.pager.setCurrentItem(activity.parts.indexOf(activity.currentPart));
	}
}
