/*
 * Seeds Robolectric's system SMS and contacts providers, then starts the list with the first-start
 * screens unseen, so the activity lists the phone's existing messages. The rows come out newest
 * first, named from the contact when a number matches, with the latest message as snippet and an
 * unread count. After the first load the tutorial shows. Closing it opens the drawer and stores a
 * time to ask for a rating that lies later than the start.
 */
package com.valnelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.valnelin.ad.SmartAdView;
import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 1: the first start takes the phone's messages into the inbox, shows the tutorial, then the start-up steps. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	private static void storeSms(Context context, String box, String address, String body, long date, int read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("read", read);
		context.getContentResolver().insert(Uri.parse("content://sms/" + box), values);
	}

	@Test
	public void firstStartListsThePhonesConversationsThenTutorial() throws Exception {
		MainScreen screen = new MainScreen(false);
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// The contact's number is written with spaces and a dash, yet row 1 is expected to show
		// the name for "+15550100".
		SystemProviders.addContact(context, "Ann Smith", "+1 555-0100");
		long now = System.currentTimeMillis();
		// The thread with Ann gets an unread message 60 minutes ago and a sent reply 50 minutes
		// ago. The other number gets an unread message 10 minutes ago, so its row comes first.
		storeSms(context, "inbox", "+15550100", "Lunch tomorrow?", now - 3_600_000L, 0);
		storeSms(context, "sent", "+15550100", "Yes, at noon.", now - 3_000_000L, 1);
		storeSms(context, "inbox", "+15550177", "Parcel delivered.", now - 600_000L, 0);

		ConversationListActivity activity = screen.start();
		screen.waitForRows(2);
		// Row 0 keeps the bare number because no contact matches it.
		assertEquals("+15550177", screen.text(0, R.id.address));
		assertEquals("Parcel delivered.", screen.text(0, R.id.snippet));
		assertEquals("Ann Smith", screen.text(1, R.id.address));
		assertEquals("Yes, at noon.", screen.text(1, R.id.snippet));
		// The unread count is 1, not 2, because the sent reply was stored with read set to 1.
		assertEquals("1", screen.text(1, R.id.unread));
		assertTrue(screen.text(1, R.id.date).length() > 0);
		assertTrue(activity.findViewById(R.id.ad) instanceof SmartAdView);

		// The tutorial comes after the first load; closing it goes on to the start-up steps.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial).getVisibility());
		// The tutorial's close button is clicked, and idle then runs what it posted to the main
		// looper.
		activity.findViewById(R.id.close).performClick();
		MainScreen.idle();
		assertEquals(View.GONE, activity.findViewById(R.id.tutorial).getVisibility());
		assertTrue(screen.drawerOpen());
		// timeToRateApp must be set later than the moment captured before the start.
		assertTrue(Preferences.getInstance().getStore("Preferences").getLong("timeToRateApp") > now);
	}
}
