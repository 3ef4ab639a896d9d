// Stand-in for the GCM client's broadcast receiver: hands what the GCM service sends to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// No wake lock is held here, unlike the library's receiver.
		context.startService(intent.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
