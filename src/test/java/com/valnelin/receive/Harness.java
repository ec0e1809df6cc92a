/*
 * Stands in for the platform in the receive tests: it grants the telephony feature, runs services
 * that were started, polls the main looper until a condition holds, and reads messages back from
 * the database. Database reads take DatabaseManager with acquire and give it back with release in
 * a finally block. deliverPdu builds a raw GSM SMS-DELIVER PDU byte by byte: address in swapped
 * semi-octets, a swapped-digit UTC timestamp, and text packed as 7-bit septets.
 */
package com.valnelin.receive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs what Android would run for these tests: started services, broadcasts, and the phone's SMS-DELIVER PDUs. */
final class Harness {
	private Harness() {
	}

	/** The phone of the tests can send SMS. */
	static void phoneWithSms() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
	}

	/** Runs the next started service (an IntentService works on its own thread and stops itself). */
	static Service runNextService(Class<? extends Service> type) throws Exception {
		// Started services are queued on the application, so that is where they are taken from.
		Application context = RuntimeEnvironment.getApplication();
		Intent intent;
		// Intents for other service classes are taken off the queue and dropped until one for the
		// wanted class turns up.
		do {
			intent = shadowOf(context).getNextStartedService();
		} while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
		if (intent == null) throw new AssertionError("not started: " + type.getSimpleName());
		// startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
		Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		final Service started = service;
		// A service that never calls stopSelf makes this time out after ten seconds.
		waitFor(() -> shadowOf(started).isStoppedBySelf());
		return service;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks every 20 ms for at most 10 s; System.nanoTime is used since it only moves
		// forward.
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				// A second idle runs work the change just posted, so callers see its follow-up
				// effects too.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	static List<Message> unread() {
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			// The release in finally runs even if the query throws, so each acquire is paired with
			// a release.
			DatabaseHelper helper = manager.acquire();
			return helper.getUnreadMessages();
		} finally {
			manager.release();
		}
	}

	static Message message(long id) {
		DatabaseManager manager = DatabaseManager.getInstance();
		try {
			// The tests treat a null result as a message that no longer exists.
			return manager.acquire().getMessage(id);
		} finally {
			manager.release();
		}
	}

	/** A GSM SMS-DELIVER PDU (7-bit text), as the radio hands it to the phone. */
	static byte[] deliverPdu(String from, String text, long time) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0); // no service centre address
		out.write(0x04); // SMS-DELIVER, no more messages
		String digits = from.replace("+", "");
		// The length counts digits without the plus, not bytes; the type byte differs for numbers
		// with a leading plus.
		out.write(digits.length());
		out.write(from.startsWith("+") ? 0x91 : 0x81);
		// Digits go in swapped pairs; for 5550147 the bytes are 0x55, 0x05, 0x41, 0xF7, the odd
		// last digit padded with F.
		for (int i = 0; i < digits.length(); i += 2) {
			int low = digits.charAt(i) - '0';
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			out.write(high << 4 | low);
		}
		out.write(0); // protocol id
		out.write(0); // GSM 7-bit
		java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(time);
		// The seventh field is the time zone, always written as 0; year keeps only two digits.
		int[] fields = { c.get(java.util.Calendar.YEAR) % 100, c.get(java.util.Calendar.MONTH) + 1,
				c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.HOUR_OF_DAY),
				c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND), 0 };
		// Each field has its digits swapped: 25 becomes (5 << 4) | 2 = 0x52.
		for (int f : fields) out.write((f % 10) << 4 | f / 10);
		// The user data length counts characters, which are septets here, not bytes.
		out.write(text.length());
		int bits = 0, buffer = 0;
		for (int i = 0; i < text.length(); i++) {
			// Characters are packed low bits first: for "Hi", 0x48 then 0x69 << 7 gives 0x34C8,
			// writing 0xC8 and leaving 0x34.
			buffer |= (text.charAt(i) & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(buffer & 0xFF);
				buffer >>>= 8;
				bits -= 8;
			}
		}
		// Leftover bits fill one last byte, so eight characters take seven bytes and nine take
		// eight.
		if (bits > 0) out.write(buffer & 0xFF);
		return out.toByteArray();
	}
}
