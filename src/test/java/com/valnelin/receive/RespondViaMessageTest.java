/*
 * Checks quick replies that the phone app asks for with ACTION_RESPOND_VIA_MESSAGE and an smsto:
 * number. An empty text and then a real one are each handed to FastResponseSMSService, which
 * Harness runs until it stops itself. Only the second must be sent and stored.
 */
package com.valnelin.receive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.valnelin.sms.service.FastResponseSMSService;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone app's quick reply to a caller (RESPOND_VIA_MESSAGE): the text goes to the number of the intent; an empty
 * text is not stored.
 */
@RunWith(RobolectricTestRunner.class)
public class RespondViaMessageTest {

	@Test
	public void quickResponseIsSentToTheCaller() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		Harness.phoneWithSms();
		// The empty text goes first, so the checks below also show that it left nothing behind.
		for (String text : new String[] { "", "Can't talk now" }) {
			context.startService(new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse("smsto:555-0188"))
					.setClass(context, FastResponseSMSService.class).putExtra(Intent.EXTRA_TEXT, text));
			Harness.runNextService(FastResponseSMSService.class);
		}

		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The dashes of the smsto: number are gone in the address sent.
		assertEquals("5550188", sent.getDestinationAddress());
		assertEquals("Can't talk now", sent.getText());
		// Id 1 is the first stored row in the fresh test database, so finding the real reply there
		// shows the empty one was never stored.
		assertEquals("Can't talk now", Harness.message(1).body);
	}
}
