/*
 * Each instance serves one header switch, identified by a settings key, and writes through the
 * settings store of the adapter's activity. Every path except turning the trash off stores the new
 * state straight away.
 */
package com.valnelin.sms.activity.prefs;

import android.widget.CompoundButton;

import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.free.R;

/**
 * Switch of a header: stores its setting. Turning the trash off asks first, and empties the trash
 * (DisableTrashConfirmListener); cancelling sets the switch back.
 */
final class HeaderSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final MessagePreferencesActivity.HeaderAdapter adapter;
    final String key;

    HeaderSwitchListener(MessagePreferencesActivity.HeaderAdapter adapter, String key) {
        this.adapter = adapter;
        this.key = key;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
        MessagePreferencesActivity activity = adapter.activity;
        // When the switch already matches the stored value, nothing is asked and nothing is
        // stored.
        if (isChecked == activity.settingsStore.getBoolean(key)) return;
        if (!isChecked && "trashEnabled".equals(key)) {
            // Only turning trashEnabled off asks first. On confirm, EmptyTrashTask stores false
            // after the trash is emptied. On cancel, a CheckedStateUpdater is posted to the button
            // and nothing is stored.
            DialogBuilder.createQuestion(activity).setMessage(R.string.pref_ask_disable_trash)
                    .setPositiveListener(new DisableTrashConfirmListener(this))
                    .setNegativeListener(dialog -> button.post(CheckedStateUpdater.create(adapter, button, key))).show();
        } else {
            store(isChecked);
        }
    }

    void store(boolean value) {
        // Each call opens its own editor and commits one boolean under this header's key;
        // EmptyTrashTask calls this with false.
        adapter.activity.settingsStore.openEditor().writeBoolean(key, value).commit();
    }
}
