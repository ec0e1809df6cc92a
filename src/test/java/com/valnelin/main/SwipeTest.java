/*
 * Swipes the single row sideways with synthetic touch events and checks that its conversation
 * moves to mode 2. The row leaves the list and an undo bar appears with the archived text. A click
 * on the bar's button sets the mode back to 0 and returns the row. The database checks and the
 * list checks are both polled, because the list reloads in the background.
 */
package com.valnelin.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 5: a row swiped sideways goes to the archive; the undo bar brings it back into the list. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

	/**
	 * Every event of one gesture shares the down time. Their y of 30 falls within the first row,
	 * and their metaState is 0.
	 */
	private static void touch(ListView list, long down, int action, float x) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 30, 0);
		list.dispatchTouchEvent(event);
		// recycle returns the event to Android's pool once it has been dispatched.
		event.recycle();
	}

	@Test
	public void swipeArchivesAndUndoRestores() throws Exception {
		MainScreen screen = new MainScreen(true);
		long thread = screen.store("+15550131", "Swipe me", Message.TYPE_INBOX, true, 0);
		ConversationListActivity activity = screen.start();
		screen.waitForRows(1);

		ListView list = screen.list();
		long down = SystemClock.uptimeMillis();
		touch(list, down, MotionEvent.ACTION_DOWN, 20);
		// Nine moves, x = 60, 100, … 380, carry the finger 360 pixels from its start at 20 across
		// the 480-wide list.
		for (int x = 60; x <= 380; x += 40) touch(list, down, MotionEvent.ACTION_MOVE, x);
		touch(list, down, MotionEvent.ACTION_UP, 380);
		// Advancing the looper by one second lets the slide-out finish and the archive take place
		// before the mode is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Mode 2 is the mode the archive list shows.
		assertEquals(2, screen.db.getConversation(thread).mode);
		screen.waitForRows(0);
		View bar = activity.findViewById(R.id.undobar_bottom);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(activity.getString(R.string.undo_archived), ((TextView) bar.findViewById(R.id.undobar_message)).getText().toString());

		// The undo button sets the conversation back to mode 0, which is polled for.
		bar.findViewById(R.id.undobar_button).performClick();
		MainScreen.waitFor(() -> screen.db.getConversation(thread).mode == 0);
		assertEquals(0, screen.db.getConversation(thread).mode);
		screen.waitForRows(1);
		assertEquals(1, screen.list().getAdapter().getCount());
	}
}
