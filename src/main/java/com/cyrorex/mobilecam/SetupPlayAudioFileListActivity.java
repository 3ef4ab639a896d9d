/*
 * Shows a device's audio files in a list and lets the user mark files for the device's play list,
 * start or pause playback, choose the current file, set the output volume, and download or delete
 * marked files. Worker threads talk to the device over its command channel and report back through
 * one Handler. The Handler's message code decides whether the loading view closes and the list
 * redraws, and rows built off the UI thread are swapped in through showRows. Shared flags
 * coordinate the threads: bShowMessage ends polling loops once the screen pauses, bNeedUpdate and
 * bLoadFileTimeThreadRunning drive the play-time loader, and bdeleteFileThreadRunning holds that
 * loader off during deletes. A timer runs between onResume and onPause, polls play state, volume
 * and current file, and asks for a full reload when the play state changes.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetupPlayAudioFileListActivity extends Activity{
ListView listView = null;
MyListAdapter mAdapter = null;

/**
 * Rows the adapter draws; showRows replaces the whole list on the UI thread, while click and mark
 * handlers change row flags in place.
 */
private List<RowInfo> mRowInfoList;
/**
 * Index of the highlighted row, or -1 for none; the item and marker click handlers clear that
 * row's highlight through it before moving it.
 */
private int mPosition = -1;

/**
 * Background saved on ACTION_DOWN by whichever tab or mark button is pressed, and put back on
 * ACTION_UP.
 */
private Drawable mDrawable;
/**
 * Frame of the row last highlighted by an item click, so the next click can clear its color
 * directly.
 */
private FrameLayout FrameLayout_Old;

/**
 * True from onResume until onPause; once it turns false the polling loops in updateFiles and
 * CmdRunnable give up and toasts are skipped.
 */
private boolean bShowMessage = true;
/**
 * Chooses which rows updateFiles builds and which marker images getView uses; starts on the
 * all-files view.
 */
private int mFileShowType = 2;		//正在播放、播放列表、所有文件, 0 Playing 1 PlayList 2 All
/**
 * Keeps the play-time loader looping; cleared by onStop and by a delete request so its outer loop
 * ends.
 */
private boolean bLoadFileTimeThreadRunning = false;
/**
 * While this is set, a finished reload does not raise bNeedUpdate and an idle scroll does not
 * start the loader.
 */
private boolean bdeleteFileThreadRunning = false;
/**
 * Requests a pass over the visible rows; a touch scroll clears it to cut a pass short, and the
 * loader clears it after a full pass.
 */
private boolean bNeedUpdate = true;

//get from device module from cli module ,once enter this activity
private boolean bPlayEnable = false;
/**
 * Output volume as read from the device (0 for NO FOUND) or as last set with the seek bar.
 */
private int mAoVolume;
/**
 * File the device reports as playing, or null; the status timer compares each new reply against
 * it.
 */
private String mCurPlayFileName = null;
/**
 * Toast text, set before MES_SHOW_TOAST is sent.
 */
private String mPrintOut;
/**
 * Folder part of every file URL, taken from the all-files reply in updateFiles.
 */
private String HttpPath;

private Button mPlayingButton;
private Button mPlayListButton;
private Button mAllButton;
private Button mMarkAllButton;
private Button mUnMarkAllButton;

ImageButton mQuitButton;
ImageButton mPlayButton;
ImageButton mDeleteButton;
ImageView mDownloadButton;

private SeekBar mSeekBarAoVolume;

private Timer mTimerUpdateStatus = null;

/**
 * Set in onCreate and onResume and cleared in onStop and onDestroy, so getInstance and the handler
 * can see null.
 */
static SetupPlayAudioFileListActivity self;
MyApplication MyApp;

private final int FILE_SHOW_TYPE_PLAYING = 0;
private final int FILE_SHOW_TYPE_PLAY_LIST = 1;
private final int FILE_SHOW_TYPE_ALL = 2;

private final int MES_DISMISS_LOADING = -1;
private final int MES_START_UPDATE_FILE_THREAD = 1;
private final int MES_DELETE_FILE = 2;
private final int MES_START_DOWNLOAD_PERCENT_THREAD = 3;
private final int MES_SHOW_TOAST = 4;
private final int MES_SHOW_NO_SDCRAD_DIALOG = 5;
private final int MES_LOAD_FILE_TIME = 6;
private final int MES_SHOW_LOADING = 7;
private final int MES_UPDATE_UI = 8;


// 进行文件更新
Runnable updateFileThread = new Runnable()
{
	@Override
	public void run()
{
	// Runs on a worker started by MES_START_UPDATE_FILE_THREAD; either reply code closes the
	// loading view opened there, and MES_UPDATE_UI also refreshes the play button and volume bar.
	Message message = new Message();
	if (updateFiles() < 0) 
	{
		// -1 comes from leaving the screen, not from a missing SD card: only the loading view closes.
		message.what = MES_DISMISS_LOADING; 
	}
	else
	{
		message.what = MES_UPDATE_UI;
	}
	// 如果不在文件删除中,则进行显示文件信息更新.
	if(bdeleteFileThreadRunning == false)
		{
		// Lets a running play-time loader look up durations for the newly built rows; this is
		// skipped during a delete, when the loader has been told to stop.
		bNeedUpdate =true; 
		} 
	handler.sendMessage(message);
	}
};

