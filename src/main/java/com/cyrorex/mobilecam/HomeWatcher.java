/*
 * A single receiver, registered by startWatch and removed by stopWatch on the context given to the
 * constructor, turns each broadcast's reason extra into one of the listener's two callbacks.
 * onReceive reads mListener at every broadcast, so the listener can be set or swapped while
 * watching.
 */
package com.cyrorex.mobilecam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key is pressed or held (recent apps), from the system's
 * close-system-dialogs broadcast and its "reason" extra. Watches only between startWatch and
 * stopWatch.
 */
public class HomeWatcher {
	public interface OnHomePressedListener {
		void onHomePressed();
		void onHomeLongPressed();
	}

	private static final String REASON = "reason";
	private static final String REASON_HOME_KEY = "homekey";
	private static final String REASON_RECENT_APPS = "recentapps";

	private Context mContext;
	private IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private OnHomePressedListener mListener;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra(REASON);
			// A broadcast without a reason, or one arriving before a listener is set, is dropped;
			// reasons other than the two known ones match neither branch and are ignored too.
			if (reason == null || mListener == null) {
				return;
			}
			if (reason.equals(REASON_HOME_KEY)) {
				mListener.onHomePressed();
			} else if (reason.equals(REASON_RECENT_APPS)) {
				mListener.onHomeLongPressed();
			}
		}
	};

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mContext.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * call this once after each startWatch.
	 */
	public void stopWatch() {
		mContext.unregisterReceiver(mReceiver);
	}
}
