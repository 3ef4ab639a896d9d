/*
 * Shows a Wi-Fi scan screen whose list, scanning and network adding are all handled by a WifiAdmin
 * bound to the ListView. The favorite and all buttons switch WifiAdmin between its two list modes,
 * another button opens the local recordings, and the add button opens a dialog for SSID, password
 * and key type. DeviceInfo's login-activity counter is set to 0 on creation and to 1 on a Home
 * press while privacy is enabled. When onResume sees 1, it launches LoginActivity asking for a
 * password. WifiAdmin is started in onResume and stopped in onPause.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyrorex.mobilecam.wifi.WifiAdmin;
import com.cyrorex.mobilecamp2p.R;

import java.util.List;

public class WifiScanListActivity extends Activity
{
	Button mAddNetButton;
	private HomeWatcher mHomeWatcher;
    /**
     * Background saved on ACTION_DOWN and restored on ACTION_UP, shared by all three touch
     * listeners.
     */
    Drawable mDrawable;
    Button mWifiFavorite, mWifiAll;
    /**
     * Set in onCreate and used as the activity reference inside the anonymous listeners and
     * DeviceInfo calls.
     */
    public static WifiScanListActivity self = null;
    ImageView mRecordfileButton;
	WifiAdmin mWifiAdmin;
	List<ScanResult> list;
	ListView listView;
	private WifiManager wifiManager;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		self = this;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
												WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
		setContentView(R.layout.activity_wifiscanlist);
		Director.getInstance().init();
		listView = (ListView)findViewById(R.id.listView);
		mWifiAdmin = new WifiAdmin(this, listView);
		mWifiAdmin.bindListView(listView);
		// WifiAdmin reaches the application object through its public MyApp field.
		mWifiAdmin.MyApp = (MyApplication)this.getApplication();

        // Starting at 0 means a freshly created screen does not ask for a password on its first
        // resume.
        DeviceInfo.getInstance().setLoginActivityCount(self ,0);
        
        // 创建监听器对象
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
		{            
            @Override
            public void onHomePressed()
            {
    			// Only the press that finds the counter at 0 with privacy enabled moves it to 1;
    			// later presses leave it unchanged.
    			if( DeviceInfo.getInstance().getLoginActivityCount(self) == 0 &&
        					DeviceInfo.getInstance().getPrivacyEnable(self.getApplicationContext()) == true)
        		{
        			System.out.println("Login HOME");
        			DeviceInfo.getInstance().setLoginActivityCount(self ,1);
        		}
            }
 
            @Override 
            public void onHomeLongPressed() 
            {
            }
        }); 
        // 启动监听器
		mHomeWatcher.startWatch();
        
        mRecordfileButton = (ImageButton)this.findViewById(R.id.ImageButton_Recordfile);
        mRecordfileButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent();
        		intent.setClass(self, LocalRecordFileListActivity.class);
        		// Passes the string extra InFromWifi with value 1 to the record list activity.
        		intent.putExtra("InFromWifi", "1");
        		self.startActivity(intent);        		
        		WifiScanListActivity.this.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_left_out);
			}
		});	
        
        mWifiFavorite = (Button)this.findViewById(R.id.btn_wifi_favorite);
        mWifiFavorite.setOnTouchListener(  new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				Button btn = (Button)v;
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:						//表示触屏动作 按下
					// Keeps the current background so ACTION_UP can restore it after the pressed
					// look.
					mDrawable = btn.getBackground();
					btn.setBackgroundResource(R.drawable.status_pressed);
	                break;  
	            case MotionEvent.ACTION_UP:
	            	// Clearing the flag selects the non-all list, and the adapter refresh redraws
	            	// the rows for that mode.
	            	mWifiAdmin.bAllWifiList = false;
	        		mWifiAdmin.mWifiAdapter.notifyDataSetChanged();
					btn.setBackgroundDrawable(mDrawable);
	            	break;
				}
				// Runs for every touch event this listener gets, not only the down and up cases
				// above.
				mWifiAdmin.startScan();
				// Returning false leaves the event unconsumed, so the button's default touch
				// handling still runs.
				return false;
			}  
		});
        
        mWifiAll = (Button)this.findViewById(R.id.btn_wifi_all);
        mWifiAll.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				Button btn = (Button)v;
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:						//表示触屏动作 按下
					mDrawable = btn.getBackground();
					btn.setBackgroundResource(R.drawable.status_pressed);
	                break;  
	            case MotionEvent.ACTION_UP:
	            	// Setting the flag selects the full network list before rescanning.
	            	mWifiAdmin.bAllWifiList = true;
	        		mWifiAdmin.startScan();
					btn.setBackgroundDrawable(mDrawable);
	            	break;
				}
				mWifiAdmin.startScan();
				return false;
			}  
		});
        
        mAddNetButton = (Button)this.findViewById(R.id.btn_add);
        mAddNetButton.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				Button btn = (Button)v;
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:						//表示触屏动作 按下
					mDrawable = btn.getBackground();
					// Transparent background marks the pressed state for this button instead of a
					// pressed drawable.
					btn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	                break;  
	            case MotionEvent.ACTION_UP:
	            	// The Save callback reads SSID, password and key type from the AddNetDialog
	            	// singleton, hands them to AddNetwork, then dismisses the dialog.
	            	new AddNetDialog(self, getString(R.string.Save), getString(R.string.Cancel), new View.OnClickListener() {
        				@Override
        				public void onClick(View v) 
        				{
        					String tempSSID = AddNetDialog.getInstance().etSSID.getText().toString(); 
        					String tempPassword = AddNetDialog.getInstance().etPassword.getText().toString(); 
        					mWifiAdmin.AddNetwork(tempSSID, tempPassword, AddNetDialog.getInstance().mKeyType);
        					AddNetDialog.getInstance().dismiss();
        				}
        			}).show();
					btn.setBackgroundDrawable(mDrawable);
	            	break;
				}
				return false;
			}  
		});  
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		mWifiAdmin.Start();
		// A counter of 1 means Home was pressed with privacy on, so login is relaunched with
		// NeedPassword set to 1; the counter is not reset here.
		if( DeviceInfo.getInstance().getLoginActivityCount(self) == 1)
		{
			Intent intent = new Intent();
			intent.putExtra("NeedPassword", "1");
    		intent.setClass(self, LoginActivity.class);
    		self.startActivity(intent);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with Start in onResume, so WifiAdmin runs only while the screen is in the
		// foreground.
		mWifiAdmin.Stop();
	}
	
	@Override
	public void finish() 
	{
		super.finish();
		mHomeWatcher.stopWatch();
		// Ends the whole process, not just this activity, after the Home watcher is stopped.
		System.exit(0);
	}
}
