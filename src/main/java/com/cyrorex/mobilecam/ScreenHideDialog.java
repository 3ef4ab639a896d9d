/*
 * Shows a full-screen dialog that cannot be cancelled with back, and tells the Director singleton
 * to stop sending video and audio data from show until dismiss. A leftward fling over the dialog
 * is one way to close it; the fling is detected by a GestureDetector that onTouchEvent feeds.
 * Dismissing restores the window flags, turns sending back on and resets the zoom of the
 * ImageViewTouch passed in. The last instance built is kept in a static field for getInstance.
 */
package com.cyrorex.mobilecam;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cyrorex.mobilecamp2p.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ScreenHideDialog extends Dialog {
	/**
	 * Holds the most recently constructed dialog and is never cleared, so getInstance can return
	 * one that is already dismissed.
	 */
	public static  ScreenHideDialog self;
	ImageViewTouch mImageViewTouch;
	View main = getLayoutInflater().inflate(R.layout.screenhide_dialog, null);
	
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener onGestureListener;
	
	public ScreenHideDialog(Context context,ImageViewTouch imageViewTouch) {
		super(context, R.layout.screenhide_dialog);
		setContentView(main);
		self=this;
		setCancelable(false);
		mImageViewTouch = imageViewTouch;
		onGestureListener = new GestureDetector.SimpleOnGestureListener() {   
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,   
                    float velocityY) {   
            	float x = e2.getX() - e1.getX();
                float y = e2.getY() - e1.getY();

                // a fling to the left closes the dialog
                if (x < -200) {
                	ScreenHideDialog.this.dismiss();
                }
                return true;   
            }   
        };  
        gestureDetector = new GestureDetector(onGestureListener); 
	}
	public static  ScreenHideDialog getInstance()
	{
		return self;
	}
	
	@Override
	public void show() {
		super.show();
		setFullScreen();
		Director.getInstance().setNotSendVideoAudioData(true);
	}
	@Override
	public void dismiss() {
		super.dismiss();
		quitFullScreen();
		Director.getInstance().setNotSendVideoAudioData(false);
		mImageViewTouch.setBaseScale();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Re-hides the navigation bar on each touch, since the system clears this flag when the
		// user touches the screen.
		if (Build.VERSION.SDK_INT >= 14) {  
			main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);  
	    }
		return false;
	}
	
	private void setFullScreen(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= 14) {  
	    	main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);  
	    }  
     }
	private void quitFullScreen(){
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= 14) {  
	    	// Clears every system UI flag and brings the navigation bar back.
	    	main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);  
	    } 
	}
}
