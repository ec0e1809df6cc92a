/*
 * A shared, stateless dialog listener whose click passes the dialog to
 * MaintenanceClickListener.restoreMessages. The private constructor makes getInstance the only way
 * to obtain it.
 */
package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

final class RestoreMessagesConfirmListener implements ActivityFragment.DialogListener {

    private static final RestoreMessagesConfirmListener instance = new RestoreMessagesConfirmListener();
    
    public static ActivityFragment.DialogListener getInstance(){
    	return instance;
    }
    
    private RestoreMessagesConfirmListener(){
    	
    }
    
    @Override
    public void onClick( final ActivityFragment dialog ) {
        MaintenanceClickListener.restoreMessages( dialog );

    }
}
