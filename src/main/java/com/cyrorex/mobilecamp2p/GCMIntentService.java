/*
 * The registration id goes to Director before the server call, so the camera layer keeps it even
 * when the app server refuses; only a failed server registration leads to GCMRegistrar.unregister.
 */
package com.cyrorex.mobilecamp2p;

import android.content.Context;

import com.cyrorex.mobilecam.Director;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Takes GCM's answer to the registration that SearcherActivity asks for: the id goes to the camera
 * layer and to the app server, and a refusing app server unregisters the device from GCM.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Director.getInstance().setPushNoticeRegId(registrationId);
		if (!ServerUtilities.register(context, registrationId))
			GCMRegistrar.unregister(context);
	}
}
