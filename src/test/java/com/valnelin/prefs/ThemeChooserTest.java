/*
 * Checks that picking a theme in ThemeChooserActivity stores it and restarts the conversation list
 * in it. pick opens a new chooser each time, taps a row, confirms when that theme asks, and checks
 * that the chooser finishes and starts ConversationListActivity. It returns that screen built from
 * the restart intent, and isLight reads the appcompat isLightTheme attribute from it. The two
 * picks run in order, light then dark, so the second must also replace the stored value.
 */
package com.valnelin.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.ListView;

import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.activity.prefs.ThemeChooserActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4 of issue 12: a theme picked in the chooser is stored, and the screens start again in it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeChooserTest {

	/**
	 * Row 1 gives stored theme 3, a light theme that shows a confirmation; row 0 gives theme 2, a
	 * dark one that switches at once.
	 */
	@Test
	public void lightThenDarkThemeRestartsTheMainScreenInIt() throws Exception {
		// The conversation list started at the end of pick reads the database, so it is set up
		// first.
		SystemProviders.database();
		Activity main = pick(1, true); // the light theme asks first
		assertEquals(3, Preferences.getInstance().getStore("_default").getInt("theme"));
		assertEquals(true, isLight(main));

		main = pick(0, false);
		assertEquals(2, Preferences.getInstance().getStore("_default").getInt("theme"));
		assertEquals(false, isLight(main));
	}

	/** Picks the theme in the chooser; returns the screen that the chooser restarts. */
	private static Activity pick(int position, boolean confirm) throws Exception {
		ThemeChooserActivity chooser = Robolectric.setupActivity(ThemeChooserActivity.class);
		ListView list = chooser.findViewById(R.id.listView);
		// Measures and lays the list out so its rows exist as children; performItemClick works on
		// child views.
		PrefsScreens.firstRow(list);
		shadowOf(list).performItemClick(position);
		// Given a condition that holds at once, this serves only as a pass of MainLooper.waitFor's
		// own work before the next step.
		MainLooper.waitFor(() -> true);
		if (confirm) {
			((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			MainLooper.waitFor(() -> true);
		}
		// The chooser must end itself; otherwise the old screen would stay behind the restarted
		// one.
		assertTrue(chooser.isFinishing());
		Intent restart = shadowOf(chooser).getNextStartedActivity();
		assertEquals(ConversationListActivity.class.getName(), restart.getComponent().getClassName());
		// Building from the captured intent, not a fresh one, starts the list with whatever extras
		// the chooser set.
		return Robolectric.buildActivity(ConversationListActivity.class, restart).setup().get();
	}

	/**
	 * resolveAttribute with true follows references; data is non-zero when the theme sets
	 * isLightTheme true.
	 */
	private static boolean isLight(Activity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, value, true);
		return value.data != 0;
	}
}
