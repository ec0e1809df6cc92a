/*
 * Checks that an ACTION_SEND_MULTIPLE share of two PNG files, written by MmsHarness.picture, is
 * taken by ComposeMMSActivity. The activity is found among the handlers the package manager
 * resolves, launched with the share intent, and left to finish its background work before its
 * pages and size label are inspected.
 */
package com.valnelin.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valnelin.sms.activity.core.ComposeMMSActivity;
import com.valnelin.sms.free.R;
import com.valnelin.testing.SystemProviders;
import com.valnelin.thread.ActivityTaskHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 2 of issue 10: two pictures shared from another app open the MMS composer with one page each. */
@RunWith(RobolectricTestRunner.class)
public class SharePicturesTest {

	@Test
	public void sharedPicturesOpenComposeWithAPageEach() throws Exception {
		SystemProviders.register();
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				new ArrayList<Uri>(Arrays.asList(MmsHarness.picture("a.png", Color.GREEN), MmsHarness.picture("b.png", Color.YELLOW))));
		// If no handler is ComposeMMSActivity, target stays null and the next step throws a
		// NullPointerException.
		ResolveInfo target = null;
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0)) {
			if (ComposeMMSActivity.class.getName().equals(info.activityInfo.name)) target = info;
		}
		// Making the intent explicit runs it as the composer, as Android would after the user
		// chose it.
		share.setClassName(target.activityInfo.packageName, target.activityInfo.name);

		ComposeMMSActivity activity = Robolectric.buildActivity(ComposeMMSActivity.class, share).setup().get();
		// The checks below wait until ActivityTaskHelper reports no work in progress.
		MmsHarness.waitFor(() -> !ActivityTaskHelper.isBusy());

		// No activity was launched for a result, so the share opened the composer without any
		// further screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		ViewPager pages = activity.findViewById(R.id.viewPager);
		assertEquals(2, pages.getAdapter().getCount());
		// Every page title ends in .jpg, although the shared files are PNGs.
		for (int i = 0; i < 2; i++) assertTrue(pages.getAdapter().getPageTitle(i).toString().endsWith(".jpg"));
		// A size other than "0 B" shows the pictures count toward the message size.
		assertNotEquals("0 B", ((TextView) activity.findViewById(R.id.mmsSize)).getText().toString());
	}
}
