/*
 * Shows a preview of the conversation list style using three fixed sample conversations built in
 * onCreate, and binds font, color and checkbox settings to views by preference key. The adapter is
 * kept in a field so refreshPreview can redraw the samples, and finishing returns result code 2.
 */
package com.valnelin.sms.activity.prefs;

import android.os.Bundle;
import android.widget.ListView;

import lib.common.collect.ArrayItemList;

import com.valnelin.sms.activity.adapters.ConversationListAdapter;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.Conversation;
import com.valnelin.sms.settings.Preferences;

import java.util.GregorianCalendar;

public final class ConfigureConversationListPreferenceActivity extends UiPreferenceActivity {

    /**
     * Set in onCreate and reused by refreshPreview; it is null until onCreate runs.
     */
    private ConversationListAdapter conversationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_configure_conversationlist);
        // Settings come from the "_default" store before the layout is inflated and the bindings
        // are made.
        setSettings(Preferences.getInstance().getStore("_default"));
        setContentView(R.layout.activity_configure_conversation);

        ListView view = (ListView) findViewById(R.id.listView);
        conversationAdapter = new ConversationListAdapter(this);

        // Sample conversations shown as a preview of the configured style
        Conversation c1 = new Conversation(1L);
        c1.contact = new Contact("John");
        c1.type = 0;
        c1.date = System.currentTimeMillis();
        c1.messageCount = 10;
        c1.snippet = "This has been sent";
        c1.unreadCount = 0;

        GregorianCalendar calendar = new GregorianCalendar();
        // The samples are dated last month (in January, December of the year before).
        calendar.add(GregorianCalendar.MONTH, -1);
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(GregorianCalendar.MONTH);

        Conversation c2 = new Conversation(2L);
        c2.contact = new Contact("Jack");
        c2.type = 0;
        // c2 is the only sample with unread set and the only one with a nonzero unreadCount.
        c2.unread = true;
        // c2 falls on the 20th and c3 on the 1st of that month, so c3 is 19 days older; both pass
        // the zero-based month from get() unchanged, as the constructor expects.
        c2.date = new GregorianCalendar(year, month, 20).getTimeInMillis();
        c2.messageCount = 23;
        c2.snippet = "Hello, this is an unread message";
        c2.unreadCount = 2;

        Conversation c3 = new Conversation(3L);
        c3.contact = new Contact("Jennifer");
        c3.date = new GregorianCalendar(year, month, 1).getTimeInMillis();
        c3.type = 1;
        c3.messageCount = 1;
        c3.snippet = "And this is a draft :-P";
        c3.unreadCount = 0;

        ConversationListAdapter adapter = conversationAdapter;
        adapter.setItems(new ArrayItemList<Conversation>(new Conversation[]{c1, c2, c3}));

        view.setAdapter(adapter.toAdapter());

        // Runs last, after the adapter holds its samples, so the bindings are made with the
        // preview already in place.
        initPreferences();
    }

    @Override
    protected String getSettingsFileName() {
        return "conversation_ui.xml";
    }

    @Override
    protected void initPreferences() {
        // Sender and snippet fonts pass null for the style key, so only the date font gets a style
        // setting.
        bindFontPreference(R.id.senderFont, "conversation_senderTextFamily", null, "conversation_senderTextSize",
                R.string.pref_ui_sender_font);
        // Each font color is bound to the same view id as its font, with -1 and true, while the
        // background color uses a string resource and false.
        bindColorPreference(R.id.senderFont, "conversation_senderTextColor", -1, true);
        bindFontPreference(R.id.snippetFont, "conversation_snippetTextFamily", null, "conversation_snippetTextSize",
                R.string.pref_ui_snippet_font);
        bindColorPreference(R.id.snippetFont, "conversation_snippetTextColor", -1, true);
        bindFontPreference(R.id.dateTextFont, "conversation_dateTextFamily", "conversation_dateTextStyle",
                "conversation_dateTextSize", R.string.pref_ui_date_font);
        bindColorPreference(R.id.dateTextFont, "conversation_dateTextColor", -1, true);
        bindColorPreference(R.id.background, "conversation_backgroundColor", R.string.pref_ui_background, false);
        bindCheckBoxPreference(R.id.showUnread, "conversation_showUnread", R.string.pref_ui_unread);
        bindCheckBoxPreference(R.id.showTotal, "conversation_showTotal", R.string.pref_ui_total);
        bindCheckBoxPreference(R.id.showArrows, "conversation_showArrows", R.string.pref_ui_arrows);
    }

    @Override
    public void refreshPreview() {
        conversationAdapter.refresh(true);
    }

    @Override
    protected void finishWithResult() {
        super.finishWithResult();
        // The result code is set after the base class's finishing step has run.
        setResult(2);
    }
}
