package com.valnelin.sms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.settings.Preferences;

/**
 * Builds the intents that open the app's screens. Screens are named by class name, so this class
 * does not depend on them being built.
 */
public final class ConversationIntents {

    private ConversationIntents() {
    }

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, "com.valnelin.sms.activity." + className);
    }

    /**
     * Opens the messages of one conversation.
     */
    public static Intent forThread(Context context, long threadId) {
        return screen(context, "core.MessageListActivity")
                .putExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", threadId);
    }

    public static Intent createComposeIntent(Context context) {
        return screen(context, "core.ComposeMessageActivity");
    }

    /**
     * The PIN screen in configure mode; its result (request 9) carries the new PIN.
     */
    public static void requestPasswordCreation(Activity activity, String currentPassword) {
        Intent intent = screen(activity, "support.LockWithPasswordActivity")
                .setAction("com.valnelin.sms.ACTION_PASSWORD_CONFIGURE");
        if (currentPassword != null)
            intent.putExtra("com.valnelin.sms.EXTRA_PASSWORD_VALUE", currentPassword);
        activity.startActivityForResult(intent, 9);
    }

    /**
     * The PIN screen in unlock mode, checking against the stored PIN (request 7).
     */
    public static void requestPasswordEntry(Activity activity) {
        activity.startActivityForResult(screen(activity, "support.LockWithPasswordActivity")
                .setAction("com.valnelin.sms.ACTION_PASSWORD_UNLOCK")
                .putExtra("com.valnelin.sms.EXTRA_PASSWORD_MAX_TRIES", 3)
                .putExtra("com.valnelin.sms.EXTRA_PASSWORD_VALUE",
                        Preferences.getInstance().getStore("Preferences").getString("encryptedPrivatePassword", null)), 7);
    }

    public static Intent createNotificationSettingsIntent(Context context, Contact contact) {
        return screen(context, "prefs.MessageNotificationPreferencesActivity")
                .putExtra("com.valnelin.sms.EXTRA_CONTACT_ADDRESS", contact.address);
    }

    public static Intent createAppearanceSettingsIntent(Context context, Contact contact) {
        return screen(context, "prefs.ConfigureMessageListPreferenceActivity")
                .putExtra("com.valnelin.sms.EXTRA_CONTACT_ADDRESS", contact.address);
    }

    public static void openApnSettings(Context context) {
        context.startActivity(new Intent(android.provider.Settings.ACTION_APN_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
