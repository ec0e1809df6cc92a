package com.valnelin.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valnelin.list.ActionMenu;
import com.valnelin.sms.provider.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActionTest {

	private static ListView findList(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void starFromTheMessageMenuIsStored() throws Exception {
		ConversationScreen screen = new ConversationScreen();
		long thread = screen.store("+15550404", "Keep this one", Message.TYPE_INBOX, System.currentTimeMillis() - 60000);
		screen.open(thread);
		screen.waitFor(() -> screen.list.getCount() == 1);

		// a tap on the message opens its menu
		screen.list.performItemClick(screen.list.getChildAt(0), 0, screen.list.getItemIdAtPosition(0));
		PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		ListView menu = findList(popup.getContentView());
		ListAdapter items = menu.getAdapter();
		int star = -1;
		for (int i = 0; i < items.getCount(); i++) {
			if ("Star".equals(String.valueOf(((ActionMenu.MenuItem2) items.getItem(i)).title))) star = i;
		}
		menu.performItemClick(null, star, star);
		screen.waitFor(() -> (screen.message(thread, 0).flags & 1) == 1);

		assertEquals(1, screen.message(thread, 0).flags & 1);
	}
}
