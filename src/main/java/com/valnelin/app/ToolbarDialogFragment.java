package com.valnelin.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

/**
 * Dialog fragment whose layout carries its own toolbar. dialogStyle bit 1 drops the window title,
 * bit 2 makes the dialog as wide as the screen.
 */
public abstract class ToolbarDialogFragment extends DialogFragment {

    public int dialogStyle = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle((dialogStyle & 1) != 0 ? STYLE_NO_TITLE : STYLE_NORMAL, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if ((dialogStyle & 2) != 0 && getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Closes the dialog when a toolbar menu item is clicked.
     */
    public static final class DismissOnMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

        private final ToolbarDialogFragment fragment;

        public DismissOnMenuItemClickListener(ToolbarDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            fragment.dismiss();
            return true;
        }
    }
}
