package com.valnelin.main;

import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.database.Cursor;
import com.valnelin.sms.activity.core.ConversationListActivity;
import com.valnelin.sms.provider.*;
import com.valnelin.testing.SystemProviders;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Test public void probe() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SystemProviders.register();
		ContentValues v = new ContentValues();
		v.put("address", "+15550100"); v.put("body", "hi"); v.put("date", 1000L); v.put("read", 0);
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		Cursor c = context.getContentResolver().query(MessageStore.SMS_URI, MessageStore.SMS_PROJECTION, null, null, MessageStore.DATE);
		System.out.println("PROBE store rows " + (c == null ? "null" : c.getCount()));
		ConversationListActivity a = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
		DatabaseHelper db = DatabaseManager.getInstance().acquire();
		System.out.println("PROBE has " + db.hasConversations() + " inbox " + db.getConversations(0).size());
		System.out.println("PROBE adapter " + a.getConversationFragment().adapter.getItemCount());
	}
}
