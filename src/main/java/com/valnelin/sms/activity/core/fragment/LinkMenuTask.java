/*
 * Shows a list dialog built from a message's links: run() fills an ActionMenu with one item per
 * span, with the URL as title and a web icon, then hands it to DialogBuilder through
 * ActionMenuBuilder and ActionMenuCallback.
 */
package com.valnelin.sms.activity.core.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.valnelin.app.DialogBuilder;
import com.valnelin.app.list.ActionMenuBuilder;
import com.valnelin.list.ActionMenu;
import com.valnelin.list.ActionMenuCallback;
import com.valnelin.sms.free.R;
import com.valnelin.utils.AppUtils;

/**
 * Shows a dialog with one entry per link span; picking an entry hands that span and the view to
 * MessageListFragment.
 */
final class LinkMenuTask implements Runnable {

    private final MessageListFragment fragment;
    private final URLSpan[] spans;
    private final TextView view;

    @Override
    public void run() {
        URLSpan[] spans = this.spans;
        final TextView view = this.view;
        // The fragment's activity is fetched when run() executes, not when the task is created.
        final FragmentActivity activity = fragment.getActivity();
        ActionMenu actionMenu = new ActionMenu(activity);

        // One menu entry per link found in the message
        for (final URLSpan span : spans) {
            ActionMenu.ItemBuilder builder = actionMenu.new ItemBuilder();
            // The item is added to the list before its fields are filled, so the list holds the
            // same object that the following lines change.
            actionMenu.items.add(builder.item);
            builder.item.icon = AppUtils.getInstance()
                    .getDrawable(actionMenu.activity, R.drawable.ic_location_web_site_dark);
            String url = span.getURL();
            builder.item.title = url;
            // Each anonymous Runnable captures its own loop span, so picking the second entry
            // opens the second link.
            Runnable action = new Runnable() {

                @Override
                public void run() {
                    MessageListFragment.openLink(span, view);
                }
            };
            // The action is set only if the builder left it unset, keeping any action it may
            // already hold.
            if (builder.item.action == null) {
                builder.item.action = action;
            }
        }

        FragmentActivity menuActivity = actionMenu.activity;
        ActionMenuCallback callback = new ActionMenuCallback(actionMenu);

        DialogBuilder dialog = DialogBuilder.createListView(menuActivity, ActionMenuBuilder.create(actionMenu), callback);
        dialog.setTitleIcon(android.R.drawable.ic_input_get);
        dialog.show();
    }

    private LinkMenuTask(MessageListFragment fragment, URLSpan[] spans, TextView view) {
        this.fragment = fragment;
        this.spans = spans;
        this.view = view;
    }

    public static Runnable create(MessageListFragment fragment, URLSpan[] spans, TextView view) {
        return new LinkMenuTask(fragment, spans, view);
    }
}
