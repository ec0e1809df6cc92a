/*
 * Drives the PIN lock screen through setting a PIN, refused entries, a lock-out and its end. A
 * plain host activity asks for each PIN screen through the app's intent helpers. next builds the
 * screen from the recorded intent, and type taps digits on it like a user. The set PIN is saved by
 * hand where the app keeps it. Three wrong entries lock the screen, and firing the scheduled
 * alarm's pending intent ends the lock-out.
 */
package com.valnelin.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.activity.support.LockWithPasswordActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Issue 13, job 2: a PIN is set (typed twice), the right PIN opens, a wrong one is refused and three
 * wrong ones lock out until the lock time has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateLockTest {

	/**
	 * Indexed by digit, so KEYS[d] is the button for digit d.
	 */
	private static final int[] KEYS = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4,
			R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9};

	private static void type(Activity lock, String pin) {
		// c - '0' turns '0' to '9' into indices 0 to 9; for example "2468" taps pin2, pin4, pin6
		// and pin8, then OK. A non-digit falls outside the array.
		for (char c : pin.toCharArray()) lock.findViewById(KEYS[c - '0']).performClick();
		lock.findViewById(R.id.pin_ok).performClick();
		// Idling runs any work the OK click posted, so the screen's state is settled before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The PIN screen of the intent that the app starts for a result from the host. */
	private static LockWithPasswordActivity next(Activity host) {
		// Robolectric only records activity starts, so the last intent started for a result is
		// used to build the PIN screen by hand.
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(LockWithPasswordActivity.class, intent).setup().get();
	}

	@Test
	public void setPinUnlockAndLockOutUntilTimeout() throws Exception {
		SystemProviders.database();
		Activity host = Robolectric.setupActivity(Activity.class);

		// Setting a PIN asks for it twice, so the same screen is typed into twice.
		ConversationIntents.requestPasswordCreation(host, null);
		LockWithPasswordActivity lock = next(host);
		type(lock, "2468");
		// After the first entry the title asks to confirm the PIN.
		assertEquals(lock.getString(R.string.password_confirm), ((TextView) lock.findViewById(R.id.title)).getText().toString());
		type(lock, "2468");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		String pin = shadowOf(lock).getResultIntent().getStringExtra("com.valnelin.sms.EXTRA_PASSWORD_VALUE");
		assertEquals("2468", pin);
		// The test saves the returned PIN under the key the lock screen checks, so the next entry
		// has a PIN to match.
		Preferences.getInstance().getStore("Preferences").openEditor().writeString("encryptedPrivatePassword", pin).commit();

		ConversationIntents.requestPasswordEntry(host);
		lock = next(host);
		type(lock, "1111");
		// A wrong PIN leaves the screen open and shows the error view.
		assertFalse(lock.isFinishing());
		assertEquals(android.view.View.VISIBLE, lock.findViewById(R.id.error).getVisibility());
		type(lock, "2222");
		type(lock, "3333");
		// The third wrong entry locks the screen: OK is disabled and the title shows the locked
		// text.
		assertFalse(lock.findViewById(R.id.pin_ok).isEnabled());
		assertEquals(lock.getString(R.string.password_locked), ((TextView) lock.findViewById(R.id.title)).getText().toString());
		// The try count is kept in the preferences as transient_lockTries, here 3.
		assertEquals(3, Preferences.getInstance().getInt("transient_lockTries", 0));

		// The lock time passes: the alarm's broadcast ends the lock-out.
		AlarmManager alarms = (AlarmManager) lock.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The alarm's pending intent is sent directly rather than waiting for the clock to reach
		// the lock time.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast clears the try count and enables OK again.
		assertFalse(Preferences.getInstance().getStore("Preferences").contains("transient_lockTries"));
		assertTrue(lock.findViewById(R.id.pin_ok).isEnabled());

		// After the lock-out the right PIN finishes the screen with RESULT_OK.
		type(lock, "2468");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}
}
