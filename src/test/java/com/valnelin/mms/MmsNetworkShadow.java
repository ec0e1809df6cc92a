package com.valnelin.mms;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.net.InetAddress;

/**
 * The phone of the tests has a mobile MMS network: the legacy calls that the MMS code makes to bring it up and to
 * route to the MMS centre succeed, as on the Android versions the code was written for (Android refuses them to
 * apps that target API 23 and later).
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
