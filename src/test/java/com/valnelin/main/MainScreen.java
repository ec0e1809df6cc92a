package com.valnelin.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.testing.SystemProviders;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The main screen on a fresh database: stored messages, the start, taps on rows, drawer entries and dialogs. */
final class MainScreen {
	final DatabaseHelper db;
	ConversationListActivity activity;

	/** seen: the tutorial, the changelog and the first drawer opening belong to an earlier start. */
	MainScreen(boolean seen) {
		db = SystemProviders.database();
		if (seen) prefs().writeInt("showOnce_4", 4).writeInt("showOnce_1", 351).writeInt("showOnce_5", 1).commit();
	}

	static Preferences.Editor prefs() {
		return Preferences.getInstance().openEditor();
	}

	/** Stores a message (folder -1 puts it in the trash) and returns its conversation. */
	long store(String address, String body, int type, boolean read, int folder) {
		TextMessage m = new TextMessage();
		m.address = address;
		m.body = body;
		m.date = System.currentTimeMillis();
		m.type = type;
		m.read = read;
		m.folder = folder;
		db.insertMessage(m, 128);
		return m.threadId;
	}

	ConversationListActivity start() throws InterruptedException {
		activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		waitFor(() -> !activity.waitingForLoad);
		return activity;
	}

	ListView list() {
		ListView list = activity.findViewById(R.id.listView);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** The text of the view with this id in the row at position. */
	String text(int position, int id) {
		ListView list = list();
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Waits until the shown list has this many rows. */
	void waitForRows(int count) throws InterruptedException {
		waitFor(() -> list().getAdapter().getCount() == count);
	}

	/** Taps the entry at position of a drawer list (primaryDrawerListView or secondaryDrawerListView). */
	void tapDrawer(int listId, int position) {
		ListView drawer = activity.findViewById(listId);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		idle();
	}

	/** Long-presses the row at position, as a finger held on it. */
	void longPress(int position) {
		ListView list = list();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		idle();
	}

	/** The contextual action mode (selection) on screen, or null. */
	ActionMode actionMode() throws ReflectiveOperationException {
		Object delegate = activity.getDelegate();
		java.lang.reflect.Field field = delegate.getClass().getDeclaredField("mActionMode");
		field.setAccessible(true);
		return (ActionMode) field.get(delegate);
	}

	/** Runs the main looper until the condition holds (database work runs on its own threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	/** Lets the drawer's slide run to its end and tells whether it is open. */
	boolean drawerOpen() {
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(canvas);
		}
		return drawer.isDrawerOpen(GravityCompat.START);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog tapped;

	/** The dialog on screen (a new one after a tap). */
	static AlertDialog dialog() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != tapped && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps a button (DialogInterface.BUTTON_*) of the dialog on screen. */
	static void tap(int button) throws InterruptedException {
		tapped = dialog();
		tapped.getButton(button).performClick();
		idle();
	}

	static void confirm() throws InterruptedException {
		tap(DialogInterface.BUTTON_POSITIVE);
	}
}