//进行检索视频录像的时间及显示.
Runnable LoadFileTimeThread = new Runnable()
{
// Loop state lives on the Runnable object, so it carries over between passes; updateflag records
// whether any row gained a time in the current pass.
String path;
public int position = 0;
int updateflag = 0;
int FirstVisiblePostion = -2;
@Override
public void run()
	{
	// The flag is set here rather than by the starter, so MES_LOAD_FILE_TIME treats the loader as
	// running only after this line has run.
	bLoadFileTimeThreadRunning = true;
	// 其它线程将此标志置为false时退出循环.
	while(bLoadFileTimeThreadRunning)
		{
		// 判断是否可进行更新.
		if(bNeedUpdate)
			{
			// Only on-screen rows are timed. The first position is read once per pass, but the
			// last is read again at each step, so scrolling during a pass changes where the pass
			// ends.
			FirstVisiblePostion = listView.getFirstVisiblePosition();
			position = FirstVisiblePostion;
			try
				{
				if(position >= 0)
					{
					// 从可视图片起始到终止的项进行时间检索.
					while(position <= listView.getLastVisiblePosition() && bNeedUpdate)
						{
						// 如果是视频文件且需要进行more.
						if(mRowInfoList.get(position).file.endsWith(".avi")||mRowInfoList.get(position).file.endsWith(".wav"))
						if(mRowInfoList.get(position).playTime == null || mRowInfoList.get(position).playTime.length() == 0)
							{
							// Only .avi and .wav rows without a time are looked up, each by its
							// device URL.
							path = getFileURL(mRowInfoList.get(position).file);
							int sec = Director.getInstance().getAVIFilePlayTime(path);
							// Seconds become h:m:s without zero padding: 3725 gives 3725/3600=1,
							// (3725/60)%60=2 and 3725%60=5, so 1:2:5. A negative result stores an
							// empty string, which the null-or-empty test above picks up again on
							// the next pass.
							if(sec >= 0)
								mRowInfoList.get(position).playTime = sec/3600+":"+(sec/60)%60+":"+sec%60;
							else
								mRowInfoList.get(position).playTime = "";
							updateflag = 1;
							}
						position++;
						}
					// At most one redraw per pass, and only when some row got a time;
					// MES_DISMISS_LOADING both closes the loading view and notifies the adapter.
					if(updateflag == 1)
						{
						updateflag = 0;
						Message message = new Message();
						message.what = MES_DISMISS_LOADING;
						handler.sendMessage(message);
						}
					// Cleared only after a full pass; if the pass throws, the catch below loops
					// again with the flag still set, so the pass is retried.
					bNeedUpdate = false;
					}
				}
			catch (Exception e)
				{
				continue;
				}
			}
		else
			{
			try
				{
				// Idle wait between checks for a new pass request; the outer loop ends once the
				// running flag is cleared.
				Thread.sleep(1000);
				}
			catch (InterruptedException e){e.printStackTrace();}
			}
		}
	return;
	}
};

Runnable deleteFileThread = new Runnable()
{

@Override
public void run()
	{
	// Set first, so a reload that finishes meanwhile leaves bNeedUpdate alone and idle scrolls do
	// not start the loader.
	bdeleteFileThreadRunning = true;
	
	Message message = new Message();
	// The rows are removed from a copy, which replaces the shown list on the UI thread.
	final List<RowInfo> rows = new ArrayList<RowInfo>(mRowInfoList);
	// Each marked row is deleted on the device in turn. On success the row is removed and i steps
	// back so the row shifted into slot i is also checked: with marks at 1 and 2, removing row 1
	// moves the old row 2 to slot 1, which is checked next.
	for(int i = 0; i < rows.size(); i++)
		{
		if(rows.get(i).bDownloadSelect)
			{
			String file = rows.get(i).file;
			if (DeleteFile(file) > 0)
				{
				rows.remove(i);
				i--;
				// The last outcome decides the message: a failure after a success shows the toast,
				// and a success after a failure only closes the loading view. With no marked rows,
				// what stays 0, which the handler's default case treats as a dismiss.
				message.what = MES_DISMISS_LOADING;
				}
			else
				{
				mPrintOut = getString(R.string.DeleteFail);
				message.what = MES_SHOW_TOAST;
				}
			}
		}
	// Posted before the message, so by the time the handler redraws, the adapter already has the
	// shortened list.
	showRows(rows);
	handler.sendMessage(message);
	
	bdeleteFileThreadRunning = false;
	return;
	}
};



Runnable updateAllDownloadPercentThread = new Runnable(){
	@Override
	public void run()
		{
		Message message = new Message();
		// Fills in each row's percent once from Director, then the dismiss message redraws the
		// list; no further polling happens here.
		updateAllDownloadPercent();
		message.what = MES_DISMISS_LOADING;
		handler.sendMessage(message);
		}
};

