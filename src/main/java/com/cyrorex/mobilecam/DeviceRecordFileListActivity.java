/*
 * Lists the recordings stored on a connected camera device and lets the user filter them by video
 * or photo, mark rows, then download, play or delete the marked files. Nearly all work goes
 * through the handler. Message 1 starts a worker that asks the device for its file list over the
 * command channel and swaps in new rows through showRows, then posts 3 to fetch download
 * percentages. Message 6 wakes a background loop that fills in play times for visible .avi and
 * .wav rows, and message 2 runs the delete worker. The UI thread and the workers share
 * mRowInfoList and three boolean flags that decide which worker may run.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen itself. It keeps one live instance in a static field so that dialogs and other
 * classes can reach it.
 */
public class DeviceRecordFileListActivity extends Activity {
	/**
	 * Set in onCreate and onResume and cleared in onStop and onDestroy, so it is null between a
	 * stop and the next resume. It serves as the dialog context and is what getInstance returns.
	 */
	static DeviceRecordFileListActivity self;
	
	/**
	 * Application object that holds the connection mode, the device IP and HTTP port, and the
	 * current activity.
	 */
	MyApplication MyApp;
	
	/**
	 * Replaced as a whole by showRows on the UI thread. The play-time, percent and delete workers
	 * also read it.
	 */
	private List<RowInfo> mRowInfoList;
	ListView listView = null;
	MyListAdapter mAdapter = null;
	/**
	 * Index of the highlighted row, or -1 when there is none. Both the row-click listener and the
	 * mark-icon listener write it.
	 */
	private int mPosition = -1;
	/**
	 * Background of the row highlighted last, so the next tap can clear it without redrawing the
	 * list.
	 */
	private FrameLayout FrameLayout_Old;
	
	/**
	 * True from onResume to onPause. It allows toasts and keeps updateFiles polling.
	 */
	private boolean bShowMessage = true;
	/**
	 * Text for the next message-4 toast. A worker sets it before it sends 4.
	 */
	private String mPrintOut;
	
	/**
	 * The three filter modes. mFileShowType decides which rows updateFiles keeps and which icon
	 * set getView draws.
	 */
	private final int FILE_SHOW_TYPE_VIDEO = 0;
	private final int FILE_SHOW_TYPE_PHOTO = 1;
	private final int FILE_SHOW_TYPE_ALL = 2;
	private int mFileShowType = FILE_SHOW_TYPE_ALL;
	
	private Button mVideoButton;
	private Button mPhotoButton;
	private Button mAllButton;
	private Button mMarkAllButton;
	private Button mUnMarkAllButton;
	ImageView mDownloadButton;
	/**
	 * Background saved on ACTION_DOWN and put back on ACTION_UP. All five filter and mark buttons
	 * share it, so it holds the one pressed last.
	 */
	private Drawable mDrawable;
	ImageButton mQuitButton;
	ImageButton mPlayButton;
	ImageButton mDeleteButton;
	
	/**
	 * Keeps the play-time loop alive. Clearing it ends the loop after its current pass.
	 */
	private boolean bLoadFileTimeThreadRunning = false;
	/**
	 * True while the delete worker runs. It stops message 6 from starting the loader and stops
	 * updateFileThread from asking for a new sweep.
	 */
	private boolean bdeleteFileThreadRunning = false;
	/**
	 * Asks the loader for one sweep of the visible rows. A finished sweep clears it, and so does a
	 * touch scroll.
	 */
	private boolean bNeedUpdate = true;
	
	/**
	 * Folder token from the last list reply. Every file URL built here includes it, so it is null
	 * until updateFiles has parsed a reply.
	 */
	private String HttpPath;
	

