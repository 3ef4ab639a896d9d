/*
 * Plays back a '#'-separated list of recordings and photos passed in the "filepath" extra, one
 * item after another. A background runnable, playThread, runs a small state machine over
 * playstatus: PLAYING starts or resumes the current item, PAUSING pauses it, WAITING idles, and
 * NEXT advances to the next entry. Video items are handed to Director; playVideoWrite,
 * playAudioStart/playAudioWrite and playbackFinish are the public entry points for frames, sound
 * and end of item. Photo items are loaded on a separate thread and shown for about three seconds.
 * All view changes go through handler messages so they run on the main thread.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cyrorex.mobilecamp2p.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaybackActivity extends Activity {
	MyApplication MyApp;
	
	ImageViewTouch mImageViewCam;
	ImageButton mBackButton, mPlayButton;

	ArrayList<byte[]> mAudioDataList;
	List<Bitmap> mBitmaps;
	
	private boolean bPlaybutton = false;
	/**
	 * Streaming audio output; null whenever no track is open. It is created by playAudioStart and
	 * released by playAudioStop.
	 */
	private AudioTrack at = null;
	private boolean bPlayAudioThreadRunning = false;
	/**
	 * Guards playThread so only one loop runs at a time; clearing it in onStop makes the loop exit
	 * on its next pass.
	 */
	private boolean bPlayThreadRunning = false;
	/**
	 * Guards the photo loader: a start while a load is still running returns without doing
	 * anything.
	 */
	private boolean bShowURLPictureThreadRunning = false;

	Matrix imageMatrix;
	
	int samplerate;

	String mFilepath;
	String[] mFilelist;
	/**
	 * Bitmap currently shown; written by the photo loader thread and by the frame handler, and
	 * read by MES_SHOW_PHOTO_JPG.
	 */
	Bitmap mNextBitmap;

	private final int MES_SHOW_LOADING = 1;
	private final int MES_CLOSE_LOADING = 2;
	private final int MES_SHOW_PICTURE = 3;
	private final int MES_SHOW_URLPICTRUE_THREAD = 5;
	private final int MES_SHOW_PHOTO_JPG = 6;
	private final int MES_BUTTON_PAUSING = 7;
	private final int MES_BUTTON_PLAYING = 8;

	/**
	 * PLAYING and PAUSING are one-shot commands: the play thread carries one out, then sets
	 * WAITING and waits for the next command.
	 */
	private final int PLAY_STATUS_PAUSING = 0;
	private final int PLAY_STATUS_PLAYING = 1;
	private final int PLAY_STATUS_NEXT = 2;
	private final int PLAY_STATUS_WAITING = 3;
	/**
	 * Starting in PLAYING makes the first item begin as soon as playThread starts.
	 */
	private int playstatus = PLAY_STATUS_PLAYING;
	/**
	 * True while the button is in its paused state; the play thread also sets it when the list
	 * wraps, so the next press resumes.
	 */
	boolean playbuttonPause = false;

	/**
	 * Live instance for other classes; set in onCreate and onResume and cleared in onDestroy, so
	 * it is null after the activity is destroyed.
	 */
	static PlaybackActivity self;
	public static PlaybackActivity getInstance()
	{		
		return self;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_playback);

		MyApp = (MyApplication) getApplication();
		MyApp.mCurActivity = self;

		// Synchronized because frames are added in playVideoWrite and removed in the handler,
		// which may run on different threads.
		mBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
		mAudioDataList = new ArrayList<byte[]>();

		mBackButton = (ImageButton) findViewById(R.id.ImageButton_Back);
		mPlayButton = (ImageButton) findViewById(R.id.ImageButton_Play);

		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both branches wait in 100 ms steps until the play thread reports WAITING before
				// posting the new command, so a command it is still carrying out is not
				// overwritten. Example: pressing while a video plays sets playbuttonPause, waits
				// for WAITING, then posts PAUSING; the thread pauses Director and shows the play
				// icon.
				if (playbuttonPause)
				{					
					playbuttonPause = false;

					while (playstatus != PLAY_STATUS_WAITING)
					{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					playstatus = PLAY_STATUS_PLAYING;					
				}
				else
				{
					playbuttonPause = true;

					while (playstatus != PLAY_STATUS_WAITING)
					{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					playstatus = PLAY_STATUS_PAUSING;					
				}

				// Restarts the play thread if it has ended, for example after onStop cleared
				// bPlayThreadRunning.
				if (mFilelist == null || bPlayThreadRunning)
				{

				}
				else
				{
					Thread thread = new Thread(playThread);
					thread.start(); 
				}
			}
		});




		mImageViewCam = (ImageViewTouch) findViewById(R.id.imageView1);

		if (null == imageMatrix) { // 第一次执行为屏幕初始宽度，合适大小的width和height
			imageMatrix = new Matrix();
			// Scale just above 1, with minimum zoom 0.999 and maximum 2, the same limits used
			// whenever a new frame is set.
			float sx = 1.001F;
			float sy = 1.001F;
			imageMatrix.setScale(sx, sy);
		}
		// Blank white placeholder until the first frame or photo arrives.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white);		
		mImageViewCam.setImageBitmap(bitmap, imageMatrix, 1F - 0.001F, 2F);		

		Bundle bundle = this.getIntent().getExtras();
		// Example: "a.mp4#b.jpg" gives two entries, played in order from index 0.
		mFilelist = bundle.getString("filepath").split("#");


		if (mFilelist != null)
		{
			Thread thread = new Thread(playThread);
			thread.start(); 
		}
	}



	@Override
	protected void onResume() {
		super.onResume();		
		self = this;

		// When DeviceInfo reports a login activity count of 1, LoginActivity is opened with
		// NeedPassword set to "1".
		if (DeviceInfo.getInstance().getLoginActivityCount(self) == 1)
		{
			Intent intent = new Intent();    	
			intent.putExtra("NeedPassword", "1");
			intent.setClass(self, LoginActivity.class);
			self.startActivity(intent);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops queued frames so a resumed screen does not show stale ones.
		bitmap_index = 0;
		mBitmaps.clear();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Ends the play loop, closes Director playback and releases the audio track; the loop may
		// still finish one sleep of up to 500 ms.
		bPlayThreadRunning = false;
		Director.getInstance().closePlayback();
		playAudioStop();        
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		self = null;
		setContentView(R.layout.activity_null);
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
	}

	Runnable playThread = new Runnable() {

		@Override
		public void run() {
			// i indexes mFilelist; start_time and jpgstart time how long the current photo has
			// been shown.
			int i = 0;
			long start_time = 0;
			boolean jpgstart = false;
			if(!bPlayThreadRunning){
				bPlayThreadRunning = true;
				mFilepath = mFilelist[i];
				while(bPlayThreadRunning){
					try {



						switch(playstatus)
						{
						case PLAY_STATUS_PLAYING:
							// An item counts as a photo when ".jpg" appears anywhere in its path;
							// everything else is played through Director.
							if (mFilepath.indexOf(".jpg") >= 0)
							{
								// A pause clears jpgstart, so after resuming, the photo gets a
								// fresh three-second timer and is loaded again.
								if (!jpgstart)
									start_time = System.currentTimeMillis();

								jpgstart = true;								
								SendMessage(MES_SHOW_URLPICTRUE_THREAD);
							}
							else
							{
								// Resumes a paused video; otherwise starts it only if Director is
								// not already playing.
								if(Director.getInstance().isPlaybackPausing())
								{
									Director.getInstance().setPlaybackPausing(false);
								}
								else if(!Director.getInstance().isPlaybackPlaying())
								{
									Director.getInstance().setPlaybackFilepath(mFilepath);
									Director.getInstance().startPlayback();

								}
							}
							// MES_BUTTON_PLAYING sets the pause icon, so the button now offers to
							// pause.
							playstatus = PLAY_STATUS_WAITING;
							SendMessage(MES_BUTTON_PLAYING);

							break;
						case PLAY_STATUS_PAUSING:
							//可以视频或拍照
							if (mFilepath.indexOf(".jpg") >= 0)
							{
								jpgstart = false;
							}
							else
							{
								if(!Director.getInstance().isPlaybackPausing())
								{
									Director.getInstance().setPlaybackPausing(true);
								}
							}	
							playstatus = PLAY_STATUS_WAITING;
							SendMessage(MES_BUTTON_PAUSING);
							break;
						case PLAY_STATUS_WAITING:							
							// Photos advance by timer here; videos advance only when
							// playbackFinish sets NEXT. With 500 ms polling a photo stays up for
							// 3000 to 3500 ms.
							if (jpgstart)
							{
								if (System.currentTimeMillis() - start_time >= 3000)
								{
									jpgstart = false;																												
									playstatus = PLAY_STATUS_NEXT;									
								}	
							}
							Thread.sleep(500);
							break;

						case PLAY_STATUS_NEXT:
							// Example with three items: i goes from 2 to 3, which is not below the
							// length, so it wraps to 0 and stays WAITING with the button paused,
							// so the list does not repeat on its own.
							i++;
							SendMessage(MES_BUTTON_PAUSING);

							if (i >= mFilelist.length){
								i=0;
								mFilepath = mFilelist[i];
								playbuttonPause = true;
								playstatus = PLAY_STATUS_WAITING;
							}
							else{
								mFilepath = mFilelist[i];
								playstatus = PLAY_STATUS_PLAYING;
							}
							break;	
						default:
							Thread.sleep(500);
							break;
						}							
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Leaving WAITING on exit lets any wait loop in the play button handler end.
				playstatus = PLAY_STATUS_WAITING;
				bPlayThreadRunning = false;
			}
		}
	};

	int bitmap_index = 0;
	private final int BITMAP_BUFFER_MAXNUM = 3; //最多缓存视频帧的数目
	/**
	 * data must hold iwidth × iheight pixels in the bitmap's format. A short buffer makes
	 * copyPixelsFromBuffer throw, and the frame is only logged, not queued.
	 */
	public void playVideoWrite(byte[] data, int iwidth, int iheight) {
		//播放视频流
		try {					
			ByteBuffer buffer = ByteBuffer.wrap(data);
			Bitmap bitmap = MyApp.mVideBitmapShow.GetBitMap(iwidth, iheight);

			bitmap.copyPixelsFromBuffer(buffer);			
			// The frame is queued once it is filled, and at most BITMAP_BUFFER_MAXNUM wait: the
			// oldest is dropped first. The handler takes frames oldest first.
			if (mBitmaps.size() >= BITMAP_BUFFER_MAXNUM)
				mBitmaps.remove(0);
			mBitmaps.add(bitmap);

			// One message per frame; if older frames were dropped, later messages find the queue
			// empty and show nothing.
			SendMessage(MES_SHOW_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Sets NEXT on the UI thread; the play thread picks it up on its next pass.
	 */
	public void playbackFinish() {
		runOnUiThread(playbackFinishRunnable);
	}




	public void playAudioStart() {
		// Opens the track only once; calls while a track exists do nothing. One channel selects
		// mono, any other count stereo, always 16-bit PCM with the minimum buffer size for that
		// rate.
		if (at == null)
		{
			samplerate = Director.getInstance().getAudioSamplerate();					// 音频采样率
			int minBufferSize;
			if (Director.getInstance().getAudioChannels() == 1)
			{
				minBufferSize = AudioTrack.getMinBufferSize(samplerate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				at = new AudioTrack(AudioManager.STREAM_MUSIC, 
						samplerate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, 
						minBufferSize,
						AudioTrack.MODE_STREAM);
			}
			else
			{
				minBufferSize = AudioTrack.getMinBufferSize(samplerate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
				at = new AudioTrack(AudioManager.STREAM_MUSIC, 
						samplerate,
						AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, 
						minBufferSize,
						AudioTrack.MODE_STREAM);
			}			


			at.play();

			Log.i("samplerate11111111111111", samplerate + "ch=" + Director.getInstance().getAudioChannels() + "minBufferSize="+minBufferSize);
		}
	}

	/**
	 * Data is dropped when no track is open; the result is true in every case.
	 */
	public boolean playAudioWrite(byte[] data, int len){
		if(at != null){
			at.write(data, 0, len);
		}

		return true;
	}

	public void playAudioStop() {
		if(at != null){
			at.stop();
			at.release();
			// Clearing the field lets a later playAudioStart open a new track.
			at = null;
		}
	}

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LinearLayout mBottomLayout = (LinearLayout) findViewById(R.id.LinearLayout_buttom);
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout1);

		// Landscape goes full screen and hides both layouts; portrait restores them. Both reset
		// the image to its base scale for the new size.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
			//横屏的响应函数
			setFullScreen();

			mImageViewCam.setBaseScale();

			mBottomLayout.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.GONE);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏的响应函数
			mBottomLayout.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.VISIBLE);

			quitFullScreen();

			mImageViewCam.setBaseScale();

		}
	}

	Runnable playbackFinishRunnable = new Runnable(){
		public void run(){			

			playstatus = PLAY_STATUS_NEXT;
		}
	};

	/**
	 * Shows the loading indicator through the handler so it can be called from any thread;
	 * dimissPausing hides it.
	 */
	public void showPausing(){
		Log.i("", "showPausing()");
		Message message = new Message();
		message.what = MES_SHOW_LOADING;
		handler.sendMessage(message);
	}
	public void dimissPausing(){
		Log.i("", "dimissPausing()");
		Message message = new Message();
		message.what = MES_CLOSE_LOADING;
		handler.sendMessage(message);
	}

	//图片显示处理

	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MES_SHOW_LOADING:
				try{
					DeviceInfo.getInstance().showLoading(self);
				}catch(Exception e){
				}
				break;
			case MES_CLOSE_LOADING:
				try{
					DeviceInfo.getInstance().dismissLoading(self);
				}catch(Exception e){
				}
				break;

			case MES_SHOW_PICTURE:
				// Reusing the current display matrix keeps the user's zoom and pan across frames.
				Matrix matrix = mImageViewCam.getDisplayMatrix();	

				if (mBitmaps.size() > 0)
				{
					try
					{
						// Takes the oldest queued frame; display errors are ignored and the frame
						// is lost.
						mNextBitmap = mBitmaps.remove(0);					
						mImageViewCam.setImageBitmap(mNextBitmap, matrix, 1F - 0.001F, 2F);
					}catch(Exception e)
					{

					}

				}
				break;
			case MES_SHOW_URLPICTRUE_THREAD:
				// Photos load on their own thread because downloads are not allowed on the main
				// thread.
				Thread thread = new Thread(ShowURLPictureThread);
				thread.start(); 
				break;
			case MES_SHOW_PHOTO_JPG:
				try{
					// mNextBitmap is null here when decoding or the download failed.
					mImageViewCam.setImageBitmap(mNextBitmap, mImageViewCam.getDisplayMatrix(), 1F - 0.001F, 2F);
				}catch(Exception e){

				}
				break;

			case MES_BUTTON_PLAYING:
				mPlayButton.setBackgroundResource(R.drawable.btn_file_pause);
				break;
			case MES_BUTTON_PAUSING:
				mPlayButton.setBackgroundResource(R.drawable.btn_file_play);
				break;
			}
		}
	};

	Runnable ShowURLPictureThread = new Runnable() {
		@Override
		public void run() {
			if(!bShowURLPictureThreadRunning){
				bShowURLPictureThreadRunning = true;
				Bitmap Nextbitmap;

				if (mFilepath.indexOf("http://") >= 0)
					Nextbitmap = returnBitMap(mFilepath);
				else
					Nextbitmap = BitmapFactory.decodeFile(mFilepath);

				mNextBitmap = Nextbitmap;
				Message message = new Message();
				message.what = MES_SHOW_PHOTO_JPG;
				handler.sendMessage(message);

				bShowURLPictureThreadRunning = false;
			}
		}
	};

	/**
	 * Returns null when the connection fails or the data is not a decodable image.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;

		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			System.err.println(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				// Closes the stream and the connection even when decoding throws.
				is.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Posts a bare message code to handler, which runs it on the main thread.
	 */
	public void SendMessage(int msg)
	{
		Message message = new Message();
		message.what =msg;
		handler.sendMessage(message);
	}



}
