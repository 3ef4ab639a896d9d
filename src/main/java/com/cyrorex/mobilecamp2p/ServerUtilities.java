/*
 * register is the only network call. It builds a URL-encoded form body, posts it with a fixed
 * length to serverUrl(), and marks the device registered through GCMRegistrar only on a 200
 * answer. GCMIntentService uses the boolean it returns to decide whether to unregister from GCM.
 */
package com.cyrorex.mobilecamp2p;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the app server that sends the push notices. Its address is the system property
 * "app.server.url", by default a server on this machine.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	static String serverUrl() {
		// Read on every call, so changing the property affects the next registration.
		return System.getProperty("app.server.url", "http://127.0.0.1:8765/register");
	}

	/**
	 * Posts the GCM registration id to the app server as form field "regId". Returns true when the
	 * server answers 200, and then marks the device registered on the server.
	 */
	public static boolean register(Context context, String regId) {
		HttpURLConnection conn = null;
		try {
			// Encoding keeps characters such as + or = in the id from splitting the form field;
			// the length is taken from the encoded bytes, so the fixed-length mode matches exactly
			// what is written.
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(serverUrl()).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Sends the request and waits for the answer; any status other than 200 counts as a
			// refusal.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "app server refused the registration: " + status);
				return false;
			}
		} catch (IOException e) {
			Log.i(TAG, "app server not reached: " + e);
			return false;
		} finally {
			// Runs on every path, including the early false returns.
			if (conn != null)
				conn.disconnect();
		}
		GCMRegistrar.setRegisteredOnServer(context, true);
		return true;
	}
}
