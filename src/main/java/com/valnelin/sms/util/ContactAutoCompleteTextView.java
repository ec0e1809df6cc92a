/*
 * A multi-recipient text field: commas separate the entries, and a picked suggestion is written as
 * "name <address>". getAddresses splits the text, takes the part inside the angle brackets of each
 * entry, resolves it through ContactLookup and drops empty results.
 */
package com.valnelin.sms.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactLookup;

import java.util.ArrayList;
import java.util.List;

public class ContactAutoCompleteTextView extends MultiAutoCompleteTextView {

    public ContactAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // CommaTokenizer ends each inserted suggestion with ", ", so the next recipient can be
        // typed at once.
        setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    }

    public static CharSequence formatContact(final Contact contact) {
        if (contact.hasDistinctAddress()) {
            // Only a contact whose address differs from its name gets the address in brackets;
            // otherwise the name alone is shown.
            return contact.name + " <" + contact.address + '>';
        }
        return contact.name;
    }

    @Override protected CharSequence convertSelectionToString(final Object selectedItem) {
        if (selectedItem instanceof Contact) {
            return formatContact((Contact) selectedItem);
        }
        if (selectedItem instanceof Cursor) {
            final Cursor cursor = (Cursor) selectedItem;
            // Columns 1 and 2 are display_name and address, in the order of
            // ContactSearchLoader.PROJECTION, so that order must not change.
            return cursor.getString(1) + " <" + cursor.getString(2) + '>';
        }
        return super.convertSelectionToString(selectedItem);
    }

    /**
     * Returns the first resolved address, or null when none resolves.
     */
    public String getSingleAddress() {
        final String[] addresses = getAddresses();
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        return addresses[0];
    }

    public String[] getAddresses() {
        final String[] addresses = MessageUtils.ADDRESS_SEPARATOR.split(getText().toString());
        final List<String> result = new ArrayList<>();

        final ContactLookup contactLookup = ContactLookup.getInstance();
        for (String address : addresses) {
            // For example, "Ann <+1555>" gives "+1555", "Ann <+1555" has no closing '>' and
            // becomes "", and "+1555" without '<' is kept as typed.
            final int index = address.indexOf('<');
            final int end = address.indexOf('>', index);
            if (index >= 0) {
                if (end > index) {
                    address = address.substring(index + 1, end);

                } else {
                    address = "";
                }
            }
            // Entries that resolve to empty text are left out, so the result may have fewer items
            // than there are comma entries.
            address = contactLookup.resolveAddress(address);
            if (!TextUtils.isEmpty(address)) {
                result.add(address);
            }
        }
        return result.toArray(new String[result.size()]);
    }

}
