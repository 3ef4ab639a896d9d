/*
 * A read-only screen showing the device version, the SD card total size, SD usage in percent and
 * the battery voltage. Which values are asked for depends on MyApp.SystemConfig. On resume,
 * MES_LOAD_DATA_FROM_DEVICE hides the table, shows a loading indicator and starts a worker thread.
 * The worker sends one combined command through DeviceInfo.getCmd, builds a list of strings and
 * posts MES_UPDATA_UI. The handler then fills or hides each row. Every message except the load
 * message ends by dismissing the loading indicator.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;

public class SetupSystemInfoActivity extends Activity{

	static SetupSystemInfoActivity self;
	MyApplication MyApp;	
	
	ImageButton mQuitButton, mHomeButton;
	
	TableLayout mTableLayout_Body;
	private TableRow mTableRow_SDcapacity, mTableRow_SDUsage, mTableRow_Battery;
	
	private List<String> mValueList;	
	
	/**
	 * Cleared in onPause. Besides suppressing toasts, it stops the worker's retry loop.
	 */
	private boolean bShowMessage = true;
	
	private final int MES_LOAD_DATA_FROM_DEVICE = 3;
    private final int MES_UPDATA_UI = 2;
    private final int MES_CLOSE_LOADING = -1;
    private final int MES_SHOW_OUTTEXT = 4;
    private String mPrintOut;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setupsysteminfo);
        MyApp = (MyApplication)getApplication();
		MyApp.mCurActivity = self;
        
 	    mTableLayout_Body = (TableLayout)findViewById(R.id.TableLayout_Body);
        mTableRow_SDcapacity = (TableRow)findViewById(R.id.TableRow_SDcapacity);
		mTableRow_SDUsage = (TableRow)findViewById(R.id.TableRow_SDUsage);
		mTableRow_Battery = (TableRow)findViewById(R.id.TableRow_Battery);
 	    
 	    mValueList = new ArrayList<String>();
		
		mQuitButton = (ImageButton)findViewById(R.id.ImageButton_Back);
		mQuitButton.setOnClickListener(new android.widget.ImageButton.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	finish();
            }
        });
		mHomeButton = (ImageButton)findViewById(R.id.ImageButton_Home);
		mHomeButton.setOnClickListener(new android.widget.ImageButton.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	// Home sets MyApp.SetupListQuit before closing; back only closes.
            	MyApp.SetupListQuit = true;
            	finish();
            }
        });
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
    	
    	// The device is queried again on every resume.
    	Message message = new Message();
        message.what = MES_LOAD_DATA_FROM_DEVICE;
        handler.sendMessage(message);
        
        bShowMessage = true;
		
		// Show the login screen when the password has to be entered again
		if(DeviceInfo.getInstance().getLoginActivityCount(self) == 1) {
			Intent intent = new Intent();
			intent.putExtra("NeedPassword", "1");
			intent.setClass(self, LoginActivity.class);
			self.startActivity(intent);
		}
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		bShowMessage = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    public void onDestroy(){
        super.onDestroy();
        self = null;
        setContentView(R.layout.activity_null);
    }

	@Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
    }

	public static SetupSystemInfoActivity getInstance(){
	    return self;
	}
	
	Runnable updateStatusThread = new Runnable() {
		public void run() {
			Message message;
			int i = 0;
			
			message = new Message();
			message.what = MES_UPDATA_UI;
			// Each load fills its own list, which MES_UPDATA_UI puts in place of the shown one.
			List<String> values = new ArrayList<String>();
			String[] reveive_msg;
			// Keep asking the device until it answers or the screen is left
			do {
				// The reply is read by position in the order asked: version, then total and used
				// size when there is an SD card, then voltage when there is a battery. With both,
				// that is [version, total, used, voltage].
				reveive_msg = DeviceInfo.getInstance().getCmd(
						"begin#system show version#"
						+ ( MyApp.SystemConfig.HaveSDCard ? "vrec show sd_totalsize#" : "" )
						+ ( MyApp.SystemConfig.HaveSDCard ? "vrec show sd_usedsize#" : "" )
						+ ( MyApp.SystemConfig.HaveSystemBattery ? "system show voltage#" : "" )
						+ "end#\0");
				// Once the screen is paused, the worker stops retrying and returns without posting
				// an update.
				if (!bShowMessage){
					return;
				}
			} while (reveive_msg == null);
			
			//Version
			try {
				String value = reveive_msg[i];
				if (reveive_msg[i].compareTo("NO FOUND") == 0){
					value = "";
				}
				values.add(value);
			} catch (Exception e) {
				
			}
			// The index moves past this field even when no value was added.
			i++;
			
			//SD Disk Total Size
			if (MyApp.SystemConfig.HaveSDCard){
				try {
					String value = reveive_msg[i];
					if (reveive_msg[i].compareTo("NO FOUND") == 0){
						value = "0";
					}
					values.add(value);
				} catch (Exception e) {
					
				}
				i++;
			}
			
			//SD Disk Usage
			if (MyApp.SystemConfig.HaveSDCard){
				try {
					// Index i-1 is the total size parsed above. For example, total 1000000 and
					// used 300000 give a used size of 300000+204800=504800, which is 50.48% and
					// truncates to "50". A total of 0 gives "0", a used size at or above the total
					// gives "100", and a "NO FOUND" used size forces "0".
					long SDTotalSize = reveive_msg[i - 1].compareTo("NO FOUND") == 0 ? 0 : Long.parseLong(reveive_msg[i - 1]);
					long SDUsedSize = (reveive_msg[i].compareTo("NO FOUND") == 0 ? 0 : Long.parseLong(reveive_msg[i])) + 1024*200;
					String value = "";
					if (SDTotalSize == 0){
						value = "0";
					} else if (SDUsedSize >= SDTotalSize) {
						value = "100";
					} else {
						value = ((int)((1.0*SDUsedSize/SDTotalSize)*100)) + "";
					}
					if (reveive_msg[i].compareTo("NO FOUND") == 0){
						value = "0";
					}
					values.add(value);
				} catch (Exception e) {
					
				}
				i++;
			}
			
			//Battery
			if (MyApp.SystemConfig.HaveSystemBattery){
				// There is no try here, so an exception ends the worker thread without posting an
				// update.
				String value = reveive_msg[i];
				if (reveive_msg[i].compareTo("NO FOUND") == 0){
					value = "0";
				}
				values.add(value);
				i++;
			}
			
			// The new list is handed to the UI thread with the message.
			message.obj = values;
			handler.sendMessage(message);
		}
	};
	
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MES_SHOW_OUTTEXT:
            	if (bShowMessage){
	            	Toast toast = Toast.makeText(getApplicationContext(), mPrintOut, Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
		    		toast.show();
            	}
                break;
			case MES_LOAD_DATA_FROM_DEVICE:
				{
					// The table stays hidden until MES_UPDATA_UI arrives.
					mTableLayout_Body.setVisibility(View.GONE);
					Thread threadlist = new Thread(updateStatusThread);
					threadlist.start();

					DeviceInfo.getInstance().showLoading(SetupSystemInfoActivity.self);
					// Returns early so the dismissLoading call at the end does not undo the
					// indicator just shown.
					return;
				}
			case MES_UPDATA_UI:
				mTableLayout_Body.setVisibility(View.VISIBLE);
				mValueList = (List<String>)msg.obj;
				// Reads list positions 0 to 3; without SD card the battery is at position 1. Rows for
				// features the device lacks are hidden instead of filled.
				for(int i = 0; i < 4; i++){
					switch(i){
					case 0:
						TextView mTextView = (TextView)findViewById(R.id.textVersion);
						mTextView.setText(mValueList.get(i));
						break;
					case 1:
						if (MyApp.SystemConfig.HaveSDCard){
							TextView mTextView1 = (TextView)findViewById(R.id.textSDTotalSize);
							// The value is parsed as an int and divided by 1024 twice. For
							// example, 15523840 gives 14.8046875, which is cut to "14.80" and
							// shown as "14.80G". With fewer than two decimals, as in "15.0", the
							// substring throws and the full text is kept.
							int size = Integer.parseInt(mValueList.get(i));
							float gsize = (size/1024F/1024F);
							String Strsize = gsize + "";
							try {
								Strsize = Strsize.substring(0, Strsize.indexOf(".") + 3);
							}catch(Exception e){
								
							}
							mTextView1.setText(Strsize + "G");
							
						}else{
							mTableRow_SDcapacity.setVisibility(View.GONE);
						}
						break;
					case 2:
						if (MyApp.SystemConfig.HaveSDCard){
							TextView mTextView2 = (TextView)findViewById(R.id.textSDPercent);
							// Shown with a "%" suffix, such as "50%".
							mTextView2.setText(mValueList.get(i) + "%");
						}else{
							mTableRow_SDUsage.setVisibility(View.GONE);
						}
						break;
					case 3:
						if (MyApp.SystemConfig.HaveSystemBattery){
							TextView mTextView3 = (TextView)findViewById(R.id.textBattery);
							mTextView3.setText(mValueList.get(MyApp.SystemConfig.HaveSDCard ? i : 1) + "V");
						}else{
							mTableRow_Battery.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
			// Reached after every message except the load message, including MES_SHOW_OUTTEXT.
			DeviceInfo.getInstance().dismissLoading(SetupSystemInfoActivity.self);
		}
	};
}
