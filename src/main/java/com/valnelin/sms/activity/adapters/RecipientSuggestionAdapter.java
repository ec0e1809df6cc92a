package com.valnelin.sms.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Recipient suggestions of the compose screens: one row per cached contact address (columns 1
 * display name, 2 address). Filtering runs queryContacts with the typed text.
 */
public abstract class RecipientSuggestionAdapter extends CursorAdapter {

    public RecipientSuggestionAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    protected abstract Cursor queryContacts(String constraint);

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        return queryContacts(constraint == null ? null : constraint.toString());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(2));
    }

    /**
     * Closes the cursor shown.
     */
    public void close() {
        changeCursor(null);
    }
}
