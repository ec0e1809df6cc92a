/*
 * Checks message search from the search intent to opening a hit. Three messages are stored in the
 * app database, two of them with "coffee" in different case. A search intent starts the activity,
 * and a new intent starts a second search by number. The number search finds nothing until the
 * numbers menu item is toggled. Clicking the hit opens the conversation with the message's id.
 */
package com.valnelin.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelin.sms.activity.core.MessagesSearchActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.Message;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 13, job 1: search by word (and by number when checked), tap a hit to open it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void findsMessagesByWordAndNumberAndOpensHit() throws Exception {
		DatabaseHelper db = SystemProviders.database();
		// Only this thread id is kept; it is the thread the opened hit must point to.
		long thread = SupportScreens.store(db, "+15550201", "Coffee at nine?", Message.TYPE_INBOX);
		// The second address has two messages, only one of which mentions coffee.
		SupportScreens.store(db, "+15550202", "No coffee for me", Message.TYPE_SENT);
		SupportScreens.store(db, "+15550202", "See you", Message.TYPE_INBOX);

		// "coffee" finds both "Coffee at nine?" and "No coffee for me", so the two-hit result
		// requires a case-insensitive match.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "coffee");
		ActivityController<MessagesSearchActivity> controller = Robolectric.buildActivity(MessagesSearchActivity.class, search).setup();
		MessagesSearchActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.listView);
		// Results load asynchronously, so the test waits for the adapter to reach the expected
		// count.
		MainLooper.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2 messages found", activity.getSupportActionBar().getTitle().toString());

		// By number: the checked menu item makes the address count too.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "5550201"));
		// Without the numbers option an address search matches no body, so the list drops to zero.
		MainLooper.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
		// Toggling the menu item reruns the search with addresses included, giving the one message
		// from +15550201.
		shadowOf(activity).clickMenuItem(R.id.menu_search_numbers);
		MainLooper.waitFor(() -> list.getAdapter().getCount() == 1);
		// The list is not laid out, so the row is built from the adapter to read its snippet and
		// to pass to the click.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Coffee at nine?", ((TextView) row.findViewById(R.id.snippet)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The opened conversation is the first thread.
		assertEquals(thread, opened.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", -1));
		// That thread holds one message, so its first row is the hit whose id the intent must
		// carry.
		DatabaseHelper.MessageCursor messages = db.queryMessages(thread, 0, 4);
		assertEquals(messages.get(0).id, opened.getLongExtra("com.valnelin.sms.EXTRA_MESSAGE_ID", -1));
		// The cursor is closed once the id has been read.
		messages.close();
	}
}
