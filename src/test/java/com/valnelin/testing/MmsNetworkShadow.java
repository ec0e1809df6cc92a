package com.valnelin.testing;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.net.InetAddress;

/**
 * Stand-in for the phone's mobile MMS network: the legacy calls that the MMS code makes to bring it up
 * (startUsingNetworkFeature) and to route to the MMS centre (requestRouteToHostAddress) succeed, as on the Android
 * versions the code was written for; under API 35 ConnectivityManager throws on them for apps that target 23 and later.
 */
@Implements(ConnectivityManager.class)
public class MmsNetworkShadow extends ShadowConnectivityManager {

	@Implementation
	protected int startUsingNetworkFeature(int networkType, String feature) {
		return 1;
	}

	@Implementation
	protected int stopUsingNetworkFeature(int networkType, String feature) {
		return 1;
	}

	@Implementation
	protected boolean requestRouteToHostAddress(int networkType, InetAddress hostAddress) {
		return true;
	}
}
