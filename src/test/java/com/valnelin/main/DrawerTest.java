/*
 * Drives the conversation list's drawer through MainScreen, on a fresh database where the
 * first-start screens are marked as seen. The primary list's entries 0 to 3 switch between the
 * inbox, the archive (conversations in mode 2), the PIN screen for private, and the trash. The
 * secondary list's entries 0 to 2 start settings and about, and show the exit dialog. Started
 * activities are read from Robolectric's shadow of the activity, and dialogs through
 * MainScreen.dialog. The trash entry depends on the trashEnabled preference as it stands when the
 * entry is tapped.
 */
package com.valnelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.activity.core.fragment.TrashFragment;
import com.valnelin.sms.activity.prefs.MessagePreferencesActivity;
import com.valnelin.sms.activity.support.AboutActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Issue 6, job 2: the drawer's lists (inbox, archive, private, trash) and its settings, about and exit entries. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void listEntriesShowArchiveInboxPinScreenAndTrash() throws Exception {
		MainScreen screen = new MainScreen(true);
		screen.store("+15550101", "In the inbox", Message.TYPE_INBOX, true, 0);
		long archived = screen.store("+15550102", "In the archive", Message.TYPE_INBOX, true, 0);
		// Mode 2 takes the second conversation out of the inbox, so the inbox shows exactly one
		// row, "In the inbox".
		screen.db.setConversationMode(archived, 2);
		// Trash is enabled before the start; it is turned off and on again further down to reach
		// both outcomes of the trash entry.
		MainScreen.prefs().writeBoolean("trashEnabled", true).commit();
		ConversationListActivity activity = screen.start();
		screen.waitForRows(1);
		assertEquals("In the inbox", screen.text(0, R.id.snippet));

		screen.tapDrawer(R.id.primaryDrawerListView, 1);
		// The list reloads away from the main thread, so the new snippet is polled for (up to 1000
		// rounds of 20 ms) before the assertion.
		screen.waitFor(() -> "In the archive".equals(screen.text(0, R.id.snippet)));
		assertEquals("In the archive", screen.text(0, R.id.snippet));
		screen.tapDrawer(R.id.primaryDrawerListView, 0);
		screen.waitFor(() -> "In the inbox".equals(screen.text(0, R.id.snippet)));
		assertEquals("In the inbox", screen.text(0, R.id.snippet));

		// Private with no PIN yet: the PIN screen opens to set one.
		screen.tapDrawer(R.id.primaryDrawerListView, 2);
		// getNextStartedActivityForResult takes the intent the private entry started. The class
		// name and action show that a PIN is being configured rather than asked for.
		Intent pin = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.valnelin.sms.activity.support.LockWithPasswordActivity", pin.getComponent().getClassName());
		assertEquals("com.valnelin.sms.ACTION_PASSWORD_CONFIGURE", pin.getAction());

		// Trash turned off since the start: the free-version dialog; on: the trash list.
		MainScreen.prefs().writeBoolean("trashEnabled", false).commit();
		screen.tapDrawer(R.id.primaryDrawerListView, 3);
		// The text is read from the dialog's standard message view. The assertion only requires
		// that it contains the trash description.
		String message = ((TextView) MainScreen.dialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains(activity.getString(R.string.trash_description)));
		// The dialog is dismissed so that it does not stay open over the trash list that the next
		// tap opens.
		MainScreen.dialog().dismiss();
		MainScreen.prefs().writeBoolean("trashEnabled", true).commit();
		screen.tapDrawer(R.id.primaryDrawerListView, 3);
		// The trash list is found by its fragment tag in the support fragment manager.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FragmentTrash") instanceof TrashFragment);
	}

	@Test
	public void settingsAboutAndExit() throws Exception {
		MainScreen screen = new MainScreen(true);
		ConversationListActivity activity = screen.start();
		ShadowActivity shadow = shadowOf(activity);

		screen.tapDrawer(R.id.secondaryDrawerListView, 0);
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(MessagePreferencesActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Settings is started for a result with request code 3, which the list screen receives
		// back.
		assertEquals(3, settings.requestCode);

		screen.tapDrawer(R.id.secondaryDrawerListView, 1);
		assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// Exit is a paid feature: the free version shows its licence dialog and stays.
		screen.tapDrawer(R.id.secondaryDrawerListView, 2);
		assertNotNull(MainScreen.dialog());
		assertTrue(MainScreen.dialog().isShowing());
		// The exit entry leaves the activity running: it does not finish while the dialog is
		// showing.
		assertTrue(!activity.isFinishing());
	}
}
