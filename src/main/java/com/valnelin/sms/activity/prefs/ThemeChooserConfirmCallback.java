/*
 * On confirm, writes the value 3 under "theme" in the "_default" store and removes
 * "actionBarColor" from the "Preferences" store. It then clears the ContactImageLoader cache,
 * dismisses the dialog and finishes the theme chooser activity.
 */
package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.ContactImageLoader;

final class ThemeChooserConfirmCallback implements ActivityFragment.DialogListener {

    private final ThemeChooserActivity activity;
    
	ThemeChooserConfirmCallback( ThemeChooserActivity activity ) {
        this.activity = activity;
    	
    }

	@Override
	public void onClick( final ActivityFragment dialog ) {
		Preferences prefs = activity.preferences;
		Preferences.Editor edit = prefs.getStore( "_default" ).openEditor();
		edit.writeInt( "theme", 3 );
		edit.commit();
		prefs.getStore( "Preferences" ).openEditor().remove( "actionBarColor" ).commit();
		ContactImageLoader.clearCache();
		dialog.dismiss();
		activity.finish();

	}
}
