package com.valnelin.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.TextMessage;

import org.robolectric.shadows.ShadowDialog;

/** Fresh database of a new test application, stored messages and dialogs. */
final class SupportScreens {

	private SupportScreens() {
	}

	static long store(DatabaseHelper db, String address, String body, int type) {
		TextMessage m = new TextMessage();
		m.address = address;
		m.body = body;
		m.date = System.currentTimeMillis();
		m.type = type;
		m.read = true;
		db.insertMessage(m, 128);
		return m.threadId;
	}

	/** Taps the positive button of the dialog on screen. */
	static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
