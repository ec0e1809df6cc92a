package com.valnelin.sms;

import android.os.Build;

/** What this device and its settings allow. Set at start by SmartSMSApplication. */
public class Features
{
    public static boolean isIcsOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /** MMS are sent and received through the platform's APN and PDU classes from Android 4.0 on. */
    public static boolean mmsSupported = isIcsOrLater;

    /** Off when the system's transition animation scale is 0. */
    public static boolean transitionAnimations = true;
}
