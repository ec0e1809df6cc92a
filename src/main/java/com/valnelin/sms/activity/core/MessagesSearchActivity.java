package com.valnelin.sms.activity.core;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lib.collection.ItemList;

import com.valnelin.ActivityLauncher;
import com.valnelin.list.AnimatedListAdapter;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.activity.adapters.SimpleMessageAdapter;
import com.valnelin.sms.activity.adapters.TypefaceLoader;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.ChangeListener;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.Message;

import java.util.regex.Pattern;

public final class MessagesSearchActivity extends BaseActivity implements
        ChangeListener {

    ContactLookup contacts;
    ListView resultsList;
    SearchResultsAdapter resultsAdapter;

    String query;
    Pattern queryPattern;
    boolean searchNumbers;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        contacts = ContactLookup.getInstance();
        resultsList = (ListView) findViewById(R.id.listView);
        resultsAdapter = new SearchResultsAdapter();
        resultsList.setAdapter(new AnimatedListAdapter(resultsList, resultsAdapter));
        applySearchIntent();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        setupSearchView(menu.findItem(R.id.menu_search));
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_search_numbers).setChecked(searchNumbers);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        if (item.getItemId() == R.id.menu_search_numbers) {
            searchNumbers = !searchNumbers;
            resultsAdapter.reload();
            item.setChecked(searchNumbers);
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected final void onDestroy() {
        if (resultsAdapter != null) {
            resultsAdapter.close();
        }
        super.onDestroy();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        applySearchIntent();
    }

    private void applySearchIntent() {
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            queryPattern = Pattern.compile(query, Pattern.CASE_INSENSITIVE
                    | Pattern.LITERAL);
            resultsAdapter.reload();
        }
    }

    final class SearchResultsAdapter extends SimpleMessageAdapter {

        SearchResultsAdapter() {
            super(MessagesSearchActivity.this);
        }

        @Override
        public final void setNameText(TextView text, Contact contact) {
            Spannable name = new SpannableString(contact.name);
            if (contact.address.contains(query)) {
                TypefaceLoader.highlightRange(
                        name,
                        name.length() - contact.name.length(),
                        name.length());
            } else {
                TypefaceLoader.highlightMatches(name, queryPattern);
            }
            text.setText(name);
        }

        @Override
        public final void setSnippetText(TextView text, Message message) {
            SpannableString snippet = new SpannableString(message.body);
            TypefaceLoader.highlightMatches(snippet, queryPattern);
            text.setText(snippet);
            text.setTypeface(text.getTypeface(), message.read ? Typeface.NORMAL : Typeface.BOLD);
        }

        @Override
        public final ItemList<Message> loadItems() {
            DatabaseManager manager = DatabaseManager.getInstance();
            try {
                return manager.acquire().search(query, searchNumbers);
            } finally {
                manager.release();
            }
        }

        @Override
        public final void onLoaded() {
            MessagesSearchActivity.this.setTitle(MessagesSearchActivity.this.getResources()
                    .getQuantityString(R.plurals.search_count, getItemCount(), getItemCount()));
        }

        @Override
        protected final void onItemClick(View view, int position) {
            Message message = (Message) resultsAdapter.getItem(position);
            Intent intent = ConversationIntents.forThread(MessagesSearchActivity.this, message.threadId);
            intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_ID", message.id);
            intent.putExtra("com.valnelin.sms.EXTRA_MESSAGE_QUERY", query);
            ActivityLauncher.startWithAnimation(MessagesSearchActivity.this, view, intent);
        }

    }

}
