/*
 * Shows the device settings menu as a list and dispatches each tapped row either to a sub-settings
 * activity or to a confirmation dialog for a device-wide action. `updateList` builds `RowInfo`
 * rows from capability flags in `MyApplication`, and `MyListAdapter` renders them. The click
 * listener matches the tapped row's label against the same string resources. Long device
 * operations (restore, firmware upgrade, SD format) run on worker threads that only post messages
 * to `handler`, which shows and updates the loading view and toasts on the main thread.
 * `bWaitingRunning`, `mPosition` and the static `self` reference are shared between these paths.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;

public class SetupListActivity extends Activity {
	/**
	 * Set in `onCreate`; its adapter is `mAdapter` and its click listener holds all row dispatch.
	 */
	ListView        listView = null;	
	
	MyListAdapter      mAdapter = null;
	
	/**
	 * Rows in display order. The adapter reads this list directly, so every change must be
	 * followed by `notifyDataSetChanged`. Created in `onCreate`, so it is null before then.
	 */
	private List<RowInfo> mRowInfoList;

	/**
	 * Presents `mRowInfoList` to the list view; `getItem` and `getItemId` both return the row
	 * position itself.
	 */
	class MyListAdapter extends BaseAdapter {
		Bitmap    bm;
	    LayoutInflater myInflater;
	 
	    public MyListAdapter(Context c) {
	        myInflater = LayoutInflater.from(c);
	    }
	 
	    @Override
	    public int getCount() {
	        return mRowInfoList.size();
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    /**
	     * Inflates a new row view on every call and fills it from the row at `position`;
	     * `convertView` is not reused.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = myInflater.inflate(R.layout.row_setuplist, null); 
	        
	        FrameLayout Fl = (FrameLayout) view.findViewById(R.id.FrameLayout1);
	        TextView txtName = (TextView) view.findViewById(R.id.textFileName);
	        ImageView imgeMore = (ImageView) view.findViewById(R.id.imgeMore);            

	        txtName.setText(mRowInfoList.get(position).ItemName);
	        
	        // Types 1 and 2 make the more-indicator visible. Type 0, used by the SD format, reset
	        // and upgrade rows, leaves the layout's own visibility.
	        switch(mRowInfoList.get(position).Type)
	        {
	        case 1:
	        	imgeMore.setVisibility(View.VISIBLE);
	        	break;
	        case 2:
	        	imgeMore.setVisibility(View.VISIBLE);
	        	break;        	
	        }
	        return view;
	    }
	}
	
	/**
	 * One menu entry. `ItemName` is the localized label and also the key the click listener
	 * matches on. `Type` selects the row decoration, and `bSelect` marks the last tapped row.
	 */
	public class RowInfo
	{
		String  ItemName;
		String  ItemValue;	
		int     Type;
		boolean bSelect;
	}	
	
	
	MyApplication  MyApp;	
	private           FrameLayout FrameLayout_Old;	
	/**
	 * Index of the last tapped row; -1 means none. The reset dialog and `MES_UPGRADE` check it
	 * against the list size before acting.
	 */
	private           int mPosition = -1;
	/**
	 * Gates the toast in `MES_SHOW_OUTTEXT`. It is true while resumed and false while paused.
	 */
	private           boolean         bShowMessage=true;
	
	/**
	 * Text for the next `MES_SHOW_OUTTEXT` toast. It must be assigned before that message is sent.
	 */
	private String    mPrintOut ;
	/**
	 * True while a countdown thread runs. `onResume` then neither finishes the activity nor
	 * re-registers it as `mCurActivity`.
	 */
	private boolean          bWaitingRunning = false;
	private String mUpgradePath;
		
	ImageButton mQuitButton;

    /**
     * `what` codes handled by `handler`. `MES_UPDATA_UI` and `MES_CLOSE_LOADING` share the default
     * branch.
     */
    private final int MES_LOAD_DATA_FROM_DEVICE  = 3;    
    private final int MES_UPDATA_UI     = 2;
    private final int MES_CLOSE_LOADING = -1;
    private final int MES_SHOW_OUTTEXT = 4;
    private final int MES_UPGRADE = 5;
    private final int MES_SHOW_WAITING = 6;
    private final int MES_SHOW_DIALOGE = 7;
               
	/**
	 * Static handle to the live instance. Set in `onCreate` and cleared in `onDestroy`; dialogs
	 * and the loading view use it as their context.
	 */
	static SetupListActivity self = null;
	
	
	/**
	 * Runs on a worker thread after a firmware upgrade has been accepted by the device. It shows a
	 * non-cancelable loading view and counts down 120 one-second steps (showing 120, 119, …, 1).
	 * It then closes the view, flags `NeedGotoWifiActivity` and finishes this activity.
	 */
	Runnable UpgradeWaitingThread = new Runnable() {
		@Override
		public void run() {
			bWaitingRunning = true;
			{
				Message m = new Message();
				m.what = MES_SHOW_WAITING;
				m.arg1 = 1;
				handler.sendMessage(m);
				int i;
				// Each step posts `arg1` 2 with the seconds left in `arg2`, so the loading view
				// text counts down on the main thread.
				for(i=120;i>0;i--)
				{
					m = new Message();
					m.what = MES_SHOW_WAITING;
					m.arg1 = 2;
					m.arg2 = i;
					handler.sendMessage(m);
					try { Thread.sleep(1000); } 
					catch (InterruptedException e) { e.printStackTrace(); }					
				}
				if(i==0)
				{
					m = new Message();
					m.what = MES_SHOW_WAITING;
					m.arg1 = 3;
					handler.sendMessage(m);
				}
				bWaitingRunning =false;
				
				// Set before `finish` so the rest of the app can react after the device restarts.
				MyApp.NeedGotoWifiActivity = true;
				finish();				
			}
		}
	};

	/**
	 * Same countdown as the upgrade thread but 30 seconds long; started after a successful restore
	 * request.
	 */
	Runnable RestoreWaitingThread = new Runnable() {
		@Override
		public void run() {
			bWaitingRunning = true;
			{
				Message m = new Message();
				m.what = MES_SHOW_WAITING;
				m.arg1 = 1;
				handler.sendMessage(m);
				int i;
				for(i=30;i>0;i--)
				{
					m = new Message();
					m.what = MES_SHOW_WAITING;
					m.arg1 = 2;
					m.arg2 = i;
					handler.sendMessage(m);
					try { Thread.sleep(1000); } 
					catch (InterruptedException e) { e.printStackTrace(); }					
				}
				if(i==0)
				{
					m = new Message();
					m.what = MES_SHOW_WAITING;
					m.arg1 = 3;
					handler.sendMessage(m);
				}
				bWaitingRunning =false;
				
				MyApp.NeedGotoWifiActivity = true;
				finish();				
			}
		}
	};
	

	/**
	 * Runs on a worker thread. It requests the SD format and polls for completion once per second,
	 * then reports the result in a dialog.
	 */
	Runnable SdCardFormatWaitingThread = new Runnable() {
		@Override
		public void run() {
			bWaitingRunning = true;
			{					
				Message m = new Message();
				m.what = MES_SHOW_WAITING;
				m.arg1 = 1;
				handler.sendMessage(m);				
				
				// A false result means the request failed. That case reports a missing SD card
				// without polling.
				boolean bRes = DeviceInfo.getInstance().setSDFormat();
				if(bRes)
				{
					int i;
					// Up to 59 polls (i = 1..59). If the device reports success on the third
					// check, the loop breaks with i = 3 and the OK dialog follows. If it never
					// reports success, i ends at 60 and the failure dialog is shown.
					for(i=1;i<60;i++)
					{
						m = new Message();
						m.what = MES_SHOW_WAITING;
						m.arg1 = 2;
						m.arg2 = i;
						handler.sendMessage(m);
						try { Thread.sleep(1000); } 
						catch (InterruptedException e) { e.printStackTrace(); }									
						if(DeviceInfo.getInstance().isSDFormatOK())
						{
							break;
						}
					}
					if(i==60)
					{
						m = new Message();
						m.what = MES_SHOW_DIALOGE;
						m.obj = getString(R.string.SetFail);
						handler.sendMessage(m);
					}
					else
					{
						m = new Message();
						m.what = MES_SHOW_DIALOGE;
						m.obj = getString(R.string.OK);
						handler.sendMessage(m);						
					}
				}	
				else
				{
					m = new Message();
					m.what = MES_SHOW_DIALOGE;
					m.obj = getString(R.string.NotFoundSDCard);
					handler.sendMessage(m);						
				}
					
				// Sent after the result dialog message in every branch. The handler processes them
				// in order, so the dialog is created before the loading view closes.
				m = new Message();
				m.what = MES_SHOW_WAITING;
				m.arg1 = 3;
				handler.sendMessage(m);
				bWaitingRunning =false;
			}
		}
	};
	
		
	/**
	 * Posts `MES_CLOSE_LOADING` from a worker thread. The loading view that
	 * `MES_LOAD_DATA_FROM_DEVICE` opens is therefore closed on a later pass of the main thread.
	 */
	Runnable updateStatusThread   = new Runnable() {
		@Override
		public void run() {
			Message m = new Message();
			m.what = MES_CLOSE_LOADING;
			handler.sendMessage(m);
		}
	};
	

	/**
	 * Created on the main thread in field initialization, so every message from the worker threads
	 * and dialogs is handled on the UI thread in send order.
	 */
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position=-1;
            switch(msg.what)
            {
            // Starts the closing thread before showing the loading view. The close message can
            // only be handled after this handler call returns, so the view is shown first.
            case MES_LOAD_DATA_FROM_DEVICE:
           		Thread updateStatus = new Thread(updateStatusThread);
           		updateStatus.start();
           		
           		DeviceInfo.getInstance().showLoading(SetupListActivity.self);
           		
            	break;
            case MES_SHOW_WAITING:
            	// Drives the countdown protocol: `arg1` 1 opens a non-cancelable loading view, 2
            	// writes the number in `arg2` into it, and 3 closes it.
            	switch(msg.arg1)
            	{
            	case 1:
            		DeviceInfo.getInstance().showLoading(SetupListActivity.self);
            		DeviceInfo.getInstance().mLoadingProcessBar.setCancelable(false);
            		break;
            	case 2:
            		DeviceInfo.getInstance().mLoadingProcessBar.message.setText(""+msg.arg2);
            		break;
            	case 3:
            		DeviceInfo.getInstance().dismissLoading(SetupListActivity.self);
            		break;
            	}
            	break;
            // Reached from the insert-SD dialog. It re-checks that a row is still selected, then
            // asks the device for its SD card size before offering the upgrade.
            case MES_UPGRADE:     		
        		position = mPosition;
        		if(position >=mRowInfoList.size() || position <0)
        			break;
        		
            	String size = DeviceInfo.getInstance().getSDTotalSize();
            	// Only a positive size shows the confirm dialog. A size of 0 reports no SD card; a
            	// null result reports a failed query.
            	if(size!= null && Integer.parseInt(size) >0)
            	{
                MessageDialog mMessageDialog = new MessageDialog(SetupListActivity.self,getString(R.string.FirmwareUpgrade)
                			,getString(R.string.Yes)
                			,getString(R.string.Cancel)
                			,new View.OnClickListener() {
           				     @Override
           				     public void onClick(View v) {
           				    	 // Cleared before the device call so that `onResume` and the app
           				    	 // stop treating this screen as current while the upgrade runs.
           				    	 MyApp.mCurActivity = null;
           				    	 boolean bRes = DeviceInfo.getInstance().setSDUpgrade();
           				    	 if(bRes)
           				    	 {
           				    		mPrintOut = getString(R.string.OK)+"!";	
                           			Message m;
                           			m = new Message();
                           			m.what= MES_SHOW_OUTTEXT;
                           			// Queued before the countdown thread starts. Its fall-through
                           			// dismiss is therefore handled before the thread's opening
                           			// show-waiting message and cannot close the new countdown
                           			// view.
                           			handler.sendMessage(m);  
                           			
                           			Thread wait = new Thread(UpgradeWaitingThread);
                           			wait.start();
           				    	 }
           				    	 else
           				    	 {
                   					mPrintOut = getString(R.string.NotFoundUpgradeFile);
                           			Message m = new Message();
                           			m.what= MES_SHOW_OUTTEXT;
                           			handler.sendMessage(m);                            			 
           				    	 }
           				  	     MessageDialog.getInstance().OnClickYesBack();
           				     }
           			     }
            			);
            			mMessageDialog.show();    
            	}
            	else
            	{
            		if(size!= null)
            		{
            			mPrintOut = getString(R.string.NotFoundSDCard);
            		}
            		else
            		{
            			mPrintOut = getString(R.string.SetFail);
            		}
        			Message m = new Message();
        			m.what= MES_SHOW_OUTTEXT;
        			handler.sendMessage(m); 
            	}
            	break;
            // Shows `msg.obj` as a single-button dialog; used by the SD format thread for its
            // result.
            case MES_SHOW_DIALOGE:       		
                MessageDialog mMessageDialog = new MessageDialog(SetupListActivity.self,(String)msg.obj
                			,getString(R.string.Yes)
                			,null
                			,new View.OnClickListener() {
           				     @Override
           				     public void onClick(View v) {

           				  	  MessageDialog.getInstance().OnClickYesBack();
           				     }
       			             }
                		);
            			mMessageDialog.show();    
                break;
            case MES_SHOW_OUTTEXT:
            	// Shows `mPrintOut` as a centered short toast, but only while the activity is not
            	// paused.
            	if(bShowMessage)
            	{
            		Context context = getApplicationContext();
            		Toast toast = Toast.makeText(context, mPrintOut, Toast.LENGTH_SHORT);  
            		toast.setGravity(Gravity.CENTER, 0, 0);
            		toast.show();
            	}
            	// falls through: close the loading view and refresh the list
            case MES_UPDATA_UI:
            // Every unlisted code lands here as well: close any loading view and redraw the rows
            // from `mRowInfoList`.
            case MES_CLOSE_LOADING:
            default:
            	DeviceInfo.getInstance().dismissLoading(SetupListActivity.self); 
            	
            	mAdapter.notifyDataSetChanged();    
                break;
            }
        }
    };
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	      
		self = this;
		// Keeps the screen on while this screen is visible, so it does not sleep during the long
		// countdowns.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );	
		
        setContentView(R.layout.activity_setuplist);
		MyApp = (MyApplication)this.getApplication();
		mRowInfoList = new ArrayList<RowInfo>();
		
		listView = (ListView)findViewById(R.id.listView);	
	    
	    mAdapter = new  MyListAdapter(this);
	    listView.setAdapter(mAdapter);
	        
	    // Moves the selection to the tapped row, then chooses the action by comparing the row
	    // label with string resources. The labels here must stay identical to those set in
	    // `updateList`, or a row does nothing.
	    OnItemClickListener item_listener = new OnItemClickListener() {		 
	         public void onItemClick(AdapterView<?> parent, View view, int position,    long id) 
	         {
	        	 // Clears the previous row's flag only when the old index is still in range,
	        	 // because the list may have been rebuilt.
	        	 if(mPosition >=0 && mPosition<mRowInfoList.size())
	        		 mRowInfoList.get(mPosition).bSelect = false;	        	 
	        	 mPosition = position;
	        	 
	        	 RowInfo Row = mRowInfoList.get(position);	        	 
	        	 Row.bSelect = true;
	     	     mAdapter.notifyDataSetChanged();
	     	     
	        	 if(Row.ItemName.compareTo(getString(R.string.WiFi))==0)
	        	 {
	             	 Intent intent = new Intent();
	     			 intent.setClass(self,SetupWifiConfigActivity.class);
	     			 self.startActivity(intent);
	     			 overridePendingTransition(R.anim.translate_left_in,R.anim.translate_left_out);  			            		
	        	 }
	        	 else if(Row.ItemName.compareTo(getString(R.string.Privacy))==0)
	        	 {
	             	 Intent intent = new Intent();
	     			 intent.setClass(self,SetupPrivacyConfigActivity.class);
	     			 self.startActivity(intent);
	     			 overridePendingTransition(R.anim.translate_left_in,R.anim.translate_left_out);  			            		
	        	 }
	        	 else if(Row.ItemName.compareTo(getString(R.string.Image))==0)
	        	 {
	             	 Intent intent = new Intent();
	     			 intent.setClass(self,SetupImageConfigActivity.class);
	     			 self.startActivity(intent);
	     			 overridePendingTransition(R.anim.translate_left_in,R.anim.translate_left_out);  			            		
	        	 }
	        	 else if(Row.ItemName.compareTo(getString(R.string.Audio))==0)
	        	 {
	             	 Intent intent = new Intent();        	 
	        		 // Devices with playable audio files open the file list instead of the audio
	        		 // settings page.
	        		 if(MyApp.AudioConfig.HavePlayAudioFile)
	        		 {
	        			 intent.setClass(self,SetupPlayAudioFileListActivity.class);
	        		 }
	        		 else
	        		 {
	             	     intent.setClass(self,SetupAudioConfigActivity.class);
	        		 }
	        		 self.startActivity(intent);
	        		 
	        		 overridePendingTransition(R.anim.translate_left_in,R.anim.translate_left_out);  			            		
	        	 }
	        	 else if(Row.ItemName.compareTo(getString(R.string.IDDateTime))==0)
	        	 {
	             	 Intent intent = new Intent();
	     			 intent.setClass(self,SetupTimeDateConfigActivity.class);
	     			 self.startActivity(intent);
	     			 overridePendingTransition(R.anim.translate_left_in,R.anim.translate_left_out);  			            		
	        	 }
	        	 else if(Row.ItemName.compareTo(getString(R.string.Systeminformation))==0)
	        	 {
	             	 Intent intent = new Intent();
	     			 intent.setClass(self,SetupSystemInfoActivity.class);
	     			 self.startActivity(intent);
	     			 overridePendingTransition(R.anim.translate_left_in,R.anim.translate_left_out);  			            		
	        	 }
	        	 else if(Row.ItemName.compareTo(getString(R.string.LedControl))==0)
	        	 {
	             	 Intent intent = new Intent();
	     			 intent.setClass(self,SetupLedControlActivity.class);
	     			 self.startActivity(intent);
	     			 overridePendingTransition(R.anim.translate_left_in,R.anim.translate_left_out);  			            		
	        	 }
	        	 else if(Row.ItemName.compareTo(getString(R.string.ResetAllSetting))==0)
	        	 {
	        		 // The device reports 1 while recording is enabled. Reset is then refused with
	        		 // a red warning dialog that only closes itself.
	        		 int res = DeviceInfo.getInstance().getRecordEnalbe();
	        		 if(res==1)
	        		 {
	     			     MessageDialog mMessageDialog = new MessageDialog(SetupListActivity.self,getString(R.string.NeedShutRecord)
	     			    			,getString(R.string.Yes)
	     	            			,getString(R.string.Cancel)
	     			    			,new View.OnClickListener() {
	     			   				     @Override
	     			   				     public void onClick(View v) {
	     			   					  MessageDialog.getInstance().OnClickYesBack();
	     			   				     }
	     			      }
	     	        	);
	     			     mMessageDialog.TextViewMessage.setTextColor(Color.RED);
	     			     mMessageDialog.show();
	        		 }
	        		 else
	        		 {		        		 
		     			 MessageDialog mMessageDialog = new MessageDialog(SetupListActivity.self,getString(R.string.ResetAllSetting)
		     			    			,getString(R.string.Yes)
		     	            			,getString(R.string.Cancel)
		     			    			,new View.OnClickListener() {
		     			   				     @Override
		     			   				     public void onClick(View v) {
		     			   				     // Re-reads the selection when Yes is pressed rather
		     			   				     // than when the dialog was built.
		     			   				     int position = mPosition;
		     			           		
		     			   				     if(position < mRowInfoList.size() && position >= 0)
		     			   				     {
		     			   				    	 MyApp.mCurActivity = null;
		     			           		
		     			   				    	 // On success the 30-second restore countdown starts;
		     			   				    	 // on failure only the failure toast is shown.
		     			   				    	 boolean bRes = DeviceInfo.getInstance().setRestore();
		     			   				    	 if(bRes)
		     			   				    	 {
		     			   				    		 mPrintOut = getString(R.string.OK)+"!";
		     			   				    		 Thread wait = new Thread(RestoreWaitingThread);
		     			   				    		 wait.start();
		     			   				    	 }
		     			   				    	 else
		     			   				    	 {
		     			   				    		 mPrintOut = getString(R.string.SetFail);
		     			   				    	 }
		     			   				    	 Message m = new Message();
		     			   				    	 m.what= MES_SHOW_OUTTEXT;
		     			   				    	 // Ahead of the countdown's messages: its loading-view dismiss must not close the countdown.
		     			   				    	 handler.sendMessageAtFrontOfQueue(m);
		     			   				     }
		     		       				 	  
		     			   				  MessageDialog.getInstance().OnClickYesBack();
		     			   			     }
		     			      }
		     	        );
		     			     mMessageDialog.show();
	        		 }
	        	 }
	        	 else if(Row.ItemName.compareTo(getString(R.string.FirmwareUpgrade))==0)
	        	 {
	        		 // Upgrade is refused while recording is enabled, using the same warning as
	        		 // reset.
	        		 int res = DeviceInfo.getInstance().getRecordEnalbe();
	        		 if(res==1)
	        		 {
	     			     MessageDialog mMessageDialog = new MessageDialog(SetupListActivity.self,getString(R.string.NeedShutRecord)
	     			    			,getString(R.string.Yes)
	     	            			,getString(R.string.Cancel)
	     			    			,new View.OnClickListener() {
	     			   				     @Override
	     			   				     public void onClick(View v) {
	     			   					  MessageDialog.getInstance().OnClickYesBack();
	     			   				     }
	     			      }
	     	        	);
	     			     mMessageDialog.TextViewMessage.setTextColor(Color.RED);
	     			     mMessageDialog.show();
	        		 }
	        		 else
	        		 {		        
	        			 // The first dialog only reminds the user to insert the SD card. Its
	        			 // button closes it and posts `MES_UPGRADE`, where the size check and real
	        			 // confirmation happen.
	        			 MessageDialog mMessageDialog = new MessageDialog(SetupListActivity.self,getString(R.string.needInsertSD)
                			,getString(R.string.OK)
                			,null
                			,new View.OnClickListener() {
           				     @Override
           				     public void onClick(View v) {
           				  	  MessageDialog.getInstance().OnClickYesBack();
           				      Message m; 
           			          m = new Message();
           			          m.what = MES_UPGRADE;
           			          handler.sendMessage(m);        				  	  
           				     }
           			      }
            			);
            			mMessageDialog.show();    
	        		 }
	        	 }
	        	 else if(Row.ItemName.compareTo(getString(R.string.SDCardFormat))==0)
	        	 {
	     			 MessageDialog mMessageDialog = new MessageDialog(SetupListActivity.self,getString(R.string.SuretoFormatSDCard)
	     			    			,getString(R.string.Yes)
	     	            			,getString(R.string.Cancel)
	     			    			,new View.OnClickListener() {
	     			   				     @Override
	     			   				     public void onClick(View v) {
	     			   				    // Starts the format thread before closing the dialog; all
	     			   				    // feedback then arrives through `handler`.
	     			   				    Thread wait = new Thread(SdCardFormatWaitingThread);
	     			   				    wait.start();
	     			   					 MessageDialog.getInstance().OnClickYesBack();
	     			   				     }
	     			      }
	     	        	);
	     			     mMessageDialog.show();	        		 
	        	 }
	        	 
	         }
	    };  
	    
	    listView.setOnItemClickListener(item_listener);	   	   		
		
		registerForContextMenu(listView);
		
	    mQuitButton = (ImageButton)findViewById(R.id.ImageButton_Back);
	    mQuitButton.setOnClickListener(new OnClickListener() {  
	      @Override  
	      public void onClick(View arg0) {
	    	  finish();
	      }
	    });   		  	 	
	    
	    updateList();
	    
	    // Cleared here so that a stale quit request does not finish the new instance on its first
	    // `onResume`.
	    MyApp.SetupListQuit = false;
	}
	
	
    @Override
    protected void onResume() {
		super.onResume();
		bShowMessage = true;
		   
		// Another screen can set `SetupListQuit` to close this one when it comes back into view.
		// The flag is consumed here.
		if(MyApp.SetupListQuit)
		{
			MyApp.SetupListQuit = false;
			finish();
		}
		else if(MyApp.NeedGotoWifiActivity && !bWaitingRunning)
		{
			finish();
		}		
		
		if(!bWaitingRunning)
			MyApp.mCurActivity = self;
		// When the device's login count is 1, the login screen is opened with `NeedPassword` set
		// to "1" on top of this screen.
		if(DeviceInfo.getInstance().getLoginActivityCount(self)==1)
		{
			Intent intent = new Intent();
			intent.putExtra("NeedPassword", "1");
			intent.setClass(self,LoginActivity.class);
			self.startActivity(intent);
		}	    
    }
    
   @Override
   protected void onPause() {
        super.onPause();
        // No toast while paused; onResume sets this back to true.
        bShowMessage = false;
   }
   
   @Override
   protected void onStop() {
        super.onStop();
   }
   
   @Override
   public void onDestroy()
   {
	   super.onDestroy();
	   // Cleared so that `getInstance` and the handlers stop handing out a destroyed activity.
	   self = null;
	   setContentView(R.layout.activity_null);
   }
   
   /**
    * Every exit, including those from the countdown threads and the back button, plays the
    * slide-right animation that mirrors the slide-left used when opening sub-screens.
    */
   @Override
   public void finish() {    
		super.finish();    
	    overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);  	      
   }
   
    @Override
    public void onCreateContextMenu (ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(contextMenu, view, menuInfo);
    }    
 
     @Override 
     public boolean onContextItemSelected(MenuItem item) {
  
	  int item_id = item.getItemId();  
		  
       // Reports every context item as handled by returning true.
       if(item_id==0)  	
       {  
		   AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)  
				   item.getMenuInfo(); 
				
		   int select = info.position;  
       }
        return true;  
     }
	 
	/**
	 * Returns the live instance, or null before `onCreate` or after `onDestroy`.
	 */
	public static SetupListActivity getInstance()    
	{
		return self;
	}	
	
	

    /**
     * Rebuilds the rows from the capability flags in `MyApplication`. Privacy and System
     * information always appear. The WiFi, Image, Audio, date-time, LED, SD format, reset and
     * upgrade rows depend on their flags, and their order is the order shown.
     */
    private void updateList()
    {
    	// Cleared first, so calling this again replaces the rows instead of adding duplicates.
    	mRowInfoList.clear();
    	
    	RowInfo row;
    	if(MyApp.WifiConfig.HaveWifi)
    	{
	    	row = new RowInfo();
	    	row.bSelect = false;
	    	row.ItemName = getString(R.string.WiFi);
	    	row.ItemValue = ""; 
	    	row.Type = 2;
	    	mRowInfoList.add(row);
    	}

    	row = new RowInfo();
    	row.bSelect = false;
    	row.ItemName = getString(R.string.Privacy);
    	row.ItemValue = "on"; 
    	row.Type = 2;
    	mRowInfoList.add(row);
    	    	
    	if(MyApp.VideoConfig.HaveVideo)
    	{	
    		row = new RowInfo();
			row.bSelect = false;
			row.ItemName = getString(R.string.Image);
			row.ItemValue = "D1";
			row.Type = 2;
	    	mRowInfoList.add(row);
    	}
    	
        // The audio row appears if the device has either line/mic input or playable audio files.
        // The click handler picks which page opens.
        if(MyApp.AudioConfig.HaveLineinOrMicin || MyApp.AudioConfig.HavePlayAudioFile)
        {    
	    	row = new RowInfo();
	    	row.bSelect = false;
	    	row.ItemName = getString(R.string.Audio);
	    	row.ItemValue = ""; 
	    	row.Type = 2;
	    	mRowInfoList.add(row);
        }
    	
        if(MyApp.SystemConfig.HaveTimeSet)
        {
        	row = new RowInfo();
        	row.bSelect = false;
        	row.ItemName = getString(R.string.IDDateTime);
        	row.ItemValue = "on"; 
        	row.Type = 2;
        	mRowInfoList.add(row);
        }
    	
        if(MyApp.SystemConfig.HaveLightSensorLed)
        {
		    row = new RowInfo();
		    row.bSelect = false;
		    row.ItemName = getString(R.string.LedControl);
		    row.ItemValue = "on"; 
		    row.Type = 2;
		    mRowInfoList.add(row);	        	
        }
        
	    row = new RowInfo();
	    row.ItemName = getString(R.string.Systeminformation);
	    row.ItemValue = "";
	    row.Type = 2;
	    mRowInfoList.add(row);	          
        
	    if(MyApp.SystemConfig.HaveSDCardFormat)
	    {
		    row = new RowInfo();
		    row.ItemName = getString(R.string.SDCardFormat);
		    row.ItemValue = "";
		    // Action rows use type 0, so they show no more-indicator. Their `bSelect` keeps Java's
		    // default of false.
		    row.Type = 0;
		    mRowInfoList.add(row);
	    }
    	
	    if(MyApp.SystemConfig.HaveSystemReset)
	    {
    	    row = new RowInfo();
    	    row.ItemName = getString(R.string.ResetAllSetting);
    	    row.ItemValue = "";
    	    row.Type = 0;
    	    mRowInfoList.add(row);
	    }
	 
	    if(MyApp.SystemConfig.HaveSystemUpgrade)
	    {
    	    row = new RowInfo();
    	    row.ItemName = getString(R.string.FirmwareUpgrade);
    	    row.ItemValue = "";
    	    row.Type = 0;
    	    mRowInfoList.add(row);
	    }
    	    
	    mAdapter.notifyDataSetChanged(); 
    }
    
	/**
	 * Clears every row's selection flag and redraws the list. `mPosition` is left unchanged, so
	 * the next tap first clears that same index again.
	 */
	public void ClearSelected()
	{
		int i;
		for(i=0;i<mRowInfoList.size();i++)
		{
			if(mRowInfoList.get(i).bSelect)
			{
				mRowInfoList.get(i).bSelect = false;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
}
