package com.valnelin.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valnelin.ad.AdViewHelper;

/**
 * Lifecycle hooks that an activity forwards to its attached helpers.
 */
public abstract class ActivityHelper
{
    public void onInit(Context context) { }

    public void onCreate(FragmentActivity activity, Bundle savedInstanceState) { }

    public void onPause() { }

    public void onResume() { }

    public void onDestroy() { }

    /** True when the result was handled. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    /** The helper that this (free) build attaches to every activity: the banner ad's. */
    public static final class Provider
    {
        public static ActivityHelper get() { return new AdViewHelper(); }
    }

    /** Two helpers as one: each call goes to both, in order. */
    public static final class ActivityHelperMerged extends ActivityHelper
    {
        private final ActivityHelper first, second;

        private ActivityHelperMerged(ActivityHelper first, ActivityHelper second)
        {
            this.first = first;
            this.second = second;
        }

        public static ActivityHelper merge(ActivityHelper first, ActivityHelper second)
        {
            return (first == null) ? second : new ActivityHelperMerged(first, second);
        }

        @Override public void onPause() { first.onPause(); second.onPause(); }

        @Override public void onResume() { first.onResume(); second.onResume(); }

        @Override public void onDestroy() { first.onDestroy(); second.onDestroy(); }

        @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data)
        {
            return first.onActivityResult(requestCode, resultCode, data)
                    || second.onActivityResult(requestCode, resultCode, data);
        }
    }
}
