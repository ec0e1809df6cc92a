/*
 * Exercises the signatures page of ConfigureIndividualSettingsActivity. The first test adds
 * contacts through SelectContactActivity, is refused a third, deletes one with its row checkbox,
 * and sends a reply that gets the remaining signature appended. The second fills the list with 30
 * signatures and checks that a delete after a scroll removes only the checked contact.
 * MainLooper.waitFor(() -> true) follows each step that posts work, before its effect is read.
 */
package com.valnelin.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.activity.prefs.ConfigureIndividualSettingsActivity;
import com.valnelin.sms.activity.prefs.ConfigureIndividualSettingsActivity.IndividualSettingsFragment.SignaturesFragment;
import com.valnelin.sms.activity.prefs.SelectContactActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 3 of issue 12: per-contact signatures. Two contacts are added (a third meets the free-version limit), one is
 * deleted again, and the signature of the other ends the reply sent in its conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class IndividualSettingsTest {

	@Test
	public void signaturesOfTwoContactsOneDeletedOneInReply() throws Exception {
		DatabaseHelper db = SystemProviders.database();
		// Three contacts exist, so the third add is refused on the limit rather than for lack of
		// contacts.
		for (String[] c : new String[][] { { "Anna", "+15550111" }, { "Ben", "+15550112" }, { "Cleo", "+15550113" } }) {
			SystemProviders.addContact(RuntimeEnvironment.getApplication(), c[0], c[1]);
		}
		// The message from Anna's number creates the conversation whose thread id the reply uses.
		long thread = PrefsScreens.receive(db, "+15550111", "Lunch?");
		// The screen is shown on its signatures page, item 2 of its ViewPager.
		ConfigureIndividualSettingsActivity screen = Robolectric.setupActivity(ConfigureIndividualSettingsActivity.class);
		((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
		MainLooper.waitFor(() -> true);

		shadowOf(screen).clickMenuItem(R.id.menu_add); // the picked contact is gone by the time it is added
		// The result is delivered by hand, with only a contact id extra.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("com.valnelin.sms.EXTRA_CONTACT_ID", 4711L));
		MainLooper.waitFor(() -> true);
		// The list stays empty, so that id adds no signature.
		assertEquals(0, ((RecyclerView) signatures(screen).getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		// Positions follow the name order of the picker list: 0 is Anna, 1 is Ben.
		addContact(screen, 0, "-- Anna's phone");
		addContact(screen, 1, "-- Ben");
		Preferences settings = Preferences.getInstance();
		assertEquals(2, settings.getSignatureOverrides().size());
		// getSignature looks the override up by the contact found for Anna's number.
		assertEquals("-- Anna's phone", settings.getSignature(ContactLookup.getInstance().getContact("+15550111")));

		shadowOf(screen).clickMenuItem(R.id.menu_add); // a third contact needs the full version
		MainLooper.waitFor(() -> true);
		// No picker was opened; the license error dialog fragment appears instead.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("com.valnelin.DIALOG_LICENSE_ERROR"));

		RecyclerView rows = signatures(screen).getView().findViewById(R.id.recyclerView);
		// measure and layout make the RecyclerView create child views; without them getChildAt
		// returns null.
		rows.measure(0, 0);
		rows.layout(0, 0, 1080, 1920);
		rows.getChildAt(1).findViewById(android.R.id.checkbox).performClick(); // Ben
		shadowOf(screen).clickMenuItem(R.id.menu_delete);
		MainLooper.waitFor(() -> true);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.waitFor(() -> true);
		// One override and one row remain, both Anna's.
		assertEquals(1, settings.getSignatureOverrides().size());
		assertEquals(1, rows.getAdapter().getItemCount());

		// The activity class is taken from the intent's component, so the test opens whichever
		// activity ConversationIntents picks for the thread.
		Intent open = ConversationIntents.forThread(RuntimeEnvironment.getApplication(), thread);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
		Activity conversation = Robolectric.buildActivity(type, open).setup().get();
		MainLooper.waitFor(() -> true);
		((EditText) conversation.findViewById(R.id.editText)).setText("On my way");
		conversation.findViewById(R.id.send).performClick();
		// Up to 200 rounds of about 20 ms each. Every round idles the main looper and runs any
		// started SendMessageSMSService on this thread, dropping other started services, until the
		// SmsManager shadow records a text.
		for (int i = 0; i < 200 && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (SendMessageSMSService.class.getName().equals(service.getComponent().getClassName())) {
					Robolectric.buildIntentService(SendMessageSMSService.class, service).create().handleIntent();
				}
			}
			Thread.sleep(20);
		}
		// The signature follows the typed text after a newline.
		assertEquals("On my way\n-- Anna's phone", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void checkedRowScrolledOutOfViewChecksNoOtherContact() throws Exception {
		SystemProviders.database();
		Preferences settings = Preferences.getInstance();
		// Numbers +15550110 to +15550139, giving 30 signatures.
		for (int i = 10; i < 40; i++) settings.setSignature(ContactLookup.getInstance().getContact("+155501" + i), "-- " + i);
		ConfigureIndividualSettingsActivity screen = Robolectric.setupActivity(ConfigureIndividualSettingsActivity.class);
		((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
		MainLooper.waitFor(() -> true);
		RecyclerView rows = signatures(screen).getView().findViewById(R.id.recyclerView);
		// An exact 1080 by 600 size lays out only the rows that fit, so scrolling reuses row
		// views.
		rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 600);
		rows.getChildAt(0).findViewById(android.R.id.checkbox).performClick();
		rows.scrollBy(0, 3000); // the checked row is recycled for a contact further down

		shadowOf(screen).clickMenuItem(R.id.menu_delete);
		MainLooper.waitFor(() -> true);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.waitFor(() -> true);
		// Only the checked contact is deleted, so 30 signatures become 29.
		assertEquals(29, settings.getSignatureOverrides().size());
	}

	/**
	 * Returns the first SignaturesFragment among the manager's fragments, or null if none is
	 * attached.
	 */
	private static SignaturesFragment signatures(ConfigureIndividualSettingsActivity screen) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof SignaturesFragment) return (SignaturesFragment) f;
		}
		return null;
	}

	/** Menu add, pick the contact in the contact list (sorted by name), type its signature. */
	private static void addContact(ConfigureIndividualSettingsActivity screen, int position, String signature) throws Exception {
		shadowOf(screen).clickMenuItem(R.id.menu_add);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SelectContactActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker is run as its own activity with the intent the screen started.
		SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, pick.intent).setup().get();
		ListView list = select.findViewById(R.id.listView);
		PrefsScreens.firstRow(list);
		shadowOf(list).performItemClick(position);
		// The picker's result code and intent are handed back to the screen as its activity
		// result.
		shadowOf(screen).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		MainLooper.waitFor(() -> true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first text field of the signature dialog takes the signature.
		PrefsScreens.find(dialog.getWindow().getDecorView(), EditText.class).setText(signature);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.waitFor(() -> true);
	}
}
