/*
 * Runnable that opens only the first link span of a message through MessageListFragment.openLink,
 * using the captured TextView.
 */
package com.valnelin.sms.activity.core.fragment;

import android.text.style.URLSpan;
import android.widget.TextView;

final class OpenLinkTask implements Runnable {

    private final URLSpan[] spans;

    private final TextView view;

    private OpenLinkTask(URLSpan[] spans, TextView view) {
        this.spans = spans;
        this.view = view;
    }

    public static Runnable create(URLSpan[] spans, TextView view) {
        return new OpenLinkTask(spans, view);
    }

    @Override
    public void run() {
        // An empty spans array throws ArrayIndexOutOfBoundsException here; any spans after the
        // first are ignored.
        MessageListFragment.openLink(spans[0], view);
    }
}
