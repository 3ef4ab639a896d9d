// Stand-in for the GCM client's base intent service: stores the registration id a REGISTRATION intent carries and hands it to onRegistered.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String regId = intent.getStringExtra("registration_id");
		// Handles only registrations with an id; the library also handles messages, errors,
		// unregistration.
		if (GCMRegistrar.REGISTRATION.equals(intent.getAction()) && regId != null) {
			GCMRegistrar.setRegistrationId(this, regId);
			onRegistered(this, regId);
		}
	}

	/** Called on the service's worker thread once the GCM service has registered the app. */
	protected abstract void onRegistered(Context context, String registrationId);
}
