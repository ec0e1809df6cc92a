/*
 * A stateless dialog listener that passes the clicked dialog to
 * MessagePreferencesActivity.requestDefaultSmsApp.
 */
package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

final class DefaultSmsAppConfirmListener implements ActivityFragment.DialogListener {

    public static ActivityFragment.DialogListener getInstance(){
    	return instance;
    }
    
    /**
     * This field is declared after getInstance but is still set when the class initializes, before
     * any outside call to getInstance can run, so getInstance never returns null.
     */
    private static final DefaultSmsAppConfirmListener instance = new DefaultSmsAppConfirmListener();
    
    private DefaultSmsAppConfirmListener(){
    	
    }
    
    @Override
    public void onClick( final ActivityFragment dialog ) {
        MessagePreferencesActivity.requestDefaultSmsApp( dialog );

    }
}
