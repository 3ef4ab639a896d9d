/*
 * Shows and changes a connected camera device's video settings on two tabs: preview (resolution,
 * frame rate, codec, vibration) and recording (resolution, frame rate, length, overwrite, mode,
 * codec, push notice). mUIType picks the tab. Posting MES_LOAD_DATA_FROM_DEVICE starts
 * updateStatusThread, which sends one batched query through DeviceInfo.getCmd, parses the reply
 * into member fields and posts MES_UPDATA_UI so the handler fills the table on the UI thread.
 * Picking a value from a SelectDialog starts one of the AsyncTask subclasses, which calls a
 * DeviceInfo setter in the background and redraws from the fields through publishProgress or the
 * handler. The member fields are written by worker threads and read by the handler. bShowMessage,
 * cleared in onPause, ends the retry loops.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;

public class SetupImageConfigActivity extends Activity {
	/**
	 * Application object set in onCreate; its VideoConfig, RecordConfig and SystemConfig flags
	 * decide which commands are queried, which reply fields are parsed and which rows stay
	 * visible.
	 */
	MyApplication 		MyApp;
	/**
	 * Set in onCreate and cleared in onDestroy; used as the Context for dialogs and loading views
	 * and returned by getInstance, so it is null once the activity is destroyed.
	 */
	static SetupImageConfigActivity	self;
	/**
	 * Handler codes. MES_SHOW_LOADING and MES_LOAD_DATA_FROM_DEVICE return before the loading view
	 * is dismissed; the other codes, including MES_CLOSE_LOADING, which has no case of its own,
	 * fall through to dismissLoading.
	 */
	private final int	MES_LOAD_DATA_FROM_DEVICE 	= 3;
	private final int	MES_UPDATA_UI		  		= 2;
	private final int	MES_SHOW_LOADING			= 1;
	private final int	MES_CLOSE_LOADING			= -1;
	private final int	MES_SHOW_OUTTEXT			= 4;
	
	/**
	 * Preview frame rate as the device's text. It is null when the reply gave none, and a
	 * "CMDERROR" reply is turned into "" when drawn.
	 */
	private String 		mFrameRate;
	private String 		mRecFrameRate;
	/**
	 * Resolution code: 0 D1, 1 CIF, 2 QCIF, 3 720P, 4 1080P. The same codes are used for
	 * mRecResolution and in the pickers.
	 */
	private int 		mResolution = 0;
	/**
	 * Codec code: 0 H264, 1 H265, 2 Mjpeg. mRecCodec uses the same codes.
	 */
	private int 		mCodec = 0;
	private int 		mRecResolution = 0;
	private int 		mRecCodec = 0;
	/**
	 * True while the activity is resumed. Every getCmd retry loop checks it and returns once it
	 * turns false, and the toast case shows nothing while it is false.
	 */
	private boolean 	bShowMessage = true;
	
	/**
	 * 0 is drawn as Continuous and 1 as Motion.
	 */
	private int 		mRecordType = 0;
	
	/**
	 * Text for the next MES_SHOW_OUTTEXT toast. Worker threads set it before they post that code.
	 */
	private String		mPrintOut;
	
	private final int	UI_PREVIEW		= 0;
	private final int	UI_RECORD		= 1;
	/**
	 * Chooses which command set updateStatusThread sends and which table MES_UPDATA_UI draws. The
	 * tab buttons set it before they request a reload.
	 */
	private int 		mUIType 		= UI_PREVIEW;
	
    private Drawable mDrawable;  
    
	private Button 		mBtnPreview;
	private Button 		mBtnRecord;
	
	private TextView 	mTextViewResolution;
	private TextView 	mTextViewFrame;
	private TextView 	mTextViewCode;
	
	private TextView 	mTextViewRecResolution;
	private TextView 	mTextViewRecFrame;
	private TextView 	mTextViewRecCode;
	
	private TableLayout mTableLayoutPreview;
	private TableLayout mTableLayoutRecord;
	LinearLayout		mLinearLayout_Body;
	LinearLayout		mLinearLayout_UISwitch;
	private TableRow	mTableRowOverWrite;
	private TableRow	mTableRowPushNoticeEnable;
	private TableRow	mTableRowVibration;
	private TableRow	mTableRowPreResolution;
	private TableRow	mTableRowRecResolution;
	private TableRow	mTableRowPreCode;
	private TableRow	mTableRowRecCode;
	private TableRow	mTableRowPreFrame;
	private TableRow	mTableRowRecFrame;
	private TableRow	mTableRowRecMode;
	private TableRow	mTableRowRecTime;
	TextView			mTextViewRecordType;
	TextView			mTextViewRecordTime;
	/**
	 * Recording length in seconds. The default 180 gives hour 0, min 3, sec 0 in TimeSec2Str, so
	 * only the minutes part is shown.
	 */
	private int			mRecordSecond = 180;
	boolean				mOverWriteEnable = false;
	boolean				mPushNoticeEnable = false;
	boolean				mVibrationEnable = false;
	/**
	 * String array field of this activity.
	 */
	String[]			mResolutionList;
	// Queries the device; the response fields come back in the order the commands were sent
	Runnable    	updateStatusThread = new Runnable() {

		// message.what starts as MES_UPDATA_UI. Any field that fails to parse switches it to
		// MES_SHOW_OUTTEXT, and then the handler shows the toast instead of drawing the table, so
		// the body hidden by the load request stays hidden.
		public void run() {
			Message message = new Message();
			String[] response = null;
			int i = 0;
			message.what = MES_UPDATA_UI;
			// The device ID falls back to the ANDROID_ID setting when it is null. It is only used
			// in the record tab's push-notice query.
			String Imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (Imei == null)
				Imei = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			switch (mUIType) {
			case UI_PREVIEW:
				if (!MyApp.VideoConfig.HavePlayMulChannel) {
					// Repeats the query until getCmd returns a reply. A pause makes it return
					// without posting any message.
					do {
						response = DeviceInfo.getInstance().getCmd("begin#video show play_resolution#"
							+"#end#\0");
						if (!bShowMessage) return;
					} while (response == null);
					try {
						// A missing or non-numeric field falls back to the resolution DeviceInfo
						// holds.
						mResolution = Integer.parseInt(response[0]);
					} catch (Exception e) {
						mResolution = DeviceInfo.getInstance().getResolution(getApplicationContext());
					}					
				}else{
					// Multi-channel devices take the preview resolution from DeviceInfo and skip
					// the device query.
					mResolution = DeviceInfo.getInstance().getResolution(getApplicationContext());
				}
				do {
					// With mResolution 3, vibration support and a codec list, this sends
					// "begin#video show framerate 3#system show vibrationenable#video show
					// codectype 3##end#\0". The framerate reply is always at index 0.
					response = DeviceInfo.getInstance().getCmd("begin#video show framerate "+mResolution+"#"
							+(MyApp.RecordConfig.HaveRemoteVibration?
										"system show vibrationenable#":"" )
							+(MyApp.VideoConfig.CodelistCount>0?
								"video show codectype "+mResolution+"#":"" )
							+"#end#\0");
					if (!bShowMessage) return;
				}while(response == null);
				
				// i advances only for fields whose flag was set in the query. With vibration off
				// and a codec list, for example, the codec comes from response[1].
				mFrameRate = response[i++];
				if (mFrameRate == null) {
					mPrintOut = getString(R.string.UpdateFail);
					message.what = MES_SHOW_OUTTEXT;
					System.out.println("Frame Update Fail!");
				}
				// On single-channel devices the recording resolution mirrors the preview
				// resolution.
				if (!MyApp.VideoConfig.HavePlayMulChannel) {
					mRecResolution = mResolution;
				}
				if (MyApp.RecordConfig.HaveRemoteVibration) {
					try {
						// A reply of 1 means on. Any other number means off.
						mVibrationEnable = Integer.parseInt(response[i++])==1?true:false;
					} catch (Exception e) {
						// i has already been incremented, so i-1 is the field that failed. "NO
						// FOUND" keeps the previous value without a toast.
						if (response[i-1].compareTo("NO FOUND") != 0) {
							mPrintOut = getString(R.string.UpdateFail);
							message.what = MES_SHOW_OUTTEXT;
							System.out.println("mRecordType Update Fail!");
						}
					}
				}
				if (MyApp.VideoConfig.CodelistCount>0){
					try {
						mCodec = Integer.parseInt(response[i++]);
					} catch (Exception e) {
						if (response[i-1].compareTo("NO FOUND") != 0) {
							mPrintOut = getString(R.string.UpdateFail);
							message.what = MES_SHOW_OUTTEXT;
							System.out.println("mPreCodeType Update Fail!");
						}
					}
				}
				break;
			case UI_RECORD:
				// Fields are requested in a fixed order: recordchannel, vrec framerate,
				// recductime, cyclic_storage, mode, codectype, noticeid. The parsing below must
				// take them in the same order under the same flags.
				do {
					response = DeviceInfo.getInstance().getCmd("begin#"
							+(MyApp.VideoConfig.HavePlayMulChannel&&(MyApp.RecordConfig.HaveQCIF|MyApp.RecordConfig.HaveCIF|MyApp.RecordConfig.HaveD1
										|MyApp.RecordConfig.Have720P|MyApp.RecordConfig.Have1080P)?
											"module show recordchannel#":"")
							+(MyApp.VideoConfig.HavePlayMulChannel?
								"vrec show framerate#":"")
							+(MyApp.RecordConfig.RecordTimeListCount>0?
											"ocx show recductime#":"" )
							+(MyApp.RecordConfig.HaveOverWrite?
											"vrec show cyclic_storage#":"" )
							+((MyApp.RecordConfig.HaveContinueRecord|MyApp.RecordConfig.HaveMotionRecord)?
											"vrec show mode#":"" )
							+(MyApp.RecordConfig.CodelistCount>0?
								"vrec show codectype#":"" )
							+(MyApp.SystemConfig.HavePushNoticeEnable?
								"system show noticeid "+MyApp.PushNoticeType+" "+Imei+"#":"")
							+"end#\0");
					
					if (!bShowMessage) return;
					
				}while(response == null);
				
				// This condition must stay identical to the one that added "module show
				// recordchannel#" to the query, or every later index is off by one.
				if (MyApp.VideoConfig.HavePlayMulChannel&&(MyApp.RecordConfig.HaveQCIF|MyApp.RecordConfig.HaveCIF|MyApp.RecordConfig.HaveD1
						|MyApp.RecordConfig.Have720P|MyApp.RecordConfig.Have1080P)){
					try {
						mRecResolution = Integer.parseInt(response[i++]);
						message.what = MES_UPDATA_UI;
					} catch (Exception e) {
						if (response[i-1].compareTo("NO FOUND") != 0) {
							mPrintOut = getString(R.string.UpdateFail);
							message.what = MES_SHOW_OUTTEXT;
							System.out.println("mRecResolution Update Fail!");
						}
					}
				}
				// "NO FOUND" falls back to the frame rate DeviceInfo derives from mRecResolution.
				// i is advanced once after the try, whichever branch ran.
				if (MyApp.VideoConfig.HavePlayMulChannel) {
					try {
						if (response[i].compareTo("NO FOUND") != 0) {

							mRecFrameRate = response[i];
						}else{
							mRecFrameRate = DeviceInfo.getInstance().getFrameRate(mRecResolution);
							if (mRecFrameRate == null) {
								mPrintOut = getString(R.string.UpdateFail);
								message.what = MES_SHOW_OUTTEXT;
								System.out.println("mRecFrameRate Update Fail!");
							}
						}
					} catch (Exception e) {
						if (response[i].compareTo("NO FOUND") != 0) {
							mPrintOut = getString(R.string.UpdateFail);
							message.what = MES_SHOW_OUTTEXT;
							System.out.println("mRecordSecond Update Fail!");
						}
					}
					i++;
				}else{
					// Single-channel devices were not asked for a recording frame rate, so no
					// reply index is used here.
					mRecFrameRate = DeviceInfo.getInstance().getFrameRate(mRecResolution);
					if (mRecFrameRate == null) {
						mPrintOut = getString(R.string.UpdateFail);
						message.what = MES_SHOW_OUTTEXT;
						System.out.println("mRecFrameRate Update Fail!");
					}
				}
				
				if (MyApp.RecordConfig.RecordTimeListCount > 0) {
					try {
						// The recording length in seconds, later shown through TimeSec2Str.
						mRecordSecond = Integer.parseInt(response[i++]);
					} catch (Exception e) {
						if (response[i-1].compareTo("NO FOUND") != 0) {
							mPrintOut = getString(R.string.UpdateFail);
							message.what = MES_SHOW_OUTTEXT;
							System.out.println("mRecordSecond Update Fail!");
						}
					}
				}
					
				if (MyApp.RecordConfig.HaveOverWrite) {
					try {
						// A reply of 1 turns overwrite on. Any other number turns it off.
						mOverWriteEnable = Integer.parseInt(response[i++])==1?true:false;
					} catch (Exception e) {
						if (response[i-1].compareTo("NO FOUND") != 0) {
							mPrintOut = getString(R.string.UpdateFail);
							message.what = MES_SHOW_OUTTEXT;
							System.out.println("mOverWriteEnable Update Fail!");
						}
					}
				}
				
				if ((MyApp.RecordConfig.HaveContinueRecord|MyApp.RecordConfig.HaveMotionRecord)) {
					try {
						// 0 is continuous and 1 is motion, matching the labels drawn by the
						// handler.
						mRecordType = Integer.parseInt(response[i++]);
					} catch (Exception e) {
						if (response[i-1].compareTo("NO FOUND") != 0) {
							mPrintOut = getString(R.string.UpdateFail);
							message.what = MES_SHOW_OUTTEXT;
							System.out.println("mRecordType Update Fail!");
						}
					}
				}
				
				if (MyApp.RecordConfig.CodelistCount>0) {
					try {
						// Uses the codec codes 0, 1 and 2 that the record codec picker sends.
						mRecCodec = Integer.parseInt(response[i++]);
					} catch (Exception e) {
						if (response[i-1].compareTo("NO FOUND") != 0) {
							mPrintOut = getString(R.string.UpdateFail);
							message.what = MES_SHOW_OUTTEXT;
							System.out.println("mRecCodeType Update Fail!");
						}
					}
				}
				if (MyApp.SystemConfig.HavePushNoticeEnable) {
					// "NO FOUND" or an empty reply means off. Any other non-empty text, for
					// example an ID string, means on.
					if(response[i++].compareTo("NO FOUND") == 0) {
						mPushNoticeEnable = false;
					}else if(response[i-1].length() > 0) {
						mPushNoticeEnable = true; 
					}else{
						mPushNoticeEnable = false;
					}
				}
				break;
			}
			// Exactly one message is posted per completed query: the refresh or the failure toast.
			handler.sendMessage(message);
		}
    };
    
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is the main thread, so handleMessage can touch views.
	 */
	final Handler handler=new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MES_SHOW_LOADING:
	        	DeviceInfo.getInstance().showLoading(self);
	           	return;
			case MES_SHOW_OUTTEXT:
				// Toasts queued by a worker that finishes after onPause are dropped.
				if (bShowMessage) {
					Toast toast = Toast.makeText(getApplicationContext(), mPrintOut, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0); 
					toast.show();
				}
				break;
			case MES_UPDATA_UI:
				switch (mUIType) {
				case UI_PREVIEW:
					mLinearLayout_Body.setVisibility(View.VISIBLE);
					mTableLayoutPreview.setVisibility(View.VISIBLE);
					mTableLayoutRecord.setVisibility(View.GONE);
					// A code outside 0 to 4 leaves the previous label in place.
					switch (mResolution) {
					case 0:
						mTextViewResolution.setText("D1");
						break;
					case 1:
						mTextViewResolution.setText("CIF");
						break;
					case 2:
						mTextViewResolution.setText("QCIF");
						break;
					case 3:
						mTextViewResolution.setText("720P");
						break;
					case 4:
						mTextViewResolution.setText("1080P");
						break;
					}
					// Storing "" also keeps the frame picker's text comparison from matching
					// "CMDERROR".
					if (mFrameRate.compareTo("CMDERROR") == 0) mFrameRate = "";
					mTextViewFrame.setText(mFrameRate);
					if (MyApp.RecordConfig.HaveRemoteVibration) {
						if (mVibrationEnable) {
							mImageVibration.setBackgroundResource(R.drawable.icon_on);
						}else{
							mImageVibration.setBackgroundResource(R.drawable.icon_off);
						}
					}else{
						// Rows for features the device lacks are hidden, and nothing in this
						// activity makes them visible again.
						mTableRowVibration.setVisibility(View.GONE);
					}
					if (MyApp.VideoConfig.CodelistCount > 0) {
						switch (mCodec) {
						case 0:
							mTextViewCode.setText("H264");
							break;
						case 1:
							mTextViewCode.setText("H265");
							break;
						case 2:
							mTextViewCode.setText("Mjpeg");
							break;
						}
					}else{
						mTableRowPreCode.setVisibility(View.GONE);
					}
					break;
				case UI_RECORD:
					mLinearLayout_Body.setVisibility(View.VISIBLE);
					mTableLayoutPreview.setVisibility(View.GONE);
					mTableLayoutRecord.setVisibility(View.VISIBLE);
					// The recording resolution and frame-rate rows are shown only on multi-channel
					// devices that list at least one recording resolution, the same test used when
					// querying.
					if (MyApp.VideoConfig.HavePlayMulChannel&&(MyApp.RecordConfig.HaveQCIF|MyApp.RecordConfig.HaveCIF|MyApp.RecordConfig.HaveD1
							|MyApp.RecordConfig.Have720P|MyApp.RecordConfig.Have1080P)) {
						switch (mRecResolution) {
						case 0:
							mTextViewRecResolution.setText("D1");
							break;
						case 1:
							mTextViewRecResolution.setText("CIF");
							break;
						case 2:
							mTextViewRecResolution.setText("QCIF");
							break;
						case 3:
							mTextViewRecResolution.setText("720P");
							break;
						case 4:
							mTextViewRecResolution.setText("1080P");
							break;
						}
					}else{
						mTableRowRecResolution.setVisibility(View.GONE);
					}
					if (MyApp.VideoConfig.HavePlayMulChannel&&(MyApp.RecordConfig.HaveQCIF|MyApp.RecordConfig.HaveCIF|MyApp.RecordConfig.HaveD1
							|MyApp.RecordConfig.Have720P|MyApp.RecordConfig.Have1080P)) {
						// mRecFrameRate here came from the reply or from DeviceInfo.getFrameRate.
						if (mRecFrameRate.compareTo("CMDERROR") == 0) mRecFrameRate = "";
						mTextViewRecFrame.setText(mRecFrameRate);
					}else{
						mTableRowRecFrame.setVisibility(View.GONE);
					}
					if ((MyApp.RecordConfig.HaveContinueRecord|MyApp.RecordConfig.HaveMotionRecord)) {
						switch (mRecordType) {
						case 0:
							mTextViewRecordType.setText(getString(R.string.Continuous));
							break;
						case 1:
							mTextViewRecordType.setText(getString(R.string.Motion));
							break;
						}
					}else{
						mTableRowRecMode.setVisibility(View.GONE);
					}
					if (MyApp.RecordConfig.RecordTimeListCount > 0) {
						// Example: 3725 seconds is drawn as the hour, minute and second parts 1, 2
						// and 5.
						mTextViewRecordTime.setText(TimeSec2Str(mRecordSecond));
					}else{
						mTableRowRecTime.setVisibility(View.GONE);
					}
					if (MyApp.RecordConfig.HaveOverWrite) {
						if (mOverWriteEnable) {
							mImageOverWrite.setBackgroundResource(R.drawable.icon_on);
						}else{
							mImageOverWrite.setBackgroundResource(R.drawable.icon_off);
						}
					}else{
						mTableRowOverWrite.setVisibility(View.GONE);
					}
					if (MyApp.RecordConfig.CodelistCount>0) {
						switch (mRecCodec) {
						case 0:
							mTextViewRecCode.setText("H264");
							break;
						case 1:
							mTextViewRecCode.setText("H265");
							break;
						case 2:
							mTextViewRecCode.setText("Mjpeg");
							break;
						}
					}else{
						mTableRowRecCode.setVisibility(View.GONE);
					}
					if (MyApp.SystemConfig.HavePushNoticeEnable) {
						if(mPushNoticeEnable){
							mImagePushNoticeEnable.setBackgroundResource(R.drawable.icon_on);
						}else{
							mImagePushNoticeEnable.setBackgroundResource(R.drawable.icon_off);
						}
					}else{
						mTableRowPushNoticeEnable.setVisibility(View.GONE);
					}
					break;
				}
				break;
			// Hides the body until new values arrive, then starts the query thread. It returns
			// before dismissLoading so the loading view stays up until the thread's message
			// arrives.
			case MES_LOAD_DATA_FROM_DEVICE:
				mLinearLayout_Body.setVisibility(View.INVISIBLE);
				Thread DataThread = new Thread(updateStatusThread); 
				DataThread.start();  											//线程启动
				DeviceInfo.getInstance().showLoading(self);
				return;
			}
			DeviceInfo.getInstance().dismissLoading(self);
		}	
	};
	List<String>		mTimelist;
	ImageButton			mQuitButton;
	ImageButton			mHomeButton;
	ImageButton			mImageOverWrite;	
	ImageButton			mImagePushNoticeEnable;
	ImageButton			mImageVibration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because the listeners and tasks use self as their Context.
		self = this;
		// Keeps the screen on while this activity is in the window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_setupimageconfig);
		MyApp = (MyApplication) getApplication();
		MyApp.mCurActivity=self;
		mLinearLayout_Body = (LinearLayout) findViewById(R.id.LinearLayout_Body);
		mLinearLayout_UISwitch = (LinearLayout) findViewById(R.id.LinearLayout_uiswitch);
		mTimelist = new ArrayList<String>();
		// Each TimeList entry is a number of seconds as text. mTimelist keeps the same order, and
		// the time picker relies on that to map a clicked position back to TimeList.
		for (int i=0;i<MyApp.RecordConfig.TimeList.size();i++) {
			int tmp = Integer.parseInt(MyApp.RecordConfig.TimeList.get(i)); 
			String Str = TimeSec2Str(tmp);
			mTimelist.add(Str);
		}
		mTableRowOverWrite = (TableRow) findViewById(R.id.TableRow_RecordOverWrite);
		mTableRowPushNoticeEnable = (TableRow) findViewById(R.id.TableRow_PushNoticeEnable);
		mTableRowVibration = (TableRow) findViewById(R.id.TableRow_Vibration);
		mTextViewRecordType=(TextView)findViewById(R.id.textRecordType);
		mTextViewRecordTime=(TextView)findViewById(R.id.textRecordTime);
		mTableLayoutPreview = (TableLayout) findViewById(R.id.TableLayout_Preview);
		mTableLayoutRecord = (TableLayout) findViewById(R.id.TableLayout_Record);
		mQuitButton = (ImageButton) findViewById(R.id.ImageButton_Back);
		mQuitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		mHomeButton = (ImageButton) findViewById(R.id.ImageButton_Home);
		mHomeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Unlike the back button, the home button also sets SetupListQuit on the
				// application object before finishing.
				MyApp.SetupListQuit = true;
				finish();
			}
		});
		mBtnPreview = (Button)findViewById(R.id.btn_preview);
		mBtnPreview.setBackgroundResource(R.drawable.down_arrows);
		mBtnPreview.setOnTouchListener(new Button.OnTouchListener()  
        {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) 
            {  
            	Button btn = (Button)v;
                // Touches are ignored while DeviceInfo's loading view is showing. Returning false
                // leaves the event unconsumed.
                if (!DeviceInfo.getInstance().isShowing) {
                	switch (event.getAction()) {
                	case MotionEvent.ACTION_DOWN:
						btn.setBackgroundResource(R.drawable.status_pressed);
						break;
					case MotionEvent.ACTION_UP:
						btn.setBackgroundResource(R.drawable.down_arrows);
						// Highlights the preview tab and dims the record tab, then reloads with
						// the preview query.
						mBtnRecord.setBackgroundResource(R.drawable.btn_file_all);
						mTableLayoutPreview.setVisibility(View.VISIBLE);
						mUIType = UI_PREVIEW;
						mTableLayoutRecord.setVisibility(View.GONE);
						SendMessage(MES_LOAD_DATA_FROM_DEVICE);
						break;
					default:
						break;
					}                	 
				}
                return false;  
            }  
        }); 

		mBtnRecord = (Button) findViewById(R.id.btn_record);
		mBtnRecord.setOnTouchListener(new Button.OnTouchListener()  
        {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) 
            {  
            	Button btn = (Button)v;
				if (!DeviceInfo.getInstance().isShowing) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						btn.setBackgroundResource(R.drawable.status_pressed);
						break;
					case MotionEvent.ACTION_UP:
						// Devices without recording get a notice dialog instead of the record tab.
						if (MyApp.RecordConfig.HaveRecord) {
							btn.setBackgroundResource(R.drawable.down_arrows);
							mBtnPreview.setBackgroundResource(R.drawable.btn_file_all);
							mTableLayoutPreview.setVisibility(View.GONE);
							mUIType = UI_RECORD;
							mTableLayoutRecord.setVisibility(View.VISIBLE);
							SendMessage(MES_LOAD_DATA_FROM_DEVICE);
						}else{
							mBtnRecord.setBackgroundResource(R.drawable.btn_file_all);
							MessageDialog mMessageDialog = new MessageDialog(self, getString(R.string.NotSupportRecord),
										getString(R.string.Yes), null, new OnClickListener() {

									@Override
									public void onClick(View v) {

										MessageDialog.getInstance().OnClickYesBack();
									}
								});
							mMessageDialog.show();
							btn.setBackgroundResource(R.drawable.btn_file_all);
						}
						break;
					}
                }
				return false;
            }  
        });

		// Without recording support the tab switch is hidden, so only the preview table is
		// reachable.
		if (!MyApp.RecordConfig.HaveRecord) mLinearLayout_UISwitch.setVisibility(View.GONE);
				
		mTableRowPreResolution = (TableRow) findViewById(R.id.TableRow_previewResolution);
		mTableRowPreResolution.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lists only the supported resolutions, in the fixed order QCIF, CIF, D1, 720P,
				// 1080P.
				List<String> list = new ArrayList<String>();
				if (MyApp.VideoConfig.HaveQCIF) list.add("QCIF");
				if (MyApp.VideoConfig.HaveCIF) list.add("CIF");
				if (MyApp.VideoConfig.HaveD1) list.add("D1");
				if (MyApp.VideoConfig.Have720P) list.add("720P");
				if (MyApp.VideoConfig.Have1080P) list.add("1080P");
				final int[] location = new int[2];
				mTableRowPreResolution.getLocationInWindow(location);
				// The dialog opens under the row: a row top of 400 in the window with a height of
				// 60 puts it at y 460, with x 0.
				SelectDialog mSelectDialog = new SelectDialog(self, list, 0, location[1]+mTableRowPreResolution.getHeight(),
						new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								TextView lView;
								int res = 0;
								lView = (TextView) arg1.findViewById(R.id.textName);
								String ResString = "";
								if(lView != null){
									ResString = lView.getText().toString();
									// A label that matches none of these leaves res at 0, which is
									// D1.
									if (ResString.compareTo("QCIF")==0) res = 2;
									else if (ResString.compareTo("CIF")==0) res = 1;
									else if (ResString.compareTo("D1")==0) res = 0;
									else if (ResString.compareTo("720P")==0) res = 3;
									else if (ResString.compareTo("1080P")==0) res = 4;
								}
								
								// The label is updated at once. The task later redraws it from
								// mResolution, which reverts it if the device refuses the change.
								if (mResolution != res) {
									mTextViewResolution.setText(ResString); 	
									onPreResolutionTask asyncTask = new onPreResolutionTask();
									asyncTask.execute(res);
								}	
								SelectDialog.getInstance().dismiss();
								
							}
				});
				mSelectDialog.show();
			}
		});
		
		mTableRowPreCode = (TableRow) findViewById(R.id.TableRow_previewCodec);
		mTableRowPreCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<String>();
				// CodeList holds codes as text. "0", "1" and "2" become H264, H265 and Mjpeg, and
				// any other entry is skipped.
				for (int i=0;i<MyApp.VideoConfig.CodelistCount;i++) {
					if (MyApp.VideoConfig.CodeList.get(i).compareTo("0")==0) list.add("H264");
					else if (MyApp.VideoConfig.CodeList.get(i).compareTo("1")==0) list.add("H265");
					else if (MyApp.VideoConfig.CodeList.get(i).compareTo("2")==0) list.add("Mjpeg");
				}
				final int[] location = new int[2];
				mTableRowPreCode.getLocationInWindow(location);
				SelectDialog mSelectDialog = new SelectDialog(self, list, 0, location[1]+mTableRowPreCode.getHeight(),
						new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								TextView MyView;
								int code = 0;
								MyView = (TextView) arg1.findViewById(R.id.textName);
								String TmpString = "";
								if(MyView != null) {
									TmpString = MyView.getText().toString();
									if (TmpString.compareTo("H264")==0) code = 0;
									else if (TmpString.compareTo("H265")==0) code = 1;
									else if (TmpString.compareTo("Mjpeg")==0) code = 2;
								}
								
								// The label changes at once and onPreCodecTask redraws it from
								// mCodec once the device answers.
								if (mCodec != code) {
									mTextViewCode.setText(TmpString); 
									onPreCodecTask asyncTask = new onPreCodecTask();
									asyncTask.execute(code);
								}
								SelectDialog.getInstance().dismiss();		
							}
				});
				mSelectDialog.show();
			}
		});
		
		mTableRowPreFrame = (TableRow) findViewById(R.id.TableRow_previewFrame);
		mTableRowPreFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<String>();
				// A resolution code outside 0 to 4 leaves the new empty list, so the picker shows
				// no choices.
				switch (mResolution) {
				case 0:
					list = MyApp.VideoConfig.FrameD1List;
					break;
				case 1:
					list = MyApp.VideoConfig.FrameCIFList;
					break;
				case 2:
					list = MyApp.VideoConfig.FrameQCIFList;
					break;
				case 3:
					list = MyApp.VideoConfig.Frame720PList;
					break;
				case 4:
					list = MyApp.VideoConfig.Frame1080PList;
					break;
				}
				// For PAL cameras, entries are kept up to the first value above 25 and the copy
				// stops there; non-numeric entries are skipped. Example: 5, 15, 25, 30, 20 gives
				// 5, 15, 25.
				if (MyApp.VideoConfig.HaveCameraType&&DeviceInfo.getInstance().getCameraType().indexOf("PAL")>=0) {
					List<String> newlist = new ArrayList<String>();
					for (int i=0;i<list.size();i++) {
						try {
							if(Integer.parseInt(list.get(i))>25){
								break;
							}else{
								newlist.add(list.get(i));
							}
						} catch (Exception e) {
						}
					}
					list = newlist;
				}
				final int[] location = new int[2];
				mTableRowPreFrame.getLocationInWindow(location);
				SelectDialog mSelectDialog = new SelectDialog(self, list, 0, location[1]+mTableRowPreFrame.getHeight(),
						new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								try {
									TextView ViewTextName = (TextView) arg1.findViewById(R.id.textName);
									String TextName = ViewTextName.getText().toString();
									int iframerate = Integer.parseInt(TextName);
									// A null mFrameRate means nothing is sent. The picked text is
									// compared as text, so an empty rate (a CMDERROR reply) is
									// replaced too; a parse failure here goes to the catch, which
									// also skips the dismiss below.
									if(mFrameRate != null && !TextName.equals(mFrameRate)) {
										mTextViewFrame.setText(TextName); 										
										onPreFramerateTask asyncTask = new onPreFramerateTask();
										asyncTask.execute(iframerate);
									}
									SelectDialog.getInstance().dismiss();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
				});
				mSelectDialog.show();
			}
		});
		
		// Same flow as the preview resolution row, but it reads the RecordConfig flags and starts
		// onRecResolutionTask.
		mTableRowRecResolution = (TableRow) findViewById(R.id.TableRow_RecordResolution);
		mTableRowRecResolution.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<String>();
				if (MyApp.RecordConfig.HaveQCIF) list.add("QCIF");
				if (MyApp.RecordConfig.HaveCIF) list.add("CIF");
				if (MyApp.RecordConfig.HaveD1) list.add("D1");
				if (MyApp.RecordConfig.Have720P) list.add("720P");
				if (MyApp.RecordConfig.Have1080P) list.add("1080P");
				final int[] location = new int[2];
				mTableRowRecResolution.getLocationInWindow(location);
				SelectDialog mSelectDialog = new SelectDialog(self, list, 0, location[1]+mTableRowRecResolution.getHeight(),
						new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								TextView lView;
								int res = 0;
								lView = (TextView) arg1.findViewById(R.id.textName);
								String ResString = "";
								if(lView != null){
									ResString = lView.getText().toString();
									if (ResString.compareTo("QCIF")==0) res = 2;
									else if (ResString.compareTo("CIF")==0) res = 1;
									else if (ResString.compareTo("D1")==0) res = 0;
									else if (ResString.compareTo("720P")==0) res = 3;
									else if (ResString.compareTo("1080P")==0) res = 4;
								}
								// The label changes at once and onRecResolutionTask redraws it
								// from mRecResolution.
								if (mRecResolution != res) {
									mTextViewRecResolution.setText(ResString); 										
									onRecResolutionTask asyncTask = new onRecResolutionTask();
									asyncTask.execute(res);
								}
								SelectDialog.getInstance().dismiss();
							}
				});
				mSelectDialog.show();
			}
		});
		
		mTableRowRecCode = (TableRow) findViewById(R.id.TableRow_RecCodec);
		mTableRowRecCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<String>();
				for (int i=0;i<MyApp.RecordConfig.CodelistCount;i++) {
					if (MyApp.RecordConfig.CodeList.get(i).compareTo("0")==0) list.add("H264");
					else if (MyApp.RecordConfig.CodeList.get(i).compareTo("1")==0) list.add("H265");
					else if (MyApp.RecordConfig.CodeList.get(i).compareTo("2")==0) list.add("Mjpeg");			
				}
				final int[] location = new int[2];
				mTableRowRecCode.getLocationInWindow(location);
				SelectDialog mSelectDialog = new SelectDialog(self, list, 0, location[1]+mTableRowRecCode.getHeight(),
						new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								TextView MyView;
								int code = 0;
								MyView = (TextView) arg1.findViewById(R.id.textName);
								String TmpString = "";
								if(MyView != null) {
									TmpString = MyView.getText().toString();
									if (TmpString.compareTo("H264")==0) code = 0;
									else if (TmpString.compareTo("H265")==0) code = 1;
									else if (TmpString.compareTo("Mjpeg")==0) code = 2;
								}
								// Unlike the other pickers, mRecCodec is set before the device
								// answers, and the command goes through setRecCodecType's thread
								// instead of an AsyncTask.
								if (mRecCodec != code) {
									mRecCodec = code;
									mTextViewRecCode.setText(TmpString);
									setRecCodecType(mRecResolution,mRecCodec);
								}
								SelectDialog.getInstance().dismiss();
							}
				});
				mSelectDialog.show();
			}
		});
		
		mTableRowRecFrame = (TableRow) findViewById(R.id.TableRow_RecordFrame);
		mTableRowRecFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<String>();
				// Frame lists come from RecordConfig and are keyed by the recording resolution,
				// not the preview one.
				switch (mRecResolution) {
				case 0:
					list = MyApp.RecordConfig.FrameD1List;
					break;
				case 1:
					list = MyApp.RecordConfig.FrameCIFList;
					break;
				case 2:
					list = MyApp.RecordConfig.FrameQCIFList;
					break;
				case 3:
					list = MyApp.RecordConfig.Frame720PList;
					break;
				case 4:
					list = MyApp.RecordConfig.Frame1080PList;
					break;
				}
				// Same PAL cap of 25 as the preview frame picker.
				if (MyApp.VideoConfig.HaveCameraType&&DeviceInfo.getInstance().getCameraType().indexOf("PAL")>=0) {
					List<String> newlist = new ArrayList<String>();
					for (int i=0;i<list.size();i++) {
						try {
							if(Integer.parseInt(list.get(i))>25){
								break;
							}else{
								newlist.add(list.get(i));
							}
						} catch (Exception e) {
						}
					}
					list = newlist;
				}
				final int[] location = new int[2];
				mTableRowRecFrame.getLocationInWindow(location);
				SelectDialog mSelectDialog = new SelectDialog(self, list, 0, location[1]+mTableRowRecFrame.getHeight(),
						new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								try {
									TextView ViewTextName = (TextView) arg1.findViewById(R.id.textName);
									String TextName = ViewTextName.getText().toString();
									int iframerate = Integer.parseInt(TextName);
									// The picked text is compared with the stored rate as text. A
									// parse failure skips the dismiss because it jumps to the
									// catch.
									if(mRecFrameRate != null && !TextName.equals(mRecFrameRate)) {
										mTextViewRecFrame.setText(TextName); 
										onRecFramerateTask asyncTask = new onRecFramerateTask();
										asyncTask.execute(iframerate);
									}
									SelectDialog.getInstance().dismiss();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
				});
				mSelectDialog.show();
			}
		});
		
		mTableRowRecMode = (TableRow) findViewById(R.id.TableRow_RecordMode);
		mTableRowRecMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<String>();
				if (MyApp.RecordConfig.HaveContinueRecord) list.add(getString(R.string.Continuous));
				if (MyApp.RecordConfig.HaveMotionRecord) list.add(getString(R.string.Motion));
				final int[] location = new int[2];
				mTableRowRecMode.getLocationInWindow(location);
				SelectDialog mSelectDialog = new SelectDialog(self, list, 0, location[1]+mTableRowRecMode.getHeight(),
						new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								TextView lView;
								lView = (TextView) arg1.findViewById(R.id.textName);
								if(lView != null){
									String lString = lView.getText().toString();
									// The clicked position is replaced by the code for the label.
									// If only Motion is listed, position 0 still maps to 1.
									if (lString.compareTo(getString(R.string.Continuous)) == 0) arg2 = 0;
									else if (lString.compareTo(getString(R.string.Motion)) == 0) arg2 = 1;
								}
								// No label is set here; onRecModeTask redraws the whole table
								// through MES_UPDATA_UI.
								if (mRecordType != arg2) {
									onRecModeTask asyncTask = new onRecModeTask();
									asyncTask.execute(arg2);
								}
								SelectDialog.getInstance().dismiss();
							}
				});
				mSelectDialog.show();
			}
		});
		
		mTableRowRecTime = (TableRow) findViewById(R.id.TableRow_RecordTime);
		mTableRowRecTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> list = mTimelist;
				final int[] location = new int[2];
				mTableRowRecTime.getLocationInWindow(location);
				SelectDialog mSelectDialog = new SelectDialog(self, list, 0, location[1]+mTableRowRecTime.getHeight(),
						new OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								TextView lView;
								lView = (TextView) arg1.findViewById(R.id.textName);
								String lString = "";
								int sec = 0;
								if(lView != null){
									lString = lView.getText().toString();
									// Reads seconds from TimeList at the clicked position. This
									// works because mTimelist was built from TimeList in the same
									// order.
									sec = Integer.parseInt(MyApp.RecordConfig.TimeList.get(arg2));
								}
								if (sec != mRecordSecond) {
									mTextViewRecordTime.setText(lString); 										
									onRecTimeTask asyncTask = new onRecTimeTask();
									asyncTask.execute(sec);
								}
								SelectDialog.getInstance().dismiss();
							}
				});
				mSelectDialog.show();
			}
		});
		
		mImageOverWrite=(ImageButton) findViewById(R.id.ImageOverWrite);
		mImageOverWrite.setOnTouchListener(new ImageButton.OnTouchListener()  
        {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) 
            {
            	// ACTION_DOWN shows the flipped icon as a preview. ACTION_UP starts the task,
            	// which toggles on the device and redraws from the result. The 0 argument is not
            	// used to choose the direction.
            	switch (event.getAction()) {
            	case MotionEvent.ACTION_UP:
            		onRecOverWriteTask asyncTask1 = new onRecOverWriteTask();
	        		asyncTask1.execute(0);	  
	        		break;
            	case MotionEvent.ACTION_DOWN:
            		if (mOverWriteEnable) {
						mImageOverWrite.setBackgroundResource(R.drawable.icon_off);
					}else {
						mImageOverWrite.setBackgroundResource(R.drawable.icon_on);
					}
            		break;
            	}
				return false;
            }  
        });
		
		mImagePushNoticeEnable = (ImageButton) findViewById(R.id.ImagePushNoticeEnable);
		mImagePushNoticeEnable.setOnTouchListener(new ImageButton.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	// Same press-preview and toggle-on-release pattern as the overwrite button, using
            	// onRecPushNoticeTask.
            	switch (event.getAction()) {
            	case MotionEvent.ACTION_DOWN:
            		if(mPushNoticeEnable){
            			mImagePushNoticeEnable.setBackgroundResource(R.drawable.icon_off);
            		}else {
            			mImagePushNoticeEnable.setBackgroundResource(R.drawable.icon_on);
            		}
            		break;
            	case MotionEvent.ACTION_UP:
            		onRecPushNoticeTask	asyncTask = new onRecPushNoticeTask();
            		asyncTask.execute(0);
            		break;
            	}
				return false;
            }
        });

		mImageVibration = (ImageButton) findViewById(R.id.ImageVibration);
		mImageVibration.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	// Same pattern again, using onRecVibrationTask.
            	switch (event.getAction()) {
            	case MotionEvent.ACTION_DOWN:
            		if(mVibrationEnable){
            			mImageVibration.setBackgroundResource(R.drawable.icon_off);
            		}else {
            			mImageVibration.setBackgroundResource(R.drawable.icon_on);
            		}
            		break;
            	case MotionEvent.ACTION_UP:
            		onRecVibrationTask asyncTask = new onRecVibrationTask();
            		asyncTask.execute(0);
            		break;
            	}
				return false;
            }
        });
		
		mTextViewResolution =(TextView)findViewById(R.id.textResolution);
		mTextViewFrame =(TextView)findViewById(R.id.textFrameRate);
		mTextViewCode = (TextView)findViewById(R.id.textVideoCodec);
		mTextViewRecResolution =(TextView)findViewById(R.id.textRecResolution);
		mTextViewRecFrame =(TextView)findViewById(R.id.textRecFrameRate);
		mTextViewRecCode = (TextView)findViewById(R.id.textRecCodec);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The load message is handled only after onResume returns, so the query thread starts
		// after bShowMessage has been set back to true.
		SendMessage(MES_LOAD_DATA_FROM_DEVICE);	
		bShowMessage = true;
		// When DeviceInfo reports a count of 1, LoginActivity is opened with NeedPassword set to
		// "1".
		if (DeviceInfo.getInstance().getLoginActivityCount(self) == 1) {
			Intent intent = new Intent();
			intent.putExtra("NeedPassword", "1");
			intent.setClass(self, LoginActivity.class);
			self.startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends any retry loop still waiting on getCmd and silences pending toasts.
		bShowMessage = false;
	}

	@Override
    protected void onStop() 
    {
        super.onStop();
	}
	
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Clears the static instance so getInstance returns null after destruction.
        self = null;
        setContentView(R.layout.activity_null);
    }
    
    @Override
    public void finish() 
    {
        // Finishes with the slide-right transition.
        super.finish();
        //自定义动画
        this.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
    }
    
    public static SetupImageConfigActivity getInstance()
	{
		return self;
	}	

    /**
     * Joins the parts without separators and leaves out zero parts. 3725 gives hour 1, min (62 %
     * 60) = 2 and sec 5. 0 gives "".
     */
    public String TimeSec2Str(int total_sec) {
		int hour = total_sec/3600;
		int min = (total_sec/60)%60;
		int sec = total_sec%60;
		return (hour>0?hour+" "+getString(R.string.Hour):"")
                + (min>0?min+" "+getString(R.string.min):"")
                + (sec>0?sec+" "+getString(R.string.sec):"");
	}
    
	/**
	 * Can be called from worker threads, because the handler delivers the message on the main
	 * thread.
	 */
	public void SendMessage(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}
	/**
	 * Sends the channel and a bitrate taken from the codec and channel tables. Example: Channel 3
	 * with CodecType 1 sends "vrec set channel 3#vrec set bitrate 3072#". Codes outside those
	 * tables send bitrate 0. The command runs on its own thread, and this method returns without
	 * waiting.
	 */
	public void setRecChannel(int Channel,int CodecType)
	{
		String Cmd = "";
		int bitrate = 0;
		switch (CodecType) {
		case 0:
			switch (Channel) {
			case 0://D1
				bitrate = 2048;
				break;
			case 1://CIF
				bitrate = 1024;
				break;
			case 2://QCIF
				bitrate = 512;
				break;
			case 3://720P
				bitrate = 4096;
				break;
			case 4://1080P
				bitrate = 5120;
				break;
			}
			break;
		case 1:
			switch (Channel) {
			case 0://D1
				bitrate = 1024;
				break;
			case 1://CIF
				bitrate = 512;
				break;
			case 2://QCIF
				bitrate = 256;
				break;
			case 3://720P
				bitrate = 3072;
				break;
			case 4://1080P
				bitrate = 4608;
				break;
			}
			break;
		}
		Cmd += "vrec set channel "+Channel+"#";
		Cmd += "vrec set bitrate "+bitrate+"#";

		CmdRunnable myCmdRunnable = new CmdRunnable(Cmd);
		Thread thread = new Thread(myCmdRunnable); 
		thread.start();  
	}
	
	/**
	 * Same tables as setRecChannel, but the command sets codectype instead of channel. Example:
	 * Channel 0 with CodecType 0 sends "vrec set codectype 0#vrec set bitrate 2048#".
	 */
	public void setRecCodecType(int Channel,int CodecType)
	{
		String Cmd = "";
		int bitrate = 0;
		switch (CodecType) {
		case 0:
			switch (Channel) {
			case 0://D1
				bitrate = 2048;
				break;
			case 1://CIF
				bitrate = 1024;
				break;
			case 2://QCIF
				bitrate = 512;
				break;
			case 3://720P
				bitrate = 4096;
				break;
			case 4://1080P
				bitrate = 5120;
				break;
			}
			break;
		case 1:
			switch (Channel) {
			case 0://D1
				bitrate = 1024;
				break;
			case 1://CIF
				bitrate = 512;
				break;
			case 2://QCIF
				bitrate = 256;
				break;
			case 3://720P
				bitrate = 3072;
				break;
			case 4://1080P
				bitrate = 4608;
				break;
			}
			break;
		}
		Cmd += "vrec set codectype "+CodecType+"#";
		Cmd += "vrec set bitrate "+bitrate+"#";

		CmdRunnable myCmdRunnable = new CmdRunnable(Cmd);
		Thread thread = new Thread(myCmdRunnable); 
		thread.start();  
	}

	/**
	 * Runs one command string on a worker thread. mCmd is expected to end in '#', so the request
	 * reads "begin#...#end#\0". It shows loading first and posts ret_mes_what when the device
	 * replies.
	 */
	public class CmdRunnable implements Runnable { 
	    /**
	     * The default MES_CLOSE_LOADING falls through to dismissLoading in the handler.
	     */
	    public int ret_mes_what = MES_CLOSE_LOADING;
	    public String mCmd;

		public CmdRunnable(String Cmd) { 
			mCmd = Cmd;
		} 

		@Override
	    public void run() { 
	    	Message message = new Message();
	    	message.what = MES_SHOW_LOADING;
			handler.sendMessage(message);
	    	String[] response = null;
	    	do {
				response = DeviceInfo.getInstance().getCmd("begin#"
							+ mCmd
							+"end#\0");
				// On pause it returns without posting ret_mes_what, so this runnable does not
				// close the loading view.
				if (!bShowMessage) return;
			}while(response == null);
	    	Message message1 = new Message();
	    	message1.what = ret_mes_what;
			handler.sendMessage(message1);
	    }
	}
	
	/**
	 * Single-channel devices that are recording (getRecordEnalbe() == 1) refuse the change:
	 * progress 0 shows the notice and progress 1 restores the label. Otherwise a successful set
	 * stores the new code and requests a full reload.
	 */
	public class onPreResolutionTask extends AsyncTask<Integer, Integer, Integer>{
		public int res = 0;
		Message message = null;

        @Override
        protected void onPreExecute() {
        }
         
		@Override
		protected Integer doInBackground(Integer... params) {
			res = params[0];
			// doInBackground runs on a worker thread, so loading and toasts go through the handler
			// while labels go through publishProgress.
			SendMessage(MES_SHOW_LOADING);
			if (!MyApp.VideoConfig.HavePlayMulChannel&&DeviceInfo.getInstance().getRecordEnalbe()==1) {
				publishProgress(0);
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}else{
				if (DeviceInfo.getInstance().setResolution(self,res,MyApp.VideoConfig.HavePlayMulChannel)) {
					mResolution = res;
					Message message = new Message();
					// After a successful set the whole preview table is reloaded, because the
					// frame rate and codec depend on the resolution.
					message.what = MES_LOAD_DATA_FROM_DEVICE;
					handler.sendMessage(message);
				}else{
					mPrintOut = getString(R.string.SetFail);
					Message message = new Message();
					message.what = MES_SHOW_OUTTEXT;
					handler.sendMessage(message);
				}
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}
			return 0;
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        }

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread. 0 shows the shut-recording notice and 1 redraws the
			// resolution label.
			int value = values[0];
			switch (value) {
			case 0:
				MessageDialog mMessageDialog = new MessageDialog(self, getString(R.string.NeedShutRecord),
						getString(R.string.Yes), getString(R.string.Cancel), new OnClickListener() {

					@Override
					public void onClick(View v) {

						MessageDialog.getInstance().OnClickYesBack();
					}
				});
				// Shows the notice text in red.
				mMessageDialog.TextViewMessage.setTextColor(Color.RED);
				mMessageDialog.show();
				break;
			case 1:
				// Re-labels from mResolution, so after a failed or refused set the label chosen in
				// the picker is replaced by the last confirmed value.
				switch (mResolution) {
				case 0:
					mTextViewResolution.setText("D1");
					break;
				case 1:
					mTextViewResolution.setText("CIF");
					break;
				case 2:
					mTextViewResolution.setText("QCIF");
					break;
				case 3:
					mTextViewResolution.setText("720P");
					break;
				case 4:
					mTextViewResolution.setText("1080P");
					break;
				}
				break;
			}
		}
    }
	
	public class onPreCodecTask extends AsyncTask<Integer, Integer, Integer>{
		public int code = 0;
		Message message = null;

        @Override
        protected void onPreExecute() {
        }
         
		@Override
		protected Integer doInBackground(Integer... params) {
			code = params[0];
			SendMessage(MES_SHOW_LOADING);
			// The codec is set for the current preview resolution. mCodec changes only on success,
			// and progress 0 redraws the label from it either way.
			if (DeviceInfo.getInstance().setCodecType(code,mResolution)) {
				mCodec = code;
			}else{
				mPrintOut = getString(R.string.SetFail);	
				Message message = new Message();
				message.what = MES_SHOW_OUTTEXT;
				handler.sendMessage(message);
			}
			publishProgress(0);
			SendMessage(MES_CLOSE_LOADING);
			return 0;
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        }
        
		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch (value) {
			case 0:
				switch (mCodec) {
				case 0:
					mTextViewCode.setText("H264");
					break;
				case 1:
					mTextViewCode.setText("H265");
					break;
				case 2:
					mTextViewCode.setText("Mjpeg");
					break;
				}
				break;
			}
		}
    }
	
	public class onPreFramerateTask extends AsyncTask<Integer, Integer, Integer>{
		public int iframerate = 0;
		Message message = null;
		
	    @Override
	    protected void onPreExecute() {
	    }
	     
		@Override
		protected Integer doInBackground(Integer... params) {
			iframerate = params[0];
			SendMessage(MES_SHOW_LOADING);
			// The set goes ahead when recording is off, or on multi-channel devices whose
			// recording resolution differs from the preview one. Example: a single-channel device
			// that is recording gets the notice and its label restored.
			if ((MyApp.VideoConfig.HavePlayMulChannel&&mRecResolution != mResolution)||DeviceInfo.getInstance().getRecordEnalbe()!=1) {
				if (DeviceInfo.getInstance().setFrameRate(iframerate,mResolution)) {
					// Stored as text so that the frame picker's text comparison matches the new
					// value.
					mFrameRate = ""+iframerate;
				}else{
					mPrintOut = getString(R.string.SetFail);
					SendMessage(MES_SHOW_OUTTEXT);
				}
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}else{
				publishProgress(0);
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}
			return 0;
		}
		
	    @Override
	    protected void onPostExecute(Integer result) {
	    }

		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch (value) {
			case 0:
				new MessageDialog(self,getString(R.string.NeedShutRecord),
						getString(R.string.Yes), getString(R.string.Cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						MessageDialog.getInstance().OnClickYesBack();
					}
				}).show();
				break;
			case 1:
				mTextViewFrame.setText(mFrameRate); 
				break;
			}
		}
    }
	
	public class onRecResolutionTask extends AsyncTask<Integer, Integer, Integer>{
		public int res = 0;
		Message message = null;
		
        @Override
        protected void onPreExecute() {
        }
         
		@Override
		protected Integer doInBackground(Integer... params) {
			SendMessage(MES_SHOW_LOADING);
			res = params[0];
			// While recording, it shows the notice and redraws from the unchanged fields.
			if (DeviceInfo.getInstance().getRecordEnalbe()==1) {
				publishProgress(0);
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}else{
				// mRecResolution is set before any reply. setRecChannel starts its own thread and
				// returns at once, so the frame-rate read below does not wait for the channel
				// command.
				mRecResolution = res;
				setRecChannel(mRecResolution,mRecCodec);
				String Str = DeviceInfo.getInstance().getRecordFrameRate();
				// A null or "NO FOUND" answer falls back to the frame rate DeviceInfo derives from
				// the recording resolution.
				if(Str == null||Str.compareTo("NO FOUND") == 0){
					mRecFrameRate = DeviceInfo.getInstance().getFrameRate(mRecResolution);
				}else{
					mRecFrameRate = Str;
				}
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}			
			return 0;
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        }

		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch (value) {
			case 0:
				new MessageDialog(self,getString(R.string.NeedShutRecord),
						getString(R.string.Yes), getString(R.string.Cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						MessageDialog.getInstance().OnClickYesBack();
					}
				}).show();
				break;
			case 1:
				// Redraws both the recording frame rate and the resolution label from the fields.
				mTextViewRecFrame.setText(mRecFrameRate);
				switch (mRecResolution) {
				case 0:
					mTextViewRecResolution.setText("D1");
					break;
				case 1:
					mTextViewRecResolution.setText("CIF");
					break;
				case 2:
					mTextViewRecResolution.setText("QCIF");
					break;
				case 3:
					mTextViewRecResolution.setText("720P");
					break;
				case 4:
					mTextViewRecResolution.setText("1080P");
					break;
				}
				break;
			}
		}
    }

	public class onRecFramerateTask extends AsyncTask<Integer, Integer, Integer>{
		public int iframerate = 0;
		Message message = null;
		
        @Override
        protected void onPreExecute() {
        }

		@Override
		protected Integer doInBackground(Integer... params) {
			SendMessage(MES_SHOW_LOADING);
			iframerate = params[0];
			if (DeviceInfo.getInstance().getRecordEnalbe()==1) {
				publishProgress(0);
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}else{
				// Multi-channel devices have a separate recording frame rate. Otherwise the frame
				// rate is set for mRecResolution through the shared setFrameRate.
				if (MyApp.VideoConfig.HavePlayMulChannel) {
					if (DeviceInfo.getInstance().setRecordFrameRate(iframerate)) {
						mRecFrameRate = ""+iframerate;
					}else{
						mPrintOut = getString(R.string.SetFail);
						SendMessage(MES_SHOW_OUTTEXT);		
					}
				}else{
					if (DeviceInfo.getInstance().setFrameRate(iframerate,mRecResolution)) {
						mRecFrameRate = ""+iframerate;
					}else{
						mPrintOut = getString(R.string.SetFail);
						SendMessage(MES_SHOW_OUTTEXT);
					}
				}
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch (value) {
			case 0:
				new MessageDialog(self,getString(R.string.NeedShutRecord),
						getString(R.string.Yes), getString(R.string.Cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {

						MessageDialog.getInstance().OnClickYesBack();
					}
				}).show();
				break;
			case 1:
				mTextViewRecFrame.setText(mRecFrameRate);
				break;
			}
		}
		
    }
	
	public class onRecModeTask extends AsyncTask<Integer, Integer, Integer>{
		public int Type = 0;
		Message message = null;
		
        @Override
        protected void onPreExecute() {
        }
         
		@Override
		protected Integer doInBackground(Integer... params) {
			Type = params[0];
			SendMessage(MES_SHOW_LOADING);
			// While recording, only the notice is shown. The mode label was never changed by the
			// picker, so nothing needs restoring.
			if (DeviceInfo.getInstance().getRecordEnalbe()==1) {
				publishProgress(0);
				SendMessage(MES_CLOSE_LOADING);
			}else{
				// mRecordType changes only when the device accepts the mode. The refresh below
				// draws from it.
				if (DeviceInfo.getInstance().setRecordType(Type)) {
					mRecordType = Type;
				}else{
					mPrintOut = getString(R.string.SetFail);
					SendMessage(MES_SHOW_OUTTEXT);	
				}
				// Redraws the whole record table from the fields. It is posted before the close
				// code, so the table is drawn first.
				SendMessage(MES_UPDATA_UI);
				SendMessage(MES_CLOSE_LOADING);
			}
			return 0;
		}
		
	    @Override
	    protected void onPostExecute(Integer result) {
	    }

		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch (value) {
			case 0:
				new MessageDialog(self,getString(R.string.NeedShutRecord),
						getString(R.string.Yes), getString(R.string.Cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {

						MessageDialog.getInstance().OnClickYesBack();
					}
				}).show();
				break;
			}
		}
    }
	
	public class onRecOverWriteTask extends AsyncTask<Integer, Integer, Integer>{
		public int sec = 0;
		Message message = null;
		
        @Override
        protected void onPreExecute() { 
        }
         
		@Override
		protected Integer doInBackground(Integer... params) {
			// The argument is kept in sec. The direction comes from mOverWriteEnable: on is set to
			// 0 and off is set to 1.
			sec = params[0];
			SendMessage(MES_SHOW_LOADING);
			if (DeviceInfo.getInstance().getRecordEnalbe()==1) {
				publishProgress(0);
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}else{
				if (mOverWriteEnable){
					if (DeviceInfo.getInstance().setOverWrite(0)) {
						mOverWriteEnable = false;
					}
				}else {
					if (DeviceInfo.getInstance().setOverWrite(1)) {
						mOverWriteEnable = true;
					}
				}
				// A failed set leaves mOverWriteEnable unchanged, so this redraw reverts the icon
				// that was flipped on touch down.
				publishProgress(1);
				SendMessage(MES_CLOSE_LOADING);
			}
			return 0;
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        }

		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch (value) {
			case 0:
				new MessageDialog(self,getString(R.string.NeedShutRecord),
						getString(R.string.Yes), getString(R.string.Cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						MessageDialog.getInstance().OnClickYesBack();
					}
				}).show();
				break;
			case 1:
				if (!mOverWriteEnable) {
					mImageOverWrite.setBackgroundResource(R.drawable.icon_off);
				}else {
					mImageOverWrite.setBackgroundResource(R.drawable.icon_on);
				}
				break;
			}
		}
    }
	
	public class onRecPushNoticeTask extends AsyncTask<Integer, Integer, Integer>{
		public int sec = 0;
		Message message = null;
		
        @Override
        protected void onPreExecute() { 
        }
         
		@Override
		protected Integer doInBackground(Integer... params) {
			sec = params[0];
			SendMessage(MES_SHOW_LOADING);
			// No recording check here. A result above 0 from Director.setCurUIDPushNoticeSta
			// counts as success and flips the stored state.
			if (mPushNoticeEnable){
				if (Director.getInstance().setCurUIDPushNoticeSta(0) > 0) {
					mPushNoticeEnable = false;
				}
			}else {
				if (Director.getInstance().setCurUIDPushNoticeSta(1) > 0) {
					mPushNoticeEnable = true;
				}
			}
			publishProgress(1);
			SendMessage(MES_CLOSE_LOADING);
			return 0;
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        }

		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch (value) {
			case 1:
				if (!mPushNoticeEnable) {
					mImagePushNoticeEnable.setBackgroundResource(R.drawable.icon_off);
				}else {
					mImagePushNoticeEnable.setBackgroundResource(R.drawable.icon_on);
				}
				break;
			}
		}
    }
	
	public class onRecVibrationTask extends AsyncTask<Integer, Integer, Integer>{
		public int sec = 0;
		Message message = null;
		
        @Override
        protected void onPreExecute() { 
        }
         
		@Override
		protected Integer doInBackground(Integer... params) {
			sec = params[0];
			SendMessage(MES_SHOW_LOADING);
			// Flips vibration only when the device accepts it. The redraw then shows the confirmed
			// state.
			if (mVibrationEnable){
				if (DeviceInfo.getInstance().setVibrationEnable(0)) {
					mVibrationEnable = false;
				}
			}else {
				if (DeviceInfo.getInstance().setVibrationEnable(1)) {
					mVibrationEnable = true;
				}
			}
			publishProgress(1);
			SendMessage(MES_CLOSE_LOADING);
			return 0;
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        }

		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch (value) {
			case 1:
				if (!mVibrationEnable) {
					mImageVibration.setBackgroundResource(R.drawable.icon_off);
				}else {
					mImageVibration.setBackgroundResource(R.drawable.icon_on);
				}
				break;
			}
		}
    }
	
	public class onRecTimeTask extends AsyncTask<Integer, Integer, Integer>{
		public int sec = 0;
		Message message = null;
		
        @Override
        protected void onPreExecute() {
        }
         
		@Override
		protected Integer doInBackground(Integer... params) {
			sec = params[0];
			SendMessage(MES_SHOW_LOADING);
			// While recording, the notice is shown and MES_UPDATA_UI redraws from the unchanged
			// mRecordSecond, replacing the label set in the picker.
			if (DeviceInfo.getInstance().getRecordEnalbe()==1) {
				publishProgress(0);
				SendMessage(MES_UPDATA_UI);
				SendMessage(MES_CLOSE_LOADING);
			}else{
				if (DeviceInfo.getInstance().setRecordingTime(sec)) {
					mRecordSecond = sec;
				}else{
					mPrintOut = getString(R.string.SetFail);
					SendMessage(MES_SHOW_OUTTEXT);
				}
				// After a success or a failure the table is redrawn from mRecordSecond, so the
				// label always shows the stored length.
				SendMessage(MES_UPDATA_UI);
				SendMessage(MES_CLOSE_LOADING);
			}
			return 0;
		}
		
        @Override
        protected void onPostExecute(Integer result) {
        }

		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch (value) {
			case 0:
				new MessageDialog(self,getString(R.string.NeedShutRecord),
						getString(R.string.Yes), getString(R.string.Cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						MessageDialog.getInstance().OnClickYesBack();
					}
				}).show();
				break;
			}
		}
    }
}
