/*
 * Checks font packs against the conversation-list font dialog. The first test downloads the first
 * pack offered by a FontPackStandInServer holding one font file, running DownloadFontPackService
 * synchronously, and selects that font for the sender. The second installs the same file by hand
 * and runs ExternalFontScannerService. The third makes the fonts directory a plain file and checks
 * the scanner still finishes. Each service intent is taken from the application's started-services
 * queue, so the preference click must come first.
 */
package com.valnelin.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnelin.sms.activity.prefs.ConfigureConversationListPreferenceActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.service.DownloadFontPackService;
import com.valnelin.sms.service.ExternalFontScannerService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.storage.StorageUtils;
import com.valnelin.stubs.fontserver.FontPackStandInServer;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5 of issue 12: a font pack is downloaded from the (stand-in) font server and its font picked; a scan lists the fonts found (and ends when the fonts folder is no folder). */
@RunWith(RobolectricTestRunner.class)
public class FontsTest {

	@Test
	public void downloadedPackFontIsPickedForTheSender() throws Exception {
		SystemProviders.database();
		Application app = RuntimeEnvironment.getApplication();
		File font = PrefsScreens.machineFont();
		FontPackStandInServer server = FontPackStandInServer.start(font);
		try {
			// The server address is written to fontPackServer and committed before the download is
			// triggered.
			Preferences.getInstance().openEditor().writeString("fontPackServer", server.getUrl()).commit();
			PrefsScreens.click(PrefsScreens.page("prefs_appearance"), "downloadFontPack");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the "latin" pack
			Intent download = shadowOf(app).getNextStartedService();
			// The intent service is created, handles its one intent on this thread and is
			// destroyed, so the download is complete when this returns.
			Robolectric.buildIntentService(DownloadFontPackService.class, download).create().handleIntent().destroy();
		} finally {
			// The server is stopped before the checks, which only read the file already on disk.
			server.stop();
		}
		File installed = new File(new File(StorageUtils.getFontsDir(app), "fontpack_latin"), font.getName());
		// Equal length to the source shows the whole file was written under fontpack_latin in the
		// fonts directory.
		assertEquals(font.length(), installed.length());

		ConfigureConversationListPreferenceActivity screen = Robolectric.setupActivity(ConfigureConversationListPreferenceActivity.class);
		screen.findViewById(R.id.senderFont).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner family = PrefsScreens.find(dialog.getWindow().getDecorView(), Spinner.class);
		// The font appears at item 1, under its file name less the .ttf suffix.
		assertEquals(font.getName().replaceAll("\\.ttf$", ""), family.getAdapter().getItem(1).toString());
		family.setSelection(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainLooper.waitFor(() -> true);

		// The family is stored as the absolute path of the installed file, not as its display
		// name.
		assertEquals(installed.getAbsolutePath(), Preferences.getInstance().getStore("_default").getString("conversation_senderTextFamily"));
		TextView preview = PrefsScreens.firstRow((ListView) screen.findViewById(R.id.listView)).findViewById(R.id.address);
		// The preview row loads a typeface other than the default.
		assertNotEquals(Typeface.DEFAULT, preview.getTypeface());
	}

	@Test
	public void scanListsTheFontsOfInstalledPacks() throws Exception {
		SystemProviders.database();
		Application app = RuntimeEnvironment.getApplication();
		File font = PrefsScreens.machineFont();
		File pack = new File(StorageUtils.getFontsDir(app), "fontpack_latin");
		// mkdirs returning true shows the pack directory did not exist before.
		assertTrue(pack.mkdirs());
		Files.copy(font.toPath(), new File(pack, font.getName()).toPath());

		PrefsScreens.click(PrefsScreens.page("prefs_appearance"), "scanFonts");
		Intent scan = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(ExternalFontScannerService.class, scan).create().handleIntent().destroy();
		// scanning reads false after the intent is handled, so the scan is not left marked as
		// running.
		assertEquals(false, ExternalFontScannerService.scanning);

		ConfigureConversationListPreferenceActivity screen = Robolectric.setupActivity(ConfigureConversationListPreferenceActivity.class);
		screen.findViewById(R.id.snippetFont).performClick();
		Spinner family = PrefsScreens.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), Spinner.class);
		// Two entries: item 0 and the one font from the pack.
		assertEquals(2, family.getAdapter().getCount());
		assertEquals(font.getName().replaceAll("\\.ttf$", ""), family.getAdapter().getItem(1).toString());
	}

	@Test
	public void scanEndsWhenTheFontsFolderIsNoFolder() throws Exception {
		SystemProviders.database();
		Application app = RuntimeEnvironment.getApplication();
		File fonts = StorageUtils.getFontsDir(app);
		fonts.getParentFile().mkdirs();
		// createNewFile puts a plain file where the fonts directory goes; true shows nothing was
		// there before.
		assertTrue(fonts.createNewFile());

		PrefsScreens.click(PrefsScreens.page("prefs_appearance"), "scanFonts");
		Robolectric.buildIntentService(ExternalFontScannerService.class, shadowOf(app).getNextStartedService()).create().handleIntent().destroy();
		// The scan must still end and leave scanning false even though the fonts path is not a
		// directory.
		assertEquals(false, ExternalFontScannerService.scanning);
	}
}
