/*
 * Fakes an offline device, inflates the ad layout into a plain activity and runs the main looper
 * until the fallback view turns visible, then taps it and checks the intent it starts. The loop
 * caps the wait at 1000 rounds of 10 ms, about ten seconds, and stops as soon as the fallback
 * shows.
 */
package com.valnelin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An offline device gets no ad: the ad place shows the app's own ad, whose tap opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class FakeAdTest {

	@Test
	public void noAdShowsFakeAdThatOpensStorePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the active network info before the layout is inflated makes the device look
		// offline from the start.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.ad_place);
		View ad = activity.findViewById(R.id.ad);
		View fake = activity.findViewById(R.id.adFake);
		assertNotNull(fake);
		// This is checked before any looper run, so a visible state later can only come from work
		// the loop below lets finish.
		assertEquals(View.GONE, fake.getVisibility());

		// The failed request and the ad-blocker check end on the main thread.
		for (int i = 0; i < 1000 && fake.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.VISIBLE, fake.getVisibility());

		// Clearing first makes the intent read after the click the one the tap started, not one
		// queued earlier.
		shadowOf(app).clearNextStartedActivities();
		assertTrue(fake.performClick());
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString(), store.getDataString().contains("com.valnelin.sms.debug"));
	}
}
