package com.valnelin.sms;

import android.app.Application;
import android.provider.Settings;

/** The app's Application: reachable from anywhere through getInstance(). */
public class SmartSMSApplication extends Application
{
    private static SmartSMSApplication instance;

    /** True while the message popup is shown. */
    public boolean popupVisible;

    public static SmartSMSApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        Features.transitionAnimations = Settings.Global.getFloat(getContentResolver(),
                Settings.Global.TRANSITION_ANIMATION_SCALE, 1f) != 0f;
    }
}
