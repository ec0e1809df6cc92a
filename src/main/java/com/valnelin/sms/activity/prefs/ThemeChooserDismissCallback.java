/*
 * A dialog listener that leaves all settings untouched: it dismisses the dialog and then finishes
 * the theme chooser activity it was built with.
 */
package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

final class ThemeChooserDismissCallback implements ActivityFragment.DialogListener {

    private final ThemeChooserActivity activity;

	ThemeChooserDismissCallback( ThemeChooserActivity activity ) {
        this.activity = activity;
    	
    }

    @Override
    public void onClick( final ActivityFragment dialog ) {
        dialog.dismiss();
        activity.finish();

    }
}
