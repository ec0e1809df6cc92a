/*
 * A shared, stateless dialog listener that forwards a confirmed click to
 * MaintenanceClickListener.deleteMessages. The constructor is private, so callers obtain it
 * through getInstance.
 */
package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

final class DeleteMessagesConfirmListener implements ActivityFragment.DialogListener {

	private static final DeleteMessagesConfirmListener instance = new DeleteMessagesConfirmListener();
	
	public static ActivityFragment.DialogListener getInstance(){
		return instance;
	}
	
	private DeleteMessagesConfirmListener(){
		
	}
	
	@Override
	public void onClick( final ActivityFragment dialog ) {
        
        // The work is done by MaintenanceClickListener.deleteMessages, which gets only the
        // dialog.
        MaintenanceClickListener.deleteMessages( dialog );

    }
}
