/*
 * Sets an access point with an empty MMSC on a local MMSC server, then pushes an MMS notification.
 * The push starts DownloadMMSMessageService, and that intent is used to build and run the service.
 * With no MMSC set, the service shows the invalid access point toast, opens the system access
 * point settings and stops itself. The notification stays stored and no MMS is stored. The server
 * is stopped in finally even when an assertion fails.
 */
package com.valnelin.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.service.DownloadMMSMessageService;
import com.valnelin.stubs.mmsc.MmscStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5 of issue 10: an access point set in ApnPreference's dialog with an empty MMSC is refused when an MMS
 * arrives: the download service says so, opens the access point settings and stops without downloading.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessPointTest {

	@Test
	public void accessPointWithoutMmscIsRefused() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		MmscStandInServer server = MmsHarness.startMmsc();
		try {
			// The MMSC is empty, while the proxy points at this machine and the server's port.
			MmsHarness.setAccessPoint("", "127.0.0.1", String.valueOf(server.getPort()));
			// The stored bytes are passed as they stand; store returns the location that the
			// notification carries.
			String location = server.store(new byte[] {(byte) 0x8c, (byte) 0x80});

			MmsHarness.pushMmsNotification("5550199", location);
			// The push is expected to start the download service. Its intent is taken off the
			// application's queue.
			Intent start = shadowOf(context).getNextStartedService();
			assertEquals(DownloadMMSMessageService.class.getName(), start.getComponent().getClassName());
			// Creates the service from the same intent and runs startCommand with flags 0 and
			// start id 1.
			Service service = Robolectric.buildService(DownloadMMSMessageService.class, start).create().startCommand(0, 1).get();
			ShadowLooper.idleMainLooper();

			// Only the latest toast is compared.
			assertEquals(context.getString(R.string.mms_invalid_apn), ShadowToast.getTextOfLatestToast());
			assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
			assertTrue(shadowOf(service).isStoppedBySelf());
			DatabaseManager manager = DatabaseManager.getInstance();
			try {
				// The notification is still stored as a single entry; the release runs in finally
				// to balance the acquire.
				assertEquals(1, manager.acquire().getMmsNotifications().length);
			} finally {
				manager.release();
			}
			// No MMS was stored for the sender's number.
			assertNull(MmsHarness.storedMms("5550199"));
		} finally {
			server.stop();
		}
	}
}
