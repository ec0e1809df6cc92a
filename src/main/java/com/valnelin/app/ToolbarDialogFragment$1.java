package com.valnelin.app;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Closes the dialog when a toolbar menu item is clicked.
 */
public final class ToolbarDialogFragment$1 implements Toolbar.OnMenuItemClickListener {

    private final ToolbarDialogFragment fragment;

    public ToolbarDialogFragment$1(ToolbarDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        fragment.dismiss();
        return true;
    }
}