final Handler handler = new Handler()
{
@Override
public void handleMessage(Message msg)
	{
	super.handleMessage(msg);
	// Cases that break fall through to the dismiss and redraw at the end; cases that return skip
	// both and leave the loading view as it is.
	switch (msg.what)
		{
		case MES_DISMISS_LOADING:
			break;
				
		case MES_START_UPDATE_FILE_THREAD:
			// The worker starts before the loading view opens; the worker's reply message closes
			// that view.
			Thread thread = new Thread(updateFileThread);
			thread.start();
			DeviceInfo.getInstance().showLoading(self);
			return;
				 
		case MES_DELETE_FILE:
			// Tells the play-time loader to end its loop before the delete worker starts.
			if(bLoadFileTimeThreadRunning){bLoadFileTimeThreadRunning =false;}
			thread = new Thread(deleteFileThread);
			thread.start();
			DeviceInfo.getInstance().showLoading(self);
			return;
				 
		case MES_START_DOWNLOAD_PERCENT_THREAD:
			// Unlike the other thread starts, this case breaks, so the list redraws at once and
			// again when the percent worker reports.
			thread = new Thread(updateAllDownloadPercentThread);
			thread.start();
			break;
				
		case MES_SHOW_TOAST:
			// Suppressed after onPause, when bShowMessage is false.
			if(bShowMessage)
			{
			final Toast toast = Toast.makeText(getApplicationContext(), mPrintOut,Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			}
			break;
				 
		case MES_SHOW_NO_SDCRAD_DIALOG:
				 // Skipped once onStop or onDestroy has cleared self.
				 if(self != null)
					 {
					 MessageDialog mMessageDialog = new MessageDialog(self, getString(R.string.NotFoundSDCard), getString(R.string.Yes), null, new View.OnClickListener()
						 {

						@Override
						public void onClick(View v)
						{
							// Closes this screen, then passes the Yes press on to MessageDialog's
							// shared instance.
							finish();
							MessageDialog.getInstance().OnClickYesBack();
						}
					});
					mMessageDialog.setCanceledOnTouchOutside(false);
					mMessageDialog.show();
					 }
			break;
		case MES_LOAD_FILE_TIME:
			// Raised even when no new loader starts, so a loader that is still running begins a
			// new pass over the rows now visible.
			bNeedUpdate = true;
			if(!bLoadFileTimeThreadRunning && !bdeleteFileThreadRunning)
				{
				thread = new Thread(LoadFileTimeThread);
				thread.start();
				}
			return;
			
		case MES_SHOW_LOADING:
			DeviceInfo.getInstance().showLoading(self);
			return;
			
		case MES_UPDATE_UI:
			// After a reload or a status change, the play/pause image and volume bar are brought
			// in line with bPlayEnable, the marks and mAoVolume.
			setPlayButtonStatus();
			mSeekBarAoVolume.setProgress(mAoVolume);
			break;
		default:
			break;
		}
	// Reached by every case that breaks, including the default case for codes such as 0.
	DeviceInfo.getInstance().dismissLoading(self);
	mAdapter.notifyDataSetChanged();
	}
};//handler

/**
 * Sends one command string on a worker, retrying until getCmd returns a reply, then posts
 * ret_mes_what to the handler.
 */
public class CmdRunnable implements Runnable
{
	/**
	 * Code posted once the device replies; setChangedToDevice switches it to
	 * MES_START_UPDATE_FILE_THREAD so the list reloads after its change.
	 */
	public int ret_mes_what = MES_DISMISS_LOADING;
	
	public String mCmd;
	
	public CmdRunnable(String Cmd)
		{
			mCmd = Cmd;
		}
	
	@Override
	public void run()
{
	Message message = new Message();
	message.what = MES_SHOW_LOADING;
	handler.sendMessage(message);
	
	while(true)
		{
		String response[];
		// The command is wrapped as begin#...end# with a trailing NUL, the same framing the device
		// queries in this class use; a null reply is retried at once, with no delay.
		response = DeviceInfo.getInstance().getCmd("begin#"+mCmd+"end#\0");
		// After onPause the loop returns without a reply message, so the loading view opened above
		// is not closed from here.
		if(bShowMessage == false)
			return;
		if(response !=null)
			{
			message = new Message();
			message.what = ret_mes_what;
			handler.sendMessage(message);
			return;
			}
			
		}
	}
};

@Override
protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
self = this;
this.getWindow().setFlags(
WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
setContentView(R.layout.activity_audioplayfilelist);

// Stays empty until the first reload posts its rows; the adapter is attached before that and draws
// nothing.
mRowInfoList = new ArrayList<RowInfo>();
listView = (ListView) findViewById(R.id.listView);
mAdapter = new MyListAdapter(this);
listView.setAdapter(mAdapter);

MyApp = (MyApplication) getApplication();

AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener()
	{
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
	int position, long id)
		{
		// Clears the color of the previously clicked frame right away; the notify in ClearSelected
		// redraws the rest.
		FrameLayout FrameLayout1 = (FrameLayout) view.findViewById(R.id.FrameLayout1);
		if(mPosition>= 0 && mPosition < mRowInfoList.size())
			{
			mRowInfoList.get(mPosition).bSelect = false;
			if(FrameLayout_Old != null)
				FrameLayout_Old.setBackgroundColor(Color.TRANSPARENT);
			}
		
		// ClearSelected has just cleared every bSelect, so the toggle below always leaves this row
		// selected.
		ClearSelected();
		RowInfo row = mRowInfoList.get(position);
		if (row.bSelect)
			{
			row.bSelect = false;
			}
		else
			{
			row.bSelect = true;
			}
		
		mPosition = position;
		// Makes the clicked file the device's current one, for example audio set curplay a.wav#;
		// the reply closes the loading view that CmdRunnable opens.
		String Cmd = "audio set curplay ";
		String FileName = row.file;
		Cmd = Cmd + FileName + "#";
		CmdRunnable myCmdRunnable = new CmdRunnable(Cmd);
		Thread thread = new Thread(myCmdRunnable);
		thread.start();
		
		if(mRowInfoList.get(position).bSelect)
			FrameLayout1.setBackgroundColor(Color.parseColor("#50A2E4"));
		else
			FrameLayout1.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout_Old = FrameLayout1;
		}
	};
	
listView.setOnItemClickListener(item_listener);

listView.setOnScrollListener(new AbsListView.OnScrollListener()
{

@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	int visibleItemCount, int totalItemCount){}

@Override
public void onScrollStateChanged(AbsListView view, int scrollState)
{
	// 开始滚动时先更新标志位.
	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		{
		// Cuts short a pass in progress; the next idle state requests a new one.
		bNeedUpdate = false;
		}
	else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
		{
		
		}
	// 停止滚动时通知线程开始更新.
	else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
		Message message = new Message();
		message.what = MES_LOAD_FILE_TIME;
		handler.sendMessage(message);
		}
	} 

});

registerForContextMenu(listView);

// The Button_video and Button_photo views act as the playing and play-list tabs. Each handler
// ignores touches while the loading view shows, shows a pressed image on down, and on up restores
// the saved background and acts.
mPlayingButton = (Button) findViewById(R.id.Button_video);
mPlayingButton.setOnTouchListener(new Button.OnTouchListener()
{
@Override
public boolean onTouch(View v, MotionEvent event)
{
	Button button = (Button)v;
	if(DeviceInfo.getInstance().isShowing == false)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN: 
				mDrawable = button.getBackground();
				button.setBackgroundResource(R.drawable.status_pressed);
				break;
			case MotionEvent.ACTION_UP: 
			{
			// Switches the view and reloads from the device; the list stays as it is until the
			// reload posts new rows.
			mFileShowType = FILE_SHOW_TYPE_PLAYING;
			button.setBackgroundDrawable(mDrawable);
			Message message = new Message();
			message.what = MES_START_UPDATE_FILE_THREAD;
			handler.sendMessage(message);
			}
			break;	
			default:
				break;
		}
	}
	// Returning false lets the button's own touch handling run as well.
	return false;
	}
});

mPlayListButton = (Button) findViewById(R.id.Button_photo);
mPlayListButton.setOnTouchListener(new Button.OnTouchListener()
{
@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Button button = (Button)v;
		
		if(DeviceInfo.getInstance().isShowing == false)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN: 
					mDrawable = button.getBackground();
					button.setBackgroundResource(R.drawable.status_pressed);
					break;
				case MotionEvent.ACTION_UP: 
				{
				mFileShowType = FILE_SHOW_TYPE_PLAY_LIST;
				button.setBackgroundDrawable(mDrawable);
				Message message = new Message();
				message.what = MES_START_UPDATE_FILE_THREAD;
				handler.sendMessage(message);					
				}
				break;
				default:
					break;
			}
		}
	return false;
}
});

