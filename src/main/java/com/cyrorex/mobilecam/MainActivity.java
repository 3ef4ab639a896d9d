/*
 * Runs a live camera screen. A start thread connects to the selected device through Director.
 * Frames passed to playVideoWrite go into a synchronized bitmap queue that the main handler
 * drains, and PCM chunks pass through a one-slot writer thread into an AudioTrack. Text event
 * buffers given to eventReady are parsed for SD, battery, recording-resolution, storage and link
 * fields, and each becomes a handler message that updates a status icon. The inner ImageSetting
 * owns the settings drawer and its own handler, which shows and dismisses a loading indicator
 * around device calls made on worker threads and AsyncTasks. onResume starts the connect thread
 * and the Wi-Fi receivers, and onStop tears down the camera, audio, recording flags and queued
 * frames.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Application object, cast in onCreate. Its VideoConfig, AudioConfig, RecordConfig and
	 * SystemConfig flags decide which controls are shown and which actions are allowed.
	 */
	MyApplication MyApp;
	/**
	 * Set in onCreate and onResume and cleared in onDestroy. getInstance returns it, and
	 * startVideoPlayRunnable checks it for null before connecting, so other threads can tell
	 * whether the activity is still alive.
	 */
	private static MainActivity self;
	protected static final String DEBUG_TAG = "MOBILE_CAM_DEBUG";

	ImageViewTouch mImageViewCam;
	ImageView mSetupButton;
	ImageView mRecordfileButton;
	ImageView mDownloadButton;
	ImageView mWifiButton;
	
	private ImageButton mImageLeftside;
	private ImageButton mImageRightside;

	private ImageButton mLocalSelectButton;
	private ImageButton mRemoteSelectButton;
	private ImageButton mRemoteRecordSnapshotButton;
	private ImageButton mLocalRecordSnapshotButton;

	private RelativeLayout mCamLayout;

	private ImageView mSignalImage;
	TextView mTextViewStatus;
	TextView mTextViewDeviceName;

	private ImageButton mImage_wifilink_status;// wifi连接图标
	private ImageButton mImage_sd_status;// SD卡状态图标
	private ImageButton mImage_playresolution_status;// 播放分辨率图标
	private ImageButton mImage_sdresolution_status;// 录像分辨率图标
	private ImageButton mImage_motion_status;// 动态录像状态图标
	private ImageButton mImage_robot;// 进入到robot界面图标
	private ImageButton mImage_map;// 进入到地图界面显示
	private ImageButton mImage_talkback;
	private ImageButton mImage_battery_status;// 电池状态
	private ImageButton mImage_battery_charge;// 电池充电状态图标

	public ImageSetting mImageSetting;

	/**
	 * Playback resolution code: 0 D1, 1 CIF, 2 QCIF, 3 720P, 4 1080P, the same mapping the
	 * resolution dialog uses. A negative value from getResolution counts as a failed read and is
	 * retried by the start thread.
	 */
	private int iResPostion = 1;

	/**
	 * True while onClickTalk has talkback on. onResume restarts talkback when it is set, onDestroy
	 * stops and releases it, and playAudioWrite drops incoming audio for one device number while
	 * it is set.
	 */
	private boolean mTalkbackONOFF = false;
	private PlayAudioWriteThread mPlayAudioWriteThread;
	private AudioTrack at = null;
	/**
	 * Values of the number after "SD" in an event line, handled in eventReady. The two continuous
	 * codes set mRecordMode to 0 and the two motion codes set it to 1.
	 */
	private static final int CONTINUS_RECORD_DISABLE = 0;
	private static final int CONTINUS_RECORD_ENABLE = 1;
	private static final int MOTION_RECORD_DISABLE = 2;
	private static final int MOTION_RECORD_ENABLE = 3;

	private static final int RECORD_DISABLE = 0;
	int samplerate;
	int minBufferSize;

	/**
	 * mLocalRecording drives the blink loop in updateLocalRecordStatusRunnable and makes the
	 * navigation buttons refuse to leave. mLocalRecordThreadExit is true when no blink loop runs,
	 * and it keeps a second loop from starting.
	 */
	boolean mLocalRecording = false;
	boolean mLocalRecordThreadExit = true;

	private boolean bPlayAudioThreadRunning = false;
	// 0: continuous recording or none, 1: motion recording
	private int mRecordMode = RECORD_DISABLE;
	/**
	 * mSDRecording means the device is recording right now. mSDRecordOnOff means device recording
	 * is switched on; in motion mode it can be on while not recording. Setting
	 * mSDMotionRecordThreadExit to true ends the motion blink thread.
	 */
	private boolean mSDRecording = false;
	private boolean mSDMotionRecordThreadExit = true;
	private boolean mSDRecordOnOff = false;
	/**
	 * Set only by the S-DVOL: event: false when the reported total size is 0, true otherwise. The
	 * remote record/snapshot button does nothing but show a message while it is false.
	 */
	private boolean mSDisExist = false;
	/**
	 * True while saveScreenshot compresses the current frame. During that time playVideoWrite
	 * skips copying pixels and posting a redraw.
	 */
	private boolean mbLocalSnapShot = false;
	/**
	 * Time in milliseconds of the last remote snapshot attempt. It is used for the 1500 ms
	 * throttle in onRemoteRecordSnapshotTask.
	 */
	private long snapshottime = 0;
	private long mSDToltalSize = 0;
	private long mSDFreeSize = 0;
	/**
	 * Remembers whether the right-side button last opened the drawer, so the next click closes it
	 * and the icon shows the next action.
	 */
	private boolean mbLeftsideOpen = false;
	/**
	 * Local and remote button modes: true means the button records video, false means it takes a
	 * snapshot.
	 */
	private boolean mbLocalRecordSelect = true; 
	private boolean mbRemoteRecordSelect = true;
	/**
	 * Written by eventReady before MES_BATTERY_PERCENT is posted. The handler reads it to show or
	 * hide the charging icon.
	 */
	private boolean mbBatteryCharging = false;
	/*------------------Handler Message------------------*/
	private final int MES_SD_RECORDING = 0;
	/**
	 * Message codes for handler. Worker threads post them so that every view change runs on the
	 * main thread.
	 */
	private final int MES_SD_NONE_RECORDING = 1;
	private final int MES_VIDEO_PICTRUE_SHOW = 2;
	private final int MES_RECORD_BUTTON_SELECT = 3;
	private final int MES_RECORD_BUTTON_UNSELECT = 4;
	private final int MES_SD_EXIST = 5;
	private final int MES_SD_NONE_EXIST = 6;
	private final int MES_SD_LOW = 7;
	private final int MES_BATTERY_PERCENT = 8;
	private final int MES_REC_CHANNEL = 9;
	private final int MES_FINISH = 10;
	private final int MES_WIFI_LINK_STAT = 11;
	private final int MES_TALK_BACK_STAT = 12;
	/*------------------电池相关------------------*/
	private final int BATTERY_LEVEL_PERCENT_25 = 25;
	/**
	 * Only these exact percentages change the battery icon in the handler. Any other value leaves
	 * the old icon but still makes it visible.
	 */
	private final int BATTERY_LEVEL_PERCENT_50 = 50;
	private final int BATTERY_LEVEL_PERCENT_75 = 75;
	private final int BATTERY_LEVEL_PERCENT_100 = 100;

	/*------------------Bitmap Buffer------------------*/
	Bitmap mNextBitmap;

	/**
	 * Frame queue. playVideoWrite appends on its caller's thread, the MES_VIDEO_PICTRUE_SHOW case
	 * removes the oldest on the UI thread, and onStop and resolution changes clear it. mNextBitmap
	 * holds the frame last taken from it, which saveScreenshot writes out.
	 */
	List<Bitmap> mBitmaps;

	/*------------------Audio Buffer------------------*/
	ArrayList<byte[]> mAudioDataList;

	WifiStatusUpdate mWifiStatus;
	Talkback mTalkback;

	/**
	 * bPause starts true, so the first onResume starts the connect thread, and onStop sets it
	 * again so the next onResume reconnects. The running flag stops onResume from starting a
	 * second connect thread and lets onStop end the resolution retry loop.
	 */
	boolean startVideoPlayRunnableRunning = false;
	boolean bPause = true;
	/*------------------onResume时获取视频------------------*/
	Runnable startVideoPlayRunnable = new Runnable() {
		@Override
		public void run() {
			// Shows the loader (code 1), then reads the playback resolution. Each negative read
			// loops again; after the third failure (i reaches 3) MES_FINISH closes the activity. A
			// valid code is checked against the feature flags and stored in Director. After a
			// one-second wait, skipped when getCurP2PMode returns 2, the connection and the event
			// channel start. Code -1 then dismisses the loader.
			int index;
			int i = 0;
			int Mode = Director.getInstance().getCurP2PMode();
			startVideoPlayRunnableRunning = true;

			Message message1 = new Message();
			message1.what = 1;
			mImageSetting.handler_Setting.sendMessage(message1);

			// The camera index is fixed to 1 and read back for startEventChannel.
			Director.getInstance().setCameraIndex(1);
			index = Director.getInstance().getCameraIndex();

			while (startVideoPlayRunnableRunning) {
				i++;
				iResPostion = DeviceInfo.getInstance().getResolution(self);
				if (iResPostion >= 0) {
					break;
				} else {
					if (i > 2) {
						Message msg = new Message();
						msg.what = MES_FINISH;
						handler.sendMessage(msg);
						startVideoPlayRunnableRunning = false;
						return;
					}
				}
			}

			iResPostion = PlayResolutionValid(iResPostion);
			Director.getInstance().setResolution(iResPostion);

			if (Mode != 2) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// self is set to null in onDestroy and bPause is set in onStop. If the activity was
			// destroyed or stopped during the delay, no connection is started.
			if (self != null && !bPause) {
				Director.getInstance().connectSelectedServer();
				Director.getInstance().startEventChannel(index);
			}
			Message message = new Message();
			message.what = -1;
			mImageSetting.handler_Setting.sendMessage(message);
			startVideoPlayRunnableRunning = false;
		}

	};

	Runnable updateLocalRecordStatusRunnable = new Runnable() {
		@Override
		public void run() {
			// Blinks the local record button, one second on and one second off, while
			// mLocalRecording holds. The exit flag is cleared while the loop runs and set again
			// afterwards. A stop is noticed within about two seconds, and the final UNSELECT
			// leaves the button plain.
			if (mLocalRecordThreadExit) {
				mLocalRecordThreadExit = false;
				while (mLocalRecording) {
					Message message = new Message();
					message.what = MES_RECORD_BUTTON_SELECT;
					handler.sendMessage(message);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					message = new Message();
					message.what = MES_RECORD_BUTTON_UNSELECT;
					handler.sendMessage(message);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mLocalRecordThreadExit = true;
				Message message = new Message();
				message.what = MES_RECORD_BUTTON_UNSELECT;
				handler.sendMessage(message);
			}
		}
	};

	Runnable updateSDMotionRecordStatusRunnable = new Runnable() {
		@Override
		public void run() {
			// Alternates the remote button between its recording and idle looks each second; bOn
			// starts false, so the first message is MES_SD_RECORDING. It ends when the exit flag
			// is set (motion recording started, or onStop) or when mSDRecordOnOff turns off, then
			// settles on the look that matches mSDRecording.
			boolean bOn = false;
			mSDMotionRecordThreadExit = false;
			while ((mSDMotionRecordThreadExit == false) && mSDRecordOnOff) {
				if (bOn) {
					bOn = false;
					HandlerSendMessage(MES_SD_NONE_RECORDING);

				} else {
					bOn = true;
					HandlerSendMessage(MES_SD_RECORDING);
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mSDMotionRecordThreadExit = true;
			if (mSDRecording == false) {
				HandlerSendMessage(MES_SD_NONE_RECORDING);
			} else {
				HandlerSendMessage(MES_SD_RECORDING);
			}

		}
	};

	Runnable updateStatusRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the UI thread through statusUpdate. CONNECT and STOREDATA also blank the
			// video with the black image. LIVEVIEW hides the status text and asks ImageSetting to
			// reload device settings. Any other status leaves the view unchanged.
			int iStatus = Director.getInstance().getCameraStatus();
			if (iStatus == Director.CAMERA_STATUS_INIT) {
				mTextViewStatus.setText(getString(R.string.INITILIZING));
				mTextViewStatus.setVisibility(View.VISIBLE);
			} else if (iStatus == Director.CAMERA_STATUS_CONNECT) {
				mTextViewStatus.setText(getString(R.string.CONNECTING));
				mTextViewStatus.setVisibility(View.VISIBLE);
				setBlackVideoScreen();
			} else if (iStatus == Director.CAMERA_STATUS_CONNECTED) {
				mTextViewStatus.setText(getString(R.string.CONNECTED));
				mTextViewStatus.setVisibility(View.VISIBLE);
			} else if (iStatus == Director.CAMERA_STATUS_STOREDATA) {
				mTextViewStatus.setText(getString(R.string.STORINGDATA));
				mTextViewStatus.setVisibility(View.VISIBLE);
				setBlackVideoScreen();
			} else if (iStatus == Director.CAMERA_STATUS_LIVEVIEW) {
				mTextViewStatus.setVisibility(View.GONE);
				mImageSetting.Init();
			} else if (iStatus == Director.CAMERA_STATUS_INTERRUPT) {
				mTextViewStatus.setText(getString(R.string.CONNECTING));
				mTextViewStatus.setVisibility(View.VISIBLE);
			} else if (iStatus == Director.CAMERA_STATUS_FAILURE) {
				mTextViewStatus.setText(getString(R.string.FAILURE));
				mTextViewStatus.setVisibility(View.VISIBLE);
			}
		}
	};

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every view change requested from worker threads arrives here by message code.
			switch (msg.what) {
			case MES_SD_RECORDING:
				// The remote button shows the record highlight only in record mode; in snapshot
				// mode its look is left alone. The motion icon appears only in motion mode
				// (mRecordMode 1), while recording, and when motion recording is configured.
				if (mbRemoteRecordSelect == true) {
					mRemoteRecordSnapshotButton
							.setBackgroundResource(R.drawable.btn_remote_video_select);
				}
				if ((mRecordMode == 1) && mSDRecording
						&& MyApp.RecordConfig.HaveMotionRecord) {
					mImage_motion_status.setVisibility(View.VISIBLE);
				}
				break;

			case MES_SD_NONE_RECORDING:
				mRemoteRecordSnapshotButton
						.setBackgroundResource(R.drawable.btn_remote_unselect);
				if ((mImage_motion_status.getVisibility() == View.VISIBLE)
						&& MyApp.RecordConfig.HaveMotionRecord) {
					mImage_motion_status.setVisibility(View.GONE);
				}
				break;

			case MES_VIDEO_PICTRUE_SHOW:
				// The current display matrix is passed back with each frame, so the user's zoom
				// and pan survive frame changes; scale is bounded between 0.999 and 4.0. Each
				// message shows only the oldest queued frame.
				Matrix m = mImageViewCam.getDisplayMatrix();
				if (mBitmaps.size() > 0) {
					try {
						mNextBitmap = mBitmaps.remove(0);
						mImageViewCam.setImageBitmap(mNextBitmap, m, 0.999f,
								4.0f);
					} catch (Exception e) {
					}
				}
				break;
			case MES_RECORD_BUTTON_SELECT:
				if (mbLocalRecordSelect == true) {
					mLocalRecordSnapshotButton
							.setBackgroundResource(R.drawable.btn_local_video_select);
				}
				break;
			case MES_RECORD_BUTTON_UNSELECT:
				mLocalRecordSnapshotButton
						.setBackgroundResource(R.drawable.btn_local_unselect);
				break;
			case MES_SD_EXIST:
				// The SD icon image changes only when the configuration has an SD card, but the
				// view becomes visible either way.
				if (MyApp.SystemConfig.HaveSDCard) {
					mImage_sd_status.setBackgroundResource(R.drawable.icon_sd_on);
				}
				mImage_sd_status.setVisibility(View.VISIBLE);
				break;
			case MES_SD_NONE_EXIST:
				if (MyApp.SystemConfig.HaveSDCard) {
					mImage_sd_status
							.setBackgroundResource(R.drawable.icon_sd_none);
				}
				mImage_sd_status.setVisibility(View.VISIBLE);
				break;
			case MES_SD_LOW:
				if (MyApp.SystemConfig.HaveSDCard) {
					mImage_sd_status
							.setBackgroundResource(R.drawable.icon_sd_low);
				}
				mImage_sd_status.setVisibility(View.VISIBLE);
				break;
			case MES_BATTERY_PERCENT:
				if (MyApp.SystemConfig.HaveSystemBattery) {
					switch (msg.arg1) {
					case BATTERY_LEVEL_PERCENT_25:
						mImage_battery_status
								.setBackgroundResource(R.drawable.icon_battery_1);
						break;
					case BATTERY_LEVEL_PERCENT_50:
						mImage_battery_status
								.setBackgroundResource(R.drawable.icon_battery_2);
						break;
					case BATTERY_LEVEL_PERCENT_75:
						mImage_battery_status
								.setBackgroundResource(R.drawable.icon_battery_3);
						break;
					case BATTERY_LEVEL_PERCENT_100:
						mImage_battery_status
								.setBackgroundResource(R.drawable.icon_battery_4);
						break;
					}
					mImage_battery_status.setVisibility(View.VISIBLE);
					if (mbBatteryCharging) {
						mImage_battery_charge.setVisibility(View.VISIBLE);
					} else {
						mImage_battery_charge.setVisibility(View.GONE);
					}
				}
				break;
			case MES_REC_CHANNEL:
				// Uses the same codes as playback resolution. 0, 1, 3 and 4 get icons, 2 clears
				// the background, and other values keep the previous icon.
				if (MyApp.SystemConfig.HaveSDCard) {
					mImage_sdresolution_status.setVisibility(View.VISIBLE);
					switch (msg.arg1) {
					case 0:
						mImage_sdresolution_status
								.setBackgroundResource(R.drawable.icon_dpi_d1);
						break;
					case 1:
						mImage_sdresolution_status
								.setBackgroundResource(R.drawable.icon_dpi_cif);
						break;
					case 2:
						mImage_sdresolution_status.setBackgroundResource(0);
						break;
					case 3:
						mImage_sdresolution_status
								.setBackgroundResource(R.drawable.icon_dpi_720);
						break;
					case 4:
						mImage_sdresolution_status
								.setBackgroundResource(R.drawable.icon_dpi_1080);
						break;
					}
				}
				break;
			case MES_FINISH:
				// Closes the loader that the start thread opened, then finishes the current
				// activity through MyApplication.
				DeviceInfo.getInstance().dismissLoading(self);
				MyApp.CurActivityFinish();
				break;
			case MES_WIFI_LINK_STAT:
				switch (msg.arg1) {
				case 0:
					mImage_wifilink_status.setVisibility(View.GONE);
					break;
				case 1:
					mImage_wifilink_status.setVisibility(View.VISIBLE);
					break;
				}
				break;
			case MES_TALK_BACK_STAT:
				// 0 stops the Talkback instance and shows the red icon, 1 starts it, and any other
				// value only restores the neutral icon.
				ImageView talkback = (ImageView) findViewById(R.id.Image_talk);
				switch (msg.arg1) {
				case 0:
					mTalkback.stop();
					talkback.setBackgroundResource(R.drawable.icon_dpi_talk_red);
					break;
				case 1:
					mTalkback.start();
					talkback.setBackgroundResource(R.drawable.icon_dpi_talking);
					break;
				default:
					talkback.setBackgroundResource(R.drawable.icon_dpi_talk);
				}
				break;
			}
		}
	};

	Runnable updateSDRecRunnable = new Runnable() {
		@Override
		public void run() {
			updateSDRecImage();
		}
	};

	/**
	 * One-slot handoff between the audio producer and this writer thread. The producer waits in 1
	 * ms sleeps until have_data is false, copies the chunk and sets have_data. run writes the
	 * chunk to the track and clears the flag, so at most one chunk is ever pending.
	 */
	class PlayAudioWriteThread implements Runnable {
		boolean playAudioWriteThread_Running = true;
		int ret = 0;
		int len;
		byte[] data = null;

		boolean have_data = false;

		public void playAudioWrite(byte[] data, int len) {
			// The wait also ends once stop clears the running flag, so a caller blocked here
			// returns after playAudioStop.
			while (have_data && playAudioWriteThread_Running) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The buffer is reused and grows only when a chunk is longer than the current array.
			// For example, chunks of 2048 and then 1024 bytes keep the 2048-byte array and copy
			// only len bytes.
			if ((this.data == null) || (this.data.length < len)) {
				this.data = new byte[len];
			}
			System.arraycopy(data, 0, this.data, 0, len);
			this.len = len;
			have_data = true;

		}

		public void start() {
			playAudioWriteThread_Running = true;
			Thread thread = new Thread(this);
			thread.start();
		}

		/**
		 * Only clears the flag. run leaves its loop at the next check, after at most one sleep or
		 * one write.
		 */
		public void stop() {
			playAudioWriteThread_Running = false;
		}

		@Override
		public void run() {

			System.out.println("========================");
			while (playAudioWriteThread_Running) {
				if (have_data) {
					// The track is read once, so playAudioStop cannot clear it between the check
					// and the write. If it was already cleared, the chunk is dropped but the slot
					// is still freed, so the producer does not wait forever.
					AudioTrack track = at;
					if (track != null) {
						ret = track.write(data, 0, len);
						if (ret != len) {
							System.out.println("ret != len," + ret + "!=" + len);
						}
					}
					have_data = false;
				} else {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Returns null before the first onCreate and after onDestroy, so callers on other threads must
	 * check it.
	 */
	public static MainActivity getInstance() {
		return self;
	}

	// Activity Callback Events

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FLAG_KEEP_SCREEN_ON keeps the display awake while this screen is shown.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		self = this;
		MyApp = (MyApplication) getApplication();
		// Synchronized because frames are added on another thread while the handler removes them.
		mBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
		mAudioDataList = new ArrayList<byte[]>();

		mImage_playresolution_status = (ImageButton) findViewById(R.id.Image_playresolution_status);
		mImage_playresolution_status.setVisibility(View.GONE);
		mImage_sdresolution_status = (ImageButton) findViewById(R.id.Image_sdresolution_status);
		mImage_sd_status = (ImageButton) findViewById(R.id.Image_sd_status);
		mImage_motion_status = (ImageButton) findViewById(R.id.Image_motion_status);
		mImage_battery_status = (ImageButton) findViewById(R.id.Image_battery_status);
		mImage_battery_charge = (ImageButton) findViewById(R.id.Image_battery_charge);
		mImage_wifilink_status = (ImageButton) findViewById(R.id.Image_wifilink_status);
		
		mImage_robot = (ImageButton) findViewById(R.id.ImageButton_robot);
		mImage_map = (ImageButton) findViewById(R.id.Image_map);
		mImage_talkback = (ImageButton) findViewById(R.id.Image_talk);
		// The robot button stays visible only for device number 1103. The talkback and map buttons
		// follow their feature flags.
		if (MyApp.mDeviceNumber != 1103) {
			mImage_robot.setVisibility(View.GONE);
		}
		if (!MyApp.AudioConfig.HaveTalkback) {
			mImage_talkback.setVisibility(View.GONE);
		}
		if (!MyApp.SystemConfig.HaveMapEnable) {
			mImage_map.setVisibility(View.GONE);
		}

		// Status icons start hidden. The handler reveals each one when its first event arrives
		// through eventReady.
		mImage_sdresolution_status.setVisibility(View.GONE);
		mImage_sd_status.setVisibility(View.GONE);
		mImage_wifilink_status.setVisibility(View.GONE);
		mImage_motion_status.setVisibility(View.GONE);
		mImage_battery_status.setVisibility(View.GONE);
		mImage_battery_charge.setVisibility(View.GONE);

		mTextViewStatus = (TextView) findViewById(R.id.textView_Status);
		mTextViewDeviceName = (TextView) findViewById(R.id.TextView_DeviceName);

		mImageViewCam = (ImageViewTouch) findViewById(R.id.imageView1);
		mWifiStatus = new WifiStatusUpdate(this);
		// The black image fills the view until the first frame is shown.
		setBlackVideoScreen();

		mTalkback = new Talkback();

		mCamLayout = (RelativeLayout) findViewById(R.id.layout_Cam);

		mWifiButton = (ImageButton) findViewById(R.id.ImageButton_Wifi);
		mWifiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While local recording runs, leaving is refused with a red one-button dialog.
				// Otherwise finish closes this screen with the rotate animation. The record-file,
				// download and setup buttons follow the same rule.
				if (mLocalRecording == true) {
					MessageDialog mMessageDialog = new MessageDialog(self,
							getString(R.string.NeedShutCellPhoneRecord),
							getString(R.string.Yes), null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MessageDialog.getInstance().OnClickYesBack();
								}
							});
					mMessageDialog.TextViewMessage.setTextColor(Color.RED);
					mMessageDialog.show();
					return;
				} else {
					finish();
				}
			}
		});

		mRecordfileButton = (ImageButton) findViewById(R.id.ImageButton_Recordfile);
		mRecordfileButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mLocalRecording == true) {
					MessageDialog mMessageDialog = new MessageDialog(self,
							getString(R.string.NeedShutCellPhoneRecord),
							getString(R.string.Yes), null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MessageDialog.getInstance().OnClickYesBack();
								}
							});
					mMessageDialog.TextViewMessage.setTextColor(Color.RED);
					mMessageDialog.show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(self, LocalRecordFileListActivity.class);
				self.startActivity(intent);
				overridePendingTransition(R.anim.translate_left_in,
						R.anim.translate_left_out);
			}
		});

		mDownloadButton = (ImageButton) findViewById(R.id.ImageButton_Download);
		mDownloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The device record list needs record support; the local-recording check runs only
				// after that.
				if (!MyApp.RecordConfig.HaveRecord) {
					showMessage(R.string.NotSupportRecord);
				} else {
					if (mLocalRecording == true) {
						MessageDialog mMessageDialog = new MessageDialog(self,
								getString(R.string.NeedShutCellPhoneRecord),
								getString(R.string.Yes), null,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MessageDialog.getInstance().OnClickYesBack();
									}
								});
						mMessageDialog.TextViewMessage.setTextColor(Color.RED);
						mMessageDialog.show();
						return;
					}
					Intent intent = new Intent();
					intent.setClass(self, DeviceRecordFileListActivity.class);
					self.startActivity(intent);
					overridePendingTransition(R.anim.translate_left_in, R.anim.translate_left_out);
				}
			}
		});

		mSetupButton = (ImageButton) findViewById(R.id.ImageButton_Setting);
		mSetupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mLocalRecording == true) {
					MessageDialog mMessageDialog = new MessageDialog(self,
							getString(R.string.NeedShutCellPhoneRecord),
							getString(R.string.Yes), null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MessageDialog.getInstance().OnClickYesBack();
								}
							});
					mMessageDialog.TextViewMessage.setTextColor(Color.RED);
					mMessageDialog.show();
					return;
				}
				
				Intent intent = new Intent();
				intent.setClass(self, SetupListActivity.class);
				self.startActivity(intent);
				overridePendingTransition(R.anim.translate_left_in,
						R.anim.translate_left_out);
			}
		});

		mImageLeftside = (ImageButton) findViewById(R.id.ImageButton_leftside);
		mImageLeftside.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens ScreenHideDialog with the camera view.
				new ScreenHideDialog(self, mImageViewCam).show();
			}
		});

		mImageRightside = (ImageButton) findViewById(R.id.ImageButton_Rightside);
		mImageRightside.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The drawer is driven here, and mbLeftsideOpen remembers which way it went, so
				// the icon always shows the opposite action.
				if (mbLeftsideOpen == true) {
					mImageSetting.mSlidingDrawer.close();
					mbLeftsideOpen = false;
					mImageRightside
							.setBackgroundResource(R.drawable.icon_rightside);
				} else {
					mImageSetting.mSlidingDrawer.open();
					mbLeftsideOpen = true;
					mImageRightside
							.setBackgroundResource(R.drawable.icon_leftside);
				}
			}
		});

		mLocalSelectButton = (ImageButton) findViewById(R.id.ImageButton_local);
		mLocalSelectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Switches the local button between record (true) and snapshot (false), and the
				// arrow backgrounds mark the chosen mode. Leaving record mode clears the
				// highlight, and MES_RECORD_BUTTON_SELECT no longer sets it while a recording
				// keeps blinking.
				if (mbLocalRecordSelect == true) {
					mbLocalRecordSelect = false;
					mLocalRecordSnapshotButton
							.setBackgroundResource(R.drawable.btn_local_unselect);
					TextView localvideo = (TextView) findViewById(R.id.TextView_local_video);
					localvideo.setBackgroundResource(R.drawable.bg_arrows);
					TextView localsnapshot = (TextView) findViewById(R.id.TextView_local_snapshot);
					localsnapshot.setBackgroundResource(R.drawable.down_arrows);
				} else {
					mbLocalRecordSelect = true;
					TextView localvideo = (TextView) findViewById(R.id.TextView_local_video);
					localvideo.setBackgroundResource(R.drawable.down_arrows);
					TextView localsnapshot = (TextView) findViewById(R.id.TextView_local_snapshot);
					localsnapshot.setBackgroundResource(R.drawable.bg_arrows);
				}
			}
		});

		mRemoteSelectButton = (ImageButton) findViewById(R.id.ImageButton_remote);
		mRemoteSelectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without snapshot support the remote button cannot leave record mode, so the
				// toggle is refused. After a toggle, the SD messages repaint the button for its
				// new mode.
				if (!MyApp.RecordConfig.HaveSnapshot) {
					showMessage(R.string.NotSupportSnapshot);
					return;
				}

				if (mbRemoteRecordSelect == true) {
					mbRemoteRecordSelect = false;
					mRemoteRecordSnapshotButton
							.setBackgroundResource(R.drawable.btn_remote_unselect);
					TextView remotevideo = (TextView) findViewById(R.id.TextView_remote_video);
					remotevideo.setBackgroundResource(R.drawable.bg_arrows);
					TextView remotesnapshot = (TextView) findViewById(R.id.TextView_remote_snapshot);
					remotesnapshot.setBackgroundResource(R.drawable.down_arrows);
				} else {
					mbRemoteRecordSelect = true;
					TextView remotevideo = (TextView) findViewById(R.id.TextView_remote_video);
					remotevideo.setBackgroundResource(R.drawable.down_arrows);
					TextView remotesnapshot = (TextView) findViewById(R.id.TextView_remote_snapshot);
					remotesnapshot.setBackgroundResource(R.drawable.bg_arrows);
				}

				if (mSDRecording) {
					HandlerSendMessage(MES_SD_RECORDING);
				} else {
					HandlerSendMessage(MES_SD_NONE_RECORDING);
				}

			}
		});

		mLocalRecordSnapshotButton = (ImageButton) findViewById(R.id.ImageButton_Record_Snapshot_Local);
		mLocalRecordSnapshotButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mbLocalRecordSelect == true) {
					recordFile();
				} else {
					saveScreenshot();
				}
			}
		});

		mRemoteRecordSnapshotButton = (ImageButton) findViewById(R.id.ImageButton_Record_Snapshot_Remote);
		mRemoteRecordSnapshotButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mSDisExist comes from the last S-DVOL: event. Before one arrives it is false,
				// and the click only shows the no-card message.
				if (mSDisExist) {
					onRemoteRecordSnapshotTask t = new onRemoteRecordSnapshotTask();
					t.execute(0);
				} else {
					showMessage(R.string.NotFoundSDCard);
				}
			}
		});

		mSignalImage = (ImageView) findViewById(R.id.ImageView_Signal);

		// Created last because its constructor looks up drawer views in the inflated layout.
		// startVideoPlayRunnable, started later from onResume, sends to its handler.
		mImageSetting = new ImageSetting(this);
	}

	protected void updateSDRecImage() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		self = this;

		// Talkback is restarted on every resume while the toggle is on.
		if (mTalkbackONOFF) {
			Director.getInstance().startTalkBack();
		}

		if (MyApp.NeedGotoWifiActivity) {
			finish();
		} else {
			// When the login count equals 1, the login screen opens with NeedPassword set to "1".
			if (DeviceInfo.getInstance().getLoginActivityCount(self) == 1) {
				Intent intent = new Intent();
				intent.putExtra("NeedPassword", "1");
				intent.setClass(self, LoginActivity.class);
				self.startActivity(intent);
			}

			// Starts the connect thread only if none is running and the screen was paused, so
			// repeated onResume calls without onStop do not reconnect.
			if ((startVideoPlayRunnableRunning == false) && bPause) {
				bPause = false;
				startThread(startVideoPlayRunnable);
			}
			// Start sets the device name label and registers both Wi-Fi receivers.
			mWifiStatus.Start();
		}
		MyApp.mCurActivity = self;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// bPause is set first, so a start thread still in its one-second wait skips
		// connectSelectedServer.
		bPause = true;
		Director.getInstance().closeCam();
		Director.getInstance().stopEventChannel();

		// Clearing mLocalRecording ends the blink thread, and Director is told to stop recording.
		mLocalRecording = false;
		Director.getInstance().setIsRecording(false);
		playAudioStop();
		mSDMotionRecordThreadExit = true;
		// Queued frames are dropped and bitmap_index is reset, so a later resume starts from an
		// empty queue.
		bitmap_index = 0;
		mBitmaps.clear();
		Director.getInstance().stopDownloadHttpFile();

		// Ends the retry loop of a start thread that is still running and lets the next onResume
		// start a new one.
		startVideoPlayRunnableRunning = false;
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish uses the rotate animation, including the one from the Wi-Fi button.
		overridePendingTransition(R.anim.rotate_left_in, R.anim.rotate_left_out);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first, so threads that check getInstance or self see the activity as gone.
		self = null;
		mWifiStatus.Stop();
		if (mTalkbackONOFF == true) {
			Director.getInstance().stopTalkBack();
			mTalkback.stop();
			mTalkback.release();
			mTalkbackONOFF = false;
		}
		// Replaces the content with an empty layout after teardown.
		setContentView(R.layout.activity_null);
	}

	/**
	 * Each call makes a new unnamed thread and keeps no reference to it, so the runnable's own
	 * flags are the only way to stop it.
	 */
	void startThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Can be called from a worker thread. The status check and the view changes run on the UI
	 * thread through runOnUiThread.
	 */
	public void statusUpdate() {
		runOnUiThread(updateStatusRunnable);
	}

	/**
	 * Returns a resolution code the configuration supports. If PlayRes's feature is missing, the
	 * first supported one in the order QCIF, CIF, D1, 720P, 1080P is taken, or 3 when none is
	 * flagged, and it is written back through DeviceInfo.setResolution. Example: PlayRes 3 with
	 * Have720P false, HaveQCIF false and HaveCIF true gives 1. A code outside 0 to 4 is returned
	 * unchanged.
	 */
	int PlayResolutionValid(int PlayRes) {
		int CurRes = PlayRes;
		boolean bForceSetRes = false;

		switch (CurRes) {
		case 0:
			if (MyApp.VideoConfig.HaveD1 == false)
				bForceSetRes = true;
			break;
		case 1:
			if (MyApp.VideoConfig.HaveCIF == false)
				bForceSetRes = true;
			break;
		case 2:
			if (MyApp.VideoConfig.HaveQCIF == false)
				bForceSetRes = true;
			break;
		case 3:
			if (MyApp.VideoConfig.Have720P == false)
				bForceSetRes = true;
			break;
		case 4:
			if (MyApp.VideoConfig.Have1080P == false)
				bForceSetRes = true;
			break;
		}

		if (bForceSetRes) {
			if (MyApp.VideoConfig.HaveQCIF == true) {
				CurRes = 2;
			} else if (MyApp.VideoConfig.HaveCIF == true) {
				CurRes = 1;
			} else if (MyApp.VideoConfig.HaveD1 == true) {
				CurRes = 0;
			} else if (MyApp.VideoConfig.Have720P == true) {
				CurRes = 3;
			} else if (MyApp.VideoConfig.Have1080P == true) {
				CurRes = 4;
			} else {
				CurRes = 3;
			}
			DeviceInfo.getInstance().setResolution(self, CurRes,
					MyApp.VideoConfig.HavePlayMulChannel);
		}

		return CurRes;
	}

	/** Shows the message with only a Yes button, which closes it. Call it on the UI thread. */
	private void showMessage(int messageId) {
		MessageDialog mMessageDialog = new MessageDialog(self,
				getString(messageId),
				getString(R.string.Yes), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageDialog.getInstance().OnClickYesBack();
					}
				});
		mMessageDialog.show();
	}

	/**
	 * Local recording can start or stop only in live view or while storing data. In any other
	 * status a short centered Fail toast appears and nothing changes.
	 */
	private void recordFile() {

		int statusCode = Director.getInstance().getCameraStatus();
		if (statusCode != Director.CAMERA_STATUS_LIVEVIEW && statusCode != Director.CAMERA_STATUS_STOREDATA) {
			Toast toast = Toast.makeText(
					getApplicationContext(),
					getString(R.string.Fail)
							+ "!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			onLocalRecordTask t = new onLocalRecordTask();
			t.execute(0);
		}

	}

	/**
	 * Writes mNextBitmap, the frame last shown by the handler, as a quality-90 JPEG in the
	 * MobileCam folder on external storage. Names have one-second resolution, so two snapshots in
	 * the same second replace each other.
	 */
	private void saveScreenshot() {
		// 创建SD卡存储的文件路径
		String rootpath = Environment.getExternalStorageDirectory().toString();
		File savepath = new File(rootpath + "/MobileCam");
		savepath.mkdirs();
		// 以时间作为文件名
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		String filename = sdf.format(date) + ".jpg";
		File sourcefile = new File(savepath, filename);

		// 如果先前存在同名文件，则删除
		if (sourcefile.exists()) {
			sourcefile.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(sourcefile);
			// 获取图像
			mbLocalSnapShot = true;
			// mbLocalSnapShot stays true during compression, so playVideoWrite neither copies new
			// pixels nor posts a redraw meanwhile. The catch block clears it if writing fails.
			mNextBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			mbLocalSnapShot = false;
			fos.flush();
			fos.close();

			Toast toast = Toast.makeText(
					getApplicationContext(),
					filename + " " + getString(R.string.Saved)
							+ "!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			mbLocalSnapShot = false;
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e1) {
				}
			}
			Toast toast = Toast.makeText(
					getApplicationContext(),
					getString(R.string.Fail)
							+ "!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	/**
	 * Each field of the buffer is a keyword, its value and a CRLF, with commas between parts of
	 * multi-part values. Each keyword is searched for on its own, in the order SD, BATTERY,
	 * RECRES, S-DVOL:, WIFILINKSTAT. View changes are posted to the handler, so this can run off
	 * the UI thread. Example: "RECRES3\r\n" posts MES_REC_CHANNEL with arg1 3, which shows the
	 * 720P icon.
	 */
	public void eventReady(String allBuffer) {
		int indexSD;
		final String sd = "SD";
		indexSD = allBuffer.indexOf(sd);
		Log.i("MainActivity", "buffer = " + allBuffer);
		if (indexSD >= 0) {
			String ResS = allBuffer.substring(indexSD + sd.length(),
					allBuffer.length());
			String strSdStatus = ResS.substring(0, ResS.indexOf("\r\n"));
			int SDStatus = Integer.parseInt(strSdStatus);
			// Continuous recording on. The recording look is posted only on the change into
			// recording.
			if (SDStatus == CONTINUS_RECORD_ENABLE) {
				if (mSDRecording == false) {
					mSDRecording = true;
					HandlerSendMessage(MES_SD_RECORDING);
				}

				if (mRecordMode != 0) {
					mRecordMode = 0;
				}

				if (mSDRecordOnOff == false) {
					mSDRecordOnOff = true;
				}

			} else if (SDStatus == MOTION_RECORD_ENABLE) {
				// Motion-triggered recording in progress. Setting the exit flag stops any blink
				// thread, and the recording look is posted every time.
				mSDRecording = true;
				mSDMotionRecordThreadExit = true;
				HandlerSendMessage(MES_SD_RECORDING);

				if (mRecordMode != 1) {
					mRecordMode = 1;
				}

				if (mSDRecordOnOff == false) {
					mSDRecordOnOff = true;
				}

			} else if (SDStatus == CONTINUS_RECORD_DISABLE) {
				if (mSDRecording == true) {
					mSDRecording = false;
					HandlerSendMessage(MES_SD_NONE_RECORDING);
				}
				if (mRecordMode != 0) {
					mRecordMode = 0;
				}

				if (mSDRecordOnOff == true) {
					mSDRecordOnOff = false;
				}
			} else if (SDStatus == MOTION_RECORD_DISABLE) {
				// Motion recording is armed but not recording now. mSDRecordOnOff stays true, and
				// a blink thread starts if none is running.
				if (mSDRecording == true) {
					mSDRecording = false;
				}
				if (mSDMotionRecordThreadExit) {
					System.out.println("updateSDMotionRecordStatusRunnable");
					startThread(updateSDMotionRecordStatusRunnable);
				}

				if (mRecordMode != 1) {
					mRecordMode = 1;
				}

				if (mSDRecordOnOff == false) {
					mSDRecordOnOff = true;
				}
			}

		}

		indexSD = allBuffer.indexOf("BATTERY");
		if (indexSD >= 0) {
			// Format is percent, charging flag, voltage. For example, "BATTERY75,1,3.9\r\n" posts
			// arg1 75 (the third battery icon) and shows the charging icon because the flag is 1.
			// The voltage is only printed.
			String ResS = allBuffer.substring(indexSD + "BATTERY".length(),
					allBuffer.length());
			String strBattery = ResS.substring(0, ResS.indexOf(","));
			int Battery = Integer.parseInt(strBattery);
			ResS = ResS.substring(ResS.indexOf(",") + ",".length(),
					ResS.length());
			strBattery = ResS.substring(0, ResS.indexOf(","));
			int charging = Integer.parseInt(strBattery);
			ResS = ResS.substring(ResS.indexOf(",") + ",".length(),
					ResS.length());
			String strVoltage = ResS.substring(0, ResS.indexOf("\r\n"));
			double Voltage = Double.parseDouble(strVoltage);
			if (charging == 1) {
				mbBatteryCharging = true;
			} else {
				mbBatteryCharging = false;
			}
			Message msg = new Message();
			msg.what = MES_BATTERY_PERCENT;
			msg.arg1 = Battery;
			handler.sendMessage(msg);
			System.out.println("status=" + Battery + ",charge=" + charging
					+ ",voltage=" + Voltage);
		}

		indexSD = allBuffer.indexOf("RECRES");
		if (indexSD >= 0) {
			String ResS = allBuffer.substring(indexSD + "RECRES".length(),
					allBuffer.length());
			String strRecRes = ResS.substring(0, ResS.indexOf("\r\n"));
			int RecRes = Integer.parseInt(strRecRes);
			Message msg = new Message();
			msg.what = MES_REC_CHANNEL;
			msg.arg1 = RecRes;
			handler.sendMessage(msg);
		}

		indexSD = allBuffer.indexOf("S-DVOL:");
		if (indexSD >= 0) {
			String ResS = allBuffer.substring(indexSD + "S-DVOL:".length(),
					allBuffer.length());
			String strSDFreeSize = ResS.substring(0, ResS.indexOf(","));
			mSDFreeSize = Long.parseLong(strSDFreeSize);

			ResS = ResS.substring(ResS.indexOf(",") + ",".length(),
					ResS.length());
			String strSDToltalSize = ResS.substring(0, ResS.indexOf("\r\n"));
			mSDToltalSize = Long.parseLong(strSDToltalSize);
			// A total of 0 means no card. Otherwise the card counts as low when free minus 204800
			// is below a tenth of the total. Free 500000 with total 4000000 gives 295200 < 400000,
			// so MES_SD_LOW; free 1000000 gives 795200, so MES_SD_EXIST.
			if (mSDToltalSize == 0) {
				mSDisExist = false;
				HandlerSendMessage(MES_SD_NONE_EXIST);
			} else {
				mSDisExist = true;
				if ((mSDFreeSize - 200 * 1024) < 0.1 * mSDToltalSize) {
					HandlerSendMessage(MES_SD_LOW);
				} else {
					HandlerSendMessage(MES_SD_EXIST);
				}
			}
		}

		indexSD = allBuffer.indexOf("WIFILINKSTAT");
		if (indexSD >= 0) {
			String ResS = allBuffer.substring(indexSD + "WIFILINKSTAT".length(),
					allBuffer.length());
			String strWiFiLinkStat = ResS.substring(0, ResS.indexOf("\r\n"));
			// 1 shows the link icon, 0 hides it, and other values change nothing.
			int WIFILINKSTAT = Integer.parseInt(strWiFiLinkStat);
			Message msg = new Message();
			msg.what = MES_WIFI_LINK_STAT;
			msg.arg1 = WIFILINKSTAT;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Creates a streaming 16-bit PCM track only when none exists, so repeated calls do nothing
	 * until playAudioStop. Mono uses twice the minimum buffer size and stereo uses the minimum
	 * itself. Sample rate and channel count come from Director at call time. The writer thread is
	 * started right after play.
	 */
	public void playAudioStart() {
		if (at == null) {
			samplerate = Director.getInstance().getAudioSamplerate();
			if (Director.getInstance().getAudioChannels() == 1) {
				minBufferSize = AudioTrack.getMinBufferSize(samplerate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT) * 2;
				at = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
						AudioTrack.MODE_STREAM);
			} else {
				minBufferSize = AudioTrack.getMinBufferSize(samplerate,
						AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						AudioFormat.ENCODING_PCM_16BIT);
				at = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
						AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
						AudioTrack.MODE_STREAM);
			}

			at.play();

			mPlayAudioWriteThread = new PlayAudioWriteThread();
			mPlayAudioWriteThread.start();

			Log.i("getAudioChannels()",
					Director.getInstance().getAudioChannels() + ","
							+ "minBufferSize=" + minBufferSize + " "
							+ samplerate);
		}
	}

	/**
	 * Returns false and does nothing when no track exists.
	 */
	public boolean setSampleRate(int rate) {
		boolean res = false;
		if (at != null) {
			res = true;
			at.setPlaybackRate(rate);
		}
		return res;
	}

	/**
	 * Needs playAudioStart to have created the writer thread. It blocks while an earlier chunk is
	 * still pending. For device number 803, audio is dropped while talkback is on. It always
	 * returns true.
	 */
	public boolean playAudioWrite(byte[] data, int ret) {
		if (MyApp.mDeviceNumber == 803) {
			if (!mTalkbackONOFF) {
				mPlayAudioWriteThread.playAudioWrite(data, ret);
			}
		} else {
			mPlayAudioWriteThread.playAudioWrite(data, ret);
		}
		return true;
	}

	/**
	 * Stops the writer thread before stopping and releasing the track. Setting the track to null
	 * lets the writer drop any chunk still pending.
	 */
	public void playAudioStop() {
		if (at != null) {
			mPlayAudioWriteThread.stop();
			at.stop();
			at.release();
			at = null;
		}
	}

	private int bitmap_index = 0;
	private final int BITMAP_BUFFER_MAXNUM = 3;

	/** 2D裁剪one-third视频 **/
	public void CurImage(byte[] bytes, int iwidth, int iheight, int cutIndxW,
			int cutIndxH) {
		int cellHeight = (iheight / 3);
		int cellWidth = (iwidth / 3);
		int line = iwidth << 2;
		int w = cellWidth << 2;
		int Cur = (cutIndxW * w + cutIndxH * cellHeight * line);

		for (int i = 0; i < cellHeight; i++) {
			System.arraycopy(bytes, Cur, bytes, (i * w), w);
			Cur += line;
		}
	}

	/**
	 * Mirrors the device's picture and system settings in int fields and in the drawer controls.
	 * The constructor binds the rows and hides unsupported ones. User actions change device values
	 * through AsyncTasks or runnables, and handler_Setting applies the results on the UI thread.
	 */
	public class ImageSetting {

		/**
		 * Values as last read from or written to the device. Toggles use 1 for on and any other
		 * value for off.
		 */
		private int mResolution = 0;
		private int mBrightness;
		private int mContrast;
		private int mFlip;
		private int mMirror;
		private int mVolume;
		private int mLedEnable;
		private int mMulSensorEnable;
		public SlidingDrawer mSlidingDrawer;
		private Context mContext;

		public ImageSetting(Context context) {
			mContext = context;
			mSlidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
			// Every drawer opening reloads the settings from the device through Init.
			mSlidingDrawer
					.setOnDrawerOpenListener(new OnDrawerOpenListener() {
						@Override
						public void onDrawerOpened() {
							Init();
						}
					});

			mView_Resolution = findViewById(R.id.View_Resolution);
			mView_Brightness = findViewById(R.id.View_Brightness);
			mView_Contrast = findViewById(R.id.View_Constrast);
			mView_Flip = findViewById(R.id.View_Flip);
			mView_Mirror = findViewById(R.id.View_Mirror);
			mView_Volume = findViewById(R.id.View_Volume);
			mView_LedEnable = findViewById(R.id.View_LedEnable);
			mView_MulSensorEnable = findViewById(R.id.View_MulSensorEnable);

			mTableRow_Resolution = (TableRow) findViewById(R.id.TableRow_Resolution);
			mTableRow_Brightness = (TableRow) findViewById(R.id.TableRow_Brightness);
			mTableRow_Contrast = (TableRow) findViewById(R.id.TableRow_Contrast);
			mTableRow_Flip = (TableRow) findViewById(R.id.TableRow_Flip);
			mTableRow_Mirror = (TableRow) findViewById(R.id.TableRow_Mirror);
			mTableRow_Volume = (TableRow) findViewById(R.id.TableRow_Volume);
			mTableRow_LedEnable = (TableRow) findViewById(R.id.TableRow_LedEnable);
			mTableRow_MulSensorEnable = (TableRow) findViewById(R.id.TableRow_MulSensorEnable);
			mTableRow_Resolution.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only resolutions the configuration supports are offered, and the dialog is
					// placed just below the row.
					List<String> ResList = new ArrayList<String>();
					if (MyApp.VideoConfig.HaveQCIF) {
						ResList.add("QCIF");
					}
					if (MyApp.VideoConfig.HaveCIF) {
						ResList.add("CIF");
					}
					if (MyApp.VideoConfig.HaveD1) {
						ResList.add("D1");
					}
					if (MyApp.VideoConfig.Have720P) {
						ResList.add("720P");
					}
					if (MyApp.VideoConfig.Have1080P) {
						ResList.add("1080P");
					}
					int[] location = new int[2];
					mTableRow_Resolution.getLocationInWindow(location);
					SelectDialog dlg = new SelectDialog(self, ResList, 0,
							location[1] + mTableRow_Resolution.getHeight(),
							new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									int res = 0;
									TextView ResView = (TextView) arg1.findViewById(R.id.textName);
									if (ResView != null) {
										String ResString = ResView.getText().toString();
										// Maps the chosen label back to its code: QCIF 2, CIF 1,
										// D1 0, 720P 3, 1080P 4. An item without a textName view
										// gives 0.
										if (ResString.compareTo("QCIF") == 0)
											res = 2;
										else if (ResString.compareTo("CIF") == 0)
											res = 1;
										else if (ResString.compareTo("D1") == 0)
											res = 0;
										else if (ResString.compareTo("720P") == 0)
											res = 3;
										else if (ResString.compareTo("1080P") == 0)
											res = 4;
										
									}

									// Choosing the current resolution just closes the dialog. A
									// change is refused while local recording runs, or when
									// playback is single-channel and getRecordEnalbe returns 1.
									if (mResolution != res) {
										if( (mLocalRecording == true) || (!MyApp.VideoConfig.HavePlayMulChannel && (DeviceInfo.getInstance().getRecordEnalbe() == 1)) ){
											MessageDialog mMessageDialog = new MessageDialog(self,
													getString(R.string.NeedShutRecord),
													getString(R.string.Yes),
													getString(R.string.Cancel),
													new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															MessageDialog.getInstance().OnClickYesBack();
														}
													});
											mMessageDialog.TextViewMessage.setTextColor(Color.RED);
											mMessageDialog.show();
											SelectDialog.getInstance().dismiss();
											return;
											}
										onChangeResolutionTask t = new onChangeResolutionTask();
										t.execute(res);
									}
									SelectDialog.getInstance().dismiss();

								}
							});
					dlg.show();
				}
			});

			mTextViewResolution = (TextView) findViewById(R.id.textResolution);

			mSeekBarBrightness = (SeekBar) findViewById(R.id.seekBarBrightness);
			mSeekBarContrast = (SeekBar) findViewById(R.id.seekBarConstrast);

			mImageViewFlip = (ImageView) findViewById(R.id.ImageButton_Flip);
			if (!MyApp.VideoConfig.HaveFlip) {
				mTableRow_Flip.setVisibility(View.GONE);
				mView_Flip.setVisibility(View.GONE);
			} else {
				mImageViewFlip.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// ACTION_DOWN previews the opposite state on the icon, and ACTION_UP asks
						// the device to flip it. Returning false leaves the touch unconsumed. The
						// mirror, LED and sensor listeners work the same way.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (mFlip == 1) {
								mImageViewFlip
										.setBackgroundResource(R.drawable.icon_off);
							} else {
								mImageViewFlip
										.setBackgroundResource(R.drawable.icon_on);
							}

							break;
						case MotionEvent.ACTION_UP:
							onFilpEnableTask t = new onFilpEnableTask();
							t.execute(0);
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						}

						return false;
					}
				});
			}

			mImageViewMirror = (ImageView) findViewById(R.id.ImageButton_Mirror);
			if (!MyApp.VideoConfig.HaveMirror) {
				mTableRow_Mirror.setVisibility(View.GONE);
				mView_Mirror.setVisibility(View.GONE);
			} else {
				mImageViewMirror.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (mMirror == 1) {
								mImageViewMirror
										.setBackgroundResource(R.drawable.icon_off);
							} else {
								mImageViewMirror
										.setBackgroundResource(R.drawable.icon_on);
							}

							break;
						case MotionEvent.ACTION_UP:
							onMirrorEnableTask t = new onMirrorEnableTask();
							t.execute(0);
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						}

						return false;
					}
				});
			}

			if (!MyApp.VideoConfig.HaveBrightness) {
				mTableRow_Brightness.setVisibility(View.GONE);
				mView_Brightness.setVisibility(View.GONE);
			} else {
				mSeekBarBrightness
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							int progress_val;

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								// Brightness is sent only when the drag ends, shifted down by 128,
								// so progress 200 becomes 72. Handler case 5 ignores it if it
								// equals the stored value.
								Message message = new Message();
								message.what = 5;
								message.arg1 = Convert255to_128(progress_val);
								ImageSetting.this.handler_Setting
										.sendMessage(message);
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								progress_val = seekBar.getProgress();
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								progress_val = progress;
							}
						});
			}

			if (!MyApp.VideoConfig.HaveContract) {
				mTableRow_Contrast.setVisibility(View.GONE);
				mView_Contrast.setVisibility(View.GONE);
			} else {
				mSeekBarContrast
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							int progress_val;

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								// Contrast follows the same rule as brightness, through handler
								// case 6.
								Message message = new Message();
								message.what = 6;
								message.arg1 = Convert255to_128(progress_val);
								ImageSetting.this.handler_Setting
										.sendMessage(message);
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
								progress_val = seekBar.getProgress();
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								progress_val = progress;
							}
						});
			}

			mSeekBarVolume = (SeekBar) findViewById(R.id.seekBarVolume);
			// Only the row is hidden here; the seek bar listener below is attached either way.
			if (!MyApp.AudioConfig.HaveVolume) {
				mTableRow_Volume.setVisibility(View.GONE);
				mView_Volume.setVisibility(View.GONE);
			}
			mSeekBarVolume
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						int progress_val;

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Volume is sent without an offset, through handler case 7.
							Message message = new Message();
							message.what = 7;
							message.arg1 = progress_val;
							ImageSetting.this.handler_Setting
									.sendMessage(message);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							progress_val = seekBar.getProgress();
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							progress_val = progress;
						}
					});

			mImageViewLedEnable = (ImageView) findViewById(R.id.ImageButton_LedEnable);
			if (!MyApp.SystemConfig.HaveLedEnable) {
				mTableRow_LedEnable.setVisibility(View.GONE);
				mView_LedEnable.setVisibility(View.GONE);
			} else {
				mImageViewLedEnable.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (mLedEnable == 1) {
								mImageViewLedEnable
										.setBackgroundResource(R.drawable.icon_off);
							} else {
								mImageViewLedEnable
										.setBackgroundResource(R.drawable.icon_on);
							}

							break;
						case MotionEvent.ACTION_UP:
							onLedEnableTask t = new onLedEnableTask();
							t.execute(0);
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						}

						return false;
					}
				});
			}

			mImageViewMulSensorEnable = (ImageView) findViewById(R.id.ImageButton_MulSensorEnable);
			if (!MyApp.SystemConfig.HaveMulSensor) {
				mTableRow_MulSensorEnable.setVisibility(View.GONE);
				mView_MulSensorEnable.setVisibility(View.GONE);
			} else {
				mImageViewMulSensorEnable
						.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									if (mMulSensorEnable == 1) {
										mImageViewMulSensorEnable
												.setBackgroundResource(R.drawable.icon_off);
									} else {
										mImageViewMulSensorEnable
												.setBackgroundResource(R.drawable.icon_on);
									}
									break;
								case MotionEvent.ACTION_UP:
									onMulSensorEnableTask t = new onMulSensorEnableTask();
									t.execute(0);
									break;
								case MotionEvent.ACTION_MOVE:
									break;
								}
								return false;
							}
						});
			}

		}

		/**
		 * Converts between seek bar progress and the device value: progress 200 maps to 72 and 0
		 * maps to -128, and Convert_128to255 reverses it.
		 */
		public int Convert255to_128(int num) {
			return (num - 128);
		}

		public int Convert_128to255(int num) {
			return (num + 128);
		}

		/**
		 * Posts code 3 instead of starting the thread directly, so the running check and the
		 * thread start happen on the handler's thread.
		 */
		public void Init() {
			Message message = new Message();
			message.what = 3;
			handler_Setting.sendMessage(message);
		}

		/**
		 * Sets the playback resolution on the device. Only on success it stores the code and shows
		 * the matching icon; QCIF leaves the icon as it was. It then blocks one second before
		 * dropping queued frames.
		 */
		public void ChangeResolution(int res) {
			if (DeviceInfo.getInstance().setResolution(self, res,
					MyApp.VideoConfig.HavePlayMulChannel)) {
				mResolution = res;
				mImage_playresolution_status.setVisibility(View.VISIBLE);
				switch (mResolution) {
				case 0:
					mImage_playresolution_status
							.setBackgroundResource(R.drawable.icon_dpi_d1);
					break;
				case 1:
					mImage_playresolution_status
							.setBackgroundResource(R.drawable.icon_dpi_cif);
					break;
				case 2:
					break;
				case 3:
					mImage_playresolution_status
							.setBackgroundResource(R.drawable.icon_dpi_720);
					break;
				case 4:
					mImage_playresolution_status
							.setBackgroundResource(R.drawable.icon_dpi_1080);
					break;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mBitmaps.clear();
				bitmap_index = 0;
			}
		}

		/**
		 * Shows the loader and asks the device for the opposite LED state. Only on success it
		 * stores the new state and sets the icon through onProgressUpdate on the UI thread. Code
		 * -1 then dismisses the loader.
		 */
		public class onLedEnableTask extends AsyncTask<Integer, Integer, Integer> {
			public int CurIndex = 0;

			@Override
			protected Integer doInBackground(Integer... params) {
				CurIndex = params[0];
				Message message = new Message();
				message.what = 1;
				ImageSetting.this.handler_Setting.sendMessage(message);
				if (mLedEnable != 1) {
					if (DeviceInfo.getInstance().setLedEnable(1)) {
						mLedEnable = 1;
						publishProgress(1);
					}
				} else {
					if (DeviceInfo.getInstance().setLedEnable(0)) {
						mLedEnable = 0;
						publishProgress(0);
					}
				}
				Message message1 = new Message();
				message1.what = -1;
				ImageSetting.this.handler_Setting.sendMessage(message1);
				return 0;
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(Integer result) {

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				int vlaue = values[0];
				switch (vlaue) {
				case 0:
					mImageViewLedEnable
							.setBackgroundResource(R.drawable.icon_off);
					break;
				case 1:
					mImageViewLedEnable.setBackgroundResource(R.drawable.icon_on);
					break;
				}

			}
		}

		/**
		 * Same pattern as onLedEnableTask, using setMirror and the mirror icon.
		 */
		public class onMirrorEnableTask extends AsyncTask<Integer, Integer, Integer> {
			public int CurIndex = 0;

			@Override
			protected Integer doInBackground(Integer... params) {
				CurIndex = params[0];
				Message message = new Message();
				message.what = 1;
				ImageSetting.this.handler_Setting.sendMessage(message);
				if (mMirror != 1) {
					if (DeviceInfo.getInstance().setMirror(1)) {
						mMirror = 1;
						publishProgress(1);
					}
				} else {
					if (DeviceInfo.getInstance().setMirror(0)) {
						mMirror = 0;
						publishProgress(0);
					}
				}
				Message message1 = new Message();
				message1.what = -1;
				ImageSetting.this.handler_Setting.sendMessage(message1);
				return 0;
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(Integer result) {

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				int vlaue = values[0];
				switch (vlaue) {
				case 0:
					mImageViewMirror
							.setBackgroundResource(R.drawable.icon_off);
					break;
				case 1:
					mImageViewMirror.setBackgroundResource(R.drawable.icon_on);
					break;
				}

			}
		}

		/**
		 * Same pattern as onLedEnableTask, using setFlip and the flip icon.
		 */
		public class onFilpEnableTask extends AsyncTask<Integer, Integer, Integer> {
			public int CurIndex = 0;

			@Override
			protected Integer doInBackground(Integer... params) {
				CurIndex = params[0];
				Message message = new Message();
				message.what = 1;
				ImageSetting.this.handler_Setting.sendMessage(message);
				if (mFlip != 1) {
					if (DeviceInfo.getInstance().setFlip(1)) {
						mFlip = 1;
						publishProgress(1);
					}
				} else {
					if (DeviceInfo.getInstance().setFlip(0)) {
						mFlip = 0;
						publishProgress(0);
					}
				}
				Message message1 = new Message();
				message1.what = -1;
				ImageSetting.this.handler_Setting.sendMessage(message1);
				return 0;
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(Integer result) {

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				int vlaue = values[0];
				switch (vlaue) {
				case 0:
					mImageViewFlip.setBackgroundResource(R.drawable.icon_off);
					break;
				case 1:
					mImageViewFlip.setBackgroundResource(R.drawable.icon_on);
					break;
				}

			}
		}

		/**
		 * Same pattern as onLedEnableTask, using setSensorType and the sensor icon.
		 */
		public class onMulSensorEnableTask extends AsyncTask<Integer, Integer, Integer> {
			public int CurIndex = 0;

			@Override
			protected Integer doInBackground(Integer... params) {
				CurIndex = params[0];
				Message message = new Message();
				message.what = 1;
				ImageSetting.this.handler_Setting.sendMessage(message);
				if (mMulSensorEnable != 1) {
					if (DeviceInfo.getInstance().setSensorType(1)) {
						mMulSensorEnable = 1;
						publishProgress(1);
					}
				} else {
					if (DeviceInfo.getInstance().setSensorType(0)) {
						mMulSensorEnable = 0;
						publishProgress(0);
					}
				}
				Message message1 = new Message();
				message1.what = -1;
				ImageSetting.this.handler_Setting.sendMessage(message1);
				return 0;
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(Integer result) {

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				int vlaue = values[0];
				switch (vlaue) {
				case 0:
					mImageViewMulSensorEnable
							.setBackgroundResource(R.drawable.icon_off);
					break;
				case 1:
					mImageViewMulSensorEnable
							.setBackgroundResource(R.drawable.icon_on);
					break;
				}

			}
		}

		/**
		 * On failure, code 4 toasts SetFail and mResolution keeps its old value. In both cases
		 * onProgressUpdate shows the icon and label for mResolution and clears the frame queue.
		 */
		public class onChangeResolutionTask extends
				AsyncTask<Integer, Integer, Integer> {
			public int res = 0;

			@Override
			protected Integer doInBackground(Integer... params) {
				res = params[0];

				Message message = new Message();
				message.what = 1;
				ImageSetting.this.handler_Setting.sendMessage(message);

				if (DeviceInfo.getInstance().setResolution(self, res,
						MyApp.VideoConfig.HavePlayMulChannel)) {
					mResolution = res;
				} else {
					mPrintOut = getString(R.string.SetFail);
					Message message2 = new Message();
					message2.what = 4;
					ImageSetting.this.handler_Setting.sendMessage(message2);
				}

				Message message1 = new Message();
				message1.what = -1;
				ImageSetting.this.handler_Setting.sendMessage(message1);

				publishProgress(mResolution);
				return 0;
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(Integer result) {

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				int vlaue = values[0];
				mImage_playresolution_status.setVisibility(View.VISIBLE);
				switch (vlaue) {
				case 0:
					mImage_playresolution_status
							.setBackgroundResource(R.drawable.icon_dpi_d1);
					mTextViewResolution.setText("D1");
					break;
				case 1:
					mImage_playresolution_status
							.setBackgroundResource(R.drawable.icon_dpi_cif);
					mTextViewResolution.setText("CIF");
					break;
				case 2:
					mImage_playresolution_status.setBackgroundResource(0);
					mTextViewResolution.setText("QCIF");
					break;
				case 3:
					mImage_playresolution_status
							.setBackgroundResource(R.drawable.icon_dpi_720);
					mTextViewResolution.setText("720P");
					break;
				case 4:
					mImage_playresolution_status
							.setBackgroundResource(R.drawable.icon_dpi_1080);
					mTextViewResolution.setText("1080P");
					break;
				}
				mBitmaps.clear();
				bitmap_index = 0;
			}
		}

		/**
		 * Codes: 1 shows the loader, 2 refreshes every drawer control from the fields, 3 starts
		 * updateStatusThread unless it is running, 4 toasts mPrintOut, and 5, 6 and 7 store a
		 * changed brightness, contrast or volume and start its writer. Cases that return keep the
		 * loader up. Codes 2, 4, -1 and any unknown code reach dismissLoading at the end.
		 */
		public final Handler handler_Setting = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					DeviceInfo.getInstance().showLoading(mContext);
					return;
				case 2:
					mImage_playresolution_status.setVisibility(View.VISIBLE);
					switch (mResolution) {
					case 0:
						mTextViewResolution.setText("D1");
						mImage_playresolution_status
								.setBackgroundResource(R.drawable.icon_dpi_d1);
						break;
					case 1:
						mTextViewResolution.setText("CIF");
						mImage_playresolution_status
								.setBackgroundResource(R.drawable.icon_dpi_cif);
						break;
					case 2:
						mTextViewResolution.setText("QCIF");
						mImage_playresolution_status.setBackgroundResource(0);
						break;
					case 3:
						mTextViewResolution.setText("720P");
						mImage_playresolution_status
								.setBackgroundResource(R.drawable.icon_dpi_720);
						break;
					case 4:
						mTextViewResolution.setText("1080P");
						mImage_playresolution_status
								.setBackgroundResource(R.drawable.icon_dpi_1080);
						break;
					}

					if (MyApp.VideoConfig.HaveBrightness) {
                        mSeekBarBrightness.setProgress(Convert_128to255(mBrightness));
					} else {
						mTableRow_Brightness.setVisibility(View.GONE);
						mView_Brightness.setVisibility(View.GONE);
					}

					if (MyApp.VideoConfig.HaveContract) {
                        mSeekBarContrast.setProgress(Convert_128to255(mContrast));
					} else {
						mTableRow_Contrast.setVisibility(View.GONE);
						mView_Contrast.setVisibility(View.GONE);
					}

					if (MyApp.VideoConfig.HaveFlip) {
						if (mFlip == 1) {
							mImageViewFlip
									.setBackgroundResource(R.drawable.icon_on);
						} else {
							mImageViewFlip
									.setBackgroundResource(R.drawable.icon_off);
						}
					} else {
						mTableRow_Flip.setVisibility(View.GONE);
						mView_Flip.setVisibility(View.GONE);
					}

					if (MyApp.VideoConfig.HaveMirror) {
						if (mMirror == 1) {
							mImageViewMirror
									.setBackgroundResource(R.drawable.icon_on);
						} else {
							mImageViewMirror
									.setBackgroundResource(R.drawable.icon_off);
						}
					} else {
						mTableRow_Mirror.setVisibility(View.GONE);
						mView_Mirror.setVisibility(View.GONE);
					}

					if (MyApp.AudioConfig.HaveVolume) {
						mSeekBarVolume.setProgress(mVolume);
					} else {
						mTableRow_Volume.setVisibility(View.GONE);
						mView_Volume.setVisibility(View.GONE);
					}

					if (MyApp.SystemConfig.HaveLedEnable) {
						if (mLedEnable == 1) {
							mImageViewLedEnable
									.setBackgroundResource(R.drawable.icon_on);
						} else {
							mImageViewLedEnable
									.setBackgroundResource(R.drawable.icon_off);
						}
					} else {
						mTableRow_LedEnable.setVisibility(View.GONE);
						mView_LedEnable.setVisibility(View.GONE);
					}

					if (MyApp.SystemConfig.HaveMulSensor) {
						if (mMulSensorEnable == 1) {
							mImageViewMulSensorEnable
									.setBackgroundResource(R.drawable.icon_on);
						} else {
							mImageViewMulSensorEnable
									.setBackgroundResource(R.drawable.icon_off);
						}
					} else {
						mTableRow_MulSensorEnable.setVisibility(View.GONE);
						mView_MulSensorEnable.setVisibility(View.GONE);
					}

					break;

				case 3:
					if (ImageSetting.this.updateStatusThreadRunnig == false) {
						Thread thread = new Thread(updateStatusThread);
						thread.start();
					}
					return;
				case 4:
					if (bShowMessage) {
						Toast toast = Toast.makeText(
								mContext.getApplicationContext(), mPrintOut,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					break;
				case 5:
					// An unchanged value is ignored, so releasing a seek bar at its old position
					// makes no device call.
					if (msg.arg1 != mBrightness) {
						mBrightness = msg.arg1;
						Thread thread = new Thread(
								updateBrightnessThread);
						thread.start();
						DeviceInfo.getInstance().showLoading(mContext);
					}
					return;
				case 6:
					if (msg.arg1 != mContrast) {
						mContrast = msg.arg1;
						Thread thread = new Thread(updateContrastThread);
						thread.start();
						DeviceInfo.getInstance().showLoading(mContext);
					}
					return;
				case 7:
					if (msg.arg1 != mVolume) {
						mVolume = msg.arg1;
						Thread thread = new Thread(updateVolumeThread);
						thread.start();
						DeviceInfo.getInstance().showLoading(mContext);
					}
					return;
				}
				DeviceInfo.getInstance().dismissLoading(mContext);
			}
		};

		boolean updateStatusThreadRunnig = false;
		private String mPrintOut;
		private boolean bShowMessage = true;
		/**
		 * Reads every supported setting with one getCmd request. The command has one query per
		 * enabled feature in a fixed order, and the reply array is read in that same order, with i
		 * advancing only for queries that were sent. The if-blocks below must therefore match the
		 * order of the string. A "NO FOUND" reply leaves the field as it was. Any other reply that
		 * does not parse sets the field to 0 and turns the message into code 4, so the UpdateFail
		 * toast shows instead of a refresh. A null reply sends nothing.
		 */
		Runnable updateStatusThread = new Runnable() {
			@Override
			public void run() {
				updateStatusThreadRunnig = true;

				Message message = new Message();
				message.what = 2;
				// Read first as a fallback; with single-channel playback, the reply's first entry
				// replaces it.
				mResolution = DeviceInfo.getInstance().getResolution(
						mContext.getApplicationContext());
				String[] strs = DeviceInfo
						.getInstance()
						.getCmd("begin#"
								+ (!MyApp.VideoConfig.HavePlayMulChannel ? "video show play_resolution#"
										: "")
								+ (MyApp.VideoConfig.HaveBrightness ? "video show brightness#"
										: "")
								+ (MyApp.VideoConfig.HaveContract ? "video show contrast#"
										: "")
								+ (MyApp.VideoConfig.HaveFlip ? "image show flip_enable#"
										: "")
								+ (MyApp.VideoConfig.HaveMirror ? "image show mirror_enable#"
										: "")
								+ (MyApp.AudioConfig.HaveVolume ? "audio show volume#"
										: "")
								+ (MyApp.SystemConfig.HaveLedEnable ? "system show ledenable#"
										: "")
								+ (MyApp.SystemConfig.HaveMulSensor ? "system show sensortype#"
										: "") + "end#\0");
				if (strs != null) {
					int i = 0;
					if (!MyApp.VideoConfig.HavePlayMulChannel) {
						try {
							mResolution = Integer.parseInt(strs[i]);
						} catch (Exception e) {
							mResolution = DeviceInfo.getInstance()
									.getResolution(getApplicationContext());
						}
						i++;
					}

					if (MyApp.VideoConfig.HaveBrightness) {
						try {
							mBrightness = Integer.parseInt(strs[i]);
						} catch (Exception e) {
							if (strs[i].compareTo("NO FOUND") != 0) {
								mPrintOut = getString(R.string.UpdateFail);
								message.what = 4;
								mBrightness = 0;
							}
						}
						i++;
					}

					if (MyApp.VideoConfig.HaveContract) {
						try {
							mContrast = Integer.parseInt(strs[i]);
						} catch (Exception e) {
							if (strs[i].compareTo("NO FOUND") != 0) {
								mPrintOut = getString(R.string.UpdateFail);
								message.what = 4;
								mContrast = 0;
							}
						}
						i++;
					}

					if (MyApp.VideoConfig.HaveFlip) {
						try {
							mFlip = Integer.parseInt(strs[i]);
						} catch (Exception e) {
							if (strs[i].compareTo("NO FOUND") != 0) {
								mPrintOut = getString(R.string.UpdateFail);
								message.what = 4;
								mFlip = 0;
							}
						}
						i++;
					}

					if (MyApp.VideoConfig.HaveMirror) {
						try {
							mMirror = Integer.parseInt(strs[i]);
						} catch (Exception e) {
							if (strs[i].compareTo("NO FOUND") != 0) {
								mPrintOut = getString(R.string.UpdateFail);
								message.what = 4;
								mMirror = 0;
							}
						}
						i++;
					}

					if (MyApp.AudioConfig.HaveVolume) {
						try {
							mVolume = Integer.parseInt(strs[i]);
						} catch (Exception e) {
							if (strs[i].compareTo("NO FOUND") != 0) {
								mPrintOut = getString(R.string.UpdateFail);
								message.what = 4;
								mVolume = 0;
							}
						}
						i++;
					}

					if (MyApp.SystemConfig.HaveLedEnable) {
						try {
							mLedEnable = Integer.parseInt(strs[i]);
						} catch (Exception e) {
							if (strs[i].compareTo("NO FOUND") != 0) {
								mPrintOut = getString(R.string.UpdateFail);
								message.what = 4;
								mLedEnable = 0;
							}
						}
						i++;
					}

					if (MyApp.SystemConfig.HaveMulSensor) {
						try {
							mMulSensorEnable = Integer.parseInt(strs[i]);
						} catch (Exception e) {
							if (strs[i].compareTo("NO FOUND") != 0) {
								mPrintOut = getString(R.string.UpdateFail);
								message.what = 4;
								mMulSensorEnable = 0;
							}
						}
						i++;
					}
					handler_Setting.sendMessage(message);
				}
				updateStatusThreadRunnig = false;
			}
		};

		/**
		 * Writes the stored brightness. Success sends -1 to dismiss the loader; failure sends 4,
		 * which shows the UpdateFail toast and then dismisses.
		 */
		Runnable updateBrightnessThread = new Runnable() {
			@Override
			public void run() {
				Message message = new Message();

				if (DeviceInfo.getInstance().setBrightness(mBrightness)) {
					message.what = -1;
				} else {
					mPrintOut = getString(R.string.UpdateFail);
					message.what = 4;
				}
				handler_Setting.sendMessage(message);
			}
		};

		/**
		 * Same as the brightness writer, using setContrast.
		 */
		Runnable updateContrastThread = new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				if (DeviceInfo.getInstance().setContrast(mContrast)) {
					message.what = -1;
				} else {
					mPrintOut = getString(R.string.UpdateFail);
					message.what = 4;
				}
				handler_Setting.sendMessage(message);
			}
		};

		/**
		 * Same as the brightness writer, using setMicVolume.
		 */
		Runnable updateVolumeThread = new Runnable() {
			@Override
			public void run() {
				Message message = new Message();

				if (DeviceInfo.getInstance().setMicVolume(mVolume)) {
					message.what = -1;
				} else {
					mPrintOut = getString(R.string.UpdateFail);
					message.what = 4;
				}
				handler_Setting.sendMessage(message);
			}
		};

		private View mView_Resolution;
		private View mView_Brightness;
		private View mView_Contrast;
		private View mView_Flip;
		private View mView_Mirror;
		private View mView_Volume;
		private View mView_LedEnable;
		private View mView_MulSensorEnable;

		private TableRow mTableRow_Resolution;
		private TableRow mTableRow_Brightness;
		private TableRow mTableRow_Contrast;
		private TableRow mTableRow_Flip;
		private TableRow mTableRow_Mirror;
		private TableRow mTableRow_Volume;
		private TableRow mTableRow_LedEnable;
		private TableRow mTableRow_MulSensorEnable;

		private TextView mTextViewResolution;

		private SeekBar mSeekBarBrightness;
		private SeekBar mSeekBarContrast;

		private ImageView mImageViewFlip;
		private ImageView mImageViewMirror;

		private SeekBar mSeekBarVolume;

		private ImageView mImageViewLedEnable;
		private ImageView mImageViewMulSensorEnable;
	}

	/**
	 * Takes one frame. When the view reports a non-negative cut index, the frame is cropped in
	 * place to one grid cell and both sizes are divided by 3. A bitmap of that size from
	 * mVideBitmapShow is queued, filled from the bytes, and a redraw is posted; while a snapshot
	 * is being saved only the queueing happens. An exception, such as a buffer smaller than the
	 * bitmap, is printed and the frame is skipped.
	 */
	public void playVideoWrite(byte[] bytes, int iwidth, int iheight) {
		try {
			if (mImageViewCam.mCutIndexW >= 0) {
				CurImage(bytes, iwidth, iheight, mImageViewCam.mCutIndexW,
						mImageViewCam.mCutIndexH);
				iwidth = iwidth / 3;
				iheight = iheight / 3;
			}
			ByteBuffer buf = ByteBuffer.wrap(bytes);
			Bitmap bm = MyApp.mVideBitmapShow.GetBitMap(iwidth, iheight);
			mBitmaps.add(bm);
			if (!mbLocalSnapShot) {
				bm.copyPixelsFromBuffer(buf);
				Message message = new Message();
				message.what = MES_VIDEO_PICTRUE_SHOW;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Clears FLAG_FULLSCREEN through the window attributes and also clears FLAG_LAYOUT_NO_LIMITS.
	 */
	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * Landscape goes full screen and hides the table and header; portrait shows them again and
	 * leaves full screen. Both call setBaseScale on the camera view after the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TableLayout mTableLayout = (TableLayout) findViewById(R.id.TableLayout);
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.layout_CamHeader);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen();
			mImageViewCam.setBaseScale();
			mTableLayout.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.GONE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mTableLayout.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.VISIBLE);
			quitFullScreen();
			mImageViewCam.setBaseScale();
		}
	}

	/**
	 * Posts a code without arguments to the main handler. Worker threads use it for the SD-related
	 * icon changes.
	 */
	public void HandlerSendMessage(int msg) {
		Message message = new Message();
		message.what = msg;
		handler.sendMessage(message);
	}

	/**
	 * Runs the remote button's action off the UI thread, between loader codes 1 and -1. Progress
	 * codes: 1 card full, 2 and 7 no card, 3 camera not ready, 4 snapshot taken, 5 snapshot
	 * failed, 6 no snapshot support.
	 */
	public class onRemoteRecordSnapshotTask extends
			AsyncTask<Integer, Integer, Integer> {
		public int CurIndex = 0;
		@Override
		protected Integer doInBackground(Integer... params) {
			CurIndex = params[0];
			Message message = new Message();
			message.what = 1;
			mImageSetting.handler_Setting.sendMessage(message);
			if (mSDisExist) {
				if (mbRemoteRecordSelect == true) {
					if (MyApp.RecordConfig.HaveRecord) {
						int statusCode = Director.getInstance()
								.getCameraStatus();
						// Toggling device recording needs live view, storing data or connected
						// status.
						if ((statusCode != Director.CAMERA_STATUS_LIVEVIEW)
								&& (statusCode != Director.CAMERA_STATUS_STOREDATA)
								&& (statusCode != Director.CAMERA_STATUS_CONNECTED)) {
							publishProgress(3);
						} else {
							// If recording is on, it is switched off. If it is off,
							// getRecordisFull decides: 0 switches it on, 1 reports a full card, 2
							// reports no card. A failed setRecordEnable leaves mSDRecordOnOff as
							// it was.
							if (mSDRecordOnOff) {
								if (DeviceInfo.getInstance()
										.setRecordEnable(RECORD_DISABLE)) {
									mSDRecordOnOff = false;
									Log.i("MainActivity", "mSDRecordOnOff = false");
								}
							} else {
								switch (DeviceInfo.getInstance().getRecordisFull()) {
								case 0:
									if (DeviceInfo.getInstance()
											.setRecordEnable(1)) {
										mSDRecordOnOff = true;
										Log.i("MainActivity", "mSDRecordOnOff = true");
									}
									break;
								case 1:
									publishProgress(1);
									break;
								case 2:
									publishProgress(2);// need to insert the SD
														// card;
									break;
								}
							}
						}
					} else {
						// showMessage builds a dialog, so it is posted to the UI thread from here.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showMessage(R.string.NotSupportRecord);
							}
						});
					}

				} else {
					if (MyApp.RecordConfig.HaveSnapshot) {
						// At most one snapshot per 1.5 s. Presses at 10000 ms and 11000 ms are
						// 1000 ms apart, so the second is silently ignored and snapshottime stays
						// 10000.
						if (System.currentTimeMillis() - snapshottime > 1500) {
							if (DeviceInfo.getInstance().setSnapshot()) {
								publishProgress(4);
							} else {
								publishProgress(5);
							}
							snapshottime = System.currentTimeMillis();
						}
					} else {
						publishProgress(6);
					}
				}
			} else {
				publishProgress(7);
			}
			Message message1 = new Message();
			message1.what = -1;
			mImageSetting.handler_Setting.sendMessage(message1);
			// Repaints the remote button from mSDRecordOnOff, whatever the outcome.
			if (!mSDRecordOnOff) {
				HandlerSendMessage(MES_SD_NONE_RECORDING);
			} else {
				HandlerSendMessage(MES_SD_RECORDING);
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer result) {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int vlaue = values[0];
			switch (vlaue) {
			case 1:
				showMessage(R.string.SDCardisFull);
				break;
			case 2:
				showMessage(R.string.NotFoundSDCard);
				break;
			case 3:
				Toast toast = Toast.makeText(
						getApplicationContext(),
						getString(R.string.Fail) + "!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case 4:
				Toast toast2 = Toast.makeText(getApplicationContext(),
						getString(R.string.OK) + "!",
						Toast.LENGTH_SHORT);
				toast2.setGravity(Gravity.CENTER, 0, 0);
				toast2.show();
				break;
			case 5:
				Toast toast3 = Toast.makeText(
						getApplicationContext(),
						getString(R.string.Fail)
								+ "!", Toast.LENGTH_SHORT);
				toast3.setGravity(Gravity.CENTER, 0, 0);
				toast3.show();
				break;
			case 6:
				showMessage(R.string.NotSupportSnapshot);
				break;

			case 7:
				showMessage(R.string.NotFoundSDCard);
				break;
			}

		}
	}

	/**
	 * Toggles local recording on a worker thread. Stopping clears both the recording flag and the
	 * button. Starting highlights the button first, then opens the file; a failure clears it again.
	 */
	public class onLocalRecordTask extends AsyncTask<Integer, Integer, Integer> {
		public int CurIndex = 0;
		Message message;
		
		@Override
		protected Integer doInBackground(Integer... params) {
			CurIndex = params[0];
			
			message = new Message();
			message.what = 1;
			mImageSetting.handler_Setting.sendMessage(message);
			
			// Director's recording flag, not mLocalRecording, decides whether this call stops or
			// starts.
			if (Director.getInstance().isRecording()) {
				Director.getInstance().setIsRecording(false);
				publishProgress(0);
				mLocalRecording = false;
				message = new Message();
				message.what = -1;
				mImageSetting.handler_Setting.sendMessage(message);
			} else {
				publishProgress(1);
				// 创建SD卡存储的文件路径
				String rootpath = Environment.getExternalStorageDirectory()
						.toString();
				File savepath = new File(rootpath + "/MobileCam");
				savepath.mkdirs();
				// 以时间作为文件名
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				Date date = new Date();
				// Video files share the MobileCam folder and the one-second naming with
				// screenshots, so a file from the same second is deleted first.
				String filename = sdf.format(date) + ".avi";
				File file = new File(savepath, filename);
				if (file.exists())
					file.delete();
				String full_path = file.getAbsolutePath();
				// If the file cannot be set, recording stays off and the button is cleared. The
				// blink thread starts only after setRecordFile succeeds.
				if (!Director.getInstance().setRecordFile(full_path)) {
					Director.getInstance().setIsRecording(false);
					publishProgress(0);
					message = new Message();
					message.what = -1;
					mImageSetting.handler_Setting.sendMessage(message);
				} else {
					Director.getInstance().setIsRecording(true);
					mLocalRecording = true;
					// The new blink thread returns at once if an earlier loop is still running,
					// because its exit flag is false then; the earlier loop keeps blinking.
					Thread thread = new Thread(updateLocalRecordStatusRunnable);
					thread.start();
					message = new Message();
					message.what = -1;
					mImageSetting.handler_Setting.sendMessage(message);
				}
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer result) {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int vlaue = values[0];
			switch (vlaue) {
			case 0:
				mLocalRecordSnapshotButton
						.setBackgroundResource(R.drawable.btn_local_unselect);
				break;
			case 1:
				mLocalRecordSnapshotButton
						.setBackgroundResource(R.drawable.btn_local_video_select);
				break;
			}
	
		}
	}
	

    public void onClickMap(View v) {
        Intent intent = new Intent();
		intent.setClass(self, MapActivity.class);
		self.startActivity(intent);
		overridePendingTransition(R.anim.translate_left_in,R.anim.translate_left_out);       
    }
    
    /**
     * Toggles talkback on the device and sets the icon. onResume, onDestroy and playAudioWrite
     * read the flag again.
     */
    public void onClickTalk(View v) {
    	ImageView mTalkImage = (ImageView)v;
    	if (!mTalkbackONOFF) {
			Director.getInstance().startTalkBack();
			mTalkbackONOFF = true;
			mTalkImage.setBackgroundResource(R.drawable.icon_dpi_talk_red);
		} else {
			Director.getInstance().stopTalkBack();
			mTalkbackONOFF = false;
			mTalkImage.setBackgroundResource(R.drawable.icon_dpi_talk);
		}
    }
    
    public void onRobotClick(View v) {
		Intent intent = new Intent();
		intent.setClass(self, RobotActivity.class);
		self.startActivity(intent);
		overridePendingTransition(R.anim.translate_left_in,R.anim.translate_left_out);
	}
	/**
	 * Hands a talkback state to the handler, so the Talkback start or stop and the icon change run
	 * on the UI thread; 0 stops, 1 starts.
	 */
	public void SetTalkBackStatus(int stat) {
		Message msg = new Message();
		msg.what = MES_TALK_BACK_STAT;
		msg.arg1 = stat;
		handler.sendMessage(msg);
	}

	/**
	 * Keeps the current matrix but allows zoom only up to 2.0 for the placeholder, against 4.0 for
	 * live frames.
	 */
	public void setBlackVideoScreen() {
		Matrix m = mImageViewCam.getDisplayMatrix();
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.black);
		mImageViewCam.setImageBitmap(bm, m, 0.999f, 2.0f);
	}

	/**
	 * Returns 0 when no Talkback exists; otherwise it returns the result of getData.
	 */
	public int getTalkBackdData(byte[] data, int len) {
		if (mTalkback != null)
			return mTalkback.getData(data, len);
		else
			return 0;
	}

	/**
	 * Start registers two receivers. Signal changes repaint the signal icon and the device name.
	 * Wi-Fi being disabled, or the supplicant reaching DISCONNECTED, finishes the current activity
	 * through MyApplication.
	 */
	public class WifiStatusUpdate {
		private IntentFilter mRssiFilter;
		private IntentFilter mStateFilter;
		private BroadcastReceiver mWifiRSSICHANGEDReceiver;
		private BroadcastReceiver mWifiStateReceiver;
		private WifiManager mWifiManager;
		private WifiInfo mWifiInfo;
		private Context mContext;

		public WifiStatusUpdate(Context context) {
			mContext = context;
			mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			mWifiInfo = mWifiManager.getConnectionInfo();

			mRssiFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
			mWifiRSSICHANGEDReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					UpdateLevel();
				}
			};

			mStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mStateFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			mWifiStateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					String action = intent.getAction();
					if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
						final int wifiState = checkState();
						switch (wifiState) {
						case WifiManager.WIFI_STATE_DISABLED:
							Toast toast = Toast.makeText(
									getApplicationContext(),
									getString(R.string.WifiClosed),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							// In Wi-Fi client mode the label shows the playing device's name;
							// otherwise it shows the SSID.
							if (MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT) {
								mTextViewDeviceName
										.setText(MyApp.PlayingDeviceName);
							} else {
								mTextViewDeviceName.setText(getSSID());
							}
							MyApp.CurActivityFinish();
							break;
						default:
							break;
						}

					} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION
							.equals(action)) {
						WifiInfo info = mWifiManager.getConnectionInfo();
						if (info != null) {
							SupplicantState state = info.getSupplicantState();

							switch (state) {
							case DISCONNECTED:
								MyApp.CurActivityFinish();
								break;
							default:
								break;
							}
						}
					}
				}
			};
		}

		/**
		 * calculateSignalLevel with 4 levels gives 0 to 3, shown as the signal_1 to signal_4
		 * icons.
		 */
		public void UpdateLevel() {
			int level = getLevel();
			switch (level) {
			case 0:
				mSignalImage.setImageResource(R.drawable.icon_signal_1);
				break;
			case 1:
				mSignalImage.setImageResource(R.drawable.icon_signal_2);
				break;
			case 2:
				mSignalImage.setImageResource(R.drawable.icon_signal_3);

				break;
			case 3:
				mSignalImage.setImageResource(R.drawable.icon_signal_4);
				break;
			default:
				mSignalImage.setImageResource(R.drawable.icon_signal_0);
				break;
			}

			if (MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT) {
				mTextViewDeviceName.setText(MyApp.PlayingDeviceName);
			} else {
				mTextViewDeviceName.setText(getSSID());
			}
		}

		public void Start() {
			if (MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT) {
				mTextViewDeviceName.setText(MyApp.PlayingDeviceName);
			} else {
				mTextViewDeviceName.setText(getSSID());
			}
			// Start registers both receivers. Stop unregisters them and is called from
			// onDestroy.
			registerReceiver(mWifiRSSICHANGEDReceiver, mRssiFilter);
			registerReceiver(mWifiStateReceiver, mStateFilter);
		}

		public void Stop() {
			unregisterReceiver(mWifiRSSICHANGEDReceiver);
			unregisterReceiver(mWifiStateReceiver);
		}

		public int checkState() {
			return mWifiManager.getWifiState();
		}

		/**
		 * When the SSID contains a quote, its first and last characters are cut off, so
		 * "\"Cam01\"" becomes Cam01. Without connection info the text NULL is returned.
		 */
		public String getSSID() {
			mWifiInfo = mWifiManager.getConnectionInfo();
			String SSID = null;
			if (mWifiInfo == null)
				SSID = "NULL";
			else
				SSID = mWifiInfo.getSSID();
			if (SSID != null)
				if (SSID.indexOf("\"") >= 0)
					SSID = SSID.substring(1, SSID.length() - 1);
			return SSID;
		}

		/**
		 * Level 0 when there is no connection info.
		 */
		public int getLevel() {
			mWifiInfo = mWifiManager.getConnectionInfo();
			int level = 0;
			if (mWifiInfo == null) {
				level = 0;
			} else {
				level = WifiManager.calculateSignalLevel(
						mWifiInfo.getRssi(), 4);
			}
			return level;
		}
	}
}
