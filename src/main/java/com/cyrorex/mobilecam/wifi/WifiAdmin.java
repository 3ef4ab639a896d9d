/*
 * Builds the Wi-Fi network list shown in a ListView and drives connecting to a chosen network. The
 * list merges scan results, saved network configurations and a favourites list kept in
 * SharedPreferences. A BroadcastReceiver, registered in Start and removed in Stop, reacts to scan,
 * Wi-Fi state and supplicant broadcasts by rebuilding the rows through UpdateWifiList. Tapping a
 * row opens WifiConnectDialog, which connects with a saved or new configuration and sets bJump, so
 * that the COMPLETED supplicant state starts camera initialisation. That sequence runs through the
 * Handler: message 1 starts a worker, which posts 2 to show a loading dialog and 3 to open
 * MainActivity, show a message dialog or open SearcherActivity.
 */
package com.cyrorex.mobilecam.wifi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecam.DeviceInfo;
import com.cyrorex.mobilecam.Director;
import com.cyrorex.mobilecam.MainActivity;
import com.cyrorex.mobilecam.MessageDialog;
import com.cyrorex.mobilecam.MyApplication;
import com.cyrorex.mobilecam.MyImageView;
import com.cyrorex.mobilecam.SearcherActivity;
import com.cyrorex.mobilecam.WifiScanListActivity;
import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two row lists that UpdateWifiList always rebuilds together; the adapter, touch listener
 * and connect dialog read whichever list bAllWifiList selects.
 */
public class WifiAdmin extends WifiBase
{	
	public MyApplication MyApp;
	/**
	 * Text for the last supplicant state seen. It is shown on the row matching mSSID when getSSID
	 * reports a different network.
	 */
	private String mConnectStu;
	/**
	 * SSID that the rebuilt list puts first. Start sets it from getSSID, and it is replaced by the
	 * tapped SSID on Connect or by the argument of AddNetwork.
	 */
	private String mSSID;
	/**
	 * Index into mWifiList of the network being connected, read by getKeyType. Starts at -1 and is
	 * set by the Connect click or by an SSID match in UpdateWifiList.
	 */
	private int mPosition = -1;
	/**
	 * False while a WifiConnectDialog is showing, so broadcasts do not rebuild the lists and shift
	 * the position the dialog holds. dismiss sets it back to true and rebuilds.
	 */
	private boolean bNeedupdatelist = true;
	/**
	 * Set when a connect starts. The next COMPLETED supplicant broadcast clears it before starting
	 * the wait-and-initialise worker, so each connect jumps at most once.
	 */
	private boolean bJump = false;
	/**
	 * True shows mWifiRowInfoList and false shows mWifiRowInfoListFavorite. Every row index used
	 * in this class refers to the list this flag selects at that moment.
	 */
	public  boolean bAllWifiList = true;
	Context mContext;
	public WifiAdapter mWifiAdapter;
	private List<WifiRowInfo> mWifiRowInfoList;
	/**
	 * Holds the same row objects as the main list for favourites that were scanned or saved, plus
	 * placeholder rows for favourites found in neither.
	 */
	private List<WifiRowInfo> mWifiRowInfoListFavorite;
	public IntentFilter mFilter;
	public WifiConnectChangedReceiver mWifiReceiver;
	
	//这个handle是搜索wifi热点获取sn后，连接热点后跳转和首次登录跳转的
	final Handler handler = new Handler() 
	{
        public void handleMessage(Message msg) 
        {        	
            super.handleMessage(msg);

            // Cases 1 and 2 return early and skip the dismissLoading and notify calls at the end.
            // Case 3 and unknown codes reach them.
            switch (msg.what) 
            {
            case 1:
            	// InitMyApp runs on a new thread so the handler's thread is not held up while it
            	// runs.
            	new Thread(GetAppInitRunable).start();
            	return;
            case 2://手机wifi连上摄像机的wifi后开始调用
        		DeviceInfo.getInstance().showLoading(mContext);
        		// The loading dialog cannot be cancelled, so it stays up until message 3 closes
        		// it.
        		DeviceInfo.getInstance().mLoadingProcessBar.setCancelable(false);
        		return;
        	case 3://wifi连上摄像机的wifi,初始化后调用
        		// arg1 carries the value that InitMyApp returned in GetAppInitRunable.
        		int ret = msg.arg1;
        		if( ret == 0 && MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_DIRECT ){//没有搜索到，检查用户名和密码
        			String info = mContext.getString(R.string.NotSupportTypeOfDevice);
        			MessageDialog mMessageDialog = new MessageDialog(mContext, info, mContext.getString(R.string.Yes),
        					null, new View.OnClickListener(){
        						@Override
        						public void onClick(View v) {
        							MessageDialog.getInstance().OnClickYesBack();
        						}});
        			mMessageDialog.show();
        		}else if ( ret > 0 && MyApp.ConnectMode == MyApplication.CONNECT_MODE_WIFI_DIRECT ){//搜索到摄像机
        			// Row 0 is where UpdateWifiList places the row that matches mSSID.
        			mWifiRowInfoList.get(0).ConnectInfo = mContext.getString(R.string.Connected);
        			
        			Intent intent = new Intent();
       			 	intent.setClass(mContext, MainActivity.class);
       			 	mContext.startActivity(intent);
       			 	// The transition animation is applied through WifiScanListActivity.self rather
       			 	// than through mContext.
       			 	WifiScanListActivity.self.overridePendingTransition(R.anim.rotate_left_in, R.anim.rotate_left_out);
        		}
        		else
        		{
        			Intent intent = new Intent();
        			intent.setClass(mContext, SearcherActivity.class);
        			mContext.startActivity(intent);       				
        		}
        		break;
        	default:
        		break;
            }
            
        	// Only message 3 and unknown codes get here. It closes the loading dialog opened by
        	// message 2 and redraws the rows.
        	DeviceInfo.getInstance().dismissLoading(mContext);
        	mWifiAdapter.notifyDataSetChanged();
		}
    };
    
