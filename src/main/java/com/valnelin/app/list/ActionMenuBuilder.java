package com.valnelin.app.list;

import com.valnelin.app.ListDialogFragment;
import com.valnelin.list.Recycling;

/**
 * Turns a Recycling adapter into the rows of a list dialog.
 */
public final class ActionMenuBuilder {

    public static ListDialogFragment.ItemAdapter create(Recycling<?> items) {
        return new ListDialogFragment.ItemAdapter(items);
    }
}
