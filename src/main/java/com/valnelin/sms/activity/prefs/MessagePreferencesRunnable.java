package com.valnelin.sms.activity.prefs;

/**
 * Stateless Runnable, so one instance is reused for every post.
 */
final class MessagePreferencesRunnable implements Runnable {

	private static final MessagePreferencesRunnable instance = new MessagePreferencesRunnable();
	
	public static Runnable getInstance(){
		return instance;
	}
	
	private MessagePreferencesRunnable(){
		
	}
	
    @Override
    public final void run()
    {
        {
        	// Takes no arguments and touches no state of its own.
        	MessagePreferencesActivity.reloadAfterReset();

        }

    }
}
