package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

/**
 * Stateless restore handler, shared as one instance; the constructor is private.
 */
final class MessagePreferencesRestoreCallback implements ActivityFragment.DialogListener {

    private static final MessagePreferencesRestoreCallback instance = new MessagePreferencesRestoreCallback();
    
    public static ActivityFragment.DialogListener getInstance(){
    	return instance;
    }
    
    private MessagePreferencesRestoreCallback(){
    	
    }
    
    @Override
    public void onClick( final ActivityFragment dialog ) {
        {
        	// The dialog is the only context passed on, so the handler needs no activity field.
        	MaintenanceClickListener.restoreMessages( dialog );
        }

    }
}
