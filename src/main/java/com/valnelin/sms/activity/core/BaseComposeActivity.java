/*
 * Base for compose screens. onCreate reads the launching intent, builds the recipient and message
 * fields through initViews and starts a contact query. It then fills the recipient from the
 * intent's data URI and the message from EXTRA_TEXT. One TextWatcher on both fields refreshes the
 * options menu on every edit, so subclasses can enable actions based on getMessageText and
 * getRecipientAddresses. The query's result cursor becomes the suggestion adapter, which onDestroy
 * closes.
 */
package com.valnelin.sms.activity.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.valnelin.sms.activity.adapters.RecipientSuggestionAdapter;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.ContactAutoCompleteTextView;
import com.valnelin.sms.util.ContactSearchLoader;
import com.valnelin.sms.util.ReplySender;
import com.valnelin.utils.AppUtils;
import com.valnelin.list.CursorFilterAdapter;

public abstract class BaseComposeActivity extends BaseActivity implements ReplySender.Listener {
    public ContactLookup contacts;

    protected EditText messageField;
    protected ContactAutoCompleteTextView recipientField;
    protected ReplySender inputHelper;
    /**
     * True when started with the schedule compose action; it keeps the recipient drop-down from
     * opening automatically.
     */
    boolean isScheduled;

    /**
     * Suggestion adapter over the contact cursor; each new query result replaces it, and it is
     * closed on destroy.
     */
    RecipientSuggestionAdapter cursorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contacts = ContactLookup.getInstance();

        Intent intent = getIntent();
        isScheduled = "com.valnelin.sms.ACTION_COMPOSE_SCHEDULE".equals(intent.getAction());
        Uri uri = intent.getData();
        // For a URI like tel:5551234 the scheme-specific part "5551234" is normalized; without a
        // data URI the address stays null.
        String address = uri == null ? null : contacts.normalizeAddress(uri.getSchemeSpecificPart());
        // With no address the recipient field keeps focus and gets the suggestion drop-down.
        boolean focusRecipient = address == null;
        // initViews must run before the steps below, because they use recipientField and
        // messageField.
        initViews(focusRecipient);

        // Cancelled stays the result unless later code sets another one.
        setResult(RESULT_CANCELED);
        // finishIfNeeded installs the suggestion adapter once this query delivers its cursor.
        new ContactCursorTask().execute(new Object[0]);

        if (address != null) {
            Contact contact = contacts.getContact(address);
            recipientField.setText(ContactAutoCompleteTextView.formatContact(contact));
            // With the recipient already known, typing starts in the message field.
            messageField.requestFocus();
        }

        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            messageField.setText(text);
        }
    }

    @Override
    protected final void initialize() {
        super.initialize();
    }

    protected void initViews(boolean showDropDown) {
        setTitle(R.string.compose_title);
        // The ReplySender is built with the "_default" preference store and supplies the message
        // EditText and the panel used by onBackPressed.
        inputHelper = new ReplySender(this, this, true, Preferences.getInstance().getStore("_default"));
        recipientField = (ContactAutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        messageField = inputHelper.getEditText();
        TextWatcher watcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Re-runs onPrepareOptionsMenu so the menu items follow the current field
                // contents.
                supportInvalidateOptionsMenu();
            }
        };

        messageField.addTextChangedListener(watcher);
        recipientField.addTextChangedListener(watcher);

        if (showDropDown && !isScheduled) {
            // The drop-down opens after 200 ms unless the activity is finishing by then; any
            // exception from showing it is ignored.
            recipientField.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!isFinishing()) {
                        try {
                            recipientField.showDropDown();
                        } catch (Exception ex) {
                            // ignore error
                        }
                    }
                }
            }, 200L);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the input panel first; the activity handles it only if no helper exists yet
        // or the panel does not consume the press.
        if (inputHelper == null || !inputHelper.panel.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursorAdapter != null) {
            cursorAdapter.close();
        }
    }

    final class ContactCursorTask extends ContactSearchLoader {
        ContactCursorTask() {
            super(BaseComposeActivity.this);
        }

        @Override
        protected final void finishIfNeeded(Cursor result) {
            super.finishIfNeeded(result);
            // The adapter's context is the activity itself when AppUtils.skipThemeWrapper is set;
            // otherwise it is the activity wrapped in the theme_light style.
            Context context = AppUtils.skipThemeWrapper ? BaseComposeActivity.this : new ContextThemeWrapper(BaseComposeActivity.this, R.style.theme_light);
            // Any earlier adapter is closed before it is replaced.
            if (cursorAdapter != null) {
                cursorAdapter.close();
            }
            cursorAdapter = new RecipientSuggestionAdapter(context, result) {
                @Override
                protected final Cursor queryContacts(String constraint) {
                    // Filtering passes each typed constraint to the loader's own contact query.
                    return ContactCursorTask.this.queryContacts(constraint);
                }
            };
            recipientField.setAdapter(new CursorFilterAdapter<>(cursorAdapter));
        }
    }

    protected final String getMessageText() {
        return messageField.getText().toString();
    }

    protected final String[] getRecipientAddresses() {
        return recipientField.getAddresses();
    }
}
