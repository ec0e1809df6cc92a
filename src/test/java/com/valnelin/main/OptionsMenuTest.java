/*
 * Clicks each item of the list screen's options menu and checks which activity starts next. The
 * first compose asks to become the default SMS app, using request code 20. Once Robolectric's
 * telephony shadow reports this package as the default and an OK result comes back, compose
 * starts. From then on, compose starts at once, with no request. Scheduled messages, backup and
 * statistics each start their own screen.
 */
package com.valnelin.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valnelin.sms.activity.core.BackupRestoreActivity;
import com.valnelin.sms.activity.core.ComposeMessageActivity;
import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.activity.core.ScheduledMessagesListActivity;
import com.valnelin.sms.activity.support.StatisticsActivity;
import com.valnelin.sms.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

/** Issue 6, job 7: the options menu opens compose (after becoming the default SMS app), scheduled messages, backup and statistics. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	/**
	 * Takes the next started activity off the shadow's queue and returns its class name, so each
	 * call uses up one start.
	 */
	private static String next(ShadowActivity shadow) {
		return shadow.getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuItemsStartTheirScreens() throws Exception {
		MainScreen screen = new MainScreen(true);
		ConversationListActivity activity = screen.start();
		ShadowActivity shadow = shadowOf(activity);

		// Not the default SMS app yet: compose first asks to become it, and goes on once it is.
		shadow.clickMenuItem(R.id.menu_compose);
		// The request is taken before the result is sent, so that receiveResult can be matched to
		// the same intent.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(20, request.requestCode);
		// The default package is set before the result arrives, so the OK result finds this app
		// already the default.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertEquals(ComposeMessageActivity.class.getName(), next(shadow));

		// The second compose starts directly, with no new request, since the package is now the
		// default.
		shadow.clickMenuItem(R.id.menu_compose);
		assertEquals(ComposeMessageActivity.class.getName(), next(shadow));
		shadow.clickMenuItem(R.id.menu_schedule);
		assertEquals(ScheduledMessagesListActivity.class.getName(), next(shadow));
		shadow.clickMenuItem(R.id.menu_backup);
		assertEquals(BackupRestoreActivity.class.getName(), next(shadow));
		shadow.clickMenuItem(R.id.menu_stats);
		assertEquals(StatisticsActivity.class.getName(), next(shadow));
	}
}
