/*
 * Checks that changes made on settings pages land in Preferences, the store the app reads. Each
 * test drives a page the way a user would: opening a header's fragment, tapping a row through the
 * preference screen's onItemClick, or pressing a dialog button found by its android.R.id. The
 * tests then read Preferences.getInstance() directly. The indexOf helpers turn a Preference into
 * the adapter position that onItemClick needs.
 */
package com.valnelin.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.valnelin.sms.activity.prefs.MessageNotificationPreferencesActivity;
import com.valnelin.sms.activity.prefs.MessagePreferencesActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 1 of issue 12: a setting changed on a settings page is stored where the code reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** General page (header fragment of the settings screen): a check box writes the main store. */
    @Test
    public void generalPageCheckBoxIsStored() {
        // These arguments make SettingsFragment inflate the general page, the same fragment a
        // header opens.
        Bundle args = new Bundle();
        args.putString("xml", "prefs_general");
        // EXTRA_NO_HEADERS makes the activity show only the fragment, so it is the only fragment
        // the manager holds, at index 0.
        Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                MessagePreferencesActivity.SettingsFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args)
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // The component is set explicitly because Robolectric needs one to resolve the activity's
        // manifest entry.
        MessagePreferencesActivity activity = Robolectric.buildActivity(MessagePreferencesActivity.class,
                intent.setClassName("com.valnelin.sms.free", MessagePreferencesActivity.class.getName())).setup().get();
        // Runs the posted fragment transaction; without it getFragments() could still be empty and
        // get(0) would throw.
        ShadowLooper.idleMainLooper();
        PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        CheckBoxPreference hide = (CheckBoxPreference) page.findPreference("hideTextEditorOnScroll");
        // The value is read first, so the test holds for either starting value: the tap must flip
        // whatever was stored.
        boolean before = Preferences.getInstance().getBoolean("hideTextEditorOnScroll");
        // onItemClick takes the row's position in the root adapter, not the preference itself; the
        // null view and parent are never read on this path.
        page.getPreferenceScreen().onItemClick(null, null, indexOf(page, hide), 0);
        assertEquals(!before, Preferences.getInstance().getBoolean("hideTextEditorOnScroll"));
    }

    /** Notification page: the sound is set to silent through its dialog, and the page shows it. */
    @Test
    public void notificationSoundSilent() {
        MessageNotificationPreferencesActivity activity = Robolectric.setupActivity(MessageNotificationPreferencesActivity.class);
        Preference ringtone = activity.findPreference("notificationSound");
        // Tapping the ringtone row opens the sound picker dialog; the looper idle below lets it
        // show.
        activity.getPreferenceScreen().onItemClick(null, null, indexOf(activity.getPreferenceScreen(), ringtone), 0);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.button3 is the dialog's third (neutral) button, which this picker uses for
        // silent.
        Button silent = (Button) dialog.findViewById(android.R.id.button3);
        silent.performClick();
        ShadowLooper.idleMainLooper();
        // Silent is stored as an empty string under the Notifications setting, not as a missing
        // value.
        assertEquals("", Preferences.getInstance().getSetting("Notifications").getString("notificationSound"));
        // The summary must switch to the silent label, so the page has to refresh after the dialog
        // closes.
        assertEquals(activity.getString(com.valnelin.sms.free.R.string.prefs_ringtone_silent), ringtone.getSummary().toString());
    }

    /** Headers: the Trash header's switch, answered yes, turns the trash off. */
    @Test
    public void trashHeaderSwitchTurnsTrashOff() throws Exception {
        // The headers list needs the database set up before the activity starts.
        SystemProviders.database();
        MessagePreferencesActivity activity = Robolectric.setupActivity(MessagePreferencesActivity.class);
        // Position 1 is the Trash header; its row is inflated on demand because the list is never
        // laid out.
        CompoundButton trash = activity.getListAdapter().getView(1, null, activity.getListView()).findViewById(R.id.switchWidget);
        assertEquals(View.VISIBLE, trash.getVisibility());
        trash.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the store shows the trash off, rather than assuming the change is done when
        // the button click returns.
        MainLooper.waitFor(() -> !Preferences.getInstance().getBoolean("trashEnabled"));
        assertFalse(Preferences.getInstance().getBoolean("trashEnabled"));
    }

    /** Advanced page: Cancel closes the custom access point's dialog. */
    @Test
    public void accessPointDialogClosesOnCancel() {
        // PrefsScreens opens the advanced page the same way generalPageCheckBoxIsStored does, then
        // taps customApn and idles the looper.
        PrefsScreens.click(PrefsScreens.page("prefs_advanced"), "customApn");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.button2 is the negative button, here the dialog's Cancel.
        dialog.findViewById(android.R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /**
     * Shortcut for fragment pages; the activity-based test passes its screen straight to the other
     * overload.
     */
    private static int indexOf(PreferenceFragment page, Preference preference) {
        return indexOf(page.getPreferenceScreen(), preference);
    }

    private static int indexOf(android.preference.PreferenceScreen screen, Preference preference) {
        // Compares by identity, so it finds the very instance findPreference returned; the adapter
        // flattens nested categories, so positions count headings too.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == preference) return i;
        }
        // -1 means not on this screen; onItemClick would then get a position outside the adapter.
        return -1;
    }
}
