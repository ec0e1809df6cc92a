package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

/**
 * Stateless reset handler, exposed only through getInstance.
 */
final class MessagePreferencesResetCallback
		implements
			ActivityFragment.DialogListener {

	private static final MessagePreferencesResetCallback instance = new MessagePreferencesResetCallback();
	
	public static ActivityFragment.DialogListener getInstance(){
		return instance;
	}
	
	private MessagePreferencesResetCallback(){
		
	}
	
    @Override
    public void onClick( final ActivityFragment dialog ) {
        {
        	// The work is done by MaintenanceClickListener.resetSettings, which gets only the
        	// dialog.
        	MaintenanceClickListener.resetSettings( dialog );
        }

    }
}
