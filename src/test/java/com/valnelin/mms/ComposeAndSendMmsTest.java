/*
 * Composes an MMS on ComposeMMSActivity, opened for number 5550123. It adds two pictures on two
 * pages through answered picker requests and one text, then sends it. The send service is run, and
 * the local MMSC server must then hold exactly one request. Parsed with PduParser, that request
 * has the recipient, two JPEG parts and the text. It is also stored as a sent MMS with two image
 * parts. A second test sends a single picture with no text and expects a stored MMS. pick answers
 * each picker with OK and a picture uri, then waits for ActivityTaskHelper to finish.
 */
package com.valnelin.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.SendReq;
import com.valnelin.sms.activity.core.ComposeMMSActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.service.SendMessageMMSService;
import com.valnelin.stubs.mmsc.MmscStandInServer;
import com.valnelin.testing.MmsNetworkShadow;
import com.valnelin.testing.SystemProviders;
import com.valnelin.thread.ActivityTaskHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * Job 1 of issue 10: an MMS is composed from two picked pictures on two pages and a text, and sent: the stand-in
 * MMS centre receives it, and it is stored as a sent MMS with its pictures in the recipient's conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MmsNetworkShadow.class)
public class ComposeAndSendMmsTest {

	@Test
	public void composedMmsIsSentToTheMmscAndStoredAsSent() throws Exception {
		MmscStandInServer server = MmsHarness.startMmsc();
		try {
			// Points the MMS settings at the local server, so the send reaches it.
			MmsHarness.useMmsc(server);
			Intent compose = new Intent("com.valnelin.sms.ACTION_COMPOSE_MMS", Uri.parse("tel:5550123"));
			ComposeMMSActivity activity = Robolectric.buildActivity(ComposeMMSActivity.class, compose).setup().get();
			ShadowActivity screen = shadowOf(activity);

			// The compose screen opens the picker when it starts, so the first pick answers that
			// request.
			pick(screen, MmsHarness.picture("first.png", Color.RED));
			// Add opens a new page and attach asks for its picture.
			screen.clickMenuItem(R.id.menu_add);
			screen.clickMenuItem(R.id.menu_attach);
			pick(screen, MmsHarness.picture("second.png", Color.BLUE));
			ViewPager pages = activity.findViewById(R.id.viewPager);
			assertEquals(2, pages.getAdapter().getCount());
			// Two pages exist and the second one is current.
			assertEquals(1, pages.getCurrentItem());
			screen.clickMenuItem(R.id.menu_add);
			MmsHarness.waitFor(() -> true);
			// A third add moves the current item to 2.
			assertEquals(2, pages.getCurrentItem());

			((EditText) activity.findViewById(R.id.editText)).setText("Two pictures");
			activity.findViewById(R.id.send).performClick();
			// Sending finishes the compose screen; the sending itself is left to
			// SendMessageMMSService.
			assertTrue(activity.isFinishing());

			// Two queued SendMessageMMSService starts are run in order before the server's
			// requests are read.
			MmsHarness.runNextService(SendMessageMMSService.class);
			MmsHarness.runNextService(SendMessageMMSService.class);

			assertEquals(1, server.getMessages().size());
			// The request bytes are parsed back into a SendReq. The true argument is passed as it
			// stands.
			SendReq sent = (SendReq) new PduParser(server.getMessages().get(0), true).parse();
			assertEquals("5550123", sent.getTo()[0].getString());
			PduBody body = sent.getBody();
			// Parts 0 and 1 are the pictures and part 2 is the text. Three parts in all.
			assertEquals(3, body.getPartsNum());
			// The PNG files picked arrive at the server as image/jpeg.
			assertEquals("image/jpeg", new String(body.getPart(0).getContentType()));
			assertEquals("image/jpeg", new String(body.getPart(1).getContentType()));
			assertEquals("Two pictures", new String(body.getPart(2).getData()));

			// The sent MMS is found by the recipient's number, and its body is the text.
			MMS mms = MmsHarness.storedMms("5550123");
			assertEquals(Message.TYPE_SENT, mms.type);
			assertEquals("Two pictures", mms.body);
			DatabaseManager manager = DatabaseManager.getInstance();
			List<MMSPart> parts;
			try {
				parts = manager.acquire().getMMSParts(mms.id);
			} finally {
				manager.release();
			}
			// The stored parts hold only the two pictures, since the text is kept as the body.
			assertEquals(2, parts.size());
			assertTrue(parts.get(0).isImage() && parts.get(1).isImage());
			// The second stored picture is expected to be 64 pixels wide.
			assertEquals(64, parts.get(1).getBitmap().getWidth());
		} finally {
			server.stop();
		}
	}

	/** Pictures alone, with no text, are sent as an MMS. */
	@Test
	public void picturesWithoutTextAreSent() throws Exception {
		// Only the system providers are registered here, and no MMSC is set up.
		SystemProviders.register();
		Intent compose = new Intent("com.valnelin.sms.ACTION_COMPOSE_MMS", Uri.parse("tel:5550124"));
		ComposeMMSActivity activity = Robolectric.buildActivity(ComposeMMSActivity.class, compose).setup().get();
		pick(shadowOf(activity), MmsHarness.picture("only.png", Color.GREEN));
		activity.findViewById(R.id.send).performClick();
		// A picture with no text still results in a stored MMS for the number.
		assertNotNull(MmsHarness.storedMms("5550124"));
	}

	/** Answers the picture picker that the screen opened with the picture. */
	private static void pick(ShadowActivity screen, Uri picture) throws InterruptedException {
		// Takes the picker request the screen started and answers it with OK and the picture uri.
		Intent picker = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		// Waits until ActivityTaskHelper reports no busy task, so the picture has been handled
		// before the next step.
		MmsHarness.waitFor(() -> !ActivityTaskHelper.isBusy());
	}
}
