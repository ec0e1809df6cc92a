/*
 * Checks the About screen and the FAQ page it opens. Each step clicks a button and reads the
 * result from the fragment manager or the recorded activity start. The FAQ activity is built twice
 * from the same intent, first with the default network state and then with no active network. This
 * shows which content its web view loads in each case.
 */
package com.valnelin.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelin.sms.activity.support.AboutActivity;
import com.valnelin.sms.activity.support.FaqActivity;
import com.valnelin.sms.free.R;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 13, job 3: about shows the version, the changelog dialog and the FAQ page (its site online, offline text without a connection). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsVersionChangelogAndFaq() throws Exception {
		SystemProviders.database();
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// The action bar title carries the app version.
		assertEquals("SMS ver. 1.0", about.getSupportActionBar().getTitle().toString());

		about.findViewById(R.id.changelog).performClick();
		// Showing the dialog fragment commits a transaction on the main looper, so it must be
		// idled before the fragment can be found.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment changelog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("ChangeLog");
		ListView versions = changelog.getDialog().findViewById(R.id.listView);
		// The dialog's list is never laid out, so the first row is built straight from the adapter
		// to read its log text.
		TextView log = versions.getAdapter().getView(0, null, versions).findViewById(R.id.log);
		assertEquals("* First release\n* Conversations, private folder and scheduled messages", log.getText().toString());

		about.findViewById(R.id.faq).performClick();
		Intent faq = shadowOf(about).getNextStartedActivity();
		assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());

		// With the network state the test environment starts with, the FAQ page loads the site's
		// URL.
		FaqActivity online = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
		assertEquals("http://www.sms-help.example/SmartSMS/smartfaq.html", shadowOf((WebView) online.findViewById(R.id.web)).getLastLoadedUrl());
		ConnectivityManager connectivity = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the next FAQ activity see itself offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		FaqActivity offline = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
		WebView web = offline.findViewById(R.id.web);
		// Offline, the web view is filled with local data containing "No connection" instead of a
		// URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("No connection"));
	}
}
