package com.valnelin.support;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valnelin.sms.activity.support.StatisticsActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.Message;
import com.valnelin.testing.MainLooper;
import com.valnelin.testing.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 13, job 4: the statistics screen shows the counts of the stored messages. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void showsCountsOfStoredMessages() throws Exception {
		DatabaseHelper db = SystemProviders.database();
		SupportScreens.store(db, "+15550101", "Hello", Message.TYPE_INBOX);
		SupportScreens.store(db, "+15550101", "Hi back", Message.TYPE_SENT);
		SupportScreens.store(db, "+15550102", "Other", Message.TYPE_INBOX);

		StatisticsActivity activity = Robolectric.setupActivity(StatisticsActivity.class);
		TextView stats = activity.findViewById(R.id.stats);
		MainLooper.waitFor(() -> stats.getText().length() > 0);

		assertEquals("Conversations: 2\nMessages: 3\nReceived: 2\nSent: 1\nScheduled: 0", stats.getText().toString());
	}
}
