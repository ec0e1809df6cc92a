package com.valnelin.compose;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.service.ContactsPreloaderService;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.util.ContactAutoCompleteTextView;
import com.valnelin.testing.SystemProviders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

/** A phone with contacts where this app is the default SMS app; opens screens and runs the services they start. */
final class ComposeScreen {
	final Application context = RuntimeEnvironment.getApplication();
	final DatabaseHelper db;
	/** The SMS that left through SmsManager ("address: text"). */
	final List<String> sent = new ArrayList<>();
	ActivityController<? extends Activity> controller;
	Activity activity;

	ComposeScreen() throws Exception {
		db = SystemProviders.database();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS);
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
	}

	/** Opens the compose screen with the intent (null: the app's own "new message"). */
	Activity compose(Intent intent) throws Exception {
		return open(intent != null ? intent : ConversationIntents.createComposeIntent(context));
	}

	@SuppressWarnings("unchecked")
	Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent() != null
				? intent.getComponent().getClassName() : "com.valnelin.sms.activity.core.ComposeMessageActivity");
		controller = Robolectric.buildActivity(type, intent).setup();
		activity = controller.get();
		// The services that the screen starts run at once, as on a phone: the contacts preload ends the loader's wait.
		runServices();
		return activity;
	}

	ContactAutoCompleteTextView recipients() {
		return activity.findViewById(R.id.autoCompleteTextView);
	}

	EditText text() {
		return activity.findViewById(R.id.editText);
	}

	/** Runs the started services of the app (contacts preload, SMS sending) and the main looper until the condition holds. */
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runServices() {
		Intent intent;
		while ((intent = shadowOf(context).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(ContactsPreloaderService.class.getName())) {
				Robolectric.buildIntentService(ContactsPreloaderService.class, intent).create().handleIntent();
			} else if (name.equals(SendMessageSMSService.class.getName())) {
				Robolectric.buildIntentService(SendMessageSMSService.class, intent).create().handleIntent();
				ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
				if (sms != null) sent.add(sms.getDestinationAddress() + ": " + sms.getText());
			}
		}
	}

	/** The dialog in front, once shown. */
	AlertDialog dialog() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (AlertDialog) dialog;
	}

	String draft(String address) {
		Cursor c = db.getDatabase().rawQuery("SELECT draft FROM Conversation WHERE address=?", new String[]{address});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	int scheduledCount() {
		return db.getScheduledCount();
	}
}
