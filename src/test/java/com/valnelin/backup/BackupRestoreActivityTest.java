/*
 * Drives the backup screen through clicks against the registered system providers and the app's
 * backup directory. Each test starts from one received message. It then backs up, restores a
 * written XML file, deletes that file, or saves and reloads settings, and checks the files on
 * disk, the database rows and the screen. Work the screen does off the main thread is awaited by
 * polling. waitUntil idles the main looper every 10 ms for up to about ten seconds and fails if
 * the condition still does not hold. waitForDialog builds on it to catch the next alert dialog.
 */
package com.valnelin.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.valnelin.sms.activity.core.BackupRestoreActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.storage.StorageUtils;
import com.valnelin.testing.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The backup screen, driven as a user: back up (the private box only in the Pro version), restore (replacing or adding), delete, settings. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {
	/**
	 * Two messages in the format the screen reads. One has type 1 and folder 0, and the other, to
	 * 5550003, has type 2 and folder 2, which is the folder the replacing test later queries.
	 */
	private static final String BACKUP = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n<inbox count=\"2\">\n"
			+ "    <message address=\"5550002\" date=\"1500000000000\" locked=\"0\" read=\"1\" type=\"1\" flags=\"0\" delivered=\"0\" folder=\"0\">\n"
			+ "        <![CDATA[Hello from B]]>\n    </message>\n"
			+ "    <message address=\"5550003\" date=\"1500000001000\" locked=\"0\" read=\"1\" type=\"2\" flags=\"0\" delivered=\"1\" folder=\"2\">\n"
			+ "        <![CDATA[To C]]>\n    </message>\n</inbox>";

	private Application app;
	private File backupDir;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		backupDir = StorageUtils.getBackupDir();
		// Every test can expect to find this message afterwards, unless a replacing restore
		// removes it.
		receive("5550001", "Kept in the app");
	}

	@Test
	public void backupWritesDatedXmlFileAndListsIt() throws Exception {
		// This second conversation is switched to mode 1, and the backup file must not contain its
		// text.
		receive("5550009", "In the private box");
		DatabaseHelper db = DatabaseManager.getInstance().acquire();
		db.setConversationMode(db.getThreadId("5550009", 0), 1);
		DatabaseManager.getInstance().release();
		BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		activity.findViewById(R.id.button).performClick();
		// The screen finishes itself after the backup, so finishing is the signal to read the
		// directory.
		waitUntil(activity::isFinishing);

		File[] files = backupDir.listFiles();
		assertEquals(1, files.length);
		// The name must be eight digits, a dash, four digits and .xml, in the same shape as
		// 20240101-1200.xml used by the restore tests.
		assertTrue(files[0].getName().matches("\\d{8}-\\d{4}\\.xml"));
		String xml = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		// The setUp message was inserted with flag 128 and no read state set, and it must be
		// written as read 0, type 1 and folder 0.
		assertTrue(xml, xml.contains("address=\"5550001\"") && xml.contains("read=\"0\"") && xml.contains("type=\"1\"")
				&& xml.contains("folder=\"0\"") && xml.contains("<![CDATA[Kept in the app]]>"));
		assertFalse(xml, xml.contains("In the private box"));
		// The new file must be the first entry of the file spinner.
		assertEquals(files[0].getName(), ((Spinner) activity.findViewById(R.id.spinner)).getAdapter().getItem(0));
	}

	@Test
	public void restoreReplacingPutsBackTheMessagesOfTheFile() throws Exception {
		write("20240101-1200.xml", BACKUP);
		BackupRestoreActivity activity = startInRestoreMode(false);
		activity.findViewById(R.id.button).performClick();
		// Replacing asks twice. The first alert is captured so that the wait for the second can
		// skip it while it is still the latest dialog.
		Dialog question = waitForDialog(null);
		clickPositive(question);
		clickPositive(waitForDialog(question));
		waitUntil(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// These are sorted address:body pairs, and the setUp message must be absent.
		assertEquals(List.of("5550002:Hello from B", "5550003:To C"), messages());
		DatabaseHelper db = DatabaseManager.getInstance().acquire();
		try {
			// The argument matches the folder attribute in BACKUP: 0 gives one conversation, and 2
			// gives the one with 5550003.
			assertEquals(1, db.getConversations(0).size());
			assertEquals("5550003", db.getConversations(2).get(0).address);
		} finally {
			DatabaseManager.getInstance().release();
		}
	}

	@Test
	public void withoutStoragePermissionRestoreModeListsNothing() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BackupRestoreActivity activity = startInRestoreMode(false);
		// The delete button stays invisible when no file is listed, and without storage access
		// none is.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.delete).getVisibility());
	}

	@Test
	public void restoreAddingAddsOnlyTheChosenContacts() throws Exception {
		write("20240101-1200.xml", BACKUP);
		BackupRestoreActivity activity = startInRestoreMode(true);
		activity.findViewById(R.id.button).performClick();
		Dialog contacts = waitForDialog(null);
		ListView list = find(contacts.getWindow().getDecorView(), ListView.class);
		// Adding first asks which contacts to take; both addresses of BACKUP are listed.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1); // unchecks 5550003
		clickPositive(contacts);
		waitUntil(activity::isFinishing);

		// The setUp message survives next to the chosen one, showing that adding does not clear
		// the database.
		assertEquals(List.of("5550001:Kept in the app", "5550002:Hello from B"), messages());
	}

	@Test
	public void deleteRemovesTheChosenBackupFile() throws Exception {
		File file = write("20240101-1200.xml", BACKUP);
		BackupRestoreActivity activity = startInRestoreMode(false);
		activity.findViewById(R.id.delete).performClick();
		clickPositive(waitForDialog(null));
		// One main-looper idle after the confirmation is all this check waits for; no polling is
		// used.
		ShadowLooper.idleMainLooper();

		assertFalse(file.exists());
		// With no file left, the spinner's first item is the no-file placeholder text.
		assertEquals(app.getString(R.string.backup_nofile), ((Spinner) activity.findViewById(R.id.spinner)).getAdapter().getItem(0));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.delete).getVisibility());
	}

	@Test
	public void savedSettingsComeBack() throws Exception {
		// trashEnabled is false when settings are saved and true before they are restored, so
		// reading false at the end shows the saved value came back.
		Preferences.getInstance().openEditor().putBoolean("trashEnabled", false).commit();
		BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_backup);
		waitUntil(() -> app.getString(R.string.backup_settings_done).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(StorageUtils.getSettingsDir(), "settings.xml").exists());

		Preferences.getInstance().openEditor().putBoolean("trashEnabled", true).commit();
		shadowOf(activity).clickMenuItem(R.id.menu_restore);
		clickPositive(waitForDialog(null));
		// Taken right after the confirmation, the latest dialog is the progress one, and its
		// closing marks the end of the restore.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		assertFalse(Preferences.getInstance().getBoolean("trashEnabled"));
	}

	@Test
	public void fileThatIsNoBackupGivesAnErrorMessage() throws Exception {
		write("notes.xml", "These are my notes, not XML.");
		BackupRestoreActivity activity = startInRestoreMode(true);
		activity.findViewById(R.id.button).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);

		assertNotNull(ShadowToast.getTextOfLatestToast());
		// A file that is not XML leaves the screen open and the database as it was.
		assertFalse(activity.isFinishing());
		assertEquals(List.of("5550001:Kept in the app"), messages());
	}

	/**
	 * Switches to restore mode, optionally ticks append, then idles so the screen has filled its
	 * file list before the caller clicks.
	 */
	private BackupRestoreActivity startInRestoreMode(boolean append) {
		BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		activity.findViewById(R.id.radioButtonRestore).performClick();
		if (append) activity.findViewById(R.id.append).performClick();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private void receive(String address, String body) {
		// Each helper acquires the shared database and releases it in finally, so acquire and
		// release stay paired even when a call throws.
		DatabaseHelper db = DatabaseManager.getInstance().acquire();
		try {
			TextMessage m = new TextMessage();
			m.address = address;
			m.body = body;
			m.date = System.currentTimeMillis();
			db.insertMessage(m, 128);
		} finally {
			DatabaseManager.getInstance().release();
		}
	}

	private List<String> messages() {
		List<String> list = new ArrayList<>();
		DatabaseHelper db = DatabaseManager.getInstance().acquire();
		try (Cursor c = db.queryAllMessages()) {
			while (c.moveToNext()) {
				list.add(c.getString(c.getColumnIndex("address")) + ":" + c.getString(c.getColumnIndex("body")));
			}
		} finally {
			DatabaseManager.getInstance().release();
		}
		// Sorting makes the comparison independent of the order in which the query returns rows.
		Collections.sort(list);
		return list;
	}

	private File write(String name, String text) throws Exception {
		File file = new File(backupDir, name);
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file;
	}

	/** Waits for a new AlertDialog of the app (not a progress dialog) to show. */
	private static Dialog waitForDialog(Dialog previous) throws InterruptedException {
		// All three checks read the latest dialog afresh, so a progress dialog or the previous
		// alert keeps the wait going.
		BooleanSupplier shown = () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing();
		waitUntil(shown);
		return ShadowDialog.getLatestDialog();
	}

	private static void clickPositive(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click runs whatever the button posted before the caller checks results.
		ShadowLooper.idleMainLooper();
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of idle and a 10 ms sleep, about ten seconds. A last idle and an
		// assertion follow, so a timeout fails the test instead of passing silently.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Depth-first search that returns the first view of the given type, or null; it reaches the
	 * ListView inside a dialog.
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
}
