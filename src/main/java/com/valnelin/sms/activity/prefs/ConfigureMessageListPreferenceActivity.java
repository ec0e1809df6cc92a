/*
 * Edits message-list appearance for either the default settings store or one contact's appearance
 * store, with a live preview. onCreate picks the store from the intent, builds a
 * MessageListAdapter preview over five sample messages, then calls initPreferences, which binds
 * each control in the layout to preference keys through the UiPreferenceActivity helpers.
 * refreshPreview applies the stored style again to the sample list and to the compose box.
 */
package com.valnelin.sms.activity.prefs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import lib.common.collect.ArrayItemList;

import com.valnelin.list.AnimatedListAdapter;
import com.valnelin.sms.activity.adapters.MessageListAdapter;
import com.valnelin.sms.activity.adapters.TypefaceLoader;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.provider.Message;
import com.valnelin.sms.provider.TextMessage;
import com.valnelin.sms.settings.Preferences;

import java.io.File;

public final class ConfigureMessageListPreferenceActivity extends UiPreferenceActivity {

    private TextView previewText;
    private MessageListAdapter previewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.pref_configure_messagelist);

        // restore settings for required item
        final Intent data = this.getIntent();
        // Without the address extra the "_default" store is used; with it, a contact found by
        // lookup supplies its own address for the store key, e.g. "Appearances_" plus that
        // address, while an unknown address is used as given. An extra equal to "_default" also
        // selects the default store.
        String address = data.getStringExtra("com.valnelin.sms.EXTRA_CONTACT_ADDRESS");
        if (address != null) {
            Contact contact = ContactLookup.getInstance().getContact(address);
            if (contact != null) {
                address = contact.address;
            }
        } else {
            address = "_default";
        }
        this.setSettings("_default".equals(address) ? Preferences.getInstance().getStore("_default") : Preferences.getInstance().getStore("Appearances_" + address, "Appearances", address));
        // The store is chosen before the layout is inflated, and the preview adapter gets the same
        // settings, so the preview shows the store being edited.
        setContentView(R.layout.activity_configure_message);
        this.previewText = (TextView) findViewById(R.id.editText);
        this.previewText.setText(getString(R.string.sample_message));

        // initialize preview
        final ListView listView = (ListView) findViewById(R.id.listView);
        this.previewController = new MessageListAdapter(this, findViewById(R.id.root), listView);
        this.previewController.setSettings(settings);

        final MessageListAdapter controller = this.previewController;
        // All samples share one base time and sit 0, 2, 3 (less 10 ms), 5 and 6 minutes back,
        // alternating received and sent, with delivered, status and locked each set on one message
        // so those states show in the preview.
        final long timestamp = System.currentTimeMillis();
        final Message message1 = new TextMessage();
        message1.setBody("Hello, how are you?");
        message1.date = timestamp;
        message1.type = Message.TYPE_INBOX;

        final Message message2 = new TextMessage();
        message2.setBody("Fine thanks, and you?");
        message2.date = timestamp - 2 * 60 * 1000L;
        message2.type = Message.TYPE_SENT;
        message2.delivered = true;

        final Message message3 = new TextMessage();
        message3.setBody("Fine too, do you like SmartSMS?");
        message3.date = timestamp - 3 * 60 * 1000L - 10;
        message3.type = Message.TYPE_INBOX;

        final Message message4 = new TextMessage();
        message4.setBody("Yes, very much! ;-)");
        message4.date = timestamp - 5 * 60 * 1000L;
        message4.type = Message.TYPE_SENT;
        message4.status = 1;

        final Message message5 = new TextMessage();
        message5.setBody("So check Facebook page at https://www.facebook.com/exampleapps");
        message5.date = timestamp - 6 * 60 * 1000L;
        message5.type = Message.TYPE_INBOX;
        message5.locked = true;

        // The array runs oldest first, from message5 six minutes back to message1 at the base
        // time.
        controller.setItems(new ArrayItemList<Message>(new Message[]{message5, message4, message3, message2, message1}));

        listView.setAdapter(new AnimatedListAdapter(listView, this.previewController));

        // load available resources
        this.initPreferences();
    }

    @Override
    protected File getBackgroundImageFile() {
        // For a store named n the image is backgroundPrefix + n + ".jpg" in backgroundDir, so each
        // store keeps its own background.
        return new File(backgroundDir, backgroundPrefix + settings.name + ".jpg");
    }

    @Override
    protected String getSettingsFileName() {
        // For a store named n this gives "message_" + n + "_ui.xml", one file per store.
        return "message_" + settings.name + "_ui.xml";
    }

    @Override
    protected void initPreferences() {
        // show style selection dialog
        this.addListPreference(R.id.style, "message_style", R.string.pref_ui_style, R.array.messageStyleEntries, R.array.messageStyleValues);

        // show inbox appearance dialog
        this.addFontPreference(R.id.inboxFont, "message_inboxTextFamily", "message_inboxTextStyle", "message_inboxTextSize", R.string.pref_ui_inbox_font);
        // The text color shares view R.id.inboxFont with the font preference and passes -1 in
        // place of a title string id; outbox, date and compose repeat this pattern.
        this.addColorPreference(R.id.inboxFont, "message_inboxTextColor", -1, true);
        this.addColorPreference(R.id.inboxBackColor, "message_inboxBackground", R.string.pref_ui_inbox_back, true);

        // show outbox appearance dialog
        this.addFontPreference(R.id.outboxFont, "message_outboxTextFamily", "message_outboxTextStyle", "message_outboxTextSize", R.string.pref_ui_outbox_font);
        this.addColorPreference(R.id.outboxFont, "message_outboxTextColor", -1, true);
        this.addColorPreference(R.id.outboxBackColor, "message_outboxBackground", R.string.pref_ui_outbox_back, true);

        // show date appearance dialog
        this.addFontPreference(R.id.dateTextFont, "message_dateTextFamily", "message_dateTextStyle", "message_dateTextSize", R.string.pref_ui_date_font);
        this.addColorPreference(R.id.dateTextFont, "message_dateTextColor", -1, true);

        // show compose appearance dialog
        this.addFontPreference(R.id.editTextFont, "editBox_textFamily", "editBox_textStyle", "editBox_textSize", R.string.pref_ui_editText_font);
        this.addColorPreference(R.id.editTextFont, "editBox_textColor", -1, true);

        // show linkTextColor dialog
        this.addColorPreference(R.id.linkTextColor, "message_linkTextColor", R.string.pref_ui_link_color, true);

        // colorize ActionBar
        this.addCheckBoxPreference(R.id.actionBar, "message_colorizeActionBar", R.string.pref_ui_colorize_actionbar);

        // show background dialog
        this.addBackgroundPreference("message_backgroundMode", "message_backgroundColor", "message_backgroundImage");
    }

    @Override
    public void refreshPreview() {
        // refreshStyle(true) restyles the sample list; the compose box is not part of the adapter,
        // so it reads the editBox_ keys separately.
        this.previewController.refreshStyle(true);
        this.previewText.setTypeface(TypefaceLoader.load(this, settings, "editBox_textFamily", "editBox_textStyle"));
        this.previewText.setTextSize(settings.getTextSize("editBox_textSize"));
        // Color.BLACK is used when no compose color is stored.
        this.previewText.setTextColor(settings.getInt("editBox_textColor", Color.BLACK));
    }

}
