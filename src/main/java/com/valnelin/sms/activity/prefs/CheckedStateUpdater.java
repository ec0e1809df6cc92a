/*
 * A deferred task that sets a compound button's checked state from the boolean stored under its
 * key in the owning adapter's activity settings store. The value is read when run executes, not
 * when the task is built. The create factory hides the constructor and returns the task as a plain
 * Runnable.
 */
package com.valnelin.sms.activity.prefs;

import android.widget.CompoundButton;

final class CheckedStateUpdater
		implements
			Runnable {
	private final MessagePreferencesActivity.HeaderAdapter owner;
	private final CompoundButton button;
	private final String key;

	private CheckedStateUpdater(
			MessagePreferencesActivity.HeaderAdapter owner,
			CompoundButton button, String key) {
		this.owner = owner;
		this.button = button;
		this.key = key;
	}

	public static Runnable create(
			MessagePreferencesActivity.HeaderAdapter owner,
			CompoundButton button, String key) {
		return new CheckedStateUpdater(owner, button, key);
	}

	@Override
	public final void run()
    {
        this.button.setChecked(this.owner.activity.settingsStore.getBoolean(this.key));

    }
}
