package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;
import com.valnelin.sms.provider.DatabaseManager;

/**
 * Click handler that starts a database task on behalf of its owner.
 */
final class DisableTrashConfirmListener implements ActivityFragment.DialogListener {

    private final HeaderSwitchListener owner;
    
    DisableTrashConfirmListener( HeaderSwitchListener owner ) {
        this.owner = owner;
        
    }

    @Override
    public void onClick( final ActivityFragment dialog ) {
        // The task gets the owner, the dialog's host activity and the dialog, and is run
        // through DatabaseManager.execute.
        DatabaseManager.execute( new EmptyTrashTask( this.owner, dialog.getHostActivity(), dialog ) );

    }
}
