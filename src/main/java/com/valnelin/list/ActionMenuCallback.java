package com.valnelin.list;

import com.valnelin.app.ListDialogFragment;

/**
 * Runs the action of the picked menu row and closes the dialog.
 */
public final class ActionMenuCallback implements ListDialogFragment.Callback
{
    private final ActionMenu menu;
    
    public ActionMenuCallback(ActionMenu menu) { this.menu = menu; }
    
    @Override
    public final void onItemClick(ListDialogFragment dialog, int position)
    {
        dialog.dismiss();
        menu.runItemAction(position);
    }
}
