/*
 * A dialog listener that holds no state and forwards confirmation to
 * MaintenanceClickListener.resetSettings. Because it keeps nothing per dialog, the one instance
 * from getInstance serves every caller.
 */
package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

final class ResetSettingsConfirmListener
		implements
			ActivityFragment.DialogListener {

	private static final ResetSettingsConfirmListener instance = new ResetSettingsConfirmListener();
	
	public static ActivityFragment.DialogListener getInstance(){
		return instance;
	}
	
	private ResetSettingsConfirmListener(){
		
	}
	
    @Override
    public void onClick( final ActivityFragment dialog ) {
        // The work is done by MaintenanceClickListener.resetSettings, which gets only the
        // dialog.
        MaintenanceClickListener.resetSettings( dialog );

    }
}
