/*
 * Drives the ad inside a SmartAdView host. The base class inflates the host's ad stub and leaves
 * load and the lifecycle calls as no-ops. AdMobController also finds the inflated AdView, sets its
 * listener and forwards load, pause, resume and destroy to it. inflateStub must run before load,
 * because load does nothing until an AdView has been found. A loaded ad makes the host show
 * itself, and a network failure starts the host's ad-blocker check.
 */
package com.valnelin.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewStub;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public abstract class AdViewController
{
    protected final @NonNull SmartAdView host;
    AdViewController(@NonNull SmartAdView host) { this.host = host; }
    
    /**
     * A ViewStub replaces itself when inflated, so this call works once per host; SmartAdView
     * tracks that with stubInflated.
     */
    public void inflateStub()
    {
        ((ViewStub) host.findViewById(R.id.adStub)).inflate();
    }
    public void load() { }
    public void pause() { }
    public void resume() { }
    public void destroy() { }
    
    static final class AdMobController extends AdViewController
    {
        AdMobController(SmartAdView host)
        {
            super(host);
        }
        
        @Nullable private AdView adMobView;
        
        @Override
        public final void inflateStub()
        {
            super.inflateStub();
            // This is null when the inflated layout has no view with that id, and then every later
            // call on this controller does nothing.
            adMobView = host.findViewById(R.id.gAd);
            if (adMobView != null)
                adMobView.setAdListener(
        new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                host.show();
            }
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                    SmartAdView.checkAdBlocker(host);
            }
        });
        }
        @Override
        public final void load()
        {
            super.load();
            if (adMobView != null) adMobView.loadAd(SmartAdView.buildRequest());
        }
        @Override
        public final void pause()
        {
            if (adMobView != null) adMobView.pause();
            super.pause();
        }
        @Override
        public final void resume()
        {
            if (adMobView != null) adMobView.resume();
            super.resume();
        }
        @Override
        public final void destroy()
        {
            if (adMobView != null) adMobView.destroy();
            super.destroy();
        }
    }
}
