// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (play-services-basement, not served here).
package com.google.android.gms.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Availability check of the Play services app: a device without it gets SERVICE_MISSING, and the missing app can be
 * had from the store, so the error is one the user can mend.
 */
public final class GooglePlayServicesUtil {
	private static final String PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	/** Posts a notification whose tap opens the store page of the Play services app. */
	public static void showErrorNotification(int errorCode, Context context) {
		if (!isUserRecoverableError(errorCode)) return;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(PACKAGE, "Google Play services", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, PACKAGE);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
		builder.setSmallIcon(android.R.drawable.stat_sys_warning).setAutoCancel(true)
				.setContentTitle("Get Google Play services")
				.setContentText("Google Play services are missing from this device.")
				.setContentIntent(PendingIntent.getActivity(context, 0, store, PendingIntent.FLAG_IMMUTABLE));
		nm.notify(39789, builder.build());
	}
}
