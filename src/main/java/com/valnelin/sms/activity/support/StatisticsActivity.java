/*
 * Shows message statistics. The counts are gathered in a DatabaseManager task, and onResult then
 * fills them into the stats_text format string of the statistics view.
 */
package com.valnelin.sms.activity.support;

import android.os.Bundle;
import android.widget.TextView;

import com.valnelin.sms.activity.core.BaseActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;

/**
 * The menu's statistics: counts of the stored conversations, messages and scheduled messages.
 */
public final class StatisticsActivity extends BaseActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_stats);
        setContentView(R.layout.activity_statistics);
        DatabaseManager.execute(new DatabaseManager.DatabaseTask(this) {
            @Override
            public final void run(Object database) {
                DatabaseHelper db = (DatabaseHelper) database;
                // The array's order must match the placeholders of stats_text: conversations of
                // modes 0 and 2 (private mode 1 is left out), all messages outside the trash, then
                // inbox, sent and scheduled counts.
                setResult(new Object[]{db.getConversations(0).size() + db.getConversations(2).size(),
                        db.getMessageCount(0), db.getMessageCount(Message.TYPE_INBOX),
                        db.getMessageCount(Message.TYPE_SENT), db.getScheduledCount()});
            }

            // The cast passes the result as the varargs array itself, so each count fills its own
            // placeholder instead of the whole array filling the first.
            @Override
            protected final void onResult(Object result) {
                ((TextView) findViewById(R.id.stats)).setText(getString(R.string.stats_text, (Object[]) result));
            }
        });
    }
}
