package com.valnelin.sms.activity.prefs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.valnelin.app.BaseThemedActivity;
import com.valnelin.sms.free.R;
import com.valnelin.sms.settings.Preferences;

/**
 * Lists the contacts that have a phone number; a click returns the contact's id in the extra
 * com.valnelin.sms.EXTRA_CONTACT_ID.
 */
public final class SelectContactActivity extends BaseThemedActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Preferences.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_select_contact);
        cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?", new String[] { "1" },
                ContactsContract.Contacts.DISPLAY_NAME);
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("com.valnelin.sms.EXTRA_CONTACT_ID", id));
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) cursor.close();
        super.onDestroy();
    }
}