	/**
	 * Wires the views and listeners, then posts 1 and 6 so the list load and the play-time loop
	 * start as soon as the screen exists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		// Keeps the screen on while the list is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_devicerecordfilelist);

		MyApp = (MyApplication) getApplication();
		
		mRowInfoList = new ArrayList<RowInfo>();
		listView = (ListView) findViewById(R.id.listView);
		mAdapter = new MyListAdapter(this);
		listView.setAdapter(mAdapter);
		
		// 建立ListView的OnItemClickListener
		AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {
			// Highlights only the tapped row. It clears the old row's flag and background first,
			// then ClearSelected also resets every flag and redraws.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FrameLayout FrameLayout1 = (FrameLayout) view
						.findViewById(R.id.FrameLayout1);

				if (mPosition >= 0 && mPosition < mRowInfoList.size()) {
					mRowInfoList.get(mPosition).bSelect = false;

					if (FrameLayout_Old != null) {
						FrameLayout_Old.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				mPosition = position;
				
				ClearSelected();
				
				// ClearSelected has just set every bSelect to false, so this toggle always ends
				// with the tapped row highlighted.
				RowInfo row = mRowInfoList.get(position);

				if (row.bSelect)
					row.bSelect = false;
				else
					row.bSelect = true;

				if (mRowInfoList.get(position).bSelect)
					FrameLayout1.setBackgroundColor(Color
							.parseColor("#50A2E4"));
				else
					FrameLayout1.setBackgroundColor(Color.TRANSPARENT);

				// Remembered so the next tap can make this background transparent again.
				FrameLayout_Old = FrameLayout1;

			}
		};
		// 设定ListView的OnItemClickListener
		listView.setOnItemClickListener(item_listener);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) { 
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		
				// A touch scroll clears bNeedUpdate, which ends the loader's inner walk early
				// because it checks the flag for every row.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					bNeedUpdate = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
		
				// Once scrolling stops, posting 6 sweeps whatever rows are visible now.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Message message = new Message();
					message.what = 6;
					handler.sendMessage(message);
				}
			}
		
		});

		registerForContextMenu(listView);

		mVideoButton = (Button) findViewById(R.id.Button_video);
		mVideoButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {

				Button button = (Button) v;

				// Each button ignores touches while DeviceInfo.getInstance().isShowing is true.
				if (!DeviceInfo.getInstance().isShowing) {
					switch (arg1.getAction()) {

					case MotionEvent.ACTION_DOWN:
						mDrawable = button.getBackground();
						button.setBackgroundResource(R.drawable.status_pressed);
						break;

					case MotionEvent.ACTION_UP:
						// On release it sets the filter, restores the saved background, and posts
						// 1 to reload the list and 6 to sweep play times.
						mFileShowType = FILE_SHOW_TYPE_VIDEO;
						button.setBackgroundDrawable(mDrawable);
						{
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							
							Message message1 = new Message();
							message1.what = 6;
							handler.sendMessage(message1);
						}
						break;
					}
				}

				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}

		});

		mPhotoButton = (Button) findViewById(R.id.Button_photo);
		mPhotoButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {

				Button button = (Button) v;

				if (!DeviceInfo.getInstance().isShowing) {
					switch (arg1.getAction()) {

					case MotionEvent.ACTION_DOWN:
						mDrawable = button.getBackground();
						button.setBackgroundResource(R.drawable.status_pressed);
						break;

					case MotionEvent.ACTION_UP:
						// The photo filter keeps no .avi or .wav rows, so no 6 is posted.
						mFileShowType = FILE_SHOW_TYPE_PHOTO;
						button.setBackgroundDrawable(mDrawable);
						{
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
						break;
					}
				}

				return false;
			}

		});

		mAllButton = (Button) findViewById(R.id.Button_all);
		mAllButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {

				Button button = (Button) v;

				if (!DeviceInfo.getInstance().isShowing) {
					switch (arg1.getAction()) {

					case MotionEvent.ACTION_DOWN:
						mDrawable = button.getBackground();
						button.setBackgroundResource(R.drawable.status_pressed);
						break;

					case MotionEvent.ACTION_UP:
						mFileShowType = FILE_SHOW_TYPE_ALL;
						button.setBackgroundDrawable(mDrawable);
						{
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							
							Message message1 = new Message();
							message1.what = 6;
							handler.sendMessage(message1);
						}
						break;
					}
				}

				return false;
			}

		});

		mMarkAllButton = (Button) findViewById(R.id.Button_MarkAll);
		mMarkAllButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {

				Button button = (Button) v;

				if (!DeviceInfo.getInstance().isShowing) {
					switch (arg1.getAction()) {

					case MotionEvent.ACTION_DOWN:
						mDrawable = button.getBackground();
						button.setBackgroundResource(R.drawable.status_pressed);
						break;

					case MotionEvent.ACTION_UP:
						// Marks every row currently shown. SelectAll posts -1 to redraw.
						SelectAll(true);
						button.setBackgroundDrawable(mDrawable);
						break;
					}
				}

				return false;
			}

		});

		mUnMarkAllButton = (Button) findViewById(R.id.Button_UnmarkAll);
		mUnMarkAllButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {

				Button button = (Button) v;

				if (!DeviceInfo.getInstance().isShowing) {
					switch (arg1.getAction()) {

					case MotionEvent.ACTION_DOWN:
						mDrawable = button.getBackground();
						button.setBackgroundResource(R.drawable.status_pressed);
						break;

					case MotionEvent.ACTION_UP:
						SelectAll(false);
						button.setBackgroundDrawable(mDrawable);
						break;
					}
				}

				return false;
			}

		});

		mQuitButton = (ImageButton) findViewById(R.id.ImageButton_Back);
		mQuitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The finish override adds a slide-out animation.
				finish();

				return;
			}
		});

		mDownloadButton = (ImageButton) findViewById(R.id.ImageButton_Download);
		mDownloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!DeviceInfo.getInstance().isShowing) {
					// Non-null only when at least one row is marked.
					if (getSelectedURLList() != null) {
						onDownloadButtonTask asyncTask = new onDownloadButtonTask();
						asyncTask.execute(0);
					} else {
						MessageDialog mMessageDialog = new MessageDialog(
								self,
								getString(R.string.deleteNeedSelectItem),
								getString(R.string.OK),
								null,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MessageDialog.getInstance()
												.OnClickYesBack();
									}
								});
						mMessageDialog.show();
						mMessageDialog.TextViewTitle
								.setText(getString(R.string.Information));
					}
				}
			}
		});

		mPlayButton = (ImageButton) findViewById(R.id.ImageButton_Play);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// getSelectPath returns "" when nothing is marked. Otherwise the extra holds every
				// marked URL, each followed by '#'.
				if (getSelectPath().length() > 0) {
					startActivity(new Intent(self, PlaybackActivity.class).putExtra("filepath", getSelectPath()));
				}
			}
		});
		
		mDeleteButton = (ImageButton) findViewById(R.id.ImageButton_delete);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!DeviceInfo.getInstance().isShowing) {
					// Null when nothing is marked. Otherwise it is the preview text that the
					// confirm dialog shows again later.
					String selectfile = getMulSelectCounts();
					if (selectfile != null) {
						onDeleteButtonTask asyncTask = new onDeleteButtonTask();
						asyncTask.execute(0);
					} else {
						MessageDialog mMessageDialog = new MessageDialog(
								self, getString(R.string.deleteNeedSelectItem),
								getString(R.string.OK), null,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										MessageDialog.getInstance()
												.OnClickYesBack();
									}
								});
						mMessageDialog.show();
						mMessageDialog.TextViewTitle
								.setText(getString(R.string.Information));
					}
				}
			}
		});
		
		// First load, followed by the first play-time sweep.
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
		
		Message message1 = new Message();
		message1.what = 6;
		handler.sendMessage(message1);
	}

	protected void onResume() {
		super.onResume();
		
		self = this;
		bShowMessage = true;
		
		// When DeviceInfo.getLoginActivityCount returns 1, LoginActivity is opened with
		// NeedPassword set to "1".
		if (DeviceInfo.getInstance().getLoginActivityCount(self) == 1) {
			Intent intent = new Intent();
			intent.putExtra("NeedPassword", "1");
			intent.setClass(DeviceRecordFileListActivity.self,
					LoginActivity.class);
			DeviceRecordFileListActivity.self.startActivity(intent);
		}
		
		// Closes this screen at once if the application has flagged NeedGotoWifiActivity.
		if (MyApp.NeedGotoWifiActivity) {
			finish();
		}
		// Registers this screen as the application's current activity.
		MyApp.mCurActivity = self;
	}
	
	protected void onPause() {
		super.onPause();
		// Turns off toasts and makes any running updateFiles poll return 0.
		bShowMessage = false;
	}
	
	protected void onStop() {
		// Ends the play-time loop. Only a later message 6, from a scroll ending or a filter press,
		// starts it again.
		bLoadFileTimeThreadRunning = false;
		super.onStop();
		self = null;
	}
	
	public void onDestroy() {
		super.onDestroy();
		self = null;
		// Swaps in an empty layout once the activity is destroyed.
		setContentView(R.layout.activity_null);
	}
	
	/**
	 * Every finish path, including the quit button and the not-found dialog, gets the slide-right
	 * animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.translate_right_in , R.anim.translate_right_out);
	}
	
	public static DeviceRecordFileListActivity getInstance() {
		return self;
	}
	
	/**
	 * Runs updateFiles on a worker. A FAIL reply (-1) sends 5, which shows the not-found dialog. A
	 * result of 0 or 1 sends -1, which dismisses the loading view and redraws.
	 */
	Runnable updateFileThread = new Runnable() {
		@Override
		public void run() {

			Message message = new Message();
			
			if (updateFiles() < 0) {
				message.what = 5;
			}
			else {
				message.what = -1;
			}
			
			// A new sweep is requested only when no delete is running, so the loader does not walk
			// rows the delete worker is about to replace.
			if (!bdeleteFileThreadRunning) {
				bNeedUpdate = true;
			}
			
			handler.sendMessage(message);
		}
	};
	
