/*
 * Shows the user's saved cameras in a swipeable list and lets them add one by scanning a QR code,
 * connect to one, delete one, show its QR code, or reach a device over Wi-Fi direct. Blocking
 * calls on the Director singleton run on short-lived worker threads, which report back by posting
 * MES_ codes to the handler; the handler then shows dialogs or starts MainActivity on the UI
 * thread. The static self, the shared row list, mDeleteUID, mConnentPosition and the MyApplication
 * fields carry state between the listeners, the threads and the handler. onCreate sets the UID
 * file path before it starts the searcher, and onResume and onPause switch online checking and
 * message dialogs on and off.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;
import com.cyrorex.mobilecamp2p.ServerUtilities;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.qr_codescan.QRCodeScanActivity;
import com.galtetec.SearcherListItemObject;
import com.galtetec.SearcherListViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearcherActivity extends Activity {
	
	private static final String TAG = "SearcherActivity";
	/**
	 * Request code for the QR scanner activity; onActivityResult handles only results that carry
	 * this code.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	
	private Button mBtnSearchDevice;
	private Button mBtnWifiDirect;
	MyApplication MyApp;
	SwipeMenuListView listView = null;
	SearcherListViewAdapter mAdapter = null;
	/**
	 * Backs the adapter as the same list instance, so updateRunnable changes it in place and then
	 * asks for a redraw; row positions from the list listeners index into it.
	 */
	private List<SearcherListItemObject> mRowInfoList;
	
	
	/**
	 * Cleared in onPause and set in onResume, so the not-found dialog appears only while the
	 * activity is in the foreground.
	 */
	private boolean bShowMessage=true;
	private boolean mbLoadingShowing=true;
	private boolean mbDialogShowing=false;
	/**
	 * Volatile because the handler sets it on the UI thread and the Wi-Fi direct worker thread
	 * clears it.
	 */
	private volatile boolean mbWifiDirectButtonPressThread=false;
	/**
	 * Written by the Delete swipe action just before a delete thread starts; both delete runnables
	 * read it.
	 */
	private String mDeleteUID;

	/**
	 * Message codes for handler; each must be distinct because handleMessage switches on msg.what.
	 */
	private final int MES_SHOW_LOADING=0;
	private final int MES_CLOSE_LOADING=1;
	private final int MES_SHOW_DIALOG=2;
	private final int MES_CLOSE_DIALOG=3;
	private final int MES_UPDATE_UI=4;
	private final int MES_DIRECT_BUTTON_PRESS=5;
	private final int MES_DIRECT_BUTTON_PRESS_REPLY=6;
	private final int MES_CONNECT=7;
	private final int MES_DELETE_UID=8;

    private boolean bGoogleGcmSupport=false;
    AsyncTask<Void, Void, Void> mRegisterTask;
    
	Drawable mDrawable;
	/**
	 * Time of the last counted tap and the number of taps counted so far, used to unlock the
	 * hidden Wi-Fi direct debug mode.
	 */
	private long mDirecBtnMs=0;
	private int mDirecBtnCounter=0;
	
	/**
	 * Row index stored on item click and read again after a successful connect to record the
	 * device name.
	 */
	private int mConnentPosition;
	
	private HomeWatcher mHomeWatcher;
	
	ImageView mRecordfileButton;
	
	/**
	 * Set in onCreate and onResume and nulled in onDestroy; the handler and most runnables check
	 * it first, so work that arrives after destruction does nothing.
	 */
	static SearcherActivity self = null;
	
	/**
	 * Rebuilds the row list from the Director's cameras and must run on the UI thread, because the
	 * adapter reads the same list; updateList posts it there.
	 */
	Runnable updateRunnable = new Runnable() {
		public void run() {
			if(self!=null) {
				int count=Director.getInstance().getCameraCount();
				System.out.println("++++++++++++++++============="+"count="+count);
				
				mRowInfoList.clear();
				if(count>=1) {
					for(int i=0;i<count;i++) {
						Camera cam=Director.getInstance().getCameraAt(i);
						// Null cameras are skipped, so the list can be shorter than count and a
						// row position need not equal the Director index.
						if(cam!=null) {
				            SearcherListItemObject row=new SearcherListItemObject();
				            
				            row.UID=cam.getUID();
				            row.DeviceName=cam.getName();
				            row.UserName=cam.getUserName();
				            row.Password=cam.getPassword();
				            row.IP=cam.getHost();
				            row.Port=cam.getPort();
				            row.Online=cam.getOnline();
				            row.ShowPassword=cam.getShowPassword();
				            
				    		mRowInfoList.add(row);
						}
					}
				}
				
				// The redraw is queued as a message, so notifyDataSetChanged runs after this
				// runnable has finished filling the list.
				SendMessage(MES_UPDATE_UI);
			}
		}
	};
	
	/**
	 * Runs on a worker thread and connects to MyApp.PlayingDeviceUID. A positive Director result
	 * copies the host and port, then replaces ret with InitMyApp's result; a zero result becomes
	 * -2. For example, a Director result of 0 reaches MES_CONNECT as -2 and shows
	 * AuthenticatingError.
	 */
	Runnable ConnectRunnable = new Runnable() {
		public void run() {
			if(self!=null) {
				SendMessage(MES_SHOW_LOADING);
				int ret=Director.getInstance().setCameraConnectUID(MyApp.PlayingDeviceUID);
				if(ret>0) {
					MyApp.PlayingDeviceIP=Director.getInstance().getCameraHost(-1);
					MyApp.PlayingDeviceHttpPort=Integer.toString(Director.getInstance().getCameraPort(-1));
					System.out.println("----------------"+MyApp.PlayingDeviceIP+","+MyApp.PlayingDeviceHttpPort);
					ret=MyApp.InitMyApp();
				} else if(ret==0) {
					ret=-2;
				}
				// Both messages go to the same handler, so the spinner closes before the result
				// dialog or the next screen appears.
				SendMessage(MES_CLOSE_LOADING);
				SendMessage(MES_CONNECT,ret);
			}
		}
	};
	
	/**
	 * Deletes the UID in mDeleteUID on a worker thread; a negative result makes the handler offer
	 * a forced delete.
	 */
	Runnable DeleteDeviceRunnable = new Runnable() 
	{
		public void run() 
		{
			if(self!=null) 
			{
				SendMessage(MES_SHOW_LOADING);
				
				int ret=Director.getInstance().deleteUID(mDeleteUID);
				SendMessage(MES_CLOSE_LOADING);
				SendMessage(MES_DELETE_UID,ret);
			}
		}
	};
	
	/**
	 * Its result also goes to MES_DELETE_UID, so a negative result from the forced delete offers
	 * the forced delete again.
	 */
	Runnable DeleteDeviceForceRunnable = new Runnable() 
	{
		public void run() 
		{
			if(self!=null) 
			{
				SendMessage(MES_SHOW_LOADING);
				int ret=Director.getInstance().deleteUIDForce(mDeleteUID);
				SendMessage(MES_CLOSE_LOADING);
				SendMessage(MES_DELETE_UID,ret);
			}
		}
	};
		
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * worker threads reach the UI only through it.
     */
    final Handler handler = new Handler(){// 处理消息队列
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(self!=null) {
				String info=null;
				switch (msg.what) {
				case MES_SHOW_LOADING:
					DeviceInfo.getInstance().showLoading(self);
					// Cancelling the spinner aborts the connection attempt in progress.
					DeviceInfo.getInstance().mLoadingProcessBar
					.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							Director.getInstance().stopCurConnecting();
						}
					});
					mbLoadingShowing=true;
					break;
				case MES_CLOSE_LOADING:
					DeviceInfo.getInstance().dismissLoading(self);
					mbLoadingShowing=false;
					break;
				case MES_SHOW_DIALOG:
					// Shows at most one not-found dialog at a time; pressing Yes brings back the
					// spinner if it had been closed.
					if( (bShowMessage==true) && 
						(mbDialogShowing==false)
						)
					{
						mbDialogShowing=true;
						MessageDialog mMessageDialog = new MessageDialog(self, self.getString(R.string.NotFoundDevice), self.getString(R.string.Yes), null,
								new android.view.View.OnClickListener()
								{
									@Override
									public void onClick(View v) 
									{
										MessageDialog.getInstance().OnClickYesBack();
										if(mbLoadingShowing==false)
											SendMessage(MES_SHOW_LOADING);
										mbDialogShowing=false;
									}
								}
							);
						mMessageDialog.setCanceledOnTouchOutside(false);
						mMessageDialog.show();
					}
					break;
					
				case MES_CLOSE_DIALOG:
					// Closes the not-found dialog only if one is open, and then closes the spinner
					// too if it is still showing.
					if(mbDialogShowing==true){
						MessageDialog.getInstance().OnClickYesBack();
						mbDialogShowing=false;
						if(mbLoadingShowing==true){
							SendMessage(MES_CLOSE_LOADING);
						}
					}
					break;
					
					
				case MES_UPDATE_UI:
					if(mAdapter!=null)mAdapter.notifyDataSetChanged();
					break;
				case MES_DIRECT_BUTTON_PRESS:
					// The flag is set here on the UI thread before the thread starts, so repeated
					// presses cannot start a second Wi-Fi direct attempt.
					if(mbWifiDirectButtonPressThread==false){
						mbWifiDirectButtonPressThread=true;
						Thread thread = new Thread(WifiDirectButtonPressThreadRunable);
						thread.start();
					}
					break;
					
				case MES_DIRECT_BUTTON_PRESS_REPLY:
					// ret comes from InitMyApp: 0 means an unsupported device type, a negative
					// value means no connection, and a positive value means success.
					int ret=msg.arg1;
					
					try{
						if(ret<=0) {
							// A failure is reported only when ConnectMode is already Wi-Fi direct;
							// otherwise the handler does nothing with it.
							if(MyApp.ConnectMode==MyApplication.CONNECT_MODE_WIFI_DIRECT) {
								if(ret==0){
									info=self.getString(R.string.NotSupportTypeOfDevice);
								} else {
									info=self.getString(R.string.CannotConnectToTarget);
								}
								MessageDialog mMessageDialog = new MessageDialog(self, info, self.getString(R.string.Yes), null,
										new android.view.View.OnClickListener()
										{
											@Override
											public void onClick(View v) 
											{
												MessageDialog.getInstance().OnClickYesBack();
											}
										}
									);
								mMessageDialog.show();
								
							}
						} else {
							if(ret>0) {
								MyApp.ConnectMode=MyApplication.CONNECT_MODE_WIFI_DIRECT;
								Intent intent = new Intent();
								intent.setClass(self, MainActivity.class);
								self.startActivity(intent);
								self.overridePendingTransition(R.anim.rotate_left_in, R.anim.rotate_left_out);
							}
						}
					}catch(Exception e){}
					break;
					
				case MES_CONNECT:
					// ret 0 shows NotSupportTypeOfDevice, -1 offers Reconnect or Cancel, and -2
					// shows AuthenticatingError; each error path turns online checking back on
					// before it refreshes or retries.
					ret=msg.arg1;
					if(ret<=0) {
						info=null;

						if(ret==0){
							info=self.getString(R.string.NotSupportTypeOfDevice);
						}
						else {
							if(ret==-1) {
								info=self.getString(R.string.CannotConnectToTarget);
								
								MessageDialog mMessageDialog = new MessageDialog(self, info, self.getString(R.string.ReConnect), self.getString(R.string.Cancel),
										new android.view.View.OnClickListener()
										{
											@Override
											public void onClick(View v) 
											{
												// Reconnect restarts ConnectRunnable with the same
												// PlayingDeviceUID.
												Director.getInstance().setCameraOnlineCheck(1);
												Thread thread = new Thread(ConnectRunnable);
												thread.start();
												MessageDialog.getInstance().OnClickYesBack();
											}
										}
									);
								
								MessageDialog.getInstance().setCancelButtonsetOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v) 
									{
										Director.getInstance().setCameraOnlineCheck(1);
										MessageDialog.getInstance().OnClickYesBack();
										updateList();
									}
								});

								// set the dialog's state
								MessageDialog.getInstance().setCanceledOnTouchOutside(false);
								mMessageDialog.show();
								// Leaves the switch so the single-button dialog below is not shown
								// as well.
								break;
							} else if(ret==-2) {
								info=self.getString(R.string.AuthenticatingError);
							}
						}

						MessageDialog mMessageDialog = new MessageDialog(self, info,self.getString(R.string.Yes), null,
								new android.view.View.OnClickListener()
								{
									@Override
									public void onClick(View v) 
									{
										Director.getInstance().setCameraOnlineCheck(1);
										MessageDialog.getInstance().OnClickYesBack();
										updateList();
									}
								}
							);
						MessageDialog.getInstance().setCanceledOnTouchOutside(false);
						mMessageDialog.show();
					}
					else {
						// Success: switches to Wi-Fi client mode, opens MainActivity and stores
						// the name of the row saved at item click.
						MyApp.ConnectMode=MyApplication.CONNECT_MODE_WIFI_CLIENT;
						Intent intent = new Intent();
						intent.setClass(SearcherActivity.this, MainActivity.class);
						
						SearcherActivity.this.startActivity(intent);
						self.overridePendingTransition(R.anim.rotate_left_in, R.anim.rotate_left_out);

						MyApp.PlayingDeviceName=mRowInfoList.get(mConnentPosition).DeviceName;
					}
					
					break;
				case MES_DELETE_UID:
					ret = msg.arg1;
					// Only a negative delete result is acted on here; Confirm runs the forced
					// delete and Cancel refreshes the list.
					if(ret<0) 
					{
						info = self.getString(R.string.DeleteFailForceDelete);

						MessageDialog mMessageDialog = new MessageDialog(self, info, self.getString(R.string.Confirm), self.getString(R.string.Cancel),
								new android.view.View.OnClickListener()
								{
									@Override
									public void onClick(View v) 
									{
										Thread thread = new Thread(DeleteDeviceForceRunnable);
										thread.start();
										MessageDialog.getInstance().OnClickYesBack();
									}
								}
							);
						

						mMessageDialog.mButtonCancel.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								Director.getInstance().setCameraOnlineCheck(1);
								MessageDialog.getInstance().OnClickYesBack();
								updateList();
							}
						});

						
						// set the dialog's state
						MessageDialog.getInstance().setCanceledOnTouchOutside(false);
						mMessageDialog.show();
					 }
					break;
				}
			}
		}
	};
	
	Runnable WifiDirectButtonPressThreadRunable = new Runnable() {
		public void run() {
			mbWifiDirectButtonPressThread=true;
			
			SendMessage(MES_SHOW_LOADING);
		    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    int ipAddress = wifiInfo.getIpAddress();
		    
		    Director.getInstance().setCameraIPAndPort("192.168."+((ipAddress>>16)&0xff)+".52",80);
			MyApp.PlayingDeviceIP=Director.getInstance().getCameraHost(-1);
			
			int ret=MyApp.InitMyApp();
			SendMessage(MES_CLOSE_LOADING);
			// Posts InitMyApp's result to the handler as arg1 under MES_DIRECT_BUTTON_PRESS_REPLY.
			Message msg =new Message();
			msg.what=MES_DIRECT_BUTTON_PRESS_REPLY;
			msg.arg1=ret;
			handler.sendMessage(msg);

			// Clearing the flag lets the next debug-mode button press start another attempt.
			mbWifiDirectButtonPressThread=false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything is posted, because the handler and runnables do nothing while self
		// is null.
		self = this;
	    // Keeps the screen on while this activity is visible.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_searcher);
		
		// Initialises the Director before any other Director call in this method.
		Director.getInstance().init();
		
		Log.i(TAG, "Start");
	
        MyApp = ((MyApplication)this.getApplication());

        TelephonyManager tm = (TelephonyManager) getSystemService(self.TELEPHONY_SERVICE); 
     	// Uses the telephony device ID as the push identifier and falls back to the secure
     	// ANDROID_ID when the device ID is null.
     	String Imei = tm.getDeviceId();
     	if(Imei==null){
     		Imei=android.provider.Settings.Secure.getString(self.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
     		System.out.println("1111111111111111111111,Imei="+Imei);
     	}
     	
     	
     	Director.getInstance().setPushNoticeType(2);
     	MyApp.PushNoticeType=2;
     	Director.getInstance().setPushNoticeImei(Imei);
        // Starts with an empty registration ID, which is replaced only when GCM already has one
        // for this app.
        Director.getInstance().setPushNoticeRegId("");
     	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
     	
     	// Only when Play services report SUCCESS does the app use GCM; a missing service or any
     	// other result shows a centred toast.
     	if (resultCode == ConnectionResult.SUCCESS){
        	bGoogleGcmSupport=true;
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            
            final String regId = GCMRegistrar.getRegistrationId(this);
            System.out.println("regId="+regId);
            
            // With no registration ID, it starts a GCM registration. Otherwise it passes the ID to
            // the Director and, if the app server does not have it yet, registers it on a
            // background task, unregistering from GCM if that fails.
            if (regId.equals("")) {
                // Automatically register on startup.
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            } else {
                if (regId != null){
                    Director.getInstance().setPushNoticeRegId(regId);
                }
                 // Device is already registered on GCM, check server.
                if (!GCMRegistrar.isRegisteredOnServer(this)) {
                	final Context context = this;
                    mRegisterTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            boolean registered =
                                    ServerUtilities.register(context, regId);
                            // Registering with the app server failed, so
                            // unregister the device from GCM.
                            if (!registered) {
                                GCMRegistrar.unregister(context);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Drops the reference once the background registration has finished.
                            mRegisterTask = null;
                        }

                    };
                    mRegisterTask.execute(null, null, null);
                }
            }
        }   
        else if(resultCode==ConnectionResult.SERVICE_MISSING){
        	Log.i(TAG, "Google Account missing.");
        	Toast toast;
        	toast = Toast.makeText(getApplicationContext(),"Google Account missing.", Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show(); 
        }
        else{
        	Log.i(TAG, "This device is not supported GooglePlayServices.");
        	Toast toast;
        	toast = Toast.makeText(getApplicationContext(),"This device is not supported GooglePlayServices.", Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show(); 
        }
           
    	mHomeWatcher = new HomeWatcher(this);
    	// Pressing Home sets the login count to 1 when it is 0 and privacy is enabled; onResume
    	// then sees the 1 and opens LoginActivity.
    	mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
    	   @Override
    	   public void onHomePressed() {
    		   if(DeviceInfo.getInstance().getLoginActivityCount(self)==0){
    			   if(DeviceInfo.getInstance().getPrivacyEnable(self.getApplicationContext()))
    			   {
    				   System.out.println("Login HOME");
    				   DeviceInfo.getInstance().setLoginActivityCount(self, 1);
    			   }
    		   }
    	   }
    	   @Override
    	   public void onHomeLongPressed() {
    	   }
    	});
    	mHomeWatcher.startWatch();
    	
    	// Opens the local recording list with the InFromWifi extra set to "1".
    	mRecordfileButton = (ImageButton) findViewById(R.id.ImageButton_Recordfile);
    	mRecordfileButton.setOnClickListener(new OnClickListener() 
    	{

			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent();
				intent.setClass(self, LocalRecordFileListActivity.class);
				intent.putExtra("InFromWifi", "1");
				self.startActivity(intent);
				overridePendingTransition(R.anim.translate_left_in, R.anim.translate_left_out);
			}
    		
    	});
    	
        mRowInfoList=new ArrayList<SearcherListItemObject>();
      
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        mAdapter=new SearcherListViewAdapter(this,mRowInfoList);
		listView.setAdapter(mAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            	// For view type 0, the QR code item is added before Delete, so index 0 is QR code
            	// and index 1 is Delete, matching the switch in onMenuItemClick. View type 2 gets
            	// no items because createMenu3 adds nothing.
            	switch (menu.getViewType()) {
                case 0:
                    createMenu2(menu);
                    createMenu1(menu);
                    break;
                case 2:
                	createMenu3(menu);
                	break;
                }
            }

            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0, 0)));
                // 90 dp is converted to pixels, so the button has the same physical width at any
                // screen density.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle(getString(R.string.Delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem QRcodeItem = new SwipeMenuItem(
                        getApplicationContext());
                QRcodeItem.setBackground(new ColorDrawable(Color.rgb(0, 0, 0xFF)));
                QRcodeItem.setWidth(dp2px(90));
                QRcodeItem.setTitle(getString(R.string.QRCode));
                QRcodeItem.setTitleSize(18);
                QRcodeItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(QRcodeItem);
            }

            private void createMenu3(SwipeMenu menu) {
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            	switch (index) {
                case 0:
                	// Checks the position because the list may have been rebuilt since the menu
                	// was drawn.
                	if (position < mRowInfoList.size()) 
            		{
            			SearcherListItemObject row=mRowInfoList.get(position);
            			// The payload is "UID;;Name;;". onActivityResult splits on ";", and Java
            			// drops the trailing empty parts, so "ABC;;Door;;" becomes ["ABC", "",
            			// "Door"] and the device is added back as "Door" with no suffix.
            			String URL=row.UID+";;"+row.DeviceName+";;";
						ShowQRcodeDialog dialog = new ShowQRcodeDialog( self,URL);
	                    dialog.show();
	                    
                    	mAdapter.notifyDataSetChanged();
            		}
                	
                    break;
                case 1:
                	if (position < mRowInfoList.size()) 
            		{
            			SearcherListItemObject row=mRowInfoList.get(position);
			            // Set before the thread starts, so the delete runnable reads the UID of
			            // this row.
			            mDeleteUID=row.UID;
						
						Thread thread = new Thread(DeleteDeviceRunnable);
						thread.start();
						
            		}
                    
                    break;
            	}
            }
        });
		
		// Builds the connect dialog, but shows it only for a valid row, after storing the row's
		// index, name and UID. Connect saves the entered credentials under that UID when both
		// fields are non-null, then connects on a new thread.
		AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ConUIDDialog dialog =new ConUIDDialog(self, getString(R.string.Connect), getString(R.string.Cancel), 
						new View.OnClickListener() {
							public void onClick(View arg0) {
								String username = ConUIDDialog.getInstance().getUserName();
								String password = ConUIDDialog.getInstance().getPassord();

								if ((username != null) && (password != null))
								{
									Director.getInstance().modifyUserNamePasswordByUID(
											MyApp.PlayingDeviceUID, 
											username, 
											password);
								}
								
								Thread thread = new Thread(ConnectRunnable);
								thread.start();
								ConUIDDialog.getInstance().dismiss();
							}
						}
					);
				

				ConUIDDialog.getInstance().setCancelButtonsetOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						ConUIDDialog.getInstance().OnClickYesBack();
						updateList();
					}
				});
				
				// set the dialog's state
				ConUIDDialog.getInstance().setCanceledOnTouchOutside(false);
				

				if(position<mRowInfoList.size())
				{
					mConnentPosition=position;
					MyApp.PlayingDeviceName=mRowInfoList.get(mConnentPosition).DeviceName;
					// ConnectRunnable and the credentials update read this UID, so it must be set
					// before the dialog's Connect button can be pressed.
					MyApp.PlayingDeviceUID=mRowInfoList.get(position).UID;
					dialog.SetUID(MyApp.PlayingDeviceUID);
					dialog.setUserName(mRowInfoList.get(position).UserName);


					// A ShowPassword value of 1 fills in the saved password and ticks the remember
					// option; any other value leaves the password empty.
					if (mRowInfoList.get(position).ShowPassword == 1)
					{
						dialog.setRememberisSelect(true);
						dialog.setPassword(mRowInfoList.get(position).Password);
					}
					else
					{
						dialog.setRememberisSelect(false);
					}
					dialog.show();
				}
			}
		};
		
	
		listView.setOnItemClickListener(item_listener);
		mBtnSearchDevice = (Button)findViewById(R.id.btn_SearchDevice);
		mBtnSearchDevice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button btn = (Button) v;
				// Touches are ignored while DeviceInfo reports isShowing.
				if(DeviceInfo.getInstance().isShowing==false) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Saves the normal background so ACTION_UP can restore it after the
						// pressed-state image.
						mDrawable = btn.getBackground();
						btn.setBackgroundResource(R.drawable.status_pressed);
						break;
					case MotionEvent.ACTION_UP:
					    btn.setBackgroundDrawable(mDrawable);  
						Intent intent = new Intent();
						intent.setClass(SearcherActivity.this, QRCodeScanActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The scan result comes back through onActivityResult with
						// SCANNIN_GREQUEST_CODE.
						startActivityForResult(intent,SCANNIN_GREQUEST_CODE);
						self.overridePendingTransition(R.anim.translate_down_in, R.anim.translate_none);
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the button still gets its normal
				// touch handling.
				return false;
			}
		});
			
		
		mBtnWifiDirect = (Button)findViewById(R.id.btn_WifiDirect);
		if(DeviceInfo.getInstance().getWIFIDirectDebug(this)==false){
			// A transparent label stays hidden until debug mode turns it white.
			mBtnWifiDirect.setTextColor(Color.TRANSPARENT);
		}
		
		mBtnWifiDirect.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button btn = (Button) v;
				if(DeviceInfo.getInstance().isShowing==false) {
					if(DeviceInfo.getInstance().getWIFIDirectDebug(self)==false){
						// five quick taps (each within one second) enable the Wi-Fi direct debug mode
						switch (event.getAction()) {
						  case MotionEvent.ACTION_UP:
							    // A tap more than 1000 ms after the previous counted tap resets
							    // the counter without being counted, and the next tap starts a new
							    // run. Taps at 0, 400, 800, 1200 and 1600 ms count 1 to 5 and turn
							    // on debug mode.
							    if(mDirecBtnCounter==0){
							    	mDirecBtnMs=System.currentTimeMillis();
							    	mDirecBtnCounter++;
							    } else {
							    	System.out.println("down="+(System.currentTimeMillis()-mDirecBtnMs));
							    	if((System.currentTimeMillis()-mDirecBtnMs)>1000){
							    		mDirecBtnCounter=0;
							    	} else {
							    		mDirecBtnMs=System.currentTimeMillis();
							    		mDirecBtnCounter++;
							    		if(mDirecBtnCounter>=5){
							    			DeviceInfo.getInstance().setWIFIDirectDebug(self, true);
							    			mBtnWifiDirect.setTextColor(Color.WHITE);
							    			
							    		}
							    	}
							    }
							    System.out.println("down");
					
						    break;
						}
					} else {
						switch (event.getAction()) 
						{
						case MotionEvent.ACTION_DOWN:
							System.out.println("down");
							mDrawable = btn.getBackground();
							btn.setBackgroundResource(R.drawable.status_pressed);
							break;
						case MotionEvent.ACTION_UP:
							btn.setBackgroundDrawable(mDrawable);
							// Once debug mode is on, releasing the button starts a Wi-Fi direct
							// attempt through the handler.
							SendMessage(MES_DIRECT_BUTTON_PRESS);
							break;
						}	
					}
				}
				return false;
			}
		});
			
		
		// The two messages are handled in order, so mbLoadingShowing ends up false.
		SendMessage(MES_SHOW_LOADING);
		SendMessage(MES_CLOSE_LOADING);
		// The saved-UID file is <external storage>/MobileCam/SaveUID<package name>.data; for the
		// package com.example.app, the name is SaveUIDcom.example.app.data. The path must be set
		// before startSearcher.
		String sdcardPath=Environment.getExternalStorageDirectory().toString();
		File folder = new File(sdcardPath+"/MobileCam");
		folder.mkdirs();
		String pkgname=getPackageName();
		String filename = "SaveUID"+pkgname+".data";
		File file = new File(folder, filename);
		Director.getInstance().setUIDFilePath(file.getAbsolutePath());
		
		Director.getInstance().startSearcher();
	}
	

	@Override
	protected void onResume() {
		super.onResume();

		self = this;
		// A login count of 1, set by the Home watcher, opens LoginActivity and asks it for the
		// password.
		if (DeviceInfo.getInstance().getLoginActivityCount(self) == 1) {
			Intent intent = new Intent();
			intent.putExtra("NeedPassword", "1");
			intent.setClass(self, LoginActivity.class);
			self.startActivity(intent);
		}
		// Turns dialogs and online checking back on, which onPause switched off, and refreshes the
		// list.
		bShowMessage=true;
		Director.getInstance().setCameraOnlineCheck(1);
		updateList();
		
		MyApp.NeedGotoWifiActivity=false;
		MyApp.mCurActivity=null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops dialogs and online checking while the activity is not in the foreground.
		bShowMessage=false;
		Director.getInstance().setCameraOnlineCheck(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	} 
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// self is nulled first, so runnables or messages still pending return without doing
		// anything. The method then frees the video bitmap, stops the searcher and the Home
		// watcher, and ends the process.
		self =null;
		setContentView(R.layout.activity_null);
		MyApp.mVideBitmapShow.FreeBitmap();
		Director.getInstance().stopSearcher();
		mHomeWatcher.stopWatch();
		System.exit(0); 
	}
	

	/**
	 * Returns null before onCreate runs and after onDestroy.
	 */
	public static SearcherActivity getInstance()
	{
		return self;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// The scanned text is split on ";" and the first part must be exactly 20
					// characters to count as a UID. With three or more parts, the name is the
					// third part cut at its first "(" plus "-" and the second part when that part
					// is not empty. For example, "<20-char UID>;A;Cam(2)" is added as "Cam-A".
					String bundleString=  data.getExtras().getString("result");
					String[] stringArray = bundleString.split(";");
					if((stringArray!=null) && (stringArray.length>0)) {
						String uid=stringArray[0];
						if(uid.length()!=20){
			        		String info=getString(R.string.InvalidUID)+"\n"+uid;

							MessageDialog mMessageDialog = new MessageDialog(this, info, getString(R.string.Yes), null,
								new android.view.View.OnClickListener()
								{
									@Override
									public void onClick(View v) 
									{
										MessageDialog.getInstance().OnClickYesBack();
									}
								}
							); 
							
							mMessageDialog.show();
									
						}	else {
							if(stringArray.length>=3){
				    			int end=stringArray[2].indexOf("(");
				    			String devicename=stringArray[2];
				    			// A "(" at index 0, or none at all, keeps the whole third part as
				    			// the name.
				    			if(end>0) {
				    				devicename=stringArray[2].substring(0, end);
				    			}
				    			Director.getInstance().addUID(uid, devicename+((stringArray[1].length()>0)?("-"+stringArray[1]):""), "");
				    		}else {
				    			// Fewer than three parts add the UID with the name "new device".
				    			Director.getInstance().addUID(uid, "new device", "");
				    		}	
						}
					}
				}
			break;
		}
	}
	/**
	 * Can be called from any thread; the list is rebuilt on the UI thread.
	 */
	public void updateList() {
		runOnUiThread(updateRunnable);
	}
	/**
	 * Queues a bare message code on handler, which handles it later on the UI thread.
	 */
	public void SendMessage(int msg) {
		Message message = new Message();
		message.what = msg;
		handler.sendMessage(message);
	}
	/**
	 * Same as the one-argument form, but arg1 carries a result code such as a connect or delete
	 * return value.
	 */
	public void SendMessage(int msg,int param) {
		Message message = new Message();
		message.what = msg;
		message.arg1=param;
		handler.sendMessage(message);
	}
	
    /**
     * Converts dp to pixels using the display density, truncating the result; for example, 90 dp
     * at density 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    
    /**
     * Shows the app version in a Confirm-only dialog with its title hidden.
     */
    public void InfoButtonOnclik(View v){
		String info=getString(R.string.AppVersion)+":"+getString(R.string.appversion);
		MessageDialog mMessageDialog = new MessageDialog(self, info, getString(R.string.Confirm), null,
				new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						MessageDialog.getInstance().OnClickYesBack();
					}
				}
			);
		
		mMessageDialog.TextViewTitle.setVisibility(View.GONE);
		
	    mMessageDialog.show();
    }
    
}
