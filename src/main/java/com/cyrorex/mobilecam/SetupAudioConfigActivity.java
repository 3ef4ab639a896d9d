/*
 * Audio settings screen that queries the device for the microphone input type each time it
 * resumes. It hides its body and shows a loading indicator, runs the query on a worker thread,
 * then shows the result through the main-thread handler. Tapping the mic row opens a SelectDialog
 * with Internal and External. Picking a value different from the current one sends it through
 * DeviceInfo.setMicType; the label is updated on success and a toast is shown on failure.
 * bShowMessage is true between onResume and onPause; once it is false the worker stops without
 * posting, and toasts are suppressed.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;

public class SetupAudioConfigActivity extends Activity{
	static SetupAudioConfigActivity self;
	LinearLayout mLinearLayout_Body;
	ImageButton mQuitButton;
	ImageButton mHomeButton;
	
	private TableRow mTableRowMicSelect;
	private TextView mTextViewMicSelect;
	
	private String mtextMicSelect;
	
	private String mPrintOut;
	
	MyApplication MyApp;
	private final int MES_LOAD_DATA_FROM_DEVICE = 3;
	private final int MES_UPDATA_UI = 2;
	private final int MES_CLOSE_LOADING = -1;	
	private final int MES_SHOW_OUTTEXT = 4;
	
	private final int MIC_TYPE_EXTERNAL = 1;//外接mic输入
	private final int MIC_TYPE_INTERNAL = 2;//内置mic输入
	
	private boolean bShowMessage = true;
	
	
	
	Runnable updateStatusThread = new Runnable() {
		@Override
		public void run() {
			// One message is reused: it starts as update-UI and is switched to show-text only when
			// parsing fails, so a single send covers both outcomes.
			Message message = new Message();
			message.what = MES_UPDATA_UI;
			// Repeats only while the reply is null, reissuing the command until a reply arrives or
			// the screen pauses; any non-null reply ends the loop after one send.
			while (true) {
				int i = 0;
				// The input-type request is included only when the config reports line-in or mic
				// input; otherwise the reply is not parsed and the label keeps its value.
				String[] result = DeviceInfo.getInstance().getCmd("begin#"+((MyApp.AudioConfig.HaveLineinOrMicin)?"audio show inputtype#" : "")+"#end#"+'\0');
				if(bShowMessage==false)return;
				if(result==null)continue;
				if (MyApp.AudioConfig.HaveLineinOrMicin) {
					try {
						// The first reply field is the input type: 1 maps to External, 2 to
						// Internal, and any other number to an empty label. A non-numeric or
						// missing field is handled by the catch.
						switch(Integer.parseInt(result[i++])){
							case MIC_TYPE_EXTERNAL:
								mtextMicSelect = getString(R.string.External);break;
							case MIC_TYPE_INTERNAL:
								mtextMicSelect = getString(R.string.Internal);break;
							default:mtextMicSelect="";break;
						}
					} catch (Exception e) {	
						mtextMicSelect = "";		
						mPrintOut = getString(R.string.UpdateFail);
						message.what = MES_SHOW_OUTTEXT;
						System.out.println("Frame Update Fail!");
					}
				}
				handler.sendMessage(message);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self=this;
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_setupaudioconfig);
		

		MyApp = (MyApplication) getApplication();
		MyApp.mCurActivity=self;
		
		mLinearLayout_Body = (LinearLayout) findViewById(R.id.LinearLayout_Body);
		
		mQuitButton = (ImageButton) findViewById(R.id.ImageButton_Back);
		mQuitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				finish();
			}
		});
		
		mHomeButton = (ImageButton) findViewById(R.id.ImageButton_Home);
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				MyApp.SetupListQuit = true;
				finish();
			}
		});
		
		mTableRowMicSelect = (TableRow) findViewById(R.id.TableRow_MicSelect);
		mTableRowMicSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				List<String> lstDevice = new ArrayList<String>();
				lstDevice.add(getString(R.string.Internal)); 
				lstDevice.add(getString(R.string.External));
				int [] location = new int[2];
				mTableRowMicSelect.getLocationInWindow(location);
				// Opens the list just below the row: y is the row's top in the window plus its
				// height, and x 0 keeps it horizontally centered.
				new SelectDialog(self, lstDevice, 0, location[1] + mTableRowMicSelect.getHeight(), new AdapterView.OnItemClickListener()    
		        {  
		            @Override  
		            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3)    
		            {
		            	 TextView NameView = (TextView)view.findViewById(R.id.textName);
		            	 String Name = "";
		            	 if(NameView != null)
		            		 Name = NameView.getText().toString();
		            	 // Choosing the value already shown skips the device call. Any other name
		            	 // that is not the Internal label, including an empty one, is sent as
		            	 // External.
		            	 if(mtextMicSelect.compareTo(Name) != 0){
		            		 int type;
		            		 if(Name.compareTo(getString(R.string.Internal)) == 0)
		            			 type = MIC_TYPE_INTERNAL;
		            		 else
		            			 type = MIC_TYPE_EXTERNAL;
		            		 
		            	    if(DeviceInfo.getInstance().setMicType(type)){
			            		mtextMicSelect = Name;
			            		mTextViewMicSelect.setText(Name);
		            	    }
			            	else{		            		
			            		mPrintOut = getString(R.string.SetFail);
								Message message = new Message();
								message.what = MES_SHOW_OUTTEXT;
								handler.sendMessage(message);									
			            	}
		            	 } 
		            	// Reaches the dialog through the static instance, which is the one just
		            	// shown because each constructor sets it.
		            	SelectDialog.getInstance().dismiss();
		            }
		        } ).show();
			}
		});	
		if (MyApp.AudioConfig.HaveLineinOrMicin == false)
			mTableRowMicSelect.setVisibility(View.GONE);
		mTextViewMicSelect = (TextView)findViewById(R.id.textMicSelect);		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The load is only queued here, so bShowMessage is already true on the next line before
		// the worker starts and it does not exit early.
		SendMessage(MES_LOAD_DATA_FROM_DEVICE);
		bShowMessage = true;
		if(DeviceInfo.getInstance().getLoginActivityCount(self) == 1){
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
	public void onDestroy() {
		super.onDestroy();
		self=null;
		setContentView(R.layout.activity_null);
	}
	
    public void finish() {
    	super.finish();
        overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
    }
    public static SetupAudioConfigActivity getInstance()
	{
		return self;
	}
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Returns early so the loading indicator just shown is not dismissed by the call
				// after the switch; every other case reaches that call.
				case MES_LOAD_DATA_FROM_DEVICE: {
					mLinearLayout_Body.setVisibility(View.GONE);
					Thread thread = new Thread(updateStatusThread);
					thread.start();
					DeviceInfo.getInstance().showLoading(self);
					return;
				}
				case MES_UPDATA_UI:
					mLinearLayout_Body.setVisibility(View.VISIBLE);
					// Runs once, for index 0, which sets the mic label from the worker's result.
					for (int i = 0; i < 1; i++) {
						switch(i){
							case 0: mTextViewMicSelect.setText(mtextMicSelect);break;
						}
					}
					break;
				case MES_SHOW_OUTTEXT: 
					// Skips the toast once the screen has paused.
					if(bShowMessage==true){
						Toast toast = Toast.makeText(SetupAudioConfigActivity.this.getApplicationContext(),  
					            mPrintOut, Toast.LENGTH_SHORT);  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show(); 
					}
					break;
			}
			DeviceInfo.getInstance().dismissLoading(self);
		}
	};
	public void SendMessage(int m_What)
	{
		Message message = new Message();
		message.what = m_What;
		handler.sendMessage(message);
	}
}
