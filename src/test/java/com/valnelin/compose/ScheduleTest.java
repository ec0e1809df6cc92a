/*
 * Covers scheduled messages through the compose and list screens, using ComposeScreen to open
 * activities, run started services and read the database. schedule picks tomorrow at 9:30 in the
 * compose dialog and returns that instant, which the tests compare with the alarm trigger and the
 * stored date. list waits for a row count and lays the ListView out by hand so its child rows
 * exist, and row reads the address and snippet from one child. Each test then walks the list, the
 * alarm, the edit flow, deletion and the refusal to add a schedule while one is stored.
 */
package com.valnelin.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valnelin.sms.activity.core.ScheduledMessagesListActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, job 4: scheduled messages: picked date and time, the list, the alarm that sends, edit, delete, the free limit. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * Depth-first search that returns the first view of the given type, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Tomorrow at 9:30, picked in the date and time dialog of the compose screen's "schedule" menu. */
	private static long schedule(ComposeScreen screen) throws InterruptedException {
		// The expected instant is built from the same fields the pickers get, with seconds and
		// milliseconds zeroed, so it can equal the stored time exactly.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 1);
		when.set(Calendar.HOUR_OF_DAY, 9);
		when.set(Calendar.MINUTE, 30);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		shadowOf(screen.activity).clickMenuItem(R.id.menu_send_schedule);
		AlertDialog dialog = screen.dialog();
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
		time.setHour(9);
		time.setMinute(30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return when.getTimeInMillis();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static ListView list(ComposeScreen screen, int rows) throws Exception {
		ListView list = screen.activity.findViewById(R.id.listView);
		screen.waitFor(() -> list.getAdapter().getCount() == rows);
		// A ListView creates child rows only during layout, so measuring it and laying it out in a
		// 1080 by 1920 box makes getChildAt return rows.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	private static String row(ListView list, int position) {
		// The position is a child index, which equals the adapter position only while the list is
		// scrolled to the top.
		View row = list.getChildAt(position);
		return ((TextView) row.findViewById(R.id.address)).getText() + ": " + ((TextView) row.findViewById(R.id.snippet)).getText();
	}

	@Test
	public void scheduledMessageIsListedAndSentByTheAlarm() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		screen.compose(null);
		screen.recipients().setText("+15550707");
		screen.text().setText("Happy birthday!");
		long when = schedule(screen);
		screen.waitFor(() -> screen.scheduledCount() == 1);
		// Scheduling returns RESULT_OK and closes compose.
		assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
		assertTrue(screen.activity.isFinishing());
		AlarmManager alarms = screen.context.getSystemService(AlarmManager.class);
		screen.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		assertEquals(when, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

		screen.open(new Intent(screen.context, ScheduledMessagesListActivity.class));
		assertEquals("+15550707: Happy birthday!", row(list(screen, 1), 0));
		// the alarm waits while the list is in front
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// Pausing the list must set the alarm again.
		screen.controller.pause();
		screen.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);

		// Firing the alarm leads to a send that waitFor runs; afterwards the message is gone from
		// the scheduled table and is stored in its thread.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		screen.waitFor(() -> screen.sent.size() == 1 && screen.scheduledCount() == 0);
		assertEquals(Arrays.asList("+15550707: Happy birthday!"), screen.sent);
		assertEquals("Happy birthday!", screen.db.queryMessages(screen.db.getThreadId("+15550707", 0), 0, 4).get(0).body);
		// After resume, the list must have reloaded to no rows.
		screen.controller.resume();
		list(screen, 0);
	}

	@Test
	public void editReplacesTheEditedOneAndDeleteRemovesTheSelected() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		for (String address : new String[]{"+15550808", "+15550909"}) {
			Message.ScheduledMessage stored = new Message.ScheduledMessage();
			stored.address = address;
			stored.body = "Reminder";
			// The address ending in 8 is due one hour ahead and the one ending in 9 two hours
			// ahead, so +15550808 is listed first.
			stored.date = System.currentTimeMillis() + 3600000L * (address.endsWith("8") ? 1 : 2);
			screen.db.addScheduled(stored);
		}
		Activity listScreen = screen.open(new Intent(screen.context, ScheduledMessagesListActivity.class));
		ListView list = list(screen, 2);
		// The list's controller is kept because opening compose below replaces screen.controller
		// and screen.activity.
		org.robolectric.android.controller.ActivityController<? extends Activity> listController = screen.controller;

		// edit the second one
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		Intent edit = shadowOf(listScreen).getNextStartedActivity();
		// No activity resolves the edit intent's bare action, so the test hands the intent to
		// compose directly.
		assertTrue(screen.context.getPackageManager().queryIntentActivities(new Intent(edit.getAction()), 0).isEmpty());
		screen.compose(edit);
		assertEquals("Reminder", screen.text().getText().toString());
		screen.text().setText("Reminder: bring the keys");
		long when = schedule(screen);
		// Saving the edit first adds a third row. The old one goes only once the list gets the
		// result below, which brings the count back to 2.
		screen.waitFor(() -> screen.scheduledCount() == 3);
		// The result is passed to the list activity by hand, as the system would do when compose
		// finishes.
		shadowOf(listScreen).receiveResult(edit, shadowOf(screen.activity).getResultCode(), null);
		// Pointing the screen back at the list makes waitFor and list work on it again.
		screen.activity = listScreen;
		screen.controller = listController;
		screen.waitFor(() -> screen.scheduledCount() == 2);
		ListView reloading = list(screen, 2);
		// the list keeps two rows while it reloads: wait for the edited text
		screen.waitFor(() -> { reloading.layout(0, 0, 1080, 1920); return row(reloading, 1).endsWith("keys"); });
		list = list(screen, 2);
		assertEquals("+15550808: Reminder", row(list, 0));
		assertEquals("+15550909: Reminder: bring the keys", row(list, 1));
		// Index 1 is the edited +15550909 message, now due at the picked time.
		assertEquals(when, screen.db.getScheduledMessages().get(1).date);

		// the free version adds no second one
		shadowOf(listScreen).clickMenuItem(R.id.menu_add);
		AlertDialog refused = screen.dialog();
		// The refusal is an alert whose message starts with the pro schedules text, and no
		// activity is started.
		assertTrue(message(refused).startsWith(screen.context.getString(R.string.pro_schedules)));
		assertNull(shadowOf(listScreen).getNextStartedActivity());
		refused.dismiss();

		// delete the selected first one
		((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).performClick();
		shadowOf(listScreen).clickMenuItem(R.id.menu_delete);
		screen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.waitFor(() -> screen.scheduledCount() == 1);
		assertEquals("+15550909", screen.db.getScheduledMessages().get(0).address);
		list = list(screen, 1);
		assertEquals("+15550909: Reminder: bring the keys", row(list, 0));
	
		// nor does compose while one is stored
		screen.compose(null);
		screen.recipients().setText("+15551010");
		screen.text().setText("One more");
		shadowOf(screen.activity).clickMenuItem(R.id.menu_send_schedule);
		// Compose refuses to schedule too while one message is stored, and the count stays at 1.
		assertTrue(message(screen.dialog()).startsWith(screen.context.getString(R.string.pro_schedules)));
		assertEquals(1, screen.scheduledCount());
	}
}
