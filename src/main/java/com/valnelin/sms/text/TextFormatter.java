package com.valnelin.sms.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

/**
 * Turns a message text into the Spannable that a message view or editor shows, so links and
 * highlights can be laid over it.
 */
public final class TextFormatter {

    private static TextFormatter instance;

    private TextFormatter() {
    }

    public static synchronized TextFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new TextFormatter();
        }
        return instance;
    }

    /**
     * The text as a Spannable for the view, or null for no text.
     */
    public Spannable format(TextView view, String text) {
        return text == null ? null : new SpannableString(text);
    }
}