  //手机wifi连上摄像机wifi后启用线程，初始化Director等操作
    Runnable GetAppInitRunable = new Runnable()
    {
		@Override
		public void run() 
		{			
			//开启消息框，初始化完成后关闭
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
			//设备默认ip地址
			Director.getInstance().setCameraIPAndPort("192.168.1.52", 80);
			int ret = MyApp.InitMyApp();
			//连上设备后跳转
			message = new Message();
			message.what = 3;
			message.arg1 = ret;
			handler.sendMessage(message);
		}   	
    };    

	/**
	 * One list row. level is 0–3 from calculateSignalLevel, or -1 for rows without a scan result.
	 * scanResultPostion indexes mWifiList, or is -1. An empty ConnectInfo leaves the status text
	 * hidden.
	 */
	public class WifiRowInfo
	{
		String SSID;
		int level;
		int scanResultPostion;
		String ConnectInfo;
		boolean bneedkey;//需要密码选项为否时不显示挂锁标志
		boolean bfavorite;//决定是否在收藏列表显示该wifi热点
	}
	
	/**
	 * Only builds state. Nothing listens or scans until Start is called, and the adapter reaches a
	 * ListView only through bindListView.
	 */
	public WifiAdmin(Context context, ListView listView) 
	{
		super(context);
		mContext = context;
		mWifiAdapter = new WifiAdapter(context);		
		mWifiRowInfoList = new ArrayList<WifiRowInfo>();
		mWifiRowInfoListFavorite = new ArrayList<WifiRowInfo>();
		
		//wifi changedlistener
		mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);  
		mFilter.addAction(WifiManager.EXTRA_SUPPLICANT_ERROR);  
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);  
		mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// Created here but registered only in Start, so broadcasts arrive only between Start and
		// Stop.
		mWifiReceiver = new WifiConnectChangedReceiver();
	}
	
	public void Start()
	{
		// mSSID is read before scanning so the first rebuild already puts the current network
		// first.
		mSSID = getSSID();
		// Registered before openWifi, so a WIFI_STATE_CHANGED broadcast caused by turning Wi-Fi on
		// is received.
		mContext.registerReceiver(mWifiReceiver, mFilter);  //注册一个广播，用于监听wifi的情况  
		
		openWifi();
		
		// Clears any pending jump from an earlier session so a later COMPLETED broadcast does not
		// open the camera unasked.
		bJump = false;
		startScan();
	}
	
	public void Stop()
	{
		// Must follow a Start. Android throws IllegalArgumentException when a receiver that is not
		// registered is unregistered.
		mContext.unregisterReceiver(mWifiReceiver); 
	}
	
	//监听wifi状态变化，刷新wifi列表
	public class WifiConnectChangedReceiver extends BroadcastReceiver 
	{
	    @Override  
	    public void onReceive(Context context, Intent intent)
	    {  
	        String action = intent.getAction();  
	        
	        // New results trigger startScan, which re-reads the results and rebuilds the rows.
	        // This is skipped while a connect dialog is open.
	        if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
	        {
	        	//刷新wifi列表
	        	if(bNeedupdatelist)
	        		startScan();
	        }  
	        else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
	        {
	        	int state;
	        	state = checkState();
	        	switch(state)
	        	{
        			case WifiManager.WIFI_STATE_DISABLED:
        			{
        				String info = mContext.getString(R.string.WifiClosed); 
        				//wifi close! please check
        				Toast toast = Toast.makeText(mContext, info, Toast.LENGTH_SHORT);
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
        				
        				//clean wifi list
        				mWifiRowInfoList.clear();
        				mWifiAdapter.notifyDataSetChanged();
        			}
        			
        			break;
        			
        			case WifiManager.WIFI_STATE_ENABLED://wifi开启时刷新wifi列表 
        				// Only requests a scan. The rows are rebuilt when
        				// SCAN_RESULTS_AVAILABLE_ACTION arrives.
        				mWifiManager.startScan();
        				
        				break;
	        	}
	        }
	       else if(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
	       {
	        	//更改wifi中的连接状态
	        	if(bNeedupdatelist == true)//此变量为true才更新wifi列表
	        	{
		        	// The supplicant state is read from getConnectionInfo, not from the
		        	// broadcast's extras.
		        	WifiInfo info = mWifiManager.getConnectionInfo();
		            if(info != null)
		  	        {
		  	        	SupplicantState state = info.getSupplicantState();
		  	        	if(state == SupplicantState.ASSOCIATED)
		                {	
		  	        		mConnectStu = mContext.getString(R.string.Associated);
		  	        		
		  	        		UpdateWifiList(mSSID);
		                }
		                else if(state.toString().equals("AUTHENTICATING"))
		                {
		                	mConnectStu = mContext.getString(R.string.Authenticating);
		                	
		                	UpdateWifiList(mSSID);
		                }
		                else if(state == SupplicantState.ASSOCIATING)
		                {
		                	mConnectStu = mContext.getString(R.string.Associatting);
		                	
		                	UpdateWifiList(mSSID);
		                }
		                else if(state == SupplicantState.COMPLETED)
		                {
		                	mConnectStu = mContext.getString(R.string.Connected);
		                	
		                	UpdateWifiList(mSSID);
		                	
		                		if(bJump)
       	                       {
                           			bJump = false;
                           			//wait up to 5 seconds for the connection before jumping, on a worker: not on the main thread
                           			new Thread(new Runnable() { public void run() {
                           			int cnt = 0; 
                           			while(isConnected() == false)
	                           		{	
	                           			cnt ++;
	                           			// With a link that never comes up, cnt reaches 6 on the
	                           			// sixth failed check, after five one-second sleeps.
	                           			// Message 1 is then sent whether or not isConnected turned
	                           			// true.
	                           			if( cnt > 5 )
	                           				break;
	                           			
	                           			try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}	
	                           		}
                           			
                           			Message message = new Message();
                                	message.what = 1;
                                	handler.sendMessage(message);
                           			}}).start();
    	                       }
		                }
		                else if(state == SupplicantState.DISCONNECTED)
		                {
		                	mConnectStu = mContext.getString(R.string.Disconnected);
		                	
		                	UpdateWifiList(mSSID);
		                }
		                	
		                // Checked after every supplicant broadcast, separately from the state
		                // branches above. An authentication failure overwrites the status text and
		                // requests a new scan.
		                int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
		                if(supl_error==WifiManager.ERROR_AUTHENTICATING){
		                	Log.i("WIFI状态", "WIFI验证失败！");
		                	mConnectStu = mContext.getString(R.string.AuthenticatingError);
		                	
		                	UpdateWifiList(mSSID);
		                	
		                	mWifiManager.startScan();
		                }
		  	        } 
	        	 }
	        }
	    }
	}
	
	//搜索wifi
    //进wifi界面，自己调用
	public void startScan()
	{
		mWifiManager.startScan();  
		int counter = 0;
		mWifiList = mWifiManager.getScanResults();//得到扫描结果
		while( mWifiList == null && counter < 20 ){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			counter++;
			mWifiList = mWifiManager.getScanResults();//得到扫描结果
		}				
		// Saved configurations are refreshed together with the scan results before every rebuild
		// that starts here.
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();	
		UpdateWifiList(mSSID);
	}
	
    /**
     * Rebuilds both lists from scratch. Each scan result becomes a row in scan order, and the row
     * whose SSID equals the argument moves to index 0. Saved networks that were not scanned are
     * appended, then favourites are marked. Example: scan [A,B,C] with SSID "B" gives [B,A,C]. If
     * two results are named B, the later one ends up at index 0 and its index is stored in
     * mPosition.
     */
    public void UpdateWifiList(String SSID) 
    {    	
    	System.gc();
    	mWifiRowInfoList.clear();    
    	mWifiRowInfoListFavorite.clear();
    	
		for (int i = 0; i < mWifiList.size(); i++)
		{
			WifiRowInfo wifirowinfo = new WifiRowInfo();
			
			wifirowinfo.SSID = mWifiList.get(i).SSID;
			// Maps the raw signal level to four buckets, 0–3, which getView turns into the four
			// signal icons.
			wifirowinfo.level =  WifiManager.calculateSignalLevel(mWifiList.get(i).level, 4);
			wifirowinfo.scanResultPostion = i;
			wifirowinfo.bneedkey = true;
			wifirowinfo.ConnectInfo = "";
			
			//标记连接的在第一行显示
			if (SSID!=null &&SSID.compareTo(wifirowinfo.SSID) == 0)
			{
				// Shows Connected only when getSSID reports this same network. Otherwise it shows
				// the last supplicant text, such as Associating during a connect.
				String Str = getSSID();
				if (Str!=null && SSID.compareTo(Str) == 0)
				{
					wifirowinfo.ConnectInfo = mContext.getString(R.string.Connected);
				}
				else
					wifirowinfo.ConnectInfo = mConnectStu;	
				
				mWifiRowInfoList.add(0, wifirowinfo);
				mPosition = i;
				
			}
			else
			{
				mWifiRowInfoList.add(wifirowinfo);
			}
		}
    
		//Add wifiConfiguration that are not in the list of scanning
        AddWifiConfiguration();
		
		ChangeWifiFavoriteToRowInfo();
		
        mWifiAdapter.notifyDataSetChanged();
    }
    
    /**
     * Saved configuration SSIDs are compared with each row's SSID wrapped in double quotes. A
     * saved network with no matching row is appended with its quotes stripped, so a configured
     * "\"Cam\"" becomes Cam. It gets level -1, which falls to the default signal case in getView.
     * Always returns null.
     */
    private WifiConfiguration AddWifiConfiguration()
    {
    	//get all configurated wifi network information
    	List<WifiConfiguration> WifiList = mWifiManager.getConfiguredNetworks();
   	    for(WifiConfiguration existingConfig : WifiList )
	    {
   	    	boolean bAdd = true;
   	    		    	
	    	for (int i=0; i< mWifiRowInfoList.size(); i++)
			{	    		
	    		if (existingConfig.SSID.equals("\"" + mWifiRowInfoList.get(i).SSID + "\""))
	    		{
	    			// If the security type matches, the saved config is kept and the lock icon is
	    			// hidden. If it differs, the saved config is removed and gets no row of its own.
	    			if( getSecurity(existingConfig) == getSecurity(mWifiRowInfoList.get(i).scanResultPostion))
	    			{
		    			mWifiRowInfoList.get(i).bneedkey = false;
			    		bAdd = false;
	    			}
	    			else
	    			{
	    				removeWifiConfiguration(mWifiRowInfoList.get(i).SSID);
			    		bAdd = false;
	    			}
	    			
	    			// Only the first row with that SSID is compared with the saved configuration.
	    			break;
	    		}
			}
   	    	
   	    	if (bAdd)
   	    	{
   	    		WifiRowInfo wifirowinfo = new WifiRowInfo();
   	    		wifirowinfo.SSID = existingConfig.SSID.substring(1, existingConfig.SSID.length() - 1);
   	    		wifirowinfo.level = -1;
   	    		wifirowinfo.scanResultPostion = -1;
   	    		wifirowinfo.ConnectInfo = "";
   	    		wifirowinfo.bneedkey = false;
   	    		mWifiRowInfoList.add(wifirowinfo);
   	    	}   	    		
	    }  	
		return null;
    }
    
    /**
     * Favourites are stored as one '#'-joined string under "wififavorite" in the "MobileCam"
     * preferences. Every exact match is dropped, and the string is rewritten only if something was
     * dropped. Example: removing B from "A#B#C" stores "A#C". Always returns true.
     */
    public boolean deleteWififavoriteFromConfig(String value)
    {
    	SharedPreferences sp=mContext.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		String FavoList = sp.getString("wififavorite", "");
		if( FavoList.length() > 0 )
		{
			String[] list = FavoList.split("#");
			String newlist = "";
			boolean bneedchange = false;
			for (int i=0; i< list.length;i++)
			{
				if (list[i].compareTo(value) == 0)
				{
					bneedchange = true;
					continue;
				}
				
				if (i == 0)
					newlist += list[i];
				else
					newlist += "#" + list[i];
			}
			
			if (bneedchange)
			{
				editor.putString("wififavorite", newlist);
				// commit writes synchronously before the caller rebuilds the lists from the stored
				// favourites.
				editor.commit();
			}
			
			return true;
			
		}
		else
		{
			return true;
		}
		
    }
    
    /**
     * Appends the value with a '#' separator unless it is empty or already present. Example: "A"
     * plus B stores "A#B", and an empty string plus B stores "B". Always returns true.
     */
    public boolean addWififavoritetoConfig(String value)
    {
    	SharedPreferences sp=mContext.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		String FavoList = sp.getString("wififavorite", "");
		
		if (value.length() > 0)
		{
			// An empty stored string splits into a single empty element, so a non-empty value is
			// never found in it and gets added.
			String[] list = FavoList.split("#");
			boolean bfind = false;
			for (int i=0; i< list.length;i++)
			{
				if (list[i].compareTo(value) == 0)
				{
					bfind = true;
					break;
				}
			}
			
			if (!bfind)
			{
				if( FavoList.length() > 0)
					editor.putString("wififavorite", FavoList + "#" + value);
				else
					editor.putString("wififavorite", value);
				
				editor.commit();
			}
			
			return true;
		}
		else
			return true;
    }
    
    /**
     * Splitting an empty string yields a one-element array holding "". ChangeWifiFavoriteToRowInfo
     * skips such entries by checking their length.
     */
    public String[] getWififavoriteFromConfig()
    {
    	SharedPreferences sp=mContext.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		String FavoList = sp.getString("wififavorite", "");	
		String[] list = FavoList.split("#");
    	return list;
    }
    
    /**
     * Every main-list row whose SSID matches a favourite is flagged, and the same object is added
     * to the favourites list, so both views show one shared state. A favourite not in the main
     * list gets a placeholder row with level -1 and no scan index. UpdateWifiList clears the
     * favourites list and fills the main list before calling this.
     */
    public void ChangeWifiFavoriteToRowInfo()
    {
    	String[] list = getWififavoriteFromConfig();
    	boolean bfind = false;
    	for (int i=0;i< list.length; i++)
    	{
    		if (list[i].length() > 0 )
    		{
    			bfind = false;
    			for(int j=0;j< mWifiRowInfoList.size(); j++)
    			{
    				if (mWifiRowInfoList.get(j).SSID.compareTo(list[i]) == 0)
    				{
    					mWifiRowInfoList.get(j).bfavorite = true;
    					mWifiRowInfoListFavorite.add(mWifiRowInfoList.get(j));
    					bfind = true;
    				}
    			}
     			
     			if (!bfind)
     			{
     				bfind = false;
     				WifiRowInfo wifirowinfo = new WifiRowInfo();
     				wifirowinfo.SSID = list[i];
     				wifirowinfo.level = -1;
     				wifirowinfo.scanResultPostion = -1;
     				wifirowinfo.ConnectInfo = "";
     				wifirowinfo.bneedkey = false;
     				wifirowinfo.bfavorite = true;
     				mWifiRowInfoListFavorite.add(wifirowinfo);
     			}
    		}   		
    	}
    }
    
    /**
     * Accepts the SSID either bare or wrapped in double quotes, since WifiInfo.getSSID can return
     * it quoted. A null SSID gives false. The lookup also refreshes the mWifiInfo field.
     */
    private boolean isConnected(String SSID)
	{
		boolean ret = false;
		
		if( SSID != null ){
			mWifiInfo = mWifiManager.getConnectionInfo();	
			if( mWifiInfo != null ){
		  		String netsid = mWifiInfo.getSSID();
		  		if( netsid != null && 
		  			(netsid.compareTo(SSID) == 0 || netsid.compareTo("\"" + SSID + "\"" ) == 0 )  ){
		  			ret = true;
		  		}
			}
		}
		
		return ret;
	}
    
    /**
     * One touch listener serves every row. Each MyImageView carries the row index that getView
     * sets, and the listener uses it to find the row in the list bAllWifiList selects.
     */
    public class WifiAdapter extends BaseAdapter 
    {
    	LayoutInflater inflater;
    	View.OnTouchListener touchListener;
    	private Context mContext;
		public WifiAdapter(Context context) 
		{				
			inflater = LayoutInflater.from(context);
			mContext = context;
			
			touchListener = new View.OnTouchListener() {
    		
	    		@Override
	    		public boolean onTouch(View v, MotionEvent event) 
	    		{
					MyImageView button = (MyImageView)v;

					switch (event.getAction()) 
					{
					// Pressing swaps the background to the opposite favourite state as feedback.
					// Releasing changes the stored favourites, and the rebuild then redraws the
					// star from that stored state.
					case MotionEvent.ACTION_DOWN:
						if( bAllWifiList )
						{
							if (mWifiRowInfoList.get(button.index).bfavorite)
								button.setBackgroundResource(R.drawable.btn_wifi_all);
							else
								button.setBackgroundResource(R.drawable.btn_wifi_favo);
						}
						else
						{
							if (mWifiRowInfoListFavorite.get(button.index).bfavorite)
								button.setBackgroundResource(R.drawable.btn_wifi_all);
							else
								button.setBackgroundResource(R.drawable.btn_wifi_favo);
						}
						break;

					case MotionEvent.ACTION_UP:
						if( bAllWifiList )
						{
							if (mWifiRowInfoList.get(button.index).bfavorite)
							{
								deleteWififavoriteFromConfig(mWifiRowInfoList.get(button.index).SSID);
							}
							else
							{
								addWififavoritetoConfig(mWifiRowInfoList.get(button.index).SSID);
							}
						}
						else
						{
							if (mWifiRowInfoListFavorite.get(button.index).bfavorite)
							{
								deleteWififavoriteFromConfig(mWifiRowInfoListFavorite.get(button.index).SSID);
							}
							else
							{
								addWififavoritetoConfig(mWifiRowInfoListFavorite.get(button.index).SSID);
							}
						}
						
						UpdateWifiList(mSSID);
						break;
					}
					
					// Returning true consumes ACTION_DOWN; without that the view would not receive
					// the matching ACTION_UP, which performs the toggle.
					return true;
	    		}            
	        }; 			
		}
		
		public int getCount() 
		{
			if (bAllWifiList)
				return mWifiRowInfoList.size();
			else
				return mWifiRowInfoListFavorite.size();
		}
		
		@Override
        public Object getItem(int position)
        {
            return position;
        }
		
        @Override
        public long getItemId(int position)
        {
            return position;
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			WifiRowInfo rowInfo = null;
			// A fresh row is inflated on every call, without reusing convertView. Each row
			// therefore starts from the layout defaults, and only the status text and lock icon
			// set below change.
			View view = inflater.inflate(R.layout.wifi_scanlist, null);
			
			if (bAllWifiList)
				rowInfo = mWifiRowInfoList.get(position);
			else
				rowInfo = mWifiRowInfoListFavorite.get(position);
			
			TextView textView = (TextView) view.findViewById(R.id.textWifiName);
			textView.setText(rowInfo.SSID);
			
			TextView statusText = (TextView) view.findViewById(R.id.textWifiStatus);
			if (rowInfo.ConnectInfo != null && !rowInfo.ConnectInfo.isEmpty())
			{
				statusText.setVisibility(View.VISIBLE); 
				statusText.setText(rowInfo.ConnectInfo);
			}
			
			ImageView needkey = (ImageView)view.findViewById(R.id.imageNeedPassword);
			if (!rowInfo.bneedkey)
			{
				needkey.setVisibility(View.GONE);
			}
			
			MyImageView imageCheckBox = (MyImageView) view.findViewById(R.id.imageCheckBox);
			
			if (rowInfo.bfavorite)
				imageCheckBox.setImageResource(R.drawable.bg_wifi_favo);
			
			imageCheckBox.setOnTouchListener(touchListener);
			// Stores the row's position so the shared touch listener can find its row.
			imageCheckBox.index = position;
			
			// wifi signal
			ImageView imageView = (ImageView) view.findViewById(R.id.imageSignal);
			// Buckets 0–3 from calculateSignalLevel select the four icons. Rows built without a
			// scan result have level -1 and take the default branch.
			switch (rowInfo.level) 
			{
				case 0:
					imageView.setImageResource(R.drawable.icon_signal_1);
					break;
				case 1:
					imageView.setImageResource(R.drawable.icon_signal_2);
					break;
				case 2:
					imageView.setImageResource(R.drawable.icon_signal_3);
					break;
				case 3:
					imageView.setImageResource(R.drawable.icon_signal_4);
					break;
				default:
					imageView.setImageResource(-1);
					break;
			}
			return view;
		}
    }
    
    public void  bindListView(ListView listView)
	{
		listView.setAdapter(mWifiAdapter);		
		// position indexes the list that bAllWifiList currently selects. A new dialog is built for
		// every tap.
		AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				WifiConnectDialog connectDialog = new WifiConnectDialog(mContext,  position, 
						R.layout.wifi_connect_dialog);
				connectDialog.show();
			}
		};
		listView.setOnItemClickListener(item_listener);
	}
    
	/**
	 * Position indexes the list bAllWifiList selected when the dialog was built. init reads it
	 * once and the Connect click reads it again, so show and dismiss stop list rebuilds in between
	 * to keep that index valid.
	 */
	public class WifiConnectDialog extends Dialog 
	{
		private Button btnConnect;
		private Button btnCancel;
		private Button btnNotsave;
		private EditText etPassword;
		private TextView wifiName;
		private Context mContext;
		private int Position;
		private TextView mKeyType;
		private String name;
		private String SSID;
		public TextView mIP;
		public String mPassword;
		public TextView mConnectStatus;
		private LinearLayout LinearLayout2;
		public WifiConnectDialog(Context context, int position, int theme) 
		{
			super(context, R.style.radius);
			this.mContext = context;
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
			
		    View dialogView = inflater.inflate(R.layout.wifi_connect_dialog, null, false);
		    this.setContentView(dialogView);
		    dialogView.setBackgroundResource(R.drawable.radius);
			Position = position;
			init();
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
	        // 250×360 dp is converted to pixels for the current screen density.
	        lp.width = Dp2Px(context, 250);
	        lp.height = Dp2Px(context, 360);
	        getWindow().setAttributes(lp);
	        
			super.setCanceledOnTouchOutside(true);
		}

		public void init() 
		{
			wifiName = (TextView) findViewById(R.id.tv_dialog_name);
			mConnectStatus = (TextView) findViewById(R.id.textConnectState);
			mKeyType = (TextView) findViewById(R.id.textKeyType);
			mIP = (TextView) findViewById(R.id.textIP);
			etPassword = (EditText) findViewById(R.id.et_dialog_password);
			LinearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
			btnConnect = (Button) findViewById(R.id.btn_dialog_ok);
			btnNotsave = (Button) findViewById(R.id.btn_dialog_notsave);
			btnCancel =  (Button) findViewById(R.id.btn_dialog_cancel);
			// Scan index of the tapped row, or -1 for saved-only or favourite placeholder rows.
			// For -1, getKeyTypeString returns an empty label.
			int position = -1;
			if( bAllWifiList )
				position = mWifiRowInfoList.get(Position).scanResultPostion;
			else
				position = mWifiRowInfoListFavorite.get(Position).scanResultPostion;
			
			SSID = bAllWifiList? mWifiRowInfoList.get(Position).SSID:mWifiRowInfoListFavorite.get(Position).SSID;
			wifiName.setText(SSID);
			// A saved network that is connected shows the IP address and hides LinearLayout2. A
			// saved network that is not connected offers the Notsave button. For an unsaved
			// network, Connect stays disabled until the password check below passes.
			WifiConfiguration cfg = getSavedConfig(SSID);
			if (cfg != null)
			{
				if (isConnected(SSID))
				{
					mConnectStatus.setText(mContext.getString(R.string.Connected));
					mIP.setVisibility(View.VISIBLE);
					mIP.setText(getIPAddress());
					
					LinearLayout2.setVisibility(View.GONE);
				}
				else
				{
					mConnectStatus.setText(mContext.getString(R.string.Saved));
					btnNotsave.setVisibility(View.VISIBLE);
					LinearLayout2.setVisibility(View.GONE);
				}
			}
			else
			{
				btnConnect.setEnabled(false);
			}
			
			mKeyType.setText(getKeyTypeString(position));
			// "NONE" is the label for open "[ESS]" networks. No password is asked for, so Connect
			// is enabled at once.
			if( mKeyType.getText().toString().compareTo("NONE") == 0  )
			{
				LinearLayout2.setVisibility(View.GONE);
				btnConnect.setEnabled(true);
			}
			etPassword.addTextChangedListener(new TextWatcher() 
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) 
				{

				}

				@Override
				public void afterTextChanged(Editable s) 
				{
					// WEP needs at least one character, and any label ending in PSK needs at least
					// eight; "WPA/WPA2-PSK" also ends in PSK. Any other label leaves Connect
					// enabled.
					boolean bOk = true;
					
					if (mKeyType.getText().toString().compareTo("WEP")== 0)
					{
						if( etPassword.getText().length() > 0 )
							bOk = true;
						else
							bOk = false;
					}
					else if(mKeyType.getText().toString().endsWith("PSK"))
					{
						if( etPassword.getText().length() >= 8 )
							bOk = true;
						else
							bOk = false;
					}
					
					btnConnect.setEnabled(bOk);
				}
			});
			
			btnConnect.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					try {

						// mPosition and mSSID are set before connecting. getKeyType and the
						// rebuild after dismiss then use the tapped network.
						mPosition = bAllWifiList? mWifiRowInfoList.get(Position).scanResultPostion: mWifiRowInfoListFavorite.get(Position).scanResultPostion;	
						mSSID = bAllWifiList? mWifiRowInfoList.get(Position).SSID:mWifiRowInfoListFavorite.get(Position).SSID;

						// If the phone is already on this network, no connect is made and message
						// 1 starts the camera initialisation directly.
						if (isConnected(mSSID))
						{
							WifiConnectDialog.this.dismiss();
							
							Message message = new Message();
		    				message.what = 1;
		    				handler.sendMessage(message);
						}
						else
						{
							WifiConfiguration cfg = getSavedConfig(mSSID);
							if (cfg != null)
								connect(mSSID);
							else
							{
								// The password is read only when nothing is saved, because connect
								// uses mPassword only when building a new configuration.
								mPassword = etPassword.getText().toString().trim();
		                        connect(mSSID);
							}  
							
							// The COMPLETED supplicant broadcast checks bJump to open the
							// camera on this network once the phone joins it.
							bJump = true;
                            // Dismissing sets bNeedupdatelist back to true and rebuilds the list
                            // with the new mSSID first.
                            WifiConnectDialog.this.dismiss();
                        }													
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				
			});
			
			btnNotsave.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// After the saved configuration is removed, LinearLayout2 is shown again for
					// secured networks and the status text is hidden.
					removeWifiConfiguration(SSID);
					btnNotsave.setVisibility(View.GONE);
					if (mKeyType.getText().toString().compareTo("NONE") != 0)
					{
						LinearLayout2.setVisibility(View.VISIBLE);
						mConnectStatus.setVisibility(View.GONE);
					}
				}
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					WifiConnectDialog.this.dismiss();
				}
			});
		}
		
		/**
		 * A saved configuration is reused if one exists. Otherwise one is built from mPassword and
		 * getKeyType, which reads mWifiList at mPosition, so mPosition must already point at this
		 * network.
		 */
		private void connect(String SSID) 
		{
			WifiConfiguration Wificfg =  getSavedConfig(SSID);
			if (Wificfg != null)
				connectConfigurationByConfig(Wificfg);
			else
			{
				Wificfg = CreateWifiInfo(SSID, mPassword, getKeyType());
				if(null != Wificfg )
					addNetwork(Wificfg);
			}
		}
		
		// 提示框
		void showPromptBox(String title)
		{			
			// Builds a plain dialog titled with the given text, holding one Confirm button that
			// closes it.
			final Button btn = new Button(mContext);
			btn.setText("Confirm");
			
			final Dialog dialog = new Dialog(mContext);
			dialog.setTitle(title);
			dialog.setContentView(btn);
			dialog.show();
			btn.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();											
				}
			});
		}

		@Override
		public void show() {
			super.show();
			// Pauses list rebuilds from broadcasts while this dialog holds a row position.
			bNeedupdatelist = false;
		}

		@Override
		public void dismiss() {
			super.dismiss();
			bNeedupdatelist = true;
			// Resumes rebuilds and rebuilds at once, picking up any mSSID change made by Connect.
			UpdateWifiList(mSSID);
		}
		
		public int Dp2Px(Context context, float dp)
		{
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds to the nearest pixel. For example, 250 dp at
			// density 2.75 gives 687.5 + 0.5, which is 688.
			return (int) (dp * scale + 0.5f);
		}
	}
		
	/**
	 * Turns the capabilities of mWifiList[mPosition] into a type code for CreateWifiInfo. Exactly
	 * "[ESS]" gives 1, both WPA-PSK and WPA2-PSK give 2, only WPA-PSK gives 3, only WPA2-PSK gives
	 * 4, WEP gives 5, and anything else gives -1. The combined check must come first, since either
	 * substring alone would match an earlier branch. Example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"
	 * gives 2.
	 */
	private int getKeyType()
	{
		int type = -1;
		String Keytype = mWifiList.get(mPosition).capabilities;
		if( Keytype.compareTo("[ESS]") == 0 )
		{
			type = 1;
		}
		else if( Keytype.indexOf("WPA-PSK") >= 0 && Keytype.indexOf("WPA2-PSK") >= 0 )
		{
			type = 2;
		}
		else if( Keytype.indexOf("WPA-PSK") >= 0 )
		{
			type = 3;
		}
		else if( Keytype.indexOf("WPA2-PSK") >= 0)
		{
			type = 4;
		}
		else if( Keytype.indexOf("WEP") >= 0)
		{
			type = 5;
		}
		
		return type;
	}
	
	/**
	 * Uses the same checks in the same order as getKeyType to produce the labels the dialog
	 * compares against. An unmatched capabilities string is returned unchanged, and a negative
	 * position returns "". Only an exact "[ESS]" counts as NONE, so "[WPS][ESS]" is returned as it
	 * is.
	 */
	private String getKeyTypeString(int position)
	{
		String KeyString = "";
		if (position >= 0 ){
			String Keytype = mWifiList.get(position).capabilities;
			KeyString = Keytype;
			if( Keytype.compareTo("[ESS]") == 0 )
			{
				KeyString = "NONE";
			}
			else if( Keytype.indexOf("WPA-PSK") >= 0 && Keytype.indexOf("WPA2-PSK") >= 0 )
			{
				KeyString = "WPA/WPA2-PSK";
			}
			else if( Keytype.indexOf("WPA-PSK") >= 0 )
			{
				KeyString = "WPA-PSK";
			}
			else if( Keytype.indexOf("WPA2-PSK") >= 0)
			{
				KeyString = "WPA2-PSK";
			}
			else if( Keytype.indexOf("WEP") >= 0)
			{
				KeyString = "WEP";
			}
		}
		return  KeyString;
	}

	/**
	 * Acts only when IsExsits returns null. It adds the new configuration, then sets bJump and
	 * mSSID so the next COMPLETED broadcast opens the camera, and the rebuild puts this SSID
	 * first. If a configuration already exists, nothing changes.
	 */
	public void AddNetwork(String SSID, String Password, int KeyType)
	{
		WifiConfiguration Wificfg =  IsExsits(SSID);
		if (Wificfg == null)
		{
			Wificfg = CreateWifiInfo(SSID, Password, KeyType);
            
            if( Wificfg != null )
            {
            	//强制连接wifi
            	addNetwork(Wificfg);
                bJump = true;//为true时返回搜索
                mSSID = SSID;
                UpdateWifiList(SSID);
            }
		}
	}
}
