/*
 * Forwards activity pause, resume and destroy to the controller of the activity's SmartAdView.
 * Until onCreate runs, the view lookup is NoAdProvider, which yields null, so these callbacks do
 * nothing. After onCreate, the view is looked up by id in the activity.
 */
package com.valnelin.ad;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.function.Supplier;

import com.valnelin.utils.ActivityHelper;

public class AdViewHelper extends ActivityHelper
{
    private Supplier<SmartAdView> viewProvider;
    private SmartAdView view;

    public AdViewHelper() { }

    @Override
    public final void onInit(final Context context)
    {
        viewProvider = NoAdProvider.getInstance();
    }

    @Override
    public final void onCreate(final FragmentActivity context, final Bundle savedInstanceState)
    {
        viewProvider = () -> context.findViewById(R.id.ad);
    }
    
    private SmartAdView findView()
    {
        // Only a non-null result is cached, so a lookup that finds nothing is tried again on the
        // next callback.
        if (view == null) view = viewProvider.get();
        return view;
    }
    
    @Override
    public final void onPause()
    {
        final SmartAdView adView = findView();
        if (adView != null)
        {
            // The controller is only used after SmartAdView.onFinishInflate has inflated the stub.
            if (adView.stubInflated) adView.controller.pause();
        }
    }
    
    @Override
    public final void onResume()
    {
        final SmartAdView adView = findView();
        if (adView != null)
        {
            if (adView.stubInflated) adView.controller.resume();
        }
    }
    
    @Override public final void onDestroy()
    {
        final SmartAdView adView = findView();
        if (adView != null)
        {
            if (adView.stubInflated) adView.controller.destroy();
        }
    }
}
