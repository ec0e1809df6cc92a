/*
 * A dialog listener bound to one MessagePreferencesActivity. A click ignores the dialog argument
 * and calls showBaseFaqDialog on that activity.
 */
package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

final class ShowFaqListener implements ActivityFragment.DialogListener {

    private final MessagePreferencesActivity activity;
    
    
    ShowFaqListener( MessagePreferencesActivity activity ) {
        this.activity = activity;
        
    }

    @Override
    public void onClick( final ActivityFragment dialog ) {
        this.activity.showBaseFaqDialog();
        
    }
}