mMarkAllButton = (Button) findViewById(R.id.Button_MarkAll);
mMarkAllButton.setOnTouchListener(new Button.OnTouchListener()
{

@Override
	public boolean onTouch(View v, MotionEvent event)
	{
	Button button = (Button)v;
	if(DeviceInfo.getInstance().isShowing == false)
		{
		switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN: 
					
					mDrawable = button.getBackground();
					button.setBackgroundResource(R.drawable.status_pressed);
					break;
				case MotionEvent.ACTION_UP: 
					// SelectAll sends MES_UPDATE_UI, which redraws the list and sets the play
					// button from the new marks.
					SelectAll(true);
					button.setBackgroundDrawable(mDrawable);
				break;
			default:
				break;
			}
		}
	return false;
	}
	
});

mUnMarkAllButton = (Button) findViewById(R.id.Button_UnmarkAll);
mUnMarkAllButton.setOnTouchListener(new Button.OnTouchListener()
{

@Override
	public boolean onTouch(View v, MotionEvent event)
	{
	
	Button button = (Button)v;
	if(DeviceInfo.getInstance().isShowing == false)
		{
		switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN: 
				
				mDrawable = button.getBackground();
				button.setBackgroundResource(R.drawable.status_pressed);
				break;
			case MotionEvent.ACTION_UP: 
				SelectAll(false);
				button.setBackgroundDrawable(mDrawable);
				break;
			default:
				break;
			}
		}
	return false;
	}
});

mQuitButton = (ImageButton) findViewById(R.id.ImageButton_Back);
mQuitButton.setOnClickListener(new View.OnClickListener() 
{

@Override
	public void onClick(View arg0)
		{
		MyApp.SetupListQuit=true;
		finish();
		}
});

mPlayButton = (ImageButton) findViewById(R.id.ImageButton_Play);
mPlayButton.setOnClickListener(new View.OnClickListener() 
{

@Override
	public void onClick(View arg0)
		{
			// Ignored while the loading view shows; otherwise sends any mark changes and toggles
			// playback.
			if(DeviceInfo.getInstance().isShowing == false)
				setChangedToDevice();
		}
});

mDownloadButton = (ImageButton) findViewById(R.id.ImageButton_Download);
mDownloadButton.setOnClickListener(new View.OnClickListener() 
{

@Override
	public void onClick(View arg0)
		{
		// Downloads the marked files; their rows show the percent as it arrives.
		String FileList = "";
		// Marked rows are joined into URLs separated by single spaces; the length test keeps a
		// space from leading the first URL.
		for(int i = 0; i < mRowInfoList.size(); i++)
			if(mRowInfoList.get(i).bDownloadSelect)
				FileList += (FileList.length() > 0 ? " " : "") + getFileURL(mRowInfoList.get(i).file);
		Director.getInstance().startDownloadHttpFile(FileList);
		// Reads each row's percent once after the download starts.
		handler.sendEmptyMessage(MES_START_DOWNLOAD_PERCENT_THREAD);
		}
});

mSeekBarAoVolume = (SeekBar) findViewById(R.id.seekBarAoVolume);
mSeekBarAoVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
{
// Holds the last progress value, which is sent only when the finger lifts, so a drag sends one
// volume command rather than one per step.
int progress_val;
@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){progress_val = progress;}

@Override
public void onStartTrackingTouch(SeekBar seekBar){}

@Override
public void onStopTrackingTouch(SeekBar seekBar)
	{
	// Stored at once, so a status poll that reads back this same level sees no change.
	mAoVolume = progress_val;
	
	String Cmd = "audio set aovolume ";
	Cmd = Cmd + progress_val + "#";
	
	CmdRunnable myCmdRunnable = new CmdRunnable(Cmd);
	Thread thread = new Thread(myCmdRunnable);
	thread.start();	
	}
});

// 打开后进行文件显示.
Message message = new Message();
message.what = MES_START_UPDATE_FILE_THREAD;
handler.sendMessage(message);
}

@Override
protected void onResume()
{
	super.onResume();
	
	self = this;
	// Turns back on the polling loops and toasts that onPause stopped.
	bShowMessage = true;
	// When DeviceInfo reports a count of 1, the login screen opens on top with NeedPassword set to
	// "1".
	if(DeviceInfo.getInstance().getLoginActivityCount(self) == 1)
	   {
	   //输入密码
	   Intent intent = new Intent();
	   intent.putExtra("NeedPassword","1");
	   intent.setClass(self, LoginActivity.class);
	   self.startActivity(intent);
	   }
	if(MyApp.NeedGotoWifiActivity == true)
	{
		finish();
	}
	// Status polling runs only between onResume and onPause.
	startTimerUpdateStatus();
	MyApp.mCurActivity = self;
}
@Override
protected void onPause()
	{
// Cleared before the timer stops, so any worker still polling the device gives up.
bShowMessage = false;
super.onPause();
stopTimerUpdateStatus();
	}
@Override
protected void onStop()
{
	bLoadFileTimeThreadRunning = false;// 退出线程的时候需要停止此标志.
	super.onStop();
	
	self = null;
}

@Override
public void onDestroy()
	{
	super.onDestroy();
	self = null;
	setContentView(R.layout.activity_null);
	stopTimerUpdateStatus();
	}

@Override
public void finish()
	{
	super.finish();
	// Adds the slide-right transition to each finish call made on this screen.
	overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
	}

public static SetupPlayAudioFileListActivity getInstance()
	{ 
	return self;
	}

// Puts rows built on a worker in place of the shown ones on the UI thread, where the list view reads them.
private void showRows(final List<RowInfo> rows)
{
	handler.post(new Runnable()
	{
		@Override
		public void run()
		{
			mRowInfoList = rows;
			mAdapter.notifyDataSetChanged();
		}
	});
}

/**
 * Reads the play list, play state, all-file list, volume and current file in one device query. It
 * stores those values and HttpPath, builds rows for mFileShowType, and posts them through
 * showRows.
 */
