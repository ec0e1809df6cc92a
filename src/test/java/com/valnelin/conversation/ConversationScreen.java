package com.valnelin.conversation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.service.SendMessageSMSService;
import com.valnelin.sms.free.R;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens a conversation the way the app does (ConversationIntents.forThread) and waits for its work. */
final class ConversationScreen {
	final Context context = RuntimeEnvironment.getApplication();
	final DatabaseHelper db;
	Activity activity;
	ListView list;

	ConversationScreen() throws Exception {
		db = SystemProviders.database();
	}

	long store(String address, String body, int type, long date) {
		TextMessage m = new TextMessage();
		m.address = address;
		m.body = body;
		m.date = date;
		m.type = type;
		m.read = true;
		db.insertMessage(m, 128);
		return m.threadId;
	}

	@SuppressWarnings("unchecked")
	void open(long threadId) throws Exception {
		Intent intent = ConversationIntents.forThread(context, threadId);
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.listView);
	}

	/** Runs the main looper until the condition holds (background database work takes real time). */
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		MainLooper.waitFor(condition);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
	}

	Message message(long threadId, int index) {
		return db.queryMessages(threadId, 0, 4).get(index);
	}

	/** Taps the message row and returns the titles of its popup menu (then tapped by choose). */
	java.util.List<String> tap(int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		menu = findList(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		java.util.List<String> titles = new java.util.ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(((com.valnelin.list.ActionMenu.MenuItem) menu.getAdapter().getItem(i)).title));
		}
		return titles;
	}

	/** Taps the message row, then the menu entry with this title. */
	void choose(int position, String title) {
		int item = tap(position).indexOf(title);
		if (item < 0) throw new AssertionError(title + " not offered");
		menu.performItemClick(null, item, item);
	}

	private ListView menu;

	/** Runs the send service for the first intent that the app starts for it (waiting for it). */
	void runSendService() throws InterruptedException {
		runService(SendMessageSMSService.class);
	}

	/** Runs the service for the first intent that the app starts for it (waiting for it); those that it starts wait. */
	void runService(Class<? extends android.app.IntentService> type) throws InterruptedException {
		boolean handled = false;
		for (int i = 0; i < 200 && !handled; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while (!handled && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
					Robolectric.buildIntentService(type, intent).create().handleIntent();
					handled = true;
				}
			}
			Thread.sleep(20);
		}
	}

	private static ListView findList(android.view.View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
