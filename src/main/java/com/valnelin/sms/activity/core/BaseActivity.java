package com.valnelin.sms.activity.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatDelegate;

import com.valnelin.app.BaseThemedActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.utils.AppUtils;

/**
 * Base of the app's screens: the shared settings, the light or dark mode of the theme, a hook
 * once the content view is set, and the request to become the default SMS app.
 */
public abstract class BaseActivity extends BaseThemedActivity {

    public Preferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.lightTheme = Preferences.getInstance().getThemeId() == R.style.Theme_Lighttheme; // the theme chosen in the settings
        getDelegate().setLocalNightMode(getThemeMode());
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * Runs right after creation, before the subclass sets its content.
     */
    protected void initialize() {
        prefs = Preferences.getInstance();
    }

    /**
     * Night mode of the theme (AppCompatDelegate.MODE_NIGHT_*), from the light theme setting.
     */
    protected int getThemeMode() {
        return AppUtils.lightTheme ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        onContentReady();
    }

    /**
     * Called each time the content view has been set; its views can be looked up.
     */
    protected void onContentReady() {
    }

    /**
     * Asks the user to make this app the default SMS app; the answer comes to onActivityResult
     * with requestCode (RESULT_OK when accepted).
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void requestDefaultSmsApp(Activity activity, int requestCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = ((RoleManager) activity.getSystemService(RoleManager.class)).createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                    .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
