/*
 * Checks that a sender font size and colour chosen on ConfigureConversationListPreferenceActivity
 * are stored in the default preference store. They must also show in that screen's preview row and
 * in ConversationListActivity once it gets its settings result. One received message gives both
 * lists a row to inspect.
 */
package com.valnelin.prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.activity.prefs.ConfigureConversationListPreferenceActivity;
import com.valnelin.sms.activity.prefs.MessagePreferencesActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2 of issue 12: the conversation-list appearance screen saves a sender font size and colour; the list shows them. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {

	@Test
	public void senderSizeAndColourShowInPreviewAndList() throws Exception {
		DatabaseHelper db = SystemProviders.database();
		// One incoming message from +15550123 gives the list exactly one conversation.
		PrefsScreens.receive(db, "+15550123", "Are we on?");
		ConversationListActivity main = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		MainLooper.waitFor(() -> main.getConversationFragment().adapter.getItemCount() == 1);
		Intent settings = new Intent(main, MessagePreferencesActivity.class);
		main.startActivityForResult(settings, 3); // the drawer's Settings entry

		// Robolectric does not follow the settings intent, so the configuration screen is set up
		// on its own.
		ConfigureConversationListPreferenceActivity screen = Robolectric.setupActivity(ConfigureConversationListPreferenceActivity.class);
		screen.findViewById(R.id.senderFont).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View fields = dialog.getWindow().getDecorView();
		// The dialog's number picker takes the size, 24, which is read back in sp below.
		PrefsScreens.find(fields, NumberPicker.class).setValue(24);
		// The last text field of the dialog takes the colour as #AARRGGBB text.
		PrefsScreens.last(fields, EditText.class).setText("#FF2E7D32");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainLooper.waitFor(() -> true);

		Preferences.PreferenceStore store = Preferences.getInstance().getStore("_default");
		// The colour text is stored as the matching ARGB int, 0xFF2E7D32.
		assertEquals(0xFF2E7D32, store.getInt("conversation_senderTextColor"));
		assertEquals(24, store.getInt("conversation_senderTextSize"));
		TextView preview = PrefsScreens.firstRow((ListView) screen.findViewById(R.id.listView)).findViewById(R.id.address);
		assertEquals(0xFF2E7D32, preview.getCurrentTextColor());
		screen.finish();
		// Finishing the screen leaves result code 2.
		assertEquals(2, shadowOf(screen).getResultCode());

		// main is handed RESULT_OK for the request started above, and its list is then awaited
		// again before its first row is read.
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
		MainLooper.waitFor(() -> main.getConversationFragment().adapter.getItemCount() == 1);
		TextView name = PrefsScreens.firstRow((ListView) main.findViewById(R.id.listView)).findViewById(R.id.address);
		assertEquals(0xFF2E7D32, name.getCurrentTextColor());
		// The size is kept in sp, so the expected pixel size is derived from the display metrics;
		// 0.01 allows for float rounding.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, main.getResources().getDisplayMetrics()),
				name.getTextSize(), 0.01f);
	}
}
