package com.valnelin.prefs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnelin.sms.activity.prefs.MessagePreferencesActivity;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.robolectric.Robolectric;

/** Helpers of the settings screens' tests: system providers, a stored conversation, finding views. */
final class PrefsScreens {

	private PrefsScreens() {
	}


	/** Stores a received SMS; returns its conversation id. */
	static long receive(DatabaseHelper db, String address, String body) {
		TextMessage m = new TextMessage();
		m.address = address;
		m.body = body;
		m.date = System.currentTimeMillis() - 60000;
		m.type = Message.TYPE_INBOX;
		m.read = true;
		db.insertMessage(m, 128);
		return m.threadId;
	}

	/** The first row of a list, laid out as on a phone screen. */
	static View firstRow(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(0);
	}

	/** The first view of the type in the tree. */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The last view of the type in the tree. */
	static <T extends View> T last(View root, Class<T> type) {
		if (root instanceof ViewGroup) {
			for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
				T found = last(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return type.isInstance(root) ? type.cast(root) : null;
	}

	/** A page of the settings screen (its header names the xml), as the header opens it. */
	static PreferenceFragment page(String xml) {
		Bundle args = new Bundle();
		args.putString("xml", xml);
		Intent intent = new Intent().setClassName("com.valnelin.sms.free", MessagePreferencesActivity.class.getName())
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, MessagePreferencesActivity.SettingsFragment.class.getName())
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args)
				.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		MessagePreferencesActivity activity = Robolectric.buildActivity(MessagePreferencesActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
	}

	/** Taps the preference of the key on the page. */
	static void click(PreferenceFragment page, String key) {
		PreferenceScreen screen = page.getPreferenceScreen();
		Preference preference = page.findPreference(key);
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == preference) screen.onItemClick(null, null, i, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A TrueType font that Debian ships (fontconfig needs one; fonts-dejavu-core is the usual one). */
	static File machineFont() throws IOException {
		File dejaVu = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		if (dejaVu.isFile()) return dejaVu;
		try (Stream<Path> files = Files.walk(Paths.get("/usr/share/fonts"))) {
			return files.filter(p -> p.toString().toLowerCase().endsWith(".ttf")).sorted().findFirst()
					.orElseThrow(() -> new IOException("no .ttf under /usr/share/fonts")).toFile();
		}
	}
}
