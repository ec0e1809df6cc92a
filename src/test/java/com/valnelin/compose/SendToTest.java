/*
 * Checks that an ACTION_SENDTO intent carrying an sms: number and EXTRA_TEXT resolves to
 * ComposeMessageActivity and opens it with both fields filled in. The number is first added as a
 * phone contact, so the recipient field can show the contact's name beside it.
 */
package com.valnelin.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.valnelin.sms.activity.core.ComposeMessageActivity;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, job 3: another app's "send SMS to" opens compose with the recipient and the text filled in. */
@RunWith(RobolectricTestRunner.class)
public class SendToTest {

	@Test
	public void sendToSmsNumberOpensComposeFilledIn() throws Exception {
		ComposeScreen screen = new ComposeScreen();
		SystemProviders.addContact(screen.context, "Carl Friend", "+15550606");
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:+15550606")).putExtra(Intent.EXTRA_TEXT, "See you at six");
		// Resolving through the package manager also tests the manifest's intent filter, not just
		// the activity.
		ResolveInfo target = screen.context.getPackageManager().resolveActivity(intent, 0);
		assertEquals(ComposeMessageActivity.class.getName(), target.activityInfo.name);

		// setClassName makes the intent explicit, so the screen starts exactly the activity that
		// resolution picked.
		screen.open(intent.setClassName(screen.context, target.activityInfo.name));
		screen.waitFor(() -> false);

		// Expected form: the contact's name followed by the number in angle brackets.
		assertEquals("Carl Friend <+15550606>", screen.recipients().getText().toString());
		assertEquals("See you at six", screen.text().getText().toString());
		// The activity must stay open after taking the intent.
		assertFalse(screen.activity.isFinishing());
	}
}
