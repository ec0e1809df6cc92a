// Stand-in for the Play licensing library's com.google.android.vending.licensing.ServerManagedPolicy (LVL, not served here).
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the licence server's last answer in the given preferences; only a LICENSED answer allows access. */
public class ServerManagedPolicy implements Policy {
	private static final String PREF_LAST_RESPONSE = "lastResponse";
	private final SharedPreferences preferences;

	public ServerManagedPolicy(Context context, SharedPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void processServerResponse(int response) {
		preferences.edit().putInt(PREF_LAST_RESPONSE, response).apply();
	}

	@Override
	public boolean allowAccess() {
		return preferences.getInt(PREF_LAST_RESPONSE, RETRY) == LICENSED;
	}
}
