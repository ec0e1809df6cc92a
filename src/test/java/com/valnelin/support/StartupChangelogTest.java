package com.valnelin.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 13, job 3 (start): after an update the changelog shows once at start; the next start of that version has none. */
@RunWith(RobolectricTestRunner.class)
public class StartupChangelogTest {

	private static ActivityController<ConversationListActivity> start() throws InterruptedException {
		ActivityController<ConversationListActivity> controller = Robolectric.buildActivity(ConversationListActivity.class).setup();
		MainLooper.waitFor(() -> !controller.get().waitingForLoad);
		assertFalse(controller.get().waitingForLoad); // the list has loaded and the start-up dialogs ran
		return controller;
	}

	@Test
	public void changelogShowsOncePerVersion() throws Exception {
		SystemProviders.database();
		// The tutorial and the changelog of an earlier version were seen before the update.
		Preferences.getInstance().openEditor().writeInt("showOnce_4", 4).writeInt("showOnce_1", 350).commit();

		ActivityController<ConversationListActivity> first = start();
		assertNotNull(first.get().getSupportFragmentManager().findFragmentByTag("ChangeLog"));
		first.pause().stop().destroy();

		ActivityController<ConversationListActivity> second = start();
		assertNull(second.get().getSupportFragmentManager().findFragmentByTag("ChangeLog"));
	}
}
