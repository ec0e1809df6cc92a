/*
 * Shows the changelog dialog when About's changelog button is clicked. The only way to get a
 * listener is create, which binds it to the AboutActivity whose fragment manager hosts the dialog.
 */
package com.valnelin.sms.activity.support;

import android.view.View;

/**
 * About's changelog button: shows the changelog dialog.
 */
final class ChangelogClickListener implements View.OnClickListener {

    private final AboutActivity activity;

    private ChangelogClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(AboutActivity activity) {
        return new ChangelogClickListener(activity);
    }

    @Override
    public final void onClick(View v) {
        // Each click shows a new ChangeLogFragment under the tag "ChangeLog".
        new AboutActivity.ChangeLogFragment().show(activity.getSupportFragmentManager(), "ChangeLog");
    }
}
