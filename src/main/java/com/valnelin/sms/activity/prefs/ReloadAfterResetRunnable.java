/*
 * A stateless Runnable that calls MessagePreferencesActivity.reloadAfterReset each time it runs.
 * getInstance hands out one shared instance.
 */
package com.valnelin.sms.activity.prefs;

final class ReloadAfterResetRunnable implements Runnable {

	private static final ReloadAfterResetRunnable instance = new ReloadAfterResetRunnable();
	
	public static Runnable getInstance(){
		return instance;
	}
	
	private ReloadAfterResetRunnable(){
		
	}
	
    @Override
    public final void run()
    {
        MessagePreferencesActivity.reloadAfterReset();

    }
}