private int updateFiles() 
{
	String Str_response ="";
	String[] playlist;
	String[]Alllist;
	String[] response;
	int index = 0;

	String root_sd = Environment.getExternalStorageDirectory()
			.toString();
	// Polls every 500 ms until the device answers. Returns -1 once the activity is paused, and the
	// caller then only closes the loading view.
	while(true)
	{
		Str_response = getAllFileList();
		if(bShowMessage == false)
			return -1;
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if(Str_response != null)
			break;
	}
	
	// Fields follow the query order in getAllFileList. For example,
	// a.wav\nb.wav#1#a.wav\nb.wav\nc.wav\nmusic\nx#50#b.wav gives a play list of a.wav and b.wav,
	// play enabled, volume 50 and current file b.wav.
	response = Str_response.split("#");
	
	System.out.println("response.length="+response.length);
	
	// A reply that starts with '#' has an empty first field, which means no play list.
	if(Str_response.charAt(0) == '#')
		playlist = null;
	else
		playlist = response[index].split("\n");
	
	index ++;
	// Play counts as enabled only when the field is exactly the text 1.
	if(response[index].compareTo("1") == 0)
		bPlayEnable = true;
	else
		bPlayEnable = false;
	
	index ++;
	Alllist = response[index].split("\n");
	
	index ++;
	// NO FOUND reads as volume 0; any other text must parse as an integer.
	if(response[index].compareTo("NO FOUND") == 0)
	{
		mAoVolume = 0;
	}
	else
	{
		mAoVolume = Integer.parseInt(response[index]);
	}
	
	index ++;
	String curPlayFileName;
	// String.split drops trailing empty fields, so a reply ending in '#' has no slot 4; that case
	// means nothing is playing.
	if(Str_response.charAt(Str_response.length()-1) == '#')
		curPlayFileName = null;
	else
		curPlayFileName = response[index];
	
	mCurPlayFileName = curPlayFileName;
	
	
	// The rows are built here and put in place on the UI thread, where the list view reads them.
	final List<RowInfo> newRowInfoList = new ArrayList<RowInfo>();
	
	System.out.println("curPlayFileName="+curPlayFileName);
	// Downloads are saved in a folder under the external storage root.
	String path = root_sd + "/" + "MobileCam/";
	Director.getInstance().setHttpFileSavePath(path);
	
	switch (mFileShowType)
	{
		case FILE_SHOW_TYPE_PLAYING://正在播放的文件
			if(curPlayFileName != null)
			{
				RowInfo row = new RowInfo();
				row.file = curPlayFileName;
				// The playing view shows only the current file, unmarked and of type 0, so it has
				// no icon.
				row.FileType = 0;
				row.bDownloadSelect = false;
				row.DownloadPercent = -1;
				newRowInfoList.add(row);
			}
			break;
		
		case FILE_SHOW_TYPE_PLAY_LIST:
		{
			if(playlist != null)
			{
				for (int i = 0; i < playlist.length; i++)
				{
					int type;
					String filename = playlist[i];
					
					RowInfo row = new RowInfo();
					row.file = playlist[i];
					
					// In the play-list view the mark shows which entry is current; both branches
					// give type 0, so no row gets an icon.
					if(curPlayFileName !=null && curPlayFileName.compareTo(filename)==0)
					{
						type = 0;
						row.bDownloadSelect = true;
					}
					else
					{
						type = 0;
						row.bDownloadSelect = false;
					}
					row.FileType = type;
					row.bSelect = false;
					row.DownloadPercent = -1;
					newRowInfoList.add(row);
				}
			}
		}
		break;
		
		case FILE_SHOW_TYPE_ALL:
		{
			if(Alllist != null)
			{
				// The last two entries of the all-file list do not become rows: the one before
				// last is kept as HttpPath, and the last is skipped. For example, [a.wav, b.wav,
				// music, x] gives rows a.wav and b.wav, with HttpPath set to music.
				HttpPath = Alllist[Alllist.length-2];
				for (int i = 0; i < Alllist.length-2; i++)
				{
					int type;
					RowInfo row = new RowInfo();
					row.file = Alllist[i];
					row.bSelect = false;
					row.bDownloadSelect = false;
					row.bDownloadSelectOld = false;
					
					// In this view a mark means the file is on the device's play list; the Old
					// copy lets setChangedToDevice and setPlayButtonStatus spot the user's edits.
					for(int j = 0; playlist != null && j < playlist.length; j++)
					{
						String filename = playlist[j];
						if(filename.compareTo(Alllist[i]) == 0)
						{
							row.bDownloadSelect = true;
							row.bDownloadSelectOld = true;
							break;
						}
					}
					
					// The current file gets type 1, which getView draws with the video icon.
					if(curPlayFileName != null && curPlayFileName.compareTo(row.file)==0)
					{
						type =1;
					}
					else
					{
						type =0;
					}
					
					row.FileType = type;
					
					row.DownloadPercent = -1;
					newRowInfoList.add(row);
				}
			}
		}
		break;

		default:
			break;
	}
	showRows(newRowInfoList);
	return 1;
}

public  void SelectAll(boolean bDownloadSelect)
{
	for (int i = 0; i < mRowInfoList.size(); i++)
		mRowInfoList.get(i).bDownloadSelect = bDownloadSelect;
		
	Message message = new Message();
	message.what = MES_UPDATE_UI;
	handler.sendMessage(message);
}

/**
 * Builds one command string, with play-list chunks when marks changed followed by a play_enable
 * command that flips playback, and runs it through CmdRunnable, which reloads the list once the
 * device replies.
 */
public void setChangedToDevice()
{
	String Cmd = "";
	boolean bChanged = false;
	
	int SeletedCnt =0;
	
	String CurCmd = "audio set play_list ";
	
	for (int i = 0; i < mRowInfoList.size(); i++)
	{
		// Old copies are brought up to date here, so after this call every mark counts as sent.
		if(mRowInfoList.get(i).bDownloadSelect != mRowInfoList.get(i).bDownloadSelectOld)
		{
			mRowInfoList.get(i).bDownloadSelectOld = mRowInfoList.get(i).bDownloadSelect;
			bChanged = true;
		}
		
		if(mRowInfoList.get(i).bDownloadSelect)
		{
			String FileName = mRowInfoList.get(i).file+"\n";
			// Each play_list command stays under 1024 characters, counting the 20-character prefix
			// plus files that each end in a newline. At length 1016, a 9-character song.wav\n
			// would reach 1025, so the chunk is closed with '#' and the file starts a new chunk.
			if((CurCmd.length() + FileName.length()) >= 1024)
			{
				Cmd = Cmd + CurCmd +"#";
				CurCmd = "audio set play_list ";
			}
			CurCmd = CurCmd+FileName;
			SeletedCnt++;
		}
	}
	
	// Changed marks send every chunk and clear bPlayEnable, so the step below always sends
	// play_enable 1 and playback starts with the new list.
	if(bChanged == true)
	{
		Cmd = Cmd + CurCmd +"#";
		bPlayEnable = false;
	}
	else
	{
		Cmd = CurCmd +"\n#";
	}
	
	// Flips playback: when enabled it sends 0, otherwise 1. bPlayEnable changes before the reply
	// arrives, and the reload that follows reads the device's value again.
	if(bPlayEnable == true)
	{
		Cmd = Cmd + "audio set play_enable 0#"; 
		bPlayEnable = false;
	}
	else
	{
		Cmd = Cmd + "audio set play_enable 1#"; 
		bPlayEnable = true;
	}
	
	CmdRunnable myCmdRunnable = new CmdRunnable(Cmd);
	myCmdRunnable.ret_mes_what = MES_START_UPDATE_FILE_THREAD;
	Thread thread = new Thread(myCmdRunnable);
	thread.start();
}

