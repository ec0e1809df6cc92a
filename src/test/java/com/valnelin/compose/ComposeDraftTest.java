/*
 * Opens a new-message screen through ComposeScreen, types recipients and text, and leaves the
 * screen in three ways: back, a cancelled schedule picker followed by pause, and back with no
 * recipient. Draft checks read the stored draft for each address and poll until the saved text
 * appears.
 */
package com.valnelin.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.valnelin.sms.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, job 2: leaving compose keeps the text as a draft of each recipient; without recipient it asks first. */
@RunWith(RobolectricTestRunner.class)
public class ComposeDraftTest {

	@Test
	public void leavingWithTextSavesADraftPerRecipient() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		screen.compose(null);
		// The two addresses are separated by a semicolon and a space, and each must get its own
		// row with the same draft.
		screen.recipients().setText("+15550404; +15550505");
		screen.text().setText("Half written");
		screen.activity.onBackPressed();
		// The pause is driven by hand after back. waitFor then keeps running the looper and
		// services until the second address has its draft.
		screen.controller.pause();
		screen.waitFor(() -> "Half written".equals(screen.draft("+15550505")));

		assertEquals("Half written", screen.draft("+15550404"));
		assertEquals("Half written", screen.draft("+15550505"));
	}

	@Test
	public void aCancelledSchedulePickerLeavesTheDraftToBeSaved() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		screen.compose(null);
		screen.recipients().setText("+15550606");
		screen.text().setText("Maybe later");
		shadowOf(screen.activity).clickMenuItem(R.id.menu_send_schedule);
		// Cancelling the picker must not count as sending, so the pause still finds text to save.
		screen.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		screen.controller.pause();
		screen.waitFor(() -> "Maybe later".equals(screen.draft("+15550606")));
		assertEquals("Maybe later", screen.draft("+15550606"));
	}

	@Test
	public void leavingWithTextAndNoRecipientAsksBeforeDiscarding() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		screen.compose(null);
		screen.text().setText("To whom?");
		screen.activity.onBackPressed();

		AlertDialog dialog = screen.dialog();
		assertEquals(screen.activity.getString(R.string.ask_discard_compose), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Confirming the question is what finishes the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.waitFor(() -> screen.activity.isFinishing());
		assertTrue(screen.activity.isFinishing());
	}
}
