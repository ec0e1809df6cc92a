/*
 * A stateless dialog listener that forwards a confirmed click to
 * ClearCacheClickListener.clearCache. Its private constructor makes the instance from getInstance
 * the only one.
 */
package com.valnelin.sms.activity.prefs;

import com.valnelin.app.ActivityFragment;

final class ClearCacheConfirmListener implements ActivityFragment.DialogListener {

	private static final ClearCacheConfirmListener instance = new ClearCacheConfirmListener();

	public static ActivityFragment.DialogListener getInstance(){
		return instance;
	}
	
	private ClearCacheConfirmListener(){
		
	}
	
    @Override
    public void onClick( final ActivityFragment dialog ) {
        // Only the dialog is passed to ClearCacheClickListener.clearCache.
        ClearCacheClickListener.clearCache( dialog );

    }
}
