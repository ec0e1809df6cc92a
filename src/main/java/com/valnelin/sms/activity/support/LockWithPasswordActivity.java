/*
 * Shows a PIN pad that either checks a typed PIN against a password passed in the launching
 * intent, or walks the user through changing or creating one, and returns the accepted PIN as the
 * activity result. Intent extras drive everything: applyIntent reads them, resets the result to
 * cancelled and picks a mode, the button listeners fill `input`, and onPinSubmitted moves between
 * modes by rewriting the intent and feeding it back through onNewIntent. Failed attempts are
 * counted in memory and persisted under "transient_lockTries". Once the count reaches the limit,
 * the pad is disabled and an alarm is set one minute ahead to broadcast the action that the
 * receiver registered in onCreate listens for.
 */
package com.valnelin.sms.activity.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valnelin.app.DialogBuilder;
import com.valnelin.sms.R;
import com.valnelin.sms.settings.Preferences;

import java.util.Collection;
import java.util.LinkedList;

public class LockWithPasswordActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Intent extra holding one of the mode constants below; startLockSetup and startLockConfirm
     * write it, and showModeTitle reads it.
     */
    static final String EXTRA_MODE = "LockWithPasswordActivity:Mode";
    /**
     * UNLOCK checks against expectedPassword; SET checks the existing password before a change;
     * LOCK takes a new PIN without checking; CONFIRM checks a re-entered new PIN against the one
     * saved by startLockConfirm.
     */
    private final static int UNLOCK = 0;
    private final static int SET = 1;
    private final static int LOCK = 2;
    private final static int CONFIRM = 3;
	Preferences prefs;

    /**
     * When false, the back button is ignored, so only an accepted PIN closes the screen.
     */
    private boolean canAbort;
	/**
	 * A missing extra gives -1, and hasMaxTries is true only for positive values, so 0 or -1 means
	 * unlimited attempts.
	 */
	private int maxTries;
	private boolean hasMaxTries;
	/**
	 * Failed attempts so far; it is loaded from preferences in onCreate and saved in onPause, so
	 * it survives the activity being recreated.
	 */
	private int lockTries;
    private BroadcastReceiver timeReceiver;

    private TextView titleView;
    private TextView passwordView;
    boolean autoUnlock;
    /**
     * The PIN to match; it is null when no password exists, and in CONFIRM mode it holds the newly
     * typed PIN.
     */
    private String expectedPassword;
    final Editable input = new SpannableStringBuilder();
    int mode;
    View errorView;
    /**
     * Holds the ten digit buttons plus OK and delete, so setLocked can enable or disable the whole
     * pad in one loop.
     */
    final Collection<ImageButton> pinButtons = new LinkedList<ImageButton>();
    boolean authenticated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate so that views inflated afterwards use
		// it.
		prefs = Preferences.getInstance();
		setTheme(prefs.getThemeId());

		super.onCreate(savedInstanceState);

        // A restored count that already equals the limit makes onResume lock the pad straight
        // away.
        lockTries = prefs.getInt("transient_lockTries", 0);

        getSupportActionBar().hide();

		setContentView(R.layout.activity_password_locker);
		setUpViews();

		applyIntent();

		timeReceiver = new LockTimeReceiver(this);
		IntentFilter filter = new IntentFilter("com.valnelin.sms.ACTION_PASSWORD_LOCK_TIME_PASSES");
		// From API 33 a runtime receiver needs an export flag; NOT_EXPORTED accepts only this
		// app's broadcasts, which matches the package-restricted intent built in
		// scheduleLockTimeout.
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(timeReceiver, filter, RECEIVER_NOT_EXPORTED); else registerReceiver(timeReceiver, filter);
	}

	private void setUpViews() {
        // Clearing the list keeps repeated calls from adding the same buttons twice.
        pinButtons.clear();
        
		titleView = (TextView) findViewById(R.id.title);
		passwordView = (TextView) findViewById(R.id.password);
        errorView = findViewById(R.id.error);

		final int[] pinButtonIds = new int[] { R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3,
				R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, };
		// The values run parallel to pinButtonIds by index, so pin7 types "7".
		final int[] pinValues = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		for (int i = 0; i < pinButtonIds.length; i++) {
			bindPinButton(pinButtonIds[i], pinValues[i]);
		}
		ImageButton pinOKButton = (ImageButton) findViewById(R.id.pin_ok);
		pinOKButton.setOnClickListener(new PinOkListener(LockWithPasswordActivity.this));
        pinButtons.add(pinOKButton);
		ImageButton pinDeleteButton = (ImageButton) findViewById(R.id.pin_del);
		pinDeleteButton.setOnClickListener(new PinDeleteListener(this));
        pinButtons.add(pinDeleteButton);
	}

	private void bindPinButton(int id, int value) {
		ImageButton btn = (ImageButton) findViewById(id);
        pinButtons.add(btn);
        btn.setOnClickListener(new PinDigitListener(this, String.valueOf(value)));
	}

	protected void clearInput() {
		input.clear();
		updateMaskedPassword();
	}

	protected void updateMaskedPassword() {
		// Builds one bullet per typed character, so "123" shows as three bullets; each change also
		// hides any error shown earlier.
		char[] masked = new char[input.length()];
		for (int i = 0; i < masked.length; i++) {
			masked[i] = '\u2022';
		}
		passwordView.setText(new String(masked));
        errorView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first so that applyIntent reads the new extras; startLockSetup and
		// startLockConfirm call this method directly to switch modes.
		setIntent(intent);
		super.onNewIntent(intent);
		applyIntent();
	}

	private void applyIntent() {
		// Each intent starts as cancelled; only onPasswordAccepted sets RESULT_OK.
		setResult(RESULT_CANCELED);
        authenticated = false;

		Intent intent = getIntent();
		String action = intent.getAction();

		canAbort = intent.getBooleanExtra(
				"com.valnelin.sms.EXTRA_PASSWORD_CAN_ABORT", true);

        autoUnlock = intent.getBooleanExtra(
                "com.valnelin.sms.EXTRA_PASSWORD_AUTO_UNLOCK", false);
        expectedPassword = intent
                .getStringExtra("com.valnelin.sms.EXTRA_PASSWORD_VALUE");

		maxTries = intent.getIntExtra(
				"com.valnelin.sms.EXTRA_PASSWORD_MAX_TRIES", -1);
        hasMaxTries = maxTries > 0;

		clearInput();

        // Any other action leaves the mode and the title as they were.
        if ("com.valnelin.sms.ACTION_PASSWORD_UNLOCK".equals(action)) {
            mode = UNLOCK;
            showUnlockTitle();
        }
        else if ("com.valnelin.sms.ACTION_PASSWORD_CONFIGURE".equals(action))
            showModeTitle();
	}

	private void showUnlockTitle() {
        titleView.setText(R.string.password_title_unlock);
	}

	private void showModeTitle() {
		// default mode : if there is an existing password it has to be
		// entered first, otherwise it goes to entering lock setup mode
        // may be overridden by LOCK mode once the existing password is
        // verified, or by CONFIRM mode after entering a new one
		mode = getIntent().getIntExtra(EXTRA_MODE,
				(expectedPassword == null) ? LOCK : SET);
        switch (mode) {
            case SET: {
                showUnlockTitle();
                break;
            }
            case LOCK: {
                titleView.setText(R.string.password_title_lock);
                break;
            }
            case CONFIRM: {
                titleView.setText(R.string.password_confirm);
                break;
            }
        }
	}

	/**
	 * Traced with an existing password "1234": the screen starts in SET, and typing 1234 calls
	 * startLockSetup, which switches to LOCK. Typing 5678 then moves to CONFIRM with 5678 as
	 * expected, and typing 5678 again returns it. In LOCK any input, even an empty one, is taken
	 * without checking. The method returns false only on a mismatch.
	 */
	protected boolean onPinSubmitted() {
		String pin = input.toString();
        if (mode == LOCK) {
            startLockConfirm();
        }
        else {
            if (!pin.equals(expectedPassword)) {
				// PIN doesn't match, and we're not initializing a new lock,
				// so report an error
                switch (mode) {
                    case UNLOCK:
                    case SET: {
                        handleFailedAttempt();
                        break;
                    }
                    case CONFIRM: {
                        // clear input to retry the confirmation
                        clearInput();
                        break;
                    }
                }
                return false;
            } else {
                switch (mode) {
                    case UNLOCK:
                    case CONFIRM: {
                        onPasswordAccepted();
                        break;
                    }
                    case SET: {
                        startLockSetup();
                        break;
                    }
                }
            }
        }
        return true;
	}

    /**
     * With auto-unlock on, a matching PIN in UNLOCK or SET mode is accepted without pressing OK; a
     * mismatch counts as a failed attempt only when fromButton is true, and other modes are
     * ignored.
     */
    protected void autoUnlockCheck(boolean fromButton) {
        if (autoUnlock) {
            switch(mode) {
                case UNLOCK:
                case SET: {
                    boolean outcome = input.toString().equals(expectedPassword);
                    if (outcome) {
                        onPasswordAccepted();
                        return;
                    } else if (fromButton) {
                        handleFailedAttempt();
                    }
                    break;
                }
            }
        }
    }

	/**
	 * With maxTries 3, the third failure raises lockTries to 3, which is not below 3, so the pad
	 * locks.
	 */
	private void handleFailedAttempt() {
		if (!hasMaxTries)
			return;

		lockTries++;

		if (lockTries < maxTries)
			return;

        // Saves the limit itself rather than the count, so a recreated activity sees count >= max
        // in onResume and stays locked until the preference is removed.
        prefs.openEditor().putInt("transient_lockTries", maxTries).apply();

		clearInput();
		setLocked(true);
        scheduleLockTimeout();
		DialogBuilder.createMessage(LockWithPasswordActivity.this)
                .setMessage(R.string.password_much_retries)
                    .setCancelable(false)
                    .show();
	}

	/**
	 * Unlocking resets only the in-memory count; the saved value is left as it is.
	 */
	void setLocked(boolean locked) {
		if (locked) {
			titleView.setText(R.string.password_locked);
            errorView.setVisibility(View.INVISIBLE);
		} else {
            titleView.setText(R.string.password_title_unlock);
			lockTries = 0;
		}
		for (ImageButton button : pinButtons) {
			button.setEnabled(!locked);
		}
	}

	/**
	 * Clears the counter in memory and in preferences, then puts the typed PIN into the same
	 * intent, so a caller of the setup flow receives the new password.
	 */
	private void onPasswordAccepted() {
		if (hasMaxTries) {
            Preferences.Editor editor = prefs.openEditor();
			lockTries = 0;
			editor.putInt("transient_lockTries", 0).apply();
		}
        final Intent intent = getIntent();
        intent.putExtra("com.valnelin.sms.EXTRA_PASSWORD_VALUE", input.toString());
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish so that this exit uses the close animation.
        overridePendingTransition(0, R.anim.close_exit);
	}

	/**
	 * The current intent is reused; its expected password stays the old one, but LOCK mode does
	 * not check it.
	 */
	private void startLockSetup() {
		Intent intent = getIntent();
		intent.putExtra(EXTRA_MODE, LOCK);
		onNewIntent(intent);
	}

	private void startLockConfirm() {
		Intent intent = getIntent();
		intent.putExtra(EXTRA_MODE, CONFIRM);
		// Stores the new PIN as the expected value so that CONFIRM compares the re-entry against
		// it.
		intent.putExtra("com.valnelin.sms.EXTRA_PASSWORD_VALUE", input.toString());
		onNewIntent(intent);
	}

    @Override
    public void onBackPressed() {
        if (canAbort)
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Only non-zero counts are written here; the reset to zero is written by
        // onPasswordAccepted.
        if (hasMaxTries && lockTries > 0)
            prefs.openEditor().putInt("transient_lockTries", lockTries).apply();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (hasMaxTries && lockTries >= maxTries)
            setLocked(true);
        super.onResume();
    }

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(timeReceiver);
		super.onDestroy();
	}

	private void scheduleLockTimeout() {
		final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		final Intent i = new Intent("com.valnelin.sms.ACTION_PASSWORD_LOCK_TIME_PASSES").setPackage(getPackageName());
        // A fixed request code of 0 with UPDATE_CURRENT yields the same PendingIntent each time,
        // so a new lockout replaces a pending alarm instead of adding a second one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// RTC_WAKEUP fires one minute of wall-clock time later, even if the device is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ DateUtils.MINUTE_IN_MILLIS, pendingIntent);
	}

}
