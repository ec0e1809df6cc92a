package com.valnelin.sms.activity.prefs;

import android.widget.CompoundButton;

import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.free.R;

/**
 * Switch of a header: stores its setting. Turning the trash off asks first, and empties the trash
 * (MessagePreferencesTaskCallback); cancelling sets the switch back.
 */
final class MessagePreferencesActivity$29 implements CompoundButton.OnCheckedChangeListener {
    final MessagePreferencesActivity.HeaderAdapter this$1;
    final String key;

    MessagePreferencesActivity$29(MessagePreferencesActivity.HeaderAdapter adapter, String key) {
        this$1 = adapter;
        this.key = key;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
        MessagePreferencesActivity activity = this$1.activity;
        if (isChecked == activity.settingsStore.getBoolean(key)) return;
        if (!isChecked && "trashEnabled".equals(key)) {
            DialogBuilder.createQuestion(activity).setMessage(R.string.pref_ask_disable_trash)
                    .setPositiveListener(new MessagePreferencesTaskCallback(this))
                    .setNegativeListener(dialog -> button.post(CheckedStateUpdater.create(this$1, button, key))).show();
        } else {
            store(isChecked);
        }
    }

    void store(boolean value) {
        this$1.activity.settingsStore.openEditor().writeBoolean(key, value).commit();
    }
}
