package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

/**
 * Stateless clear handler, shared as one instance created when the class loads.
 */
final class MessagePreferencesClearCallback implements ActivityFragment.DialogListener {

	private static final MessagePreferencesClearCallback instance = new MessagePreferencesClearCallback();

	public static ActivityFragment.DialogListener getInstance(){
		return instance;
	}
	
	private MessagePreferencesClearCallback(){
		
	}
	
    @Override
    public void onClick( final ActivityFragment dialog ) {
        {
        	// Only the dialog is passed to ClearCacheClickListener.clearCache.
        	ClearCacheClickListener.clearCache( dialog );

        }

    }
}