	/**
	 * Loop that fills in play times for visible rows. Its fields live in this Runnable and keep
	 * their values across passes.
	 */
	Runnable LoadFileTimeThread = new Runnable() {
		public int position = 0;
		String path;
		int updateflag = 0;
		int FirstVisiblePostion = -2;
		
		@Override
		public void run() {

			bLoadFileTimeThreadRunning = true;
			
			while (bLoadFileTimeThreadRunning) {
				
				if (bNeedUpdate) {
					
					// Reads the visible range of the list from this worker thread.
					FirstVisiblePostion = listView.getFirstVisiblePosition();
					position = FirstVisiblePostion;
					
					try {
						if (position >= 0) {
							// Walks the visible rows in order and stops early once bNeedUpdate is
							// cleared.
							while (position <= listView.getLastVisiblePosition() && bNeedUpdate) {
								// Only .avi and .wav rows with no play time are queried. A failed
								// query stores "", which still counts as empty, so that row is
								// queried again on the next sweep.
								if ((mRowInfoList.get(position).file.endsWith(".avi") || mRowInfoList.get(position).file.endsWith(".wav")) &&
										(mRowInfoList.get(position).playTime == null || mRowInfoList.get(position).playTime.length() == 0)) {
									
									if (MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT) {
										// In Wi-Fi client mode the URL carries the device's HTTP
										// port. Otherwise it uses the IP alone.
										path =	"http://" + MyApp.PlayingDeviceIP + ":" + MyApp.PlayingDeviceHttpPort + "/"
					                            + HttpPath + "/" + mRowInfoList.get(position).file;
									}
									else {
										path =	"http://" + MyApp.PlayingDeviceIP + "/"
					                            + HttpPath + "/" + mRowInfoList.get(position).file;
									}
									// Director reports the length in seconds. A negative value
									// means there is no time.
									int sec = Director.getInstance().getAVIFilePlayTime(path);
									if (sec >= 0) {
										// Formats as hours:minutes:seconds without zero padding,
										// so 3725 gives 3725/3600 = 1, (3725/60)%60 = 2 and
										// 3725%60 = 5, or "1:2:5".
										mRowInfoList.get(position).playTime = (sec / 3600) + ":" + ((sec / 60) % 60) + ":" + (sec % 60);
									}
									else {
										mRowInfoList.get(position).playTime = "";
									}
									updateflag = 1;
								}
								position ++;
							}
							// Sends one redraw per sweep, and only if some row changed.
							if (updateflag == 1) {
								Message message = new Message();
								message.what = -1;
								handler.sendMessage(message);
								updateflag = 0;
							}
							
							// The sweep is done. The loop then idles until something sets
							// bNeedUpdate again.
							bNeedUpdate = false;
						}
					}
					catch (Exception e) {
						// The rows changed under the sweep. It is tried again after the usual pause,
						// not at once.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					
				}
				else {
					try {
						// Idle poll, once a second.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Deletes every marked row on the device. The i-- keeps the index on the row that slid into
	 * the removed slot. The rows are removed from a copy, which replaces the shown list on the UI
	 * thread. The code sent reflects the last marked file: -1 for success, 4 (DeleteFail
	 * toast) for failure.
	 */
	Runnable deleteFileThread = new Runnable() {
		@Override
		public void run() {
			// Blocks message 6 from starting the loader, and keeps updateFileThread from
			// requesting a sweep, while rows are being deleted.
			bdeleteFileThreadRunning = true;
			
			Message message = new Message();
			
			String filename;
			int i;
			final List<RowInfo> rows = new ArrayList<RowInfo>(mRowInfoList);
			for (i = 0; i < rows.size();i ++) {
				if (rows.get(i).bDownloadSelect) {
					filename = rows.get(i).file;
					// DeleteFile returns 1 only when the device reply contains "OK\r\n".
					if (DeleteFile(filename) > 0) {
						rows.remove(i);
						i --;
						message.what = -1;
					}
					else {
						mPrintOut = getString(R.string.DeleteFail);
						message.what = 4;
					}
				}
			}
			
			// The row swap is queued before the result message, so the swap has run when that
			// message redraws.
			showRows(rows);
			handler.sendMessage(message);
			
			bdeleteFileThreadRunning = false;
		}
	};
	
	/**
	 * Asks Director for the download percent of every row on a worker, then sends -1 to redraw.
	 */
	Runnable updateAllDownloadPercentThread = new Runnable() {
		@Override
		public void run() {
			
			Message message = new Message();
			
			updateAllDownloadPercent();
			
			message.what = -1;
			
			
			handler.sendMessage(message);
		}
	};

	/**
	 * Created with the activity on the main thread, so every message here runs on the UI thread.
	 * Cases that return keep the loading view; cases that break dismiss it and redraw.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case -1:
				break;
				
			case 0:
				// Sent by the button tasks to show the loading view while they check the device.
				DeviceInfo.getInstance().showLoading(self);
				return;
				
			case 1:
				// The list worker ends by sending 5 or -1, and either one dismisses the loading
				// view shown here.
				Thread thread = new Thread(updateFileThread);
				thread.start();
				DeviceInfo.getInstance().showLoading(self);
				return;
				
			case 2:
				// Stops the play-time loop before the delete worker changes rows.
				if (bLoadFileTimeThreadRunning) {
					bLoadFileTimeThreadRunning = false;
				}
				Thread deleteThread = new Thread(deleteFileThread);
				deleteThread.start();
				DeviceInfo.getInstance().showLoading(self);
				return;
				
			case 3:
				// Runs after the showRows post that updateFiles queued first, so the percent
				// worker reads the new list.
				Thread percentThread = new Thread(updateAllDownloadPercentThread);
				percentThread.start();
				break;
				
			case 4:
				// Toasts only while the screen is in the foreground.
				if (bShowMessage) {
					Toast toast = Toast.makeText(getApplicationContext(),
						mPrintOut, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
				
			case 5:
				// self is null after onStop, so no dialog is built for a stopped screen.
				if (self != null) {
					MessageDialog mMessageDialog = new MessageDialog(
							self,
							DeviceRecordFileListActivity.this.getString(R.string.NotFoundSDCard),
							DeviceRecordFileListActivity.this.getString(R.string.Yes), null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DeviceRecordFileListActivity.this.finish();
									MessageDialog.getInstance().OnClickYesBack();
								}
							});
	
					// The dialog can only be left through Yes, which also closes this screen.
					mMessageDialog.setCanceledOnTouchOutside(false);
					mMessageDialog.show();
				}
				break;
				
			// Starts at most one loader thread. If one is already running, setting bNeedUpdate is
			// enough to make it sweep the visible rows again. The flag is raised here, so a second
			// 6 posted before the new thread runs starts none.
			case 6:
				bNeedUpdate = true;
				if (!bLoadFileTimeThreadRunning && !bdeleteFileThreadRunning) {
					bLoadFileTimeThreadRunning = true;
					Thread loadTimeThread = new Thread(LoadFileTimeThread);
					loadTimeThread.start();
				}
				return;
				
			default:
				break;

			}

			// Reached by -1, 3, 4, 5 and any unknown code.
			DeviceInfo.getInstance().dismissLoading(self);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Draws whatever list mRowInfoList currently holds, one row layout per file.
	 */
	class MyListAdapter extends BaseAdapter {
		LayoutInflater myInflater;
		Bitmap bm;

		public MyListAdapter(Context c) {
			myInflater = LayoutInflater.from(c);
			
			// One listener shared by the mark icons of every row. It toggles the mark on the row
			// whose index getView stored in the icon, and highlights that row.
			mClickListener = new View.OnClickListener() {

				public void onClick(View arg0) {
					 MyImageView iv = ((MyImageView)arg0);
					 
					 // Clears the highlight flag of the row tapped before.
					 if (mPosition >= 0 && mPosition < mRowInfoList.size()) {
                         mRowInfoList.get(mPosition).bSelect = false;
					 }
					 mPosition = iv.index;
					
					 if (mPosition >= 0) {
						 if (mRowInfoList.get(mPosition).bDownloadSelect) {
							 mRowInfoList.get(mPosition).bDownloadSelect = false;
						 }
						 else {
							 mRowInfoList.get(mPosition).bDownloadSelect = true;
						 }
						 mRowInfoList.get(mPosition).bSelect = true;
						 
						 mAdapter.notifyDataSetChanged();
					 }
				 }
			};

		}

		public int getCount() {
			return mRowInfoList.size();
		}

		public Object getItem(int position) {
			// Returns the index, not the RowInfo.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses recycled row views and inflates one only when none is given.
			if (convertView == null) {
				convertView = myInflater.inflate(
						R.layout.row_devicerecordfilelist, null);
			}

			FrameLayout FrameLayout1 = (FrameLayout) convertView
					.findViewById(R.id.FrameLayout1);
			TextView txtName = (TextView) convertView
					.findViewById(R.id.textFileName);
			ImageView imageActive = (ImageView) convertView
					.findViewById(R.id.imageFileType);
			TextView txtPercent = (TextView) convertView
					.findViewById(R.id.textDownloadPercent);
			MyImageView imageDownload = (MyImageView) convertView
					.findViewById(R.id.imageDownloadSelect);

			String str = "";
			// If the position is past the end of the current list, the view comes back with only
			// its old contents.
			try {
				str = mRowInfoList.get(position).file;
				txtName.setText(str);
			} catch (Exception e) {
				return convertView;
			}
			
			TextView txtPlayTime = (TextView) convertView.findViewById(R.id.textPlayTime);
			txtPlayTime.setText(mRowInfoList.get(position).playTime);
			
			// Stores the row index in the icon so the shared listener knows which row was tapped.
			imageDownload.index = position;

			int type;
			type = mRowInfoList.get(position).FileType;

			// FileType 1 is video and 2 is photo. Any other value leaves whatever icon the
			// recycled view had.
			switch (type) {
			case 1:
				imageActive.setImageResource(R.drawable.icon_file_video);
				break;
			case 2:
				imageActive.setImageResource(R.drawable.icon_file_photo);
				break;
			}

			if (mRowInfoList.get(position).bSelect) {
				FrameLayout1
						.setBackgroundColor(Color.parseColor("#50A2E4"));
			} else {
				FrameLayout1
						.setBackgroundColor(Color.TRANSPARENT);
			}

			imageDownload.setOnClickListener(mClickListener);

			// The mark icon depends both on whether the row is marked and on the filter mode.
			if (mRowInfoList.get(position).bDownloadSelect) {
				switch (mFileShowType) {
				case FILE_SHOW_TYPE_VIDEO:
					imageDownload.setImageResource(R.drawable.bg_file_video_select);
					break;
				case FILE_SHOW_TYPE_PHOTO:
					imageDownload.setImageResource(R.drawable.bg_file_photo_select);
					break;
				case FILE_SHOW_TYPE_ALL:
					imageDownload.setImageResource(R.drawable.bg_file_all_select);
					break;
				}
			}
			else {
				switch (mFileShowType) {
				case FILE_SHOW_TYPE_VIDEO:
					imageDownload.setImageResource(R.drawable.bg_file_video_none);
					break;
				case FILE_SHOW_TYPE_PHOTO:
					imageDownload.setImageResource(R.drawable.bg_file_photo_none);
					break;
				case FILE_SHOW_TYPE_ALL:
					imageDownload.setImageResource(R.drawable.bg_file_all_none);
					break;
				}
			}
			
			// -1 means no download, shown as blank. 0 shows "0%".
			if (mRowInfoList.get(position).DownloadPercent >= 0) {
				txtPercent.setText("" + mRowInfoList.get(position).DownloadPercent + "%");
			}
			else {
				txtPercent.setText("");
			}
			
			return convertView;
		}
		
		View.OnClickListener mClickListener;
	}

	/**
	 * One file on the device. playTime stays null until the loader fills it. DownloadPercent is -1
	 * when there is none. bSelect is the single highlight. bDownloadSelect is the mark that
	 * download, play and delete act on.
	 */
	public class RowInfo {
		String file;
		String playTime;
		int FileType;
		int DownloadPercent;
		boolean bSelect;
		boolean bDownloadSelect;
	}
	
	/**
	 * Puts rows built on a worker in place of the shown ones on the UI thread, so the list view
	 * never reads a list it was not told about.
	 */
	private void showRows(final List<RowInfo> rows) {
		handler.post(new Runnable() {
			public void run() {
				mRowInfoList = rows;
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Polls the device every 500 ms until it answers. Returns 0, leaving the rows as they are, if
	 * the screen is paused (bShowMessage false), -1 if the reply is "FAIL", otherwise 1. The reply
	 * is space-separated. The second-to-last token is the HTTP folder, the last token is skipped,
	 * and the tokens before them are file names. For example, "a.avi b.jpg rec x" gives HttpPath
	 * "rec" and the rows a.avi and b.jpg.
	 */
	private int updateFiles() {
		final String root_sd = Environment.getExternalStorageDirectory()
				.toString();

		File f = new File(root_sd + "/MobileCam"); 
		String FileList;
		
		int i;

		while (true) {
			// Null means no usable answer yet, so the loop sleeps 500 ms and asks again.
			FileList = getFileList();
		
			if (!bShowMessage) 
				return 0;
			
			try {
			    Thread.sleep(500);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
		
			if (FileList != null)
				break;
		} // while
		
		if (FileList.compareTo("FAIL") == 0)
		{
		    return -1;
		}
		
		String[] fileliststr = FileList.split(" ");
		String str;
		RowInfo row;
		
		int type;
		
		final List<RowInfo> rows = new ArrayList<RowInfo>();
		
		String path = root_sd + "/" + "MobileCam" + "/";
		
		// Sets the download folder on every reload.
		Director.getInstance().setHttpFileSavePath(path);
		

		if (fileliststr != null) {
			
			HttpPath = fileliststr[fileliststr.length - 2];
		
			for (i = 0; i < fileliststr.length - 2; i++) {
				type = 0;
				str = fileliststr[i];
				
				// .avi, .mov and .wav count as video, and .jpg as photo. Any other name is
				// dropped, as are rows the filter excludes.
				if (str.endsWith(".avi") || str.endsWith(".mov") || str.endsWith(".wav")) {
					type = 1;
					if (mFileShowType == FILE_SHOW_TYPE_PHOTO) continue;
				}
				else if (str.endsWith(".jpg")) {
					type = 2;
					if (mFileShowType == FILE_SHOW_TYPE_VIDEO) continue;
				} else {
					continue;
				}
				
				row = new RowInfo();

				row.file = fileliststr[i];
				row.FileType = type;

				// The selection is matched against the position in the filtered list.
				if (mPosition >= 0 && mPosition == rows.size()) {
					row.bSelect = true;
					mPosition = rows.size();
				} else {
					row.bSelect = false;
				}
				
				// Every reload clears all marks and download percents. Message 3 then fills the
				// percents from Director.
				row.bDownloadSelect = false;
				row.DownloadPercent = -1;

				rows.add(row);
				
			} // for
			
			showRows(rows);
			
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		
		} // if

		return 1;
	}
	
	/**
	 * Sets or clears the mark on every row, then posts -1 to redraw and dismiss the loading view.
	 */
	public void SelectAll(boolean bSelect) {
		for (int i = 0; i < mRowInfoList.size(); i++) {
			mRowInfoList.get(i).bDownloadSelect = bSelect;
		}

		Message message = new Message();
		message.what = -1;
		handler.sendMessage(message);
	}
	
	/**
	 * Sets the percent on the first row whose name matches exactly and redraws. If no name
	 * matches, nothing changes.
	 */
	public void updateDownloadPercent(String filename, int percent) {
		for (int i = 0; i < mRowInfoList.size(); i++) {
			if (mRowInfoList.get(i).file.compareTo(filename) == 0) {
				mRowInfoList.get(i).DownloadPercent = percent;
				Message message = new Message();
				message.what = -1;
				handler.sendMessage(message);
				break;
			}
		}
	}
	
	/**
	 * Runs on the percent worker. Each row's URL is built the same way the download list builds
	 * it.
	 */
	public void updateAllDownloadPercent() {
		
		String URL;
		
		for (int i = 0; i < mRowInfoList.size(); i++) {
			if (MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT)
				URL = "http://" + MyApp.PlayingDeviceIP + ":"
                    + MyApp.PlayingDeviceHttpPort
                    + "/" + HttpPath + "/" + mRowInfoList.get(i).file;
			else
				URL = "http://" + MyApp.PlayingDeviceIP + "/"
                    + HttpPath + "/" + mRowInfoList.get(i).file;
			mRowInfoList.get(i).DownloadPercent = Director.getInstance().getDownloadPercent(URL);
		}
	}
	
	/**
	 * Clears every highlight flag and redraws. mPosition is left as it is.
	 */
	public void ClearSelected() {
		for (int i = 0; i < mRowInfoList.size(); i++) {
			if (mRowInfoList.get(i).bSelect) {
				mRowInfoList.get(i).bSelect = false;
			}
		}

		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the URLs of all marked rows separated by single spaces, or null when none is marked.
	 * This string goes straight to startDownloadHttpFile.
	 */
	public String getSelectedURLList() {
		String FileList = null;
		String URL;
		boolean bFirst = true;
		String file;
		
		for (int i = 0; i < mRowInfoList.size(); i++) {
			if (mRowInfoList.get(i).bDownloadSelect) {
				if (!bFirst) {
					FileList += " ";
				}
				else  {
					bFirst = false;
					// The first match turns null into "", so the later += does not write "null".
					// Each later match adds a space first.
					FileList = "";
				}
				
				file = mRowInfoList.get(i).file;
				
				if (MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT)
					URL = "http://" + MyApp.PlayingDeviceIP + ":"
                        + MyApp.PlayingDeviceHttpPort
                        + "/" + HttpPath + "/" + file;
				else
					URL = "http://" + MyApp.PlayingDeviceIP + "/"
                        + HttpPath + "/" + file;
				
				FileList += URL;
			}
		}
		
		return FileList;
	}
	
	/**
	 * Returns the URLs of marked rows, each followed by '#', or "" when none is marked.
	 */
	public String getSelectPath() {
		String filelist = "";
		for (int i = 0; i < mRowInfoList.size(); i++) {

			if (mRowInfoList.get(i).bDownloadSelect) {
				if (MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_CLIENT)
					filelist += "http://" + MyApp.PlayingDeviceIP + ":"
                        + MyApp.PlayingDeviceHttpPort
                        + "/" + HttpPath + "/" + mRowInfoList.get(i).file + "#";
				else
					filelist += "http://" + MyApp.PlayingDeviceIP + "/"
                        + HttpPath + "/" + mRowInfoList.get(i).file + "#";

			}
		}

		return filelist;
	}
	
	/**
	 * Sends the search command through Director's command channel into a 100 KB buffer and returns
	 * the text before the "#\r\n" terminator. Null means there was no answer or the text was cut
	 * off.
	 */
	public String getFileList() {
		String filelist = null;
		byte[] command_res = new byte[1024 * 100];
		String command = "begin#vrec show vrec_search 0 0#end#\0";
		byte[] cli_command = command.getBytes();
		String rsp_string = null;
		
		if (Director.getInstance().executeCliChannel(cli_command,
				command_res, command_res.length) > 0) {
			try {
				// Decodes the whole buffer, unused bytes included. The cut at the terminator drops
				// them.
				rsp_string = new String(command_res, "UTF-8");
			} catch (Exception e) {
				Log.i("Exception", command.length() + "");
				return filelist;
			}

			// without the "#\r\n" terminator the result stays null
			try {
				filelist = rsp_string.substring(0, rsp_string.indexOf("#\r\n"));
			} catch (Exception e) {
			}
		}

		return filelist;
	}

	/**
	 * Builds the confirm-dialog text. Names are joined with no separator while the text is under
	 * 50 characters, and then "... count=N" is added. With three 30-character names, the text
	 * reaches 60 after two, the third is skipped, and " count=3" is added. Returns null when
	 * nothing is marked.
	 */
	public String getMulSelectCounts() {
		int count = 0;
		String filelist = "";
		for (int i = 0; i < mRowInfoList.size(); i++) {
			if (mRowInfoList.get(i).bDownloadSelect) {
				count++;
				if (filelist.length() < 50)
					filelist += mRowInfoList.get(i).file;
			}
		}

		if (filelist.length() >= 50)
			filelist += "... count=" + count;

		if (count <= 0)
			filelist = null;

		return filelist;
	}
	
	/**
	 * Asks the device to remove one file. Returns 1 when the reply contains "OK\r\n" and -1 for no
	 * answer or any other reply.
	 */
	public int DeleteFile(String FileName) {
		int result = -1;
		byte[] command_res = new byte[1024];
		String command = "begin#vrec set vrec_remove " + FileName + "#end#\0";
		byte[] cli_command = command.getBytes();
		// If decoding fails, the command text itself is checked, and it does not contain the OK
		// marker.
		String rsp_string = command;

		if (Director.getInstance().executeCliChannel(cli_command, command_res,
				command_res.length) > 0) {
			try {
				rsp_string = new String(command_res, "UTF-8");
			} catch (Exception e) {
			}

			if (rsp_string != null) {
				if (rsp_string.indexOf("OK\r\n") >= 0) {
					result = 1;
				}
			}
		}

		return result;
	}
	
	/**
	 * Posts 0 to show the loading view, then checks DeviceInfo.getRecordEnalbe. A value of 1 shows
	 * the NeedShutRecord dialog. Any other value shows the confirm dialog, whose confirm button
	 * posts 2 to delete. Both paths post -1 to dismiss the loading view.
	 */
	public class onDeleteButtonTask extends AsyncTask<Integer, Integer, Integer> {
		public int param = 0;

		protected Integer doInBackground(Integer... arg0) {
			this.param = arg0[0];

			SendMessage(0);
			if (DeviceInfo.getInstance().getRecordEnalbe() == 1) {
				publishProgress(0);
				SendMessage(-1);
				return 0;
			} else {
				publishProgress(1);
				SendMessage(-1);
				return 0;
			}
		}

		protected void onPreExecute() {

		}

		protected void onPostExecute(final Integer result) {

		}

		protected void onProgressUpdate(Integer... values) {
			int value = values[0];

			switch (value) {
			case 0: {
				MessageDialog mMessageDialog = new MessageDialog(
						self,
						DeviceRecordFileListActivity.this.getString(R.string.NeedShutRecord),
						DeviceRecordFileListActivity.this.getString(R.string.Yes),
						null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageDialog.getInstance().OnClickYesBack();
							}
						});
				// The warning text is drawn in red.
				mMessageDialog.TextViewMessage.setTextColor(Color.RED);
				mMessageDialog.show();
					}
				break;

			case 1:
				// Computed again on the UI thread, so the dialog lists the marks as they are when
				// it opens.
				String selectfile = getMulSelectCounts();
				new MessageDialog(
						self,
						selectfile,
						DeviceRecordFileListActivity.this.getString(R.string.Confirm),
						DeviceRecordFileListActivity.this.getString(R.string.Cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageDialog.getInstance().OnClickYesBack();
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							}
						}).show();

				break;

			}
		}
	}
	
	/**
	 * Follows the same record check as delete. If the check passes, it sends every marked URL to
	 * Director for download into the MobileCam folder on external storage, then posts -1.
	 */
	public class onDownloadButtonTask extends AsyncTask<Integer, Integer, Integer> {
		public int param = 0;

		protected Integer doInBackground(Integer... arg0) {
			this.param = arg0[0];

			SendMessage(0);
			if (DeviceInfo.getInstance().getRecordEnalbe() == 1) {
				publishProgress(0);
				SendMessage(-1);
				return 0;
			} else {
				String FileList = getSelectedURLList();

				final String root_sd = Environment
						.getExternalStorageDirectory().toString();

				String path = root_sd + "/" + "MobileCam" + "/";

				Director.getInstance().setHttpFileSavePath(path);
				// Takes the space-separated list from getSelectedURLList. The button handler has
				// already checked that it is non-null.
				Director.getInstance().startDownloadHttpFile(FileList);

				SendMessage(-1);

				return 0;
			}
		}

		protected void onPreExecute() {

		}

		protected void onPostExecute(final Integer result) {

		}

		protected void onProgressUpdate(Integer... values) {
			int value = values[0];

			switch (value) {
			case 0: {
				MessageDialog mMessageDialog = new MessageDialog(
						self,
						DeviceRecordFileListActivity.this.getString(R.string.NeedShutRecord),
						DeviceRecordFileListActivity.this.getString(R.string.Yes),
						null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageDialog.getInstance().OnClickYesBack();
							}
						});
				mMessageDialog.TextViewMessage.setTextColor(Color.RED);
				mMessageDialog.show();
					}
				break;

			}
		}
	}
	
	/**
	 * Posts an empty message with the given code to the UI-thread handler. The background tasks
	 * use it.
	 */
	public void SendMessage(int what) {
		Message message = new Message();
		message.what = what;

		handler.sendMessage(message);
	}

}