/**
 * Sets the percent on the first row whose name equals filename and redraws; this matches the bare
 * name, while updateAllDownloadPercent looks up by URL.
 */
public void updateDownloadPercent(String filename,int percent)
{
	for (int i = 0; i < mRowInfoList.size(); i++)
	{
		if(mRowInfoList.get(i).file.compareTo(filename)==0)
		{
			mRowInfoList.get(i).DownloadPercent = percent;
			Message message = new Message();
			message.what = MES_DISMISS_LOADING;
			handler.sendMessage(message);
			break;
		}
	}
}

public void updateAllDownloadPercent()
{
	for (int i = 0; i < mRowInfoList.size(); i++)
	{
		// Director keys percents by URL, so each row's URL is built with getFileURL.
		mRowInfoList.get(i).DownloadPercent = Director.getInstance().getDownloadPercent(getFileURL(mRowInfoList.get(i).file));
	}
}

/** The camera's URL of one of its files, as downloads and their percent are keyed. */
String getFileURL(String file)
{
	// In Wi-Fi client mode this uses the device's IP and HTTP port, otherwise a fixed host; the
	// path part is HttpPath from the last all-files load.
	if(MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT)
		return "http://"+MyApp.PlayingDeviceIP+":"+MyApp.PlayingDeviceHttpPort+"/"+HttpPath+"/"+file;
	else
		return "http://"+"192.168.1.52/"+HttpPath+"/"+file;
}

public class RowInfo
{
int FileType; // 0: normal 1: currently playing 2: photo icon
String file;
/**
 * Highlight set by the item and marker click handlers; getView paints it.
 */
boolean bSelect;

int DownloadPercent; // -1 don't download other Nmber display Percent;
/**
 * The user's mark; in the all view it also means the file is on the play list. Play-list changes,
 * downloads and deletes act on marked rows.
 */
boolean bDownloadSelect;
/**
 * Mark as last read from or sent to the device; a difference from bDownloadSelect means a change
 * not yet sent.
 */
boolean bDownloadSelectOld;

/**
 * h:m:s text from the play-time loader; null until it has been looked up.
 */
String playTime;
}

/**
 * Clears every highlight and redraws; it notifies the adapter, so it has to run on the UI thread.
 */
public void ClearSelected()
{
for (int i = 0; i < mRowInfoList.size(); i++)
	{
	if(mRowInfoList.get(i).bSelect)
		{
		mRowInfoList.get(i).bSelect = false;
		}
	}
	mAdapter.notifyDataSetChanged();
}

/**
 * Draws rows straight from mRowInfoList, so its count follows whichever list showRows last put in
 * place.
 */
class MyListAdapter extends BaseAdapter
{
	LayoutInflater myInflater;
	Bitmap bm;	
		public MyListAdapter(Context c)
		{
		myInflater = LayoutInflater.from(c);
		// One listener shared by every row's marker image; the row it acts on comes from the index
		// that getView stores on the MyImageView.
		mDownloadClickListener = new View.OnClickListener()
			{
			@Override
			public void onClick(View arg0)
				{
				MyImageView iv = (MyImageView)arg0;
				
				// Clears the highlight of the row touched before, then toggles this row's mark and
				// highlights it.
				if(mPosition >= 0 && mPosition < mRowInfoList.size())
					mRowInfoList.get(mPosition).bSelect = false;

				mPosition = iv.index;
				
				if(mPosition >= 0)
					{
					if(mRowInfoList.get(mPosition).bDownloadSelect)
						{
						mRowInfoList.get(mPosition).bDownloadSelect = false;
						}
					else
						{
						mRowInfoList.get(mPosition).bDownloadSelect = true;
						}
					
					mRowInfoList.get(mPosition).bSelect = true;
					mAdapter.notifyDataSetChanged();
					
					Message message = new Message();
					// Redraws again and refreshes the play button for the changed mark.
					message.what = MES_UPDATE_UI;
					handler.sendMessage(message);
					
					}
				}
			};
		}

	@Override
	public int getCount()
	{
		return  mRowInfoList.size();
	}

	@Override
	public Object getItem(int position)
		{
		// Returns the position itself, not the row.
		return position;
		}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	View.OnClickListener mDownloadClickListener;
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	if (convertView == null)
		convertView = myInflater.inflate(R.layout.row_devicerecordfilelist, null);
		
		FrameLayout FrameLayout1 = (FrameLayout) convertView.findViewById(R.id.FrameLayout1);
		TextView txtName = (TextView) convertView.findViewById(R.id.textFileName);
		ImageView imageActive = (ImageView) convertView.findViewById(R.id.imageFileType);
		TextView txtPercent = (TextView) convertView.findViewById(R.id.textDownloadPercent);
		MyImageView imageDownload = (MyImageView) convertView.findViewById(R.id.imageDownloadSelect);
		// If reading the row throws, the view is returned without being filled.
		try
			{
			String file = mRowInfoList.get(position).file;
			txtName.setText(file);
			}
		catch(Exception e) {return convertView;}
		
		TextView txtPlayTime = (TextView) convertView.findViewById(R.id.textPlayTime);
		txtPlayTime.setText(mRowInfoList.get(position).playTime);
		
		// Lets the shared click listener find this row.
		imageDownload.index = position;
		
