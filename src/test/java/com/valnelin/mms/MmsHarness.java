package com.valnelin.mms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMS;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.util.ApnPreference;
import com.valnelin.stubs.mmsc.MmscStandInServer;
import com.valnelin.testing.SystemProviders;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What the MMS tests share: the phone's providers, the stand-in MMS centre, its access point, pictures, services. */
final class MmsHarness {
	private MmsHarness() {
	}

	/** Registers the system providers and starts the stand-in MMS centre. */
	static MmscStandInServer startMmsc() throws Exception {
		SystemProviders.register();
		return MmscStandInServer.start();
	}

	/** Types the access point into ApnPreference's dialog and presses OK, as a user on the settings screen does. */
	static void setAccessPoint(String mmsc, String proxy, String port) {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
		controller.get().setTheme(R.style.Theme_Smart_Default);
		FragmentActivity host = controller.setup().get();
		ApnPreference preference = new ApnPreference(host);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.apnCenter)).setText(mmsc);
		((EditText) dialog.findViewById(R.id.apnProxy)).setText(proxy);
		((EditText) dialog.findViewById(R.id.apnPort)).setText(port);
		dialog.findViewById(android.R.id.button1).performClick();
		ShadowLooper.idleMainLooper();
		controller.pause().stop().destroy();
	}

	/** The access point of the stand-in MMS centre, which is its proxy too. */
	static void useMmsc(MmscStandInServer server) {
		setAccessPoint(server.getUrl(), "127.0.0.1", String.valueOf(server.getPort()));
	}

	/** A picture file of the given colour, as a gallery app offers it. */
	static Uri picture(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Runs the next started service of the type (an IntentService works on its own thread and stops itself). */
	static Service runNextService(Class<? extends Service> type) throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		Intent intent;
		do {
			intent = shadowOf(context).getNextStartedService();
		} while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
		if (intent == null) throw new AssertionError("not started: " + type.getSimpleName());
		Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		return service;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** The stored MMS of the conversation with the address, or null. */
	static MMS storedMms(String address) {
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			DatabaseHelper helper = manager.acquire();
			for (Message message : helper.queryMessages(helper.getThreadId(address, 0), 0, 0)) {
				if (message.isMms()) return message.getMms();
			}
			return null;
		} finally {
			manager.release();
		}
	}

	/** The phone delivers the WAP push that tells that an MMS waits at the content location (m-notification-ind, WAP-209). */
	static void pushMmsNotification(String from, String contentLocation) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] {(byte) 0x8c, (byte) 0x82, (byte) 0x98, 'T', '1', 0, (byte) 0x8d, (byte) 0x92});
		byte[] address = (from + "/TYPE=PLMN").getBytes("US-ASCII");
		pdu.write(new byte[] {(byte) 0x89, (byte) (address.length + 2), (byte) 0x80});
		pdu.write(address);
		pdu.write(new byte[] {0, (byte) 0x8a, (byte) 0x80, (byte) 0x8e, 2, 0x10, 0x00,
				(byte) 0x88, 5, (byte) 0x81, 3, 0x09, 0x3a, (byte) 0x80, (byte) 0x83});
		pdu.write(contentLocation.getBytes("US-ASCII"));
		pdu.write(0);
		Application context = RuntimeEnvironment.getApplication();
		shadowOf(context).grantPermissions("android.permission.BROADCAST_WAP_PUSH");
		Intent push = new Intent("android.provider.Telephony.WAP_PUSH_DELIVER").setType("application/vnd.wap.mms-message")
				.putExtra("data", pdu.toByteArray()).setPackage(context.getPackageName());
		// Android hands it to the receiver of the default SMS app that takes it.
		ActivityInfo receiver = context.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo;
		context.sendBroadcast(push.setClassName(receiver.packageName, receiver.name));
		ShadowLooper.idleMainLooper();
	}
}
