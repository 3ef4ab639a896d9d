/*
 * Drives a robot with four hold-to-move buttons: pressing a button sends that direction to
 * Director, and releasing the last held button sends stop. One touch listener serves all four
 * buttons and counts presses in mPressCnt, so lifting one of two held buttons does not stop the
 * robot. Director's robot handler is created in onResume and destroyed in onStop, and self is set
 * only between onResume and onPause. eventReady scans incoming text for a complete "JWD:" line and
 * posts updateMapRunnable to the UI thread.
 */
package com.cyrorex.mobilecam;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.cyrorex.mobilecamp2p.R;

public class RobotActivity extends FragmentActivity {

	protected static final String TAG = RobotActivity.class.getName();

	private Button btnForward;
	private Button btnBackwards;
	private Button btnTurnLeft;
	private Button btnTurnRight;
	private View.OnTouchListener mOnTouchListenerButton;


	/**
	 * Number of fingers currently down across all four buttons.
	 */
	private int mPressCnt = 0;
	/**
	 * Null while paused, so getInstance returns null when the screen is not in front.
	 */
	private static RobotActivity self;	
	public static RobotActivity getInstance()
	{		
		return self;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot);

		btnForward = (Button)findViewById(R.id.btn_forward);
		btnBackwards = (Button)findViewById(R.id.btn_backwards);
		btnTurnLeft = (Button)findViewById(R.id.btn_turnleft);
		btnTurnRight = (Button)findViewById(R.id.btn_turnright);

		mOnTouchListenerButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {					

				// Counts the press, sends the direction for the touched button, then dims the
				// button to 0.2 alpha if it is clickable.
				case MotionEvent.ACTION_DOWN: {
					mPressCnt++;									
					switch (v.getId()) {
					case R.id.btn_forward:
						Director.getInstance().setRobotActionForward();
						break;						
					case R.id.btn_backwards:
						Director.getInstance().setRobotActionBackwards();
						break;
					case R.id.btn_turnleft:
						Director.getInstance().setRobotActionTurnLeft();
						break;
					case R.id.btn_turnright:
						Director.getInstance().setRobotActionTurnRight();
						break;
					default:
						break;
					}					     				 
					if (v.isClickable())
						v.setAlpha(0.2f);	
					else
						v.setAlpha(1.0f);
				}	
				break;

				// Cancel falls through to the release branch so an interrupted touch still stops
				// the robot. Example: hold forward (count 1), add left (2), lift left (1, no
				// stop), lift forward (0, stop). An unbalanced count is clamped back to 0.
				case MotionEvent.ACTION_CANCEL:
					System.out.println("MotionEvent.ACTION_CANCEL");
				case MotionEvent.ACTION_UP:			
					v.setAlpha(1.0f);
					mPressCnt--;
					if (mPressCnt <= 0)
					{
						mPressCnt = 0;
						Director.getInstance().setRobotActionStop();
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button still handles its own
				// pressed state and clicks.
				return false;
			}
		};

		btnForward.setOnTouchListener(mOnTouchListenerButton);
		btnBackwards.setOnTouchListener(mOnTouchListenerButton);
		btnTurnLeft.setOnTouchListener(mOnTouchListenerButton);
		btnTurnRight.setOnTouchListener(mOnTouchListenerButton);
	}




	@Override
	protected void onResume() {
		super.onResume();
		self = this;

		// The handler lives from onResume to onStop, matching when robot commands can be sent.
		Director.getInstance().CreateRobotHandler();
	}

	@Override
	protected void onPause() {
		super.onPause();
		self = null;
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		Director.getInstance().DestroyRobotHandler();
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	Runnable updateMapRunnable = 
			new Runnable(){
		public void run(){
		}
	};

	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
			//横屏的响应函数
			setFullScreen();	
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏的响应函数
			quitFullScreen();
		}
	}

	private void setFullScreen() {
		// API 12 to 18 hides the status bar through system UI flags; 19 and later also hides
		// navigation in immersive mode; older versions use the window flag.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT >= 19) {
			//for new api versions.  
			View decorView = getWindow().getDecorView();  
			int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE; 
			decorView.setSystemUiVisibility(uiOptions); 		           
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void quitFullScreen() {
		// Each branch undoes its matching setFullScreen branch for the same API level.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else if (Build.VERSION.SDK_INT >= 19) {
			//for new api versions.  
			View decorView = getWindow().getDecorView();  
			int uiOptions =  View.SYSTEM_UI_FLAG_VISIBLE; 
			decorView.setSystemUiVisibility(uiOptions); 		    
		} else {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);		    
		}
	}

	//事件处理
	public void eventReady(String buffer) {
		Log.i(TAG, "buffer=" + buffer);
		// Only a complete line counts: after "JWD:" a newline must follow. Example: "JWD:12,34\n"
		// gives jwdIndex 0 and end 9, so the update is posted; without the newline end is -1 and
		// nothing happens.
		int jwdIndex = buffer.indexOf("JWD:");		
		if (jwdIndex >= 0)
		{
			int end = buffer.indexOf("\n", jwdIndex + 4);
			if (end > jwdIndex)
			{
				//update command ui
				runOnUiThread(updateMapRunnable);
			}
		}
	}

	/**
	 * Closes with the same slide-out animation as the playback screen.
	 */
	public void onClickHome(View arg0) {
		finish();
		overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
	}
}
