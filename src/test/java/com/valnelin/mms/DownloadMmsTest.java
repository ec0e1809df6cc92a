/*
 * Checks the receive path of a multimedia message end to end under Robolectric, with
 * MmsNetworkShadow installed. A SendReq with a JPEG part and a text part is encoded with
 * PduComposer and stored on an MmscStandInServer. A WAP push naming its location is then
 * delivered, and DownloadMMSMessageService runs until it stops itself. The app's database and
 * Android's MMS inbox are read back to confirm the message, its two parts in order, and the
 * cleared notification. The server is stopped in a finally block, so a failing assertion does not
 * leave it running.
 */
package com.valnelin.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.sms.service.DownloadMMSMessageService;
import com.valnelin.stubs.mmsc.MmscStandInServer;
import com.valnelin.testing.MmsNetworkShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job 3 of issue 10: the WAP push of an MMS notification arrives; the message is downloaded from the stand-in MMS
 * centre and stored with its picture and text in the sender's conversation (and in Android's MMS store).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MmsNetworkShadow.class)
public class DownloadMmsTest {

	@Test
	public void notifiedMmsIsDownloadedAndStored() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		MmscStandInServer server = MmsHarness.startMmsc();
		try {
			MmsHarness.useMmsc(server);
			SendReq message = new SendReq();
			message.setFrom(new EncodedStringValue("5550199"));
			// MMS PDU dates count seconds, so the millisecond clock is divided by 1000.
			message.setDate(System.currentTimeMillis() / 1000);
			PduBody body = new PduBody();
			body.addPart(part("photo.jpg", "image/jpeg", MmsHarness.jpeg(Color.MAGENTA)));
			body.addPart(part("text_1.txt", "text/plain", "Hello from the MMSC".getBytes("UTF-8")));
			message.setBody(body);
			// store returns the location the download has to fetch; it is passed unchanged into
			// the notification below.
			String location = server.store(new PduComposer(context, message).make());

			MmsHarness.pushMmsNotification("5550199", location);
			// Fails with an AssertionError if the push did not start this service, or if the
			// service has not stopped itself within 20 seconds.
			MmsHarness.runNextService(DownloadMMSMessageService.class);

			// The lookup goes through the sender's conversation, so it finds the download only if
			// it was filed under 5550199.
			MMS mms = MmsHarness.storedMms("5550199");
			assertFalse(mms.read);
			DatabaseManager manager = DatabaseManager.getInstance();
			List<MMSPart> parts;
			try {
				DatabaseHelper helper = manager.acquire();
				parts = helper.getMMSParts(mms.id);
				// With the download done, no pending notification is expected to remain.
				assertEquals(0, helper.getMmsNotifications().length);
			} finally {
				// Releasing in finally keeps the acquire paired even when an assertion inside
				// throws.
				manager.release();
			}
			assertEquals(2, parts.size());
			assertTrue(parts.get(0).isImage());
			assertEquals("photo.jpg", parts.get(0).getName());
			// 64 is the width jpeg() draws, so the stored picture decodes at its full size.
			assertEquals(64, parts.get(0).getBitmap().getWidth());
			assertEquals("Hello from the MMSC", parts.get(1).text.toString());
			try (Cursor inbox = context.getContentResolver().query(Uri.parse("content://mms/inbox"), null, null, null, null)) {
				// Exactly one row shows the message reached Android's MMS store once, neither
				// missing nor duplicated.
				assertEquals(1, inbox.getCount());
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Sets name and content location to the same bytes, so either header yields photo.jpg for the
	 * check above.
	 */
	private static PduPart part(String name, String type, byte[] data) {
		PduPart part = new PduPart();
		part.setName(name.getBytes());
		part.setContentLocation(name.getBytes());
		part.setContentType(type.getBytes());
		part.setData(data);
		return part;
	}
}
