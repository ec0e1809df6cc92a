/*
 * Stores one kept message and three messages in Message.FOLDER_TRASH under one number, then opens
 * the trash from drawer entry 3. Tapping a row opens a dialog. The neutral button restores the
 * message, the confirm button deletes it for good, and the menu's empty item clears the rest.
 * After each step, the trash count and the count in folder 0 are read back from the database.
 */
package com.valnelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephony;

/** Issue 6, job 6: the trash lists trashed messages; one is restored, one deleted for good, then the trash is emptied. */
@RunWith(RobolectricTestRunner.class)
public class TrashTest {

	@Test
	public void restoreDeleteAndEmpty() throws Exception {
		MainScreen screen = new MainScreen(true);
		// Trash is enabled so that drawer entry 3 opens the trash list rather than a dialog.
		MainScreen.prefs().writeBoolean("trashEnabled", true).commit();
		screen.store("+15550141", "Kept", Message.TYPE_INBOX, true, 0);
		for (String body : new String[]{"Trashed one", "Trashed two", "Trashed three"})
			screen.store("+15550141", body, Message.TYPE_INBOX, true, Message.FOLDER_TRASH);
		ConversationListActivity activity = screen.start();
		// This package is made the default SMS app before any action in the trash.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
		// Three trashed messages give three rows.
		screen.tapDrawer(R.id.primaryDrawerListView, 3);
		screen.waitForRows(3);

		ListView list = screen.list();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Restore: the trash goes from 3 to 2, folder 0 goes from 1 to 2, and an add-messages
		// service start is recorded for the system store.
		MainScreen.tap(DialogInterface.BUTTON_NEUTRAL);
		screen.waitForRows(2);
		assertEquals(2, screen.db.getTrashedMessages().size());
		assertEquals(2, screen.db.getMessageCount(0));
		// the restored SMS goes back into the system store too
		assertTrue(shadowOf(activity.getApplication()).getAllStartedServices().stream()
				.anyMatch(service -> "com.valnelin.sms.ACTION_UPDATER_ADD_MESSAGES".equals(service.getAction())));

		// The list is fetched again because it has reloaded with different rows.
		list = screen.list();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Confirming deletes for good: the trash goes from 2 to 1 and folder 0 stays at 2.
		MainScreen.confirm();
		screen.waitForRows(1);
		assertEquals(1, screen.db.getTrashedMessages().size());
		assertEquals(2, screen.db.getMessageCount(0));

		// Emptying clears the last trashed message and leaves folder 0 at 2.
		shadowOf(activity).clickMenuItem(R.id.menu_empty);
		MainScreen.confirm();
		screen.waitForRows(0);
		assertEquals(0, screen.db.getTrashedMessages().size());
		assertEquals(2, screen.db.getMessageCount(0));
	}
}
