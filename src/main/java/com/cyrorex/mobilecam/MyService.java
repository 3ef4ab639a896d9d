/*
 * A Service whose only override, onBind, returns null, so clients cannot bind to it.
 */
package com.cyrorex.mobilecam;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 
 * mobilecam的服务类
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
