/*
 * Ad view that sends an ad request as soon as it is constructed and acts as its own ad listener.
 * When loading fails with a network error, it starts AdBlockerCheckTask and passes itself in;
 * showAdReplacement and reportAdBlocked are exposed on this view for that path. All other listener
 * callbacks are empty.
 */
package com.valnelin.sms.free;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.u;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.b.a.d;
import com.google.ads.a_2;
import com.google.ads.c_2;
import com.google.ads.d_2;
import com.google.ads.e_2;
import com.google.ads.h;
import com.valnelin.licensing.LicensingDialog;

public final class SmartAdView extends h implements c_2 {

	private static final String[] testDeviceHashes = {
		"BA856A2EEE49A4A73FA78B8334FBC0C4",
		"E0B06BBC7B262C1987F26DA01590BFBA",
		"AB9D36C8E3709725A84663D370597C96",
	};

	public SmartAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		setUpAd();
	}

	public SmartAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
		setUpAd();
	}

	private void setUpAd() {
		this.setAdListener(this);
		d_2 adRequest = new d_2();
		// The grow-from-bottom animation is attached before the request is sent.
		setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom));
		a(adRequest);
	}

	@Override
	public void a(a_2 ad) {	}

	@Override
	public void a(a_2 ad, e_2 error) {
		// Only network errors start the check; any other error leaves the view empty.
		if (error == e_2.NETWORK_ERROR) {
			loadNetworkErrorFallback();
		}
	}

	private void loadNetworkErrorFallback() {
		new AdBlockerCheckTask(this).execute();
	}

	protected void showAdReplacement() {
		// The view must be hosted in an Activity whose layout contains adReplacer, or the cast or
		// the lookup fails.
		final Activity context = (Activity) getContext();
		final View adReplacer = context.findViewById(R.id.adReplacer);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom);
		adReplacer.startAnimation(animation);
		adReplacer.setOnClickListener(new AdReplacerClickListener(this));
		adReplacer.setVisibility(View.VISIBLE);
	}

	protected void reportAdBlocked() {
		d.a("adblocked", true);
		// The hosting context must be of type u, or this cast throws.
		u context = (u) getContext();
        LicensingDialog.show(context,
				context.getString(R.string.adblocker_title),
				context.getString(R.string.adblocker_message),
                "com.valnelin.sms",
				false);
	}

	@Override
	public void b(a_2 ad) {	}

	@Override
	public void c(a_2 ad) {	}

	@Override
	public void d(a_2 ad) {	}

}