		switch (mRowInfoList.get(position).FileType)
		{
			case 1:
				imageActive.setImageResource(R.drawable.icon_file_video);
				imageActive.setVisibility(View.VISIBLE);
				break;

			case 2:
				imageActive.setImageResource(R.drawable.icon_file_photo);
				imageActive.setVisibility(View.VISIBLE);
				break;

			default:
				imageActive.setVisibility(View.GONE);
		}
		
		if (mRowInfoList.get(position).bSelect)
			FrameLayout1.setBackgroundColor(Color.parseColor("#50A2E4"));
		else
			FrameLayout1.setBackgroundColor(Color.TRANSPARENT);
		
		imageDownload.setOnClickListener(mDownloadClickListener);
		if (mRowInfoList.get(position).bDownloadSelect)
			{
			// The marker image depends on both the view type and the mark.
			switch (mFileShowType)
				{
				case FILE_SHOW_TYPE_PLAYING:
					imageDownload.setImageResource(R.drawable.bg_file_video_select);
					break;
				case FILE_SHOW_TYPE_PLAY_LIST:
					imageDownload.setImageResource(R.drawable.bg_file_photo_select);
					break;
				case FILE_SHOW_TYPE_ALL:
					imageDownload.setImageResource(R.drawable.bg_file_all_select);
					break;
				}
			}
		else
			{
			switch (mFileShowType)
			{
			case FILE_SHOW_TYPE_PLAYING:
				imageDownload.setImageResource(R.drawable.bg_file_video_none);
				break;
			case FILE_SHOW_TYPE_PLAY_LIST:
				imageDownload.setImageResource(R.drawable.bg_file_photo_none);
				break;
			case FILE_SHOW_TYPE_ALL:
				imageDownload.setImageResource(R.drawable.bg_file_all_none);
				break;
			}
		}

		// -1 means no download; 0 and above show as, for example, 42%.
		if (mRowInfoList.get(position).DownloadPercent>= 0)
			{
			txtPercent.setText(mRowInfoList.get(position).DownloadPercent+"%");
			}
		else
			{
			txtPercent.setText("");
			}
		
		return convertView;
	}
};

/**
 * Marked rows' URLs, built the way getFileURL builds them and separated by spaces; null when
 * nothing is marked, where getSelectPath gives an empty string.
 */
public String getSelectedURLList()
{
String URLList = null;
boolean start = true;
for (int i = 0; i < mRowInfoList.size(); i++)
	{
	if(mRowInfoList.get(i).bDownloadSelect)
		{
		String path;
		if(start) 
			{
			start = false;
			URLList ="";
			}
		else
			{
			URLList +=" ";
			}
		String file = mRowInfoList.get(i).file;
		if(MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT)
			path = "http://"+MyApp.PlayingDeviceIP+":"+MyApp.PlayingDeviceHttpPort+"/"+HttpPath+"/"+file;
		else
			path = "http://"+"192.168.1.52/"+HttpPath+"/"+file;
		URLList +=path;
		}
	}
return URLList;
}

/**
 * Each marked row's URL followed by '#', so two marks give URL#URL#; an empty string when nothing
 * is marked.
 */
public String getSelectPath()
{
String filelist ="";
for (int i = 0; i < mRowInfoList.size(); i++)
	{
	if(mRowInfoList.get(i).bDownloadSelect)
		{
			if(MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT)
				filelist += "http://"+MyApp.PlayingDeviceIP+":"+MyApp.PlayingDeviceHttpPort+"/"+HttpPath+"/"+mRowInfoList.get(i).file+"#";
			else
				filelist += "http://"+"192.168.1.52/"+HttpPath+"/"+mRowInfoList.get(i).file+"#";
		}
	}
return filelist;
}

/**
 * Returns the reply up to the first #\r\n, or null if no bytes came back, decoding fails, or the
 * marker is missing (indexOf gives -1 and substring throws).
 */
public String getPlayFileList()
{
	// The whole fixed buffer is decoded, including its unused tail, which the cut at the marker
	// removes.
	byte []cmd_rsp = new byte[100*1024];
	byte []cmd_buffer;
	String clicmd = "begin#audio show play_list#end#\0";
	int rc;
	String rspString = null;
	String rsp_string;										 

	cmd_buffer = clicmd.getBytes();
	rc = Director.getInstance().executeCliChannel(cmd_buffer, cmd_rsp, cmd_rsp.length);
	if (rc > 0)
	{
		try {rsp_string = new String (cmd_rsp, "UTF-8");}
		catch (Exception e)
		{
			Log.i("Exception", ""+clicmd.length());
			return (rspString );
		}
		try
			{
			rspString = rsp_string.substring(0, rsp_string.indexOf("#\r\n"));
			}
		catch(Exception e){}
	}
	return rspString;
}

public String getCurPlayFileName()
{
	byte []cmd_rsp = new byte[1024];
	byte []cmd_buffer;
	String clicmd = "begin#audio show curplay#end#\0";
	int rc;
	String rspString = null;
	String rsp_string;										 

	cmd_buffer = clicmd.getBytes();
	rc = Director.getInstance().executeCliChannel(cmd_buffer, cmd_rsp, cmd_rsp.length);
	if (rc > 0)
	{
		try {rsp_string = new String (cmd_rsp, "UTF-8");}
		catch (Exception e)
		{
			Log.i("Exception", ""+clicmd.length());
			return (rspString );
		}
		try
		{
			rspString = rsp_string.substring(0, rsp_string.indexOf("#\r\n"));
		}
		catch(Exception e){}
	}
	return rspString;
}

/**
 * Five queries go out in one exchange, and their '#'-separated replies are the slots updateFiles
 * reads; a null result makes updateFiles poll again.
 */
public String getAllFileList() 
{
	byte []cmd_rsp = new byte[256*1024];
	byte []cmd_buffer;
	String clicmd = "begin#audio show play_list#"+

					"audio show play_enable#"+
					"audio show play_search#"+
					"audio show aovolume#"+
					"audio show curplay#"+
					"end#\0";
	int rc;
	String rspString = null;
	String rsp_string;										 

	cmd_buffer = clicmd.getBytes();
	rc = Director.getInstance().executeCliChannel(cmd_buffer, cmd_rsp, cmd_rsp.length);
	if (rc > 0)
	{
		try {rsp_string = new String (cmd_rsp, "UTF-8");}
		catch (Exception e)
		{
			Log.i("Exception", ""+clicmd.length());
			return (rspString );
		}
		try
		{
			rspString = rsp_string.substring(0, rsp_string.indexOf("#\r\n"));
		}
		catch(Exception e){}
	}
	return rspString;
}

