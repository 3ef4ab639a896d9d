// Stand-in for Google Play services' availability check: answers from the packages this host has installed.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		ApplicationInfo info;
		try {
			info = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
		// Installed version and signature go unchecked, unlike in the library.
		return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
	}
}
