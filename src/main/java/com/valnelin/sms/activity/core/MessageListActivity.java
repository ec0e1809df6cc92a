/*
 * Opens one conversation by id. Inside an acquire/release pair it marks the thread read, sends a
 * change notification and loads the Conversation. It then attaches a MessageListFragment under the
 * tag "FragmentMessages", or reuses one already present, and gives it the id, the address and an
 * optional search highlight. When the conversation has several addresses, the action bar switches
 * to list navigation, and picking an entry changes the fragment's address. onResume reloads the
 * fragment's list each time the screen comes back.
 */
package com.valnelin.sms.activity.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.ArrayAdapter;

import com.valnelin.sms.activity.core.fragment.MessageListFragment;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.util.MessageUtils;

import java.util.regex.Pattern;

/**
 * Shows one conversation (extra com.valnelin.sms.EXTRA_CONVERSATION_ID) in a MessageListFragment.
 * From a search, the extras EXTRA_MESSAGE_ID and EXTRA_MESSAGE_QUERY scroll to the found message
 * and highlight the query. With several numbers, the action bar lists them; the picked one gets
 * the replies.
 */
public final class MessageListActivity extends BaseActivity {

    /** The numbers of the conversation, when it has several. */
    public static final class ContactFilter {
        public final String[] numbers;

        ContactFilter(String[] numbers) {
            this.numbers = numbers;
        }
    }

    /** The action bar list of the numbers. */
    public final class Navigation {
        public void select(int index) {
            getSupportActionBar().setSelectedNavigationItem(index);
        }
    }

    public ContactFilter contactFilter;
    private final Navigation navigation = new Navigation();
    private MessageListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        Intent intent = getIntent();
        // A missing extra yields id 0.
        long conversationId = intent.getLongExtra("com.valnelin.sms.EXTRA_CONVERSATION_ID", 0L);

        DatabaseManager manager = DatabaseManager.getInstance();
        Conversation conversation;
        // release runs in finally, so the helper is returned even when one of the calls throws.
        try {
            DatabaseHelper helper = manager.acquire();
            helper.markThreadRead(conversationId);
            MessageUtils.notifyChange(this, 8, conversationId);
            conversation = helper.getConversation(conversationId);
        } finally {
            manager.release();
        }

        // A fragment restored by the FragmentManager after recreation is found by its tag and
        // reused. commitNow attaches a new one at once, before its fields are set below.
        fragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("FragmentMessages");
        if (fragment == null) {
            fragment = new MessageListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_root, fragment, "FragmentMessages").commitNow();
        }
        fragment.conversationId = conversationId;
        // With no conversation found, the title stays unchanged and the fragment gets only the id.
        if (conversation != null) {
            fragment.address = conversation.address;
            Contact contact = conversation.contact;
            setTitle(contact != null ? contact.getDisplayName() : conversation.address);
            if (conversation.addresses.size() > 1) {
                showNumbers(conversation.addresses.toArray(new String[0]));
            }
        }
        String query = intent.getStringExtra("com.valnelin.sms.EXTRA_MESSAGE_QUERY");
        // Either extra alone is enough to build a highlight; a missing message id is stored as 0.
        // The query is quoted, so its characters match literally and without regard to case: "a+b"
        // finds "A+B".
        if (intent.hasExtra("com.valnelin.sms.EXTRA_MESSAGE_ID") || query != null) {
            MessageListFragment.SearchHighlight highlight = new MessageListFragment.SearchHighlight();
            highlight.messageId = intent.getLongExtra("com.valnelin.sms.EXTRA_MESSAGE_ID", 0L);
            if (query != null) {
                highlight.pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            }
            fragment.searchHighlight = highlight;
        }
    }

    private void showNumbers(final String[] numbers) {
        contactFilter = new ContactFilter(numbers);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(new ArrayAdapter<>(actionBar.getThemedContext(),
                android.R.layout.simple_spinner_dropdown_item, numbers), (position, id) -> {
            fragment.address = numbers[position];
            return true;
        });
    }

    public Navigation getNavigation() {
        return navigation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first display loads the list through
        // refresh.
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messages, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** Reloads the messages after a send or a delete. */
    public void refresh() {
        fragment.refreshList(false);
    }
}
