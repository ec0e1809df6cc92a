/*
 * Loads one interstitial ad when the helper is initialized and shows it as soon as loading
 * finishes. It shows it again on each resume while the ad reports loaded. The ad unit id comes
 * from a string resource, and the request comes from SmartAdView.buildRequest.
 */
package com.valnelin.ad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.valnelin.utils.ActivityHelper;

public class InterstitialAdHelper extends ActivityHelper
{
    private InterstitialAd interstitial = null;
    
    @Override
    public final void onInit(final Context context)
    {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.adInterstitialId));
        interstitial.setAdListener(new InterstitialListener());
        interstitial.loadAd(SmartAdView.buildRequest());
    }
    
    final class InterstitialListener extends AdListener
    {
        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();
            interstitial.show();
        }
        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            super.onAdFailedToLoad(errorCode);
        }
    }
    
    @Override
    public final void onResume()
    {
        // onInit must have run first, because the interstitial is created there.
        if (interstitial.isLoaded())
        {
            interstitial.show();
        }
    }
    
    public InterstitialAdHelper()
    {
    }
}
