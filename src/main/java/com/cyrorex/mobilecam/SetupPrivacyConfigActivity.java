/*
 * A settings screen that turns a privacy flag on or off and, while it is on, keeps a password that
 * must be typed twice. The flag and password are held by DeviceInfo; the screen copies them into
 * mEnable and mPassword. Posting message 3 to the main-thread handler starts a worker that reads
 * both values, and that worker posts message 2, which shows or hides the password rows and fills
 * both fields. Touches on the switch write the new flag right away and then post 3 so the screen
 * reloads. Message 4 shows mPrintOut as a toast, but only while the screen is resumed.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

public class SetupPrivacyConfigActivity extends Activity{

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no instance is
	 * alive.
	 */
	static SetupPrivacyConfigActivity self;
	MyApplication MyApp;
	
	ImageButton mQuitButton, mHomeButton;
	private FrameLayout FrameLayout_Old;
	
	ListView listView = null;

	private TableRow mTableRow0, mTableRow1, mTableRow2;
	ImageButton mImageEnable;
	private String mEnable;
	private String mPassword;
	
	private int mPosition = -1;
	
	/**
	 * Text for the message-4 toast; it is assigned before that message is posted.
	 */
	private String mPrintOut;
	/**
	 * True from onResume until onPause; message 4 shows a toast only while it is true.
	 */
	private boolean bShowMessage = true;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setupprivacyconfig);
        MyApp = (MyApplication)getApplication();
		MyApp.mCurActivity = self;
        
 	    // Shared by the back and home buttons. While privacy is on, leaving requires both fields
 	    // to match exactly, since compareTo is case-sensitive, so "abc" against "abd" shows a
 	    // toast and keeps the screen open. Two empty fields count as a match and store an empty
 	    // password.
 	    View.OnClickListener mOnClickListener = new View.OnClickListener() {
 	        public void onClick(View arg0) {
 	        	int id = arg0.getId();
 	        	// Reads the stored flag rather than mEnable; the touch handler writes the store at
 	        	// once, so the two agree.
 	        	if (DeviceInfo.getInstance().getPrivacyEnable(getApplicationContext())) {
					//檢查Password
					EditText mEditTextPassword = (EditText)findViewById(R.id.editPassword);
					EditText mEditTextCfPassword = (EditText)findViewById(R.id.editCfPassword);
					if (mEditTextPassword.getText().toString().compareTo(mEditTextCfPassword.getText().toString()) != 0) {
						mPrintOut = getString(R.string.Passwordisdiffrent);
						Message message = new Message();
						message.what = 4;
						handler.sendMessage(message);
						return;
					}
					DeviceInfo.getInstance().setPassword(getApplicationContext(), mEditTextPassword.getText().toString());
				}
 	        	// finish only asks for the screen to close, so the home flag below is still set in
 	        	// this same click.
 	        	finish();
 	            switch(id){
 	            case R.id.ImageButton_Home:
 	            	MyApp.SetupListQuit = true;
 	            	break;
 	            default:
 	            	break;
 	            }
 	        }
 	    };
		
		mQuitButton = (ImageButton)findViewById(R.id.ImageButton_Back);
		mQuitButton.setOnClickListener(mOnClickListener);
		mHomeButton = (ImageButton)findViewById(R.id.ImageButton_Home);
		mHomeButton.setOnClickListener(mOnClickListener);
		
		// Privacy
 	    mTableRow1 = (TableRow)findViewById(R.id.TableRow1);
		mTableRow2 = (TableRow)findViewById(R.id.TableRow2);
		
	    mImageEnable = (ImageButton)findViewById(R.id.imageEnable);   
	    // The stored state, so a touch before the first refresh has one to flip.
	    mEnable = DeviceInfo.getInstance().getPrivacyEnable(getApplicationContext()) ? "ON" : "OFF";
		
	    // On press, shows the icon for the current state. On release, flips mEnable and saves the
	    // flag; turning it off also clears the stored password. Returning false lets the button's
	    // own touch handling run as well.
	    OnTouchListener mTouchListener = new OnTouchListener(){
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()){
	                //const int32 的 ACTION_DOWN = 0; ACTION_UP = 1; ACTION_MOVE = 2; ACTION_CANCEL = 3;
	                case MotionEvent.ACTION_DOWN:
	                	if (mEnable.compareTo("OFF") == 0) {
	                		mImageEnable.setBackgroundResource(R.drawable.icon_off);
	                	} else {
	                		mImageEnable.setBackgroundResource(R.drawable.icon_on);
	                	}
	                	break;
	                case MotionEvent.ACTION_UP:
	                	if (mEnable.compareTo("OFF") == 0) {
	                		mEnable = "ON";
	                		DeviceInfo.getInstance().setPrivacyEnable(getApplicationContext(), true);
	                		mImageEnable.setBackgroundResource(R.drawable.icon_on);
	                	} else {
	                		mEnable = "OFF";
	                		DeviceInfo.getInstance().setPrivacyEnable(getApplicationContext(), false);
	                		DeviceInfo.getInstance().setPassword(getApplicationContext(), "");
	                		mImageEnable.setBackgroundResource(R.drawable.icon_off);
	                	}
	                	break;
	            }
	            // Posted for every touch event, including moves, so each event starts its own
	            // reload thread.
	            Message message = new Message();
	            message.what = 3;
	            handler.sendMessage(message);
	            return false;
	        }
	    };
	    mImageEnable.setOnTouchListener(mTouchListener);
	    
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
    	
    	// Reloads on every resume, which covers coming back from LoginActivity.
    	Message message = new Message();
        message.what = 3;
        handler.sendMessage(message);
        
        bShowMessage = true;
		
		// Show the login screen when the password has to be entered again
		if(DeviceInfo.getInstance().getLoginActivityCount(self) == 1) {
			Intent intent = new Intent();
			intent.putExtra("NeedPassword", "1");
			intent.setClass(self, LoginActivity.class);
			self.startActivity(intent);
		}
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		bShowMessage = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    public void onDestroy(){
        super.onDestroy();
        self = null;
        // Swaps in an empty layout, which is why handler case 2 checks for the password field
        // before using it.
        setContentView(R.layout.activity_null);
    }

	@Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
    }

	public static SetupPrivacyConfigActivity getInstance(){
	    return self;
	}
	
	/**
	 * Runs on a worker thread. Step 0 reads the flag into mEnable, and step 1 reads the password
	 * into mPassword. The single message, with what set to 2 in step 0, is posted after both
	 * steps, so the handler sees both fields already written.
	 */
	Runnable updateStatusThread = new Runnable() {
		public void run() {
			Message message = new Message();
			for (int i = 0; i < 2; i++) {
				switch(i) {
				case 0:
					if (DeviceInfo.getInstance().getPrivacyEnable(getApplicationContext())) mEnable = "ON";
					else mEnable = "OFF";
					message.what = 2;
					break;
				case 1:
					mPassword = DeviceInfo.getInstance().getPassword(getApplicationContext());
					break;
				default:
					break;
				}
			}
            handler.sendMessage(message);
		}
	};
	
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so
	 * handleMessage runs on the main thread, where views may be changed.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// onDestroy replaces the layout: its password fields are gone then.
				if (findViewById(R.id.editPassword) == null) break;
				// Step 0 sets row visibility and the switch icon from mEnable. Step 1 puts the
				// stored password in both fields, so they match if the user leaves without
				// editing.
				for (int i = 0; i < 2; i++) {
					switch(i) {
					case 0:
						if(mEnable.compareTo("ON") ==0) {
							mTableRow1.setVisibility(View.VISIBLE);
							mTableRow2.setVisibility(View.VISIBLE);
							mImageEnable.setBackgroundResource(R.drawable.icon_on);
						} else {
							mTableRow1.setVisibility(View.GONE);
							mTableRow2.setVisibility(View.GONE);
							mImageEnable.setBackgroundResource(R.drawable.icon_off);
						}
						break;
					case 1:
						EditText mEditTextPassword = (EditText)findViewById(R.id.editPassword);
						mEditTextPassword.setText(mPassword);
						EditText mEditTextCfPassword = (EditText)findViewById(R.id.editCfPassword);
						mEditTextCfPassword.setText(mPassword);
						break;
					default:
						break;
					}
				}
				break;
			case 3:
				// Each message 3 starts a new thread; repeated touches can run several loads at
				// once.
				Thread threadlist = new Thread(updateStatusThread);
				threadlist.start();
                break;
            case 4:
            	if (bShowMessage) {
	            	Toast toast = Toast.makeText(getApplicationContext(), mPrintOut, Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
		    		toast.show();
            	}
                break;
			default:
				break;
			}
		}
	};
}
