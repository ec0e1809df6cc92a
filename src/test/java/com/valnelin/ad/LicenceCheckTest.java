/*
 * Grants the licence permission and starts the check service with two pending-intent callbacks. It
 * then runs the service as the system would: it resolves the started intent to its declared
 * service class and drives that class once through create, handleIntent and destroy. A refusal
 * must fire only the denied callback, which is an activity. The test therefore builds that
 * activity from the captured intent, lets its dialog show and clicks the negative button to reach
 * the store.
 */
package com.valnelin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnelin.lvl.LicenseDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The licence check, started as Android starts the service, is refused and ends in the not-licensed dialog, whose Buy opens the store. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	@Test
	@SuppressWarnings("unchecked")
	public void refusedCheckShowsNotLicensedDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("com.android.vending.CHECK_LICENSE");
		// The allowed callback is a broadcast and the denied one an activity, so each outcome
		// leaves its own trace: a broadcast intent or a started activity.
		Intent check = new Intent("com.valnelin.CHECK_LICENSE").setPackage(app.getPackageName())
				.putExtra("com.valnelin.EXTRA_CALLBACK_LICENSE_CHECK_ALLOWED", PendingIntent.getBroadcast(app, 1,
						new Intent("com.valnelin.test.ALLOWED"), PendingIntent.FLAG_IMMUTABLE))
				.putExtra("com.valnelin.EXTRA_CALLBACK_LICENSE_CHECK_DENIED", PendingIntent.getActivity(app, 2,
						new Intent(app, LicenseDialogActivity.class), PendingIntent.FLAG_IMMUTABLE));
		app.startService(check);

		Intent started = shadowOf(app).getNextStartedService();
		ResolveInfo service = app.getPackageManager().resolveService(started, 0);
		// The class is taken from the resolved manifest entry rather than named, so the test
		// follows whatever service the action and package resolve to.
		Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(service.serviceInfo.name);
		Robolectric.buildIntentService(type, started).create().handleIntent().destroy();

		// No broadcast means the allowed callback never fired, and exactly one started activity
		// means the denied one fired once.
		assertEquals(0, shadowOf(app).getBroadcastIntents().size());
		Intent denied = shadowOf(app).getNextStartedActivity();
		assertNotNull(denied);
		assertNull(shadowOf(app).getNextStartedActivity());
		Activity licence = Robolectric.buildActivity(Class.forName(denied.getComponent().getClassName()).asSubclass(Activity.class), denied).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		String label = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
		assertNotNull(findText(dialog.getWindow().getDecorView(), app.getString(R.string.not_licensed_simple, label)));
		// Buy opens this app's store page
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(licence).getNextStartedActivity().getDataString());
	}

	/**
	 * Searches the view tree depth first for the first TextView whose text equals the given string
	 * and returns null when none matches. contentEquals compares characters, so styled text still
	 * matches.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
