package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

/**
 * Stateless delete handler, shared as one instance created when the class loads.
 */
final class MessagePreferencesDeleteCallback implements ActivityFragment.DialogListener {

	private static final MessagePreferencesDeleteCallback instance = new MessagePreferencesDeleteCallback();
	
	public static ActivityFragment.DialogListener getInstance(){
		return instance;
	}
	
	private MessagePreferencesDeleteCallback(){
		
	}
	
	@Override
	public void onClick( final ActivityFragment dialog ) {
        
        {
        	// The work is done by MaintenanceClickListener.deleteMessages, which gets only the
        	// dialog.
        	MaintenanceClickListener.deleteMessages( dialog );

        }

    }
}
