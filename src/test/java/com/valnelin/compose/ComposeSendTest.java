/*
 * Exercises the compose screen end to end with contacts added to the system providers. It covers
 * suggestions filtered by name or by number, picking from the drop-down, and sending to one or
 * several typed addresses. Sent SMS are read from the list that ComposeScreen fills from the
 * SmsManager shadow, and stored messages from the app database by thread. It also checks that a
 * missing recipient or missing text sends nothing, and that the MMS item requests a permission the
 * app declares.
 */
package com.valnelin.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.valnelin.sms.free.R;
import com.valnelin.sms.util.ContactAutoCompleteTextView;
import com.valnelin.testing.SystemProviders;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, job 1: recipients suggested from the contacts, one SMS a recipient, sent and stored. */
@RunWith(RobolectricTestRunner.class)
public class ComposeSendTest {

	/**
	 * Starts filtering the adapter and waits until exactly one row is left, then returns column 1
	 * of that cursor row, which callers compare with the contact name.
	 */
	private static String suggest(ComposeScreen screen, ListAdapter adapter, String typed) throws InterruptedException {
		((Filterable) adapter).getFilter().filter(typed);
		screen.waitFor(() -> adapter.getCount() == 1);
		return ((Cursor) adapter.getItem(0)).getString(1);
	}

	@Test
	public void pickedContactGetsTheSmsAndItsConversationOpens() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		SystemProviders.addContact(screen.context, "Ann Example", "+15550101");
		SystemProviders.addContact(screen.context, "Bob Other", "+15550202");
		screen.compose(null);
		ContactAutoCompleteTextView field = screen.recipients();
		// Waiting for two rows makes sure both contacts are loaded before any filtering.
		screen.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() == 2);

		assertEquals("Ann Example", suggest(screen, field.getAdapter(), "ann"));
		// A run of digits from the number matches too: 0202 finds Bob Other through +15550202.
		assertEquals("Bob Other", suggest(screen, field.getAdapter(), "0202"));
		field.showDropDown();
		// After the last filter, the drop-down's first row is Bob Other, so clicking item 0 puts
		// his number in the field.
		shadowOf(screen.context).getLatestListPopupWindow().performItemClick(0);
		assertEquals("+15550202", field.getSingleAddress());

		screen.text().setText("Lunch at noon?");
		screen.activity.findViewById(R.id.send).performClick();
		screen.waitFor(() -> screen.sent.size() == 1);

		assertEquals(Arrays.asList("+15550202: Lunch at noon?"), screen.sent);
		long thread = screen.db.getThreadId("+15550202", 0);
		assertEquals("Lunch at noon?", screen.db.queryMessages(thread, 0, 4).get(0).body);
		Intent opened = shadowOf(screen.activity).getNextStartedActivity();
		// With one recipient, the screen opens that conversation and passes the thread id as an
		// extra.
		assertEquals(thread, opened.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", -1));
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void eachTypedRecipientGetsItsOwnSms() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		screen.compose(null);
		screen.recipients().setText("+15550303, +15550404");
		screen.text().setText("Meeting moved");
		screen.activity.findViewById(R.id.send).performClick();
		screen.waitFor(() -> screen.sent.size() == 2);

		assertEquals(Arrays.asList("+15550303: Meeting moved", "+15550404: Meeting moved"), screen.sent);
		for (String address : new String[]{"+15550303", "+15550404"}) {
			assertEquals("Meeting moved", screen.db.queryMessages(screen.db.getThreadId(address, 0), 0, 4).get(0).body);
		}
		// With two recipients, no conversation opens and the screen only finishes.
		assertNull(shadowOf(screen.activity).getNextStartedActivity());
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void withoutRecipientOrTextNothingIsSent() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		screen.compose(null);
		screen.text().setText("Hello?");
		screen.activity.findViewById(R.id.send).performClick();
		// The first click has text but no recipient and only shows the insert-number toast.
		assertEquals(screen.activity.getString(R.string.info_insert_number), ShadowToast.getTextOfLatestToast());

		screen.recipients().setText("+15550505");
		screen.text().setText("");
		screen.activity.findViewById(R.id.send).performClick();
		// A condition that never holds makes waitFor run all 250 rounds of 20 ms, about five
		// seconds, so any send has the whole wait to show up before the check that nothing was
		// sent.
		screen.waitFor(() -> false);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// Thread id 0 here means no conversation was created for the address.
		assertEquals(0, screen.db.getThreadId("+15550505", 0));
		assertFalse(screen.activity.isFinishing());
	}

	/** The MMS item asks Android for a permission that the app declares (Android refuses any other at once). */
	@Test
	public void mmsItemAsksForADeclaredPermission() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		screen.compose(null);
		shadowOf(screen.activity).clickMenuItem(R.id.menu_compose_mms);
		// The last requested permission is compared with the permissions listed in the package's
		// manifest.
		String asked = shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions[0];
		PackageInfo app = screen.context.getPackageManager().getPackageInfo(screen.context.getPackageName(), PackageManager.GET_PERMISSIONS);
		assertTrue(asked, Arrays.asList(app.requestedPermissions).contains(asked));
	}
}
