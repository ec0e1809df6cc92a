/*
 * Lists scheduled messages and lets the user select, delete, edit or add them. MessageListAdapter
 * loads the messages from the database and binds each row. Its check boxes add and remove messages
 * in selectedMessages, which decides whether Delete appears in the menu. Opening a row starts
 * compose with request code 16 and remembers the message in editedMessage; adding uses request
 * code 15. ScheduleSendReceiver's alarm is cancelled in onResume, and rescheduleAll is called in
 * onPause.
 */
package com.valnelin.sms.activity.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelin.app.DialogBuilder;
import com.valnelin.list.AnimatedListAdapter;
import com.valnelin.list.AsyncListAdapter;
import com.valnelin.list.Recycling;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ChangeListener;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message.ScheduledMessage;
import com.valnelin.sms.receiver.ScheduleSendReceiver;
import com.valnelin.sms.util.MessageUtils;

import java.util.HashSet;
import java.util.Set;

import lib.collection.ItemList;

public final class ScheduledMessagesListActivity extends BaseActivity {
    /**
     * Shared with SelectionCheckListener and DeleteSelectedTask; it is cleared after each load and
     * each deletion.
     */
    final Set<ScheduledMessage> selectedMessages = new HashSet<ScheduledMessage>();

    MessageListAdapter adapter;
    /** The message opened for editing (request 16). */
    ScheduledMessage editedMessage;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scheduled_list_title);
        setContentView(R.layout.activity_schedule_list);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new MessageListAdapter();
        // The ListView sees the animated wrapper, while adapter is kept for reloads.
        listView.setAdapter(new AnimatedListAdapter(listView, adapter));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedule_list, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        boolean isVisible = !selectedMessages.isEmpty();
        menu.findItem(R.id.menu_delete).setVisible(isVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_add:
                // Adding works only while the list is empty; with one or more messages a license
                // error dialog is shown and the item is reported as unhandled.
                if (adapter.getItemCount() > 0) {
                    DialogBuilder.createLicenseError(this, getString(R.string.pro_schedules)).show();
                } else {
                    startActivityForResult(ConversationIntents.createComposeIntent(this), 15);
                    handled = true;
                }
                break;
            case R.id.menu_delete:
                DialogBuilder.createQuestion(this)
                        .setMessage(getResources().getQuantityString(R.plurals.ask_delete_messages, selectedMessages.size(), selectedMessages.size()))
                        .setPositiveListener(new DeleteConfirmCallback(this))
                        .show();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results count; a cancelled compose changes nothing.
        if (resultCode == RESULT_OK) {
            // Returning from editing a scheduled message
            if (requestCode == 16) {
                // After a successful edit, the message that was opened is deleted by id, and then
                // the selection, list and menu are refreshed.
                final ScheduledMessage message = editedMessage;
                DatabaseManager.execute(new DatabaseManager.DatabaseTask(this) {
                    @Override
                    public final void run(Object helper) {
                        ((DatabaseHelper) helper).deleteScheduled(message.id);
                        setResult(null);
                    }

                    @Override
                    protected final void onResult(Object result) {
                        selectedMessages.clear();
                        adapter.reload();
                        supportInvalidateOptionsMenu();
                    }
                });
            } else {
                // Any other successful request, such as adding (15), only reloads.
                adapter.reload();
                supportInvalidateOptionsMenu();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onPause() {
        // rescheduleAll here pairs with cancelAlarm in onResume, so the alarm is cancelled only
        // while this screen is in front.
        ScheduleSendReceiver.rescheduleAll(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        ScheduleSendReceiver.cancelAlarm(this);
        // Reloading on every resume picks up changes made elsewhere; each load also clears the
        // selection.
        adapter.reload();
        super.onResume();
    }

    @Override
    protected final void onDestroy() {
        if (adapter != null) {
            adapter.close();
        }
        adapter = null;
        super.onDestroy();
    }

    /**
     * Keeps the row's views so binding needs no lookups.
     */
    static final class MessageViewHolder extends Recycling.ViewHolder {
        final TextView addressView, dateView, snippetView;
        final CheckBox checkBox;

        MessageViewHolder(View view) {
            super(view);
            addressView = (TextView) view.findViewById(R.id.address);
            dateView = (TextView) view.findViewById(R.id.date);
            snippetView = (TextView) view.findViewById(R.id.snippet);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    final class MessageListAdapter extends AsyncListAdapter implements ChangeListener {
        final ScheduledMessagesListActivity activity = ScheduledMessagesListActivity.this;

        @Override
        protected final Recycling.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_schedule_single, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        protected final void bindItem(Recycling.ViewHolder viewholder, Object object, int position) {
            MessageViewHolder holder = (MessageViewHolder) viewholder;
            ScheduledMessage message = (ScheduledMessage) object;
            Contact contact = ContactLookup.getInstance().getContact(message.address);

            holder.addressView.setText(contact.name);
            // The listener is detached before setChecked so that restoring a recycled row's state
            // does not toggle the selection; a new listener for this holder is attached
            // afterwards.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedMessages.contains(message));
            holder.checkBox.setOnCheckedChangeListener(SelectionCheckListener.create(this, holder));
            holder.snippetView.setText(message.body);
            holder.dateView.setText(MessageUtils.formatDate(ScheduledMessagesListActivity.this, message.date));
        }

        @Override
        public final ItemList<ScheduledMessage> loadItems() {
            DatabaseManager manager = DatabaseManager.getInstance();
            try {
                // acquire is paired with release in finally, so the database is released even if
                // the query throws.
                return manager.acquire().getScheduledMessages();
            } finally {
                manager.release();
            }
        }

        @Override
        public final void onLoaded() {
            super.onLoaded();
            // A fresh load drops the selection, and the menu refresh hides Delete.
            selectedMessages.clear();
            supportInvalidateOptionsMenu();
        }

        @Override
        protected final void onItemClick(View view, int position) {
            ScheduledMessage message = (ScheduledMessage) getItem(position);
            // Remembered for onActivityResult, which deletes it after a successful edit.
            editedMessage = message;
            Intent intent = ConversationIntents.createComposeIntent(ScheduledMessagesListActivity.this);
            intent.setAction("com.valnelin.sms.ACTION_COMPOSE_SCHEDULE");
            // BaseComposeActivity normalizes this tel: URI to fill in the recipient; the schedule
            // action also keeps the recipient drop-down closed.
            intent.setData(Uri.parse("tel:" + message.address));
            // The id, body and date travel to the compose screen as extras.
            intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_ID", message.id);
            intent.putExtra(Intent.EXTRA_TEXT, message.body);
            intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_DATE", message.date);
            ScheduledMessagesListActivity.this.startActivityForResult(intent, 16);
        }
    }
}
