/*
 * Checks the banner the conversation list shows while the app is not the default SMS app. The test
 * waits for the list to load and then clicks the banner's button. It checks that the button asks
 * Android for the SMS role. Last, it marks the app as the default and runs the list through pause
 * and resume to see the banner hidden.
 */
package com.valnelin.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.Intent;
import android.view.View;

import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.free.R;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephony;

/** Issue 13, job 6: not the default SMS app, the banner shows and its button asks Android for the SMS role. */
@RunWith(RobolectricTestRunner.class)
public class DefaultSmsPromptTest {

	@Test
	public void bannerAsksForSmsRoleAndHidesOnceDefault() throws Exception {
		SystemProviders.database();
		ActivityController<ConversationListActivity> controller = Robolectric.buildActivity(ConversationListActivity.class).setup();
		ConversationListActivity activity = controller.get();
		// The list loads off the main thread, and the banner state is settled only once
		// waitingForLoad is false.
		MainLooper.waitFor(() -> !activity.waitingForLoad);

		View button = activity.findViewById(R.id.button);
		// The banner is the button's parent view; in a fresh environment the app is not the
		// default, so it is visible.
		assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());
		button.performClick();
		// The role request is started for a result, so it appears among the started-for-result
		// activities.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.getAction());
		assertEquals(RoleManager.ROLE_SMS, request.getStringExtra(Intent.EXTRA_ROLE_NAME));

		// The user accepts: the app is the default when the list comes back.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
		// The default-app check runs again on resume, so pause and resume make the list re-read
		// the new default and hide the banner.
		controller.pause().resume();
		assertEquals(View.GONE, ((View) button.getParent()).getVisibility());
	}
}
