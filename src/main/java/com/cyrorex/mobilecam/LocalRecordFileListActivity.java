/*
 * Lists the recordings (.avi, .mov, .wav) and photos (.jpg) found in the MobileCam folder on
 * external storage, and lets the user filter them by type, mark several, then play or delete the
 * marked ones. onCreate wires the buttons. The filter buttons set mFileShowType and call
 * updateFiles, which rebuilds mRowInfoList and tells MyListAdapter to redraw. Each RowInfo carries
 * two flags: bSelect is the single blue highlight, tracked by index in mPosition; bDownloadSelect
 * is the multi-select mark that play, delete and mark-all work on. The static self is set in
 * onCreate and cleared in onDestroy, and serves as the Context for dialogs and intents.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LocalRecordFileListActivity extends Activity {
	/**
	 * Null before onCreate and after onDestroy; getInstance returns it as is.
	 */
	static LocalRecordFileListActivity self;
	ListView listView = null;
	/**
	 * Rows in the order the adapter shows them. Only updateFiles and the delete confirmation
	 * change its size, and adapter positions are indices into it.
	 */
	private List<RowInfo> mRowInfoList;
	
	MyApplication MyApp;
	ImageButton mQuitButton;
	ImageButton mPlayButton;
	ImageButton mDeleteButton;
	MyListAdapter mAdapter = null;
	/**
	 * Index of the highlighted row, or -1 for none. A filter change does not reset it, so
	 * updateFiles highlights whatever row lands at the same index in the new list.
	 */
	private int mPosition = -1;
	/**
	 * Row view painted by the last item click, kept so the next click can clear its background.
	 * Because ListView recycles views, it may by then be showing another row.
	 */
	private FrameLayout FrameLayout_Old;
	private Button mVideoButton;
	private Button mPhotoButton;
	private Button mAllButton;
	private Button mMarkAllButton;
	private Button mUnMarkAllButton;
	/**
	 * One slot shared by all five touch handlers: ACTION_DOWN saves the button's background and
	 * ACTION_UP puts it back.
	 */
	private Drawable mDrawable;
	private final int FILE_SHOW_TYPE_VIDEO = 0;
	private final int FILE_SHOW_TYPE_PHOTO = 1;
	private final int FILE_SHOW_TYPE_ALL = 2;
	private int mFileShowType = FILE_SHOW_TYPE_ALL;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalRecordFileListActivity.self = this;
		// Keeps the display on while this list is in front.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_localrecordfilelist);
		MyApp = (MyApplication)getApplication();
		mRowInfoList = new ArrayList<RowInfo>();

		listView = (ListView) findViewById(R.id.listView); 
		mAdapter = new MyListAdapter(this);
		listView.setAdapter(mAdapter);

		// Moves the highlight to the clicked row: it clears the old flag and view, then clears
		// every bSelect.
		OnItemClickListener item_listener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
               	FrameLayout FrameLayout1;
            	FrameLayout1 = (FrameLayout)v.findViewById(R.id.FrameLayout1);
            	
               	if ((mPosition>=0) && (mPosition<mRowInfoList.size())) {
               		mRowInfoList.get(mPosition).bSelect = false;
    	        	if (FrameLayout_Old != null) {
    	        		FrameLayout_Old.setBackgroundColor(Color.TRANSPARENT);
    	        	}
    	        }
    	        mPosition = position;
				ClearSelected();
				RowInfo row = mRowInfoList.get(position);
				// ClearSelected has just set every bSelect to false, so this toggle always lands
				// on true and a click always highlights the row.
				if (row.bSelect) {
					row.bSelect = false;
				}
				else {
					row.bSelect = true;
				}
               	if (mRowInfoList.get(position).bSelect) {
        			FrameLayout1.setBackgroundColor(Color.parseColor("#50A2E4"));
        		}
        		else {
        			FrameLayout1.setBackgroundColor(Color.TRANSPARENT);
        		}
               	FrameLayout_Old = FrameLayout1;
			}
		}; 
		
        // Row clicks only move the highlight; marking is done through each row's marker image in
        // MyListAdapter.
        listView.setOnItemClickListener(item_listener); 
        registerForContextMenu(listView);
        
		mVideoButton = (Button) findViewById(R.id.Button_video);
		// Pressed look on ACTION_DOWN, action on ACTION_UP. Returning false leaves the event to
		// the Button's own handling. The next four handlers follow the same pattern.
		mVideoButton.setOnTouchListener(new OnTouchListener(){
	        public boolean onTouch(View v, MotionEvent event) {
	            Button button = (Button) v;
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                mDrawable = button.getBackground();
	                button.setBackgroundResource(R.drawable.status_pressed);
	                break;
	            case MotionEvent.ACTION_UP:
	            	// Set before updateFiles because updateFiles reads it to decide which files to
	            	// keep.
	            	mFileShowType = FILE_SHOW_TYPE_VIDEO;
	                button.setBackgroundDrawable(mDrawable);
	                updateFiles();
	                break;
	            default:
	                break;
	            }
	            return false;
	        }
	    });
		
		mPhotoButton = (Button) findViewById(R.id.Button_photo);
		mPhotoButton.setOnTouchListener(new OnTouchListener(){
	        public boolean onTouch(View v, MotionEvent event) {
	            Button button = (Button) v;
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                mDrawable = button.getBackground();
	                button.setBackgroundResource(R.drawable.status_pressed);
	                break;
	            case MotionEvent.ACTION_UP:
	            	mFileShowType = FILE_SHOW_TYPE_PHOTO;
	                button.setBackgroundDrawable(mDrawable);
	                updateFiles();
	                break;
	            default:
	                break;
	            } 
	            return false;
	        }
	    });
		
		mAllButton = (Button) findViewById(R.id.Button_all);
		mAllButton.setOnTouchListener(new OnTouchListener(){
	        public boolean onTouch(View v, MotionEvent event) {
	            Button button = (Button) v;
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                mDrawable = button.getBackground();
	                button.setBackgroundResource(R.drawable.status_pressed);
	                break;
	            case MotionEvent.ACTION_UP:
	            	mFileShowType = FILE_SHOW_TYPE_ALL;
	                button.setBackgroundDrawable(mDrawable);
	                updateFiles();
	                break;
	            default:
	                break;
	            }
	            return false;
	        }
	    });
		
		mMarkAllButton = (Button) findViewById(R.id.Button_MarkAll);
		// SelectAll marks only the rows the current filter shows.
		mMarkAllButton.setOnTouchListener(new OnTouchListener(){
	        public boolean onTouch(View v, MotionEvent event) {
	            Button button = (Button) v;
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	mDrawable = button.getBackground();
	                button.setBackgroundResource(R.drawable.status_pressed);
	                break;
	            case MotionEvent.ACTION_UP:
	            	SelectAll(true);
	                button.setBackgroundDrawable(mDrawable);
	                break;
	            default:
	                break;
	            }
	            return false;
	        }
	    });
		
		mUnMarkAllButton = (Button) findViewById(R.id.Button_UnmarkAll);
		mUnMarkAllButton.setOnTouchListener(new OnTouchListener(){
	        public boolean onTouch(View v, MotionEvent event) {
	            Button button = (Button) v;
	            switch (event.getAction()) {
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
	            return false;
	        }
	    });
		
        // Any non-null "InFromWifi" string shows the back button; no extras, or no such key, shows
        // the home button. Both buttons just call finish.
        Bundle localbundle = getIntent().getExtras(); 
        if (localbundle != null) {
	        String inFromWifi = localbundle.getString("InFromWifi");
	        if(inFromWifi != null){
	        	mQuitButton = (ImageButton)findViewById(R.id.ImageButton_Back);
				mQuitButton.setBackgroundResource(R.drawable.btn_file_back);
	        }
	        else {
	        	mQuitButton = (ImageButton)findViewById(R.id.ImageButton_Home);
				mQuitButton.setBackgroundResource(R.drawable.btn_file_home);
	        }
        }
        else {
        	mQuitButton = (ImageButton)findViewById(R.id.ImageButton_Home);
			mQuitButton.setBackgroundResource(R.drawable.btn_file_home);
        }
      //=== quit button=============		
		mQuitButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View arg0) {
	        	finish();
        	}
        });
		
	      //=== play button=============		
		mPlayButton = (ImageButton)findViewById(R.id.ImageButton_Play);
		mPlayButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View arg0) {
        		// getSelectPath gives "" when nothing is marked. Otherwise it gives every marked
        		// path followed by "#", e.g. "/x/a.avi#/x/b.jpg#", and that whole string is passed
        		// as "filepath".
        		String path = getSelectPath();
        		if (path.length() <= 0) {
        			MessageDialog dialog = new MessageDialog(self, getString(R.string.playNeedSelectItem), getString(R.string.OK), null,
        					new OnClickListener() { 
        					public void onClick(View v) { 
        						MessageDialog.getInstance().OnClickYesBack(); 
        					} 
        			}); 
        			dialog.show();
        			dialog.TextViewTitle.setText(getString(R.string.Information));
        		}
        		else {
	        		Intent intent = new Intent();
	        		intent.setClass(LocalRecordFileListActivity.self, PlaybackActivity.class);
	        		intent.putExtra("filepath", path);
	        		intent.setAction(Intent.ACTION_VIEW);
	        		
	    	        startActivity(intent);
	    	        // Slides in from the right; finish uses the reverse animation.
	    	        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_left_out);
        		}
        	}
        });
		
	      //=== delete button=============		
		mDeleteButton = (ImageButton)findViewById(R.id.ImageButton_delete);
		mDeleteButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View arg0) {
        		// Null when no row is marked; otherwise it is the summary text shown in the
        		// confirm dialog.
        		final String selectfile = getMulSelectCounts();
        		if (selectfile != null) {
        			MessageDialog dialog = new MessageDialog(self, selectfile, getString(R.string.Confirm), getString(R.string.Cancel),
        			new OnClickListener() { 
        					public void onClick(View v) { 
        						// Removing index i shifts the next row into slot i, so i is
        						// stepped back to check that row too. A row is dropped only once
        						// its file is deleted from storage.
        						for(int i=0; i<mRowInfoList.size(); i++) {
        							if (mRowInfoList.get(i).bDownloadSelect) {
        								File file = mRowInfoList.get(i).file;
        								// A file that fails to delete keeps its row, and the row
        								// stays marked.
        								if (file.delete()) {
										mRowInfoList.remove(i);
										i --;
        								}
        							}
        						}
								// Keeps the highlight index inside the shorter list, e.g. 5 rows
								// with mPosition 4, minus 2 deleted, leaves 3 rows and mPosition
								// 0. With every row gone it still becomes 0, which the range
								// checks elsewhere guard against.
								if (mPosition >= mRowInfoList.size()) {
									mPosition = 0;
								}

        						mAdapter.notifyDataSetChanged();
        						MessageDialog.getInstance().OnClickYesBack();	
								
        					} 
        			}); 
        			dialog.show();
        			dialog.TextViewTitle.setText(getString(R.string.Warning));
        		}
        		else {
        			MessageDialog dialog = new MessageDialog(self, getString(R.string.deleteNeedSelectItem), getString(R.string.OK), null,
        					new OnClickListener() { 
        					public void onClick(View v) { 
        						MessageDialog.getInstance().OnClickYesBack(); 
        					} 
        			}); 
        			dialog.show();
        			dialog.TextViewTitle.setText(getString(R.string.Information));
        		}
        	}
        });

		updateFiles();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();    	
	    // A count of exactly 1 opens LoginActivity with "NeedPassword" set to "1" on top of this
	    // screen.
	    int nLoginActivityCount = DeviceInfo.getInstance().getLoginActivityCount(self);
        if (nLoginActivityCount == 1) {
        	Intent intent = new Intent();
	  		intent.putExtra("NeedPassword", "1");
	  		intent.setClass(self, LoginActivity.class);
	          	
	    	self.startActivity(intent);
        }
		// Closes this screen when the application flag asks to go to the Wi-Fi screen.
		if (MyApp.NeedGotoWifiActivity) {
        	finish();
        }
        // Registers this screen with the application as the one in front.
        MyApp.mCurActivity = self;	
	}
	
	@Override
	protected void onPause() 
	{
	    super.onPause();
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
	    self = null;
	    // Replaces the layout once the activity is gone.
	    LocalRecordFileListActivity.this.setContentView(R.layout.activity_null);
	}

	public void finish()
	{
	    super.finish();
	    // Every exit path, including the quit button and onResume, goes through here and gets the
	    // right slide.
	    overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
	}
	
	public static LocalRecordFileListActivity getInstance() {
		return LocalRecordFileListActivity.self;
	}	

	/**
	 * Rebuilds the rows from the MobileCam folder on external storage, keeping only files that
	 * match the current filter. mPosition is compared with the index the row gets in this
	 * filtered list.
	 */
	private void updateFiles()
	{
        // Files are sorted twice. Arrays.sort on objects is stable, so after the name sort
        // (descending) the type sort keeps that order inside each group. Example: a.avi, b.jpg,
        // c.avi becomes c.avi, b.jpg, a.avi, then c.avi, a.avi, b.jpg.
        String root_sd = Environment.getExternalStorageDirectory().toString();  
        File dir = new File(root_sd + "/MobileCam"); 
        File[] list = dir.listFiles(); 
        mRowInfoList.clear();
        if (list != null) {
		    Arrays.sort(list, new CompratorByFileName());
		    Arrays.sort(list, new CompratorByFileType());
	        for (int i = 0; i < list.length; i ++) { 
	        	int type = 0;
	        	String filename = list[i].getName();
            	// The suffix match is case-sensitive, so a name ending in ".AVI" is skipped. Type
            	// 1 picks the video icon and type 2 the photo icon in getView.
            	if (filename.endsWith(".avi") || filename.endsWith(".mov") || filename.endsWith(".wav")) {
	            	type = 1;
	            	if (mFileShowType == FILE_SHOW_TYPE_PHOTO)
	            		continue;
            	}
            	else if (filename.endsWith(".jpg")) {
	            	type = 2;
	            	if (mFileShowType == FILE_SHOW_TYPE_VIDEO)
	            		continue;
            	}
            	else {
            		continue;
            	}
            	RowInfo row = new RowInfo();
	           	
	           	row.file = list[i];
	           	row.FileType = type;
	           	// mRowInfoList.size() is the index this row is about to get, so the row at index
	           	// mPosition is re-highlighted. Example: mPosition 2 highlights the third kept
	           	// file. If fewer files pass the filter, no row is highlighted but mPosition keeps
	           	// its value.
	           	if ((mPosition >= 0) && (mPosition == mRowInfoList.size())) {
	           		row.bSelect = true;
	           		mPosition = mRowInfoList.size();
	           	}
	           	else
	           		row.bSelect = false;
	           	
       			// Left null so getView works out the play time on first display.
       			row.playTime = null;
	           	mRowInfoList.add(row);          	
	        }
  
        }
		// Also runs when the folder is missing, leaving the list empty.
		mAdapter.notifyDataSetChanged();
	}
	
    public void SelectAll(boolean bDownloadSelect)
    {
    	for(int i=0; i<mRowInfoList.size(); i++) {
    		mRowInfoList.get(i).bDownloadSelect = bDownloadSelect;
    	}
    	mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Clears only highlight flags; marks are kept.
     */
    public void ClearSelected()
    {
   	 	for (int i=0; i<mRowInfoList.size(); i++) {
	    		if (mRowInfoList.get(i).bSelect) {
	    			mRowInfoList.get(i).bSelect = false;
	    		}
	     }
   	 mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Names are added while the text is under 50 characters, so the result can run past 50 by one
     * name. Then " ... count=N" follows. Example: three marked 20-character names give 21, 42,
     * then 63 characters (the third is still added because 42 < 50), and "... count=3" is
     * appended.
     */
    public String getMulSelectCounts()
    {
    	int count = 0;
    	String filelist = "";
    	
    	for (int i=0; i<mRowInfoList.size(); i++) {
    		if (mRowInfoList.get(i).bDownloadSelect) {
    			count ++;
    			if (filelist.length() < 50)
    				filelist += mRowInfoList.get(i).file.getName() + " ";
    		}
    	}
    	if (filelist.length() >= 50)
    		filelist += "... count=" + count;
    	if (count <= 0)
    		filelist = null;
    	return filelist;
    }
    
    /**
     * Returns "" when nothing is marked; the play button relies on that.
     */
    public String getSelectPath()
    {
    	String filelist = "";
    	
    	for (int i=0; i<mRowInfoList.size(); i++) {
    		if (mRowInfoList.get(i).bDownloadSelect) {
    			filelist += mRowInfoList.get(i).file.getAbsolutePath() + "#";
    		}
    	}
    	return filelist;
    }
    
    /**
     * getItem returns the position rather than the RowInfo; everything else reads mRowInfoList
     * directly.
     */
    class MyListAdapter extends BaseAdapter  { 
    	LayoutInflater myInflater; 
    	Bitmap bm;
    	View.OnClickListener mDownloadClickListener;
     
    	public MyListAdapter(Context c) { 
    		myInflater = LayoutInflater.from(c);
    		
    		// One listener shared by every row's marker image. It reads the row from the index
    		// that getView stored on the view, toggles that row's mark, moves the highlight there,
    		// and repaints the whole list from the flags.
    		mDownloadClickListener = new View.OnClickListener(){
    			public void onClick(View arg0) {
    				MyImageView iv = (MyImageView)arg0;
    				if ((mPosition>=0) && (mPosition<mRowInfoList.size()))
    					mRowInfoList.get(mPosition).bSelect = false;
        	        mPosition = iv.index;
    				// Guards against a negative index on the view; the upper bound is not checked
    				// here.
    				if (mPosition >= 0) {
		    			if (mRowInfoList.get(mPosition).bDownloadSelect)
		    				mRowInfoList.get(mPosition).bDownloadSelect = false;
		    			else
		    				mRowInfoList.get(mPosition).bDownloadSelect = true;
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
    		return position; 
    	} 
     
    	public long getItemId(int position) { 
    		return position; 
    	}     
     
    	public View getView(int position, View convertView, ViewGroup parent) { 
    		if (convertView == null) {
    			// Recycled views keep the previous row's state, so every widget below is set again
    			// on each call.
    			convertView = myInflater.inflate(R.layout.row_localrecordfilelist, null); 
    		}
    		ImageView imageActive;
    		MyImageView imageDownload;
    		TextView txtName;
    		TextView txtPlayTime;
    		FrameLayout FrameLayout1;
    		
    		FrameLayout1 = (FrameLayout)convertView.findViewById(R.id.FrameLayout1); 
    		txtName = (TextView)convertView.findViewById(R.id.textFileName); 
    		txtPlayTime = (TextView)convertView.findViewById(R.id.textPlayTime); 
    		imageActive = (ImageView)convertView.findViewById(R.id.imageFileType); 
    		imageDownload = (MyImageView)convertView.findViewById(R.id.imageDownloadSelect);
    		
    		File file = mRowInfoList.get(position).file;
    		
	    	txtName.setText(file.getName()); 
	       	// The play time is worked out once and cached in the RowInfo, and only for .avi and
	       	// .wav files, so .mov rows show no time. A negative result caches "" so the lookup is
	       	// not repeated.
	       	if ((mRowInfoList.get(position).playTime == null) 
	       		|| (mRowInfoList.get(position).playTime.length() == 0)) {
	    		if ((mRowInfoList.get(position).file.getName().endsWith(".avi")) 
	           		|| (mRowInfoList.get(position).file.getName().endsWith(".wav"))) {
		       		String root_sd = Environment.getExternalStorageDirectory().toString();
        			// The path is rebuilt from the same folder updateFiles scans.
        			int sec = Director.getInstance().getAVIFilePlayTime(root_sd + "/MobileCam/" + mRowInfoList.get(position).file.getName());
	        		if (sec >= 0) {
		       			// Formatted without zero padding, e.g. 3725 seconds gives "1:2:5"
		       			// (3725/3600 = 1, 62%60 = 2, 3725%60 = 5).
		       			mRowInfoList.get(position).playTime = String.valueOf(sec/3600) + ":" +  String.valueOf((sec/60)%60) + ":" +  String.valueOf(sec%60);
		       		}
		       		else
		       			mRowInfoList.get(position).playTime = "";
		       	}
	    	}
	    	txtPlayTime.setText(mRowInfoList.get(position).playTime); 
	    	
	    	// No default branch: updateFiles creates only types 1 and 2.
	    	switch (mRowInfoList.get(position).FileType) {
		 		case 1:
		 			imageActive.setImageResource(R.drawable.icon_file_video);
		 			break;
		 			
		 		case 2:
		 			imageActive.setImageResource(R.drawable.icon_file_photo);
		 			break;
	    	}
		 	// Set on every bind, since a recycled view may have held another position.
		 	imageDownload.index = position;
		 	imageDownload.setOnClickListener(mDownloadClickListener);
		 		
		 	// The marker image depends on both the mark and the current filter, so a filter change
		 	// alone restyles the marks.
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
    		
    		// The highlight is drawn from the flag, which is how notifyDataSetChanged repaints the
    		// row after a marker click.
    		if (mRowInfoList.get(position).bSelect) {
    			FrameLayout1.setBackgroundColor(Color.parseColor("#50A2E4"));
    		}
    		else {
    			FrameLayout1.setBackgroundColor(Color.TRANSPARENT);
    		}
    		return convertView; 
    	}
    }
              
    static class CompratorByFileName implements Comparator<File> {  
        public int compare(File f1, File f2) {  
            // f2 is compared with f1, so names sort descending, e.g. "b" comes before "a".
            return f2.getName().compareTo(f1.getName()); 
        }  
        public boolean equals(Object obj) {  
            return true;  
        }  
     } 
    
    /**
     * Puts names without ".jpg" before names that contain ".jpg" after their first character;
     * every other pair compares as 0.
     */
    static class CompratorByFileType implements Comparator<File> {  
        public int compare(File f1, File f2) {  
        	int idx1, idx2;
        	idx1 = f1.getName().indexOf(".jpg");
        	idx2 = f2.getName().indexOf(".jpg");
        	// A name starting with ".jpg" gives index 0, which fails both > 0 tests, so it
        	// compares as 0 against everything.
        	if ((idx1 < 0) && (idx2 > 0)) {
        		return -1;
        	}
        	if ((idx1 > 0) && (idx2 < 0)) {
        		return 1;
        	}
            return 0;
        }  
        public boolean equals(Object obj) {  
            return true;  
        }  
     } 
    
    /**
     * FileType is 1 for video/audio and 2 for photo. bSelect is the highlight and bDownloadSelect
     * the mark. playTime is null until first shown, then "" if no length was found.
     */
    public class RowInfo {
    	File file;
    	int FileType;
    	boolean bSelect;
    	boolean bDownloadSelect;
    	String playTime;
    }
}
