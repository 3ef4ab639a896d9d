// Stand-in for the GCM client, and for the GCM service's answer to a registration: keeps the registration id and the app-server flag in the app's preferences; an id comes only through the REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/** Throws when this host has no Google Play services to deliver messages. */
	public static void checkDevice(Context context) {
		// The library's checkDevice requires a minimum API level and the Google Services Framework
		// package. This stub only asks whether Play services are installed and enabled.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
			throw new IllegalStateException("Device does not have package "
					+ GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
	}

	/**
	 * Throws when the app's manifest does not define its C2D_MESSAGE permission, or has no receiver
	 * that only the GCM service may send to for its REGISTRATION broadcasts.
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(answer(context), 0))
			if ("com.google.android.c2dm.permission.SEND".equals(info.activityInfo.permission))
				return;
		throw new IllegalStateException("No receiver allowed to receive " + REGISTRATION);
	}

	/**
	 * Registers the app for these senders, answering as the GCM service does: a REGISTRATION
	 * broadcast to the app carrying an id made from the app and the senders.
	 */
	public static void register(Context context, String... senderIds) {
		// The library sends a REGISTER request and the id arrives later from the service. Here it
		// is derived at once from package and senders, so equal input always gives the same id.
		String regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/"
				+ TextUtils.join(",", senderIds)).getBytes()).toString();
		context.sendBroadcast(answer(context).putExtra("registration_id", regId));
	}

	/** The GCM service's REGISTRATION intent to the app. */
	private static Intent answer(Context context) {
		return new Intent(REGISTRATION).setPackage(context.getPackageName()).addCategory(context.getPackageName());
	}

	/** Asks the GCM service to drop the app's registration, and forgets the id. */
	public static void unregister(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
		context.startService(intent);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).remove(PROPERTY_ON_SERVER).commit();
	}

	/** The id the GCM service gave, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** Stores the id the GCM service gave. */
	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
