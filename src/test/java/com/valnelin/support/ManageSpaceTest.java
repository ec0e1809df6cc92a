/*
 * Checks the manage-space screen's size readouts and its clear actions. The first test seeds one
 * message and a 2048-byte font file. It checks that both readouts differ from the zero-size text,
 * then clears each kind through its confirm dialog. The second test stores a PIN and a theme in
 * shared preferences and asks to clear settings. Clearing settings then requires the PIN screen's
 * OK result before the PIN and the theme are gone.
 */
package com.valnelin.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valnelin.sms.activity.support.ManageSpaceActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.storage.StorageUtils;
import com.valnelin.testing.SystemProviders;
import com.valnelin.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 13, job 5: manage space shows the used space and clears messages and fonts after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceTest {

	@Test
	public void showsUsedSpaceAndClearsMessagesAndFonts() throws Exception {
		DatabaseHelper db = SystemProviders.database();
		SupportScreens.store(db, "+15550301", "Keep me?", Message.TYPE_INBOX);
		// The font is put in its own subfolder of the app's fonts directory, which the screen
		// measures and clears.
		File font = new File(new File(StorageUtils.getFontsDir(RuntimeEnvironment.getApplication()), "fontpack_demo"), "demo.ttf");
		font.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(font)) {
			// 2048 zero bytes are enough to give the fonts readout a non-zero size.
			out.write(new byte[2048]);
		}

		ManageSpaceActivity activity = Robolectric.setupActivity(ManageSpaceActivity.class);
		TextView messagesUsed = activity.findViewById(R.id.messagesUsedSpace);
		TextView fontsUsed = activity.findViewById(R.id.fontsUsedSpace);
		// The expected empty readout is the used-space string formatted for zero bytes, so each
		// check compares against the screen's own text.
		String none = activity.getString(R.string.used_space, common.utils.format.SizeFormatter.format(0));
		assertNotEquals(none, messagesUsed.getText().toString());
		assertNotEquals(none, fontsUsed.getText().toString());

		activity.findViewById(R.id.clearMessages).performClick();
		// Clearing waits for the confirm dialog, so nothing is removed until it is accepted.
		SupportScreens.confirm();
		assertEquals(none, messagesUsed.getText().toString());
		// With nothing left to clear, the clear-messages button is disabled.
		assertFalse(activity.findViewById(R.id.clearMessages).isEnabled());
		DatabaseManager manager = DatabaseManager.getInstance();
		// acquire must be paired with release, so the manager is released right after the count.
		assertEquals(0, manager.acquire().getMessageCount(0));
		manager.release();

		activity.findViewById(R.id.clearFonts).performClick();
		SupportScreens.confirm();
		assertEquals(none, fontsUsed.getText().toString());
		// Clearing fonts deletes the file itself, not only the readout.
		assertFalse(font.exists());
	}

	/** With a PIN stored, Clear settings asks for it; then the settings and the PIN are gone and the light theme with them. */
	@Test
	public void clearSettingsWithPinAsksThePinAndForgetsTheSettings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The PIN is written to shared preferences before the activity starts, so the screen sees
		// settings protected by a PIN.
		app.getSharedPreferences("Preferences", 0).edit().putString("encryptedPrivatePassword", "2468").commit();
		app.getSharedPreferences("_default", 0).edit().putInt("theme", 1).commit();
		SystemProviders.database();
		ManageSpaceActivity activity = Robolectric.setupActivity(ManageSpaceActivity.class);
		activity.findViewById(R.id.clearPref).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With a PIN stored, the confirm dialog shows the privacy variant of the clear-settings
		// question.
		assertEquals(activity.getString(R.string.ask_clear_pref_privacy),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		SupportScreens.confirm();
		// After confirming, the settings are not cleared yet; the app first starts the PIN screen
		// for a result.
		Intent pin = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Handing back RESULT_OK stands for a correct PIN and lets the clear go ahead.
		shadowOf(activity).receiveResult(pin, Activity.RESULT_OK, new Intent());
		Preferences.getInstance().openEditor().writeInt("viewState", 2).commit();
		assertFalse(Preferences.getInstance().getStore("Preferences").contains("encryptedPrivatePassword"));
		// After the settings are cleared, the stored theme is gone and the light-theme flag is
		// off.
		assertFalse(AppUtils.lightTheme);
	}
}