/**
 * Marked names are run together with no separator while the text is under 50 characters, then '...
 * count=N' is added; null when nothing is marked. With three 30-character names the text reaches
 * 30, then 60, the third is skipped, and '... count=3' follows.
 */
public String getMulSelectCounts()
{
int count = 0;
String filelist = "";
for (int i = 0; i < mRowInfoList.size(); i++)
	{
	if(mRowInfoList.get(i).bDownloadSelect)
		{
		count ++;
		if(filelist.length()< 50)
			filelist= filelist+ mRowInfoList.get(i).file;
		}
	}
if(filelist.length()>=50)
	filelist = filelist+"... count="+count;
if(count <= 0)
	filelist = null;
return filelist;
}

/**
 * Removes a file through the vrec_remove command; returns 1 only when the reply holds OK\r\n, and
 * -1 otherwise, including when no reply bytes came back.
 */
public int DeleteFile(String FileName)
{
byte []cmd_rsp = new byte[1024];
byte []cmd_buffer;
String clicmd = "begin#vrec set vrec_remove "+FileName+"#end#\0";
int rc;
int ret =-1;
String rsp_string = clicmd;

cmd_buffer = clicmd.getBytes();
rc = Director.getInstance().executeCliChannel(cmd_buffer, cmd_rsp, cmd_rsp.length);
if (rc > 0)
	{
	try {rsp_string = new String (cmd_rsp, "UTF-8");}
	catch (Exception e){}
	if(rsp_string.indexOf("OK\r\n")>=0)
		ret = 1;
	}
return ret;
}


/**
 * Shows pause only when the device is playing and no mark differs from its Old copy; otherwise it
 * shows play, since a press would then send the changes or start playback.
 */
public void setPlayButtonStatus()
{
boolean bChanged = false;
for (int i = 0; i < mRowInfoList.size(); i++)
	{
	if(mRowInfoList.get(i).bDownloadSelect!=mRowInfoList.get(i).bDownloadSelectOld)
		{
		bChanged =true;
		break;
		}
	}
if(bPlayEnable == true && bChanged == false)
	mPlayButton.setBackgroundResource(R.drawable.btn_file_pause);
else
	mPlayButton.setBackgroundResource(R.drawable.btn_file_play);
}

public void stopTimerUpdateStatus()
{
if(mTimerUpdateStatus != null)
	{
	mTimerUpdateStatus.cancel();
	mTimerUpdateStatus =null;
	}
}

private TimerTask mUpdateStatusTask;
/**
 * Replaces any running timer with a daemon one that first polls after 3 s and then every 6 s.
 */
public void startTimerUpdateStatus()
{
stopTimerUpdateStatus();
if(mTimerUpdateStatus == null)
	mTimerUpdateStatus = new Timer(true);
mUpdateStatusTask = new TimerTask()
{
	@Override
	public void run()
	{
	String mCmd = "audio show play_enable#"+
				  "audio show aovolume#"+
				  "audio show curplay#";
	int i;
	boolean bChanged = false;
	int volume;
	String[] response;
	int ret_mes_what = MES_UPDATE_UI;
	System.out.println("mUpdateStatusTask");
	// Skipped while the loading view shows; the result is also dropped if the view opened during
	// the query.
	if(DeviceInfo.getInstance().isShowing ==false)
		{
		response =DeviceInfo.getInstance().getCmd("begin#"+mCmd+"end#\0");
		if(DeviceInfo.getInstance().isShowing == false && response != null)
			{
			i = 0;
			// Slot 0 is play state, 1 volume, 2 current file. A change in play state asks for a
			// full reload, while volume or file changes only refresh the UI.
			if(response[i].compareTo("1")==0)
				{
				if(bPlayEnable == false)
					{
					bChanged = true;
					bPlayEnable = true;
					ret_mes_what = MES_START_UPDATE_FILE_THREAD;
					}
				}
			else
				{
				if(bPlayEnable == true)
					{
					bChanged = true;
					bPlayEnable = false;
					ret_mes_what = MES_START_UPDATE_FILE_THREAD;
					}
				}
			
			i++;
			// NO FOUND leaves the stored volume as it is, where updateFiles would set 0.
			if(response[i].compareTo("NO FOUND") != 0)
				{
				volume = Integer.parseInt(response[i]);
				if(volume != mAoVolume)
					{
					mAoVolume = volume;
					bChanged = true;
					}
				}
			
			String curPlayFileName;
			// Fewer than three fields means nothing is playing.
			if(response.length < 3)
				{
				curPlayFileName = null;
				if(mCurPlayFileName != null)
					{
					mCurPlayFileName = null;
					bChanged = true;
					}
				}
			else
				{
				i++;
				curPlayFileName = response[i];
				if(mCurPlayFileName == null)
					{
					bChanged = true;
					}
				else if(curPlayFileName.compareTo(mCurPlayFileName) != 0)
					{
					bChanged = true;
					}
				mCurPlayFileName = curPlayFileName;
				}

				// Type-1 rows that are no longer current drop to 0, and the current row becomes 1.
				// The scan stops at a type-1 row that is still current, so later rows are not
				// checked. This runs even when nothing else changed, and the next redraw shows it.
				for (i = 0; i < mRowInfoList.size(); i++)
					{
					if(mRowInfoList.get(i).FileType == 1)
						{
						if(curPlayFileName != null && mRowInfoList.get(i).file.compareTo(curPlayFileName)==0)
							break;
						mRowInfoList.get(i).FileType = 0;
						}
					else if(curPlayFileName != null && mRowInfoList.get(i).file.compareTo(curPlayFileName)==0)
						{
						mRowInfoList.get(i).FileType = 1;
						}
					}
			
			if(DeviceInfo.getInstance().isShowing == false && bChanged == true)
				{
				Message message = new Message();
				message.what = ret_mes_what;
				handler.sendMessage(message);
				}
			}
		}
	}
};
mTimerUpdateStatus.schedule(mUpdateStatusTask, 3000, 6000);
}

}
