/*
 * Shows and edits a connected device's clock and its on-screen-display (OSD) switch and text. Each
 * onResume posts a load message, and the handler then starts a worker thread. That thread sends
 * one batched query, reads the replies in request order into fields, and posts a UI update that
 * fills or hides table rows according to the capability flags in MyApp. The Sync and Setup buttons
 * run AsyncTasks that write either the phone's clock or the typed fields to the device, while OSD
 * changes go out through CmdRunnable threads. Workers report to the main thread through the
 * handler's MES_ codes or AsyncTask progress updates, and bShowMessage, false from onPause on,
 * stops retry loops and toasts once the screen is hidden.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SetupTimeDateConfigActivity extends Activity {
	/**
	 * Static pointer to the live instance. It is set in onCreate, cleared in onDestroy and
	 * returned by getInstance, and it serves as the context for dialogs, the loading indicator and
	 * the LoginActivity intent.
	 */
	static SetupTimeDateConfigActivity self = null;
	ImageButton mQuitButton;
	ImageButton mHomeButton;
	TableLayout mTableLayout_Body;
	MyApplication MyApp;

	private TableRow mTableRow_TSEnable;
	ImageButton mImageTSEnable;
	private TableRow mTableRow_OSD;
	private TableRow mTableRow_Date;
	private TableRow mTableRow_Time;
	private EditText mEditTextYear;
	private EditText mEditTextMonth;
	private EditText mEditTextDay;
	private EditText mEditTextHour;
	private EditText mEditTextMinute;
	private EditText mEditTextSecond;
	private TableRow mTableRow_Button;
	/**
	 * Resolution index passed to the OSD reads. The load thread takes it from the device reply or,
	 * when that reply is not a number, from DeviceInfo.getResolution.
	 */
	private int mResolution=1;
	/**
	 * True from onResume until onPause. The worker retry loops quit when it turns false, and the
	 * toast case then skips showing text.
	 */
	private boolean bShowMessage=true;
	/**
	 * Codes carried in Message.what to the handler. Any code that is not one of the handler's
	 * returning cases, including MES_CLOSE_LOADING (-1), ends by dismissing the loading indicator.
	 */
	private final int MES_LOAD_DATA_FROM_DEVICE=3;
	private final int MES_UPDATA_UI=2;   
	private final int MES_SHOW_LOADING=1;   
	private final int MES_CLOSE_LOADING=-1;   
	private final int MES_SHOW_OUTTEXT=4; 
	private final int MES_FINISH=5; 
	/**
	 * Background saved on touch down by whichever of the two buttons is pressed, and put back on
	 * touch up.
	 */
	Drawable mDrawable;
	EditText mEditTextID;
	/**
	 * Last OSD text read from the device. The back/home handler compares the edited text against
	 * it, and while it is still null no OSD text is sent.
	 */
	private String mSystemName;
	/**
	 * Device date text, which the UI update splits on "-" into year, month and day. "NO FOUND" is
	 * replaced by "1900-00-00" so that the split still yields three parts.
	 */
	private String mDate;
	/**
	 * Device time text, which the UI update splits on ":" into hour, minute and second. "NO FOUND"
	 * is replaced by "00:00:00" for the same reason.
	 */
	private String mTime;
	/** "ON" or "OFF"; a device without the OSD switch keeps "ON", so its OSD text is read and shown. */
	private String mEnable = "ON";
	/**
	 * Text shown by the MES_SHOW_OUTTEXT toast. Worker threads set it before posting that code.
	 */
	private String mPrintOut;
    /**
     * Both buttons use touch listeners rather than click listeners, so they can swap to a pressed
     * background while held.
     */
    private Button mButtonSync;
    private Button mButtonSetup;


	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Assigned first so that listeners, tasks and MyApp.mCurActivity can refer to this
        // instance.
        self = this;
        // Keeps the screen on while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setuptimedateconfig);
        MyApp = (MyApplication) getApplication();
        MyApp.mCurActivity=self;
        
		mTableLayout_Body = (TableLayout) findViewById(R.id.TableLayout_Body);
		mTableRow_TSEnable = (TableRow) findViewById(R.id.TableRow_TSEnable);
		

		mTableRow_OSD = (TableRow) findViewById(R.id.TableRow_OSD);
		mTableRow_Date = (TableRow) findViewById(R.id.TableRow_Date);
		mTableRow_Time = (TableRow) findViewById(R.id.TableRow_Time);
		mTableRow_Button= (TableRow) findViewById(R.id.TableRow_Button);
		
        // Shared by the back and home buttons. When the OSD text field is enabled and its text
        // differs from mSystemName, the new text is sent and closing waits for the MES_FINISH
        // reply. Otherwise the activity finishes at once.
        OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
		        int id = arg0.getId();
		        boolean needfinish = true;
				// Looks up the same view as the mEditTextID field, under a local name.
				EditText  mEditTextID = (EditText) findViewById(R.id.editID);
				if(mEditTextID.isEnabled())
				{
					// A changed OSD text is sent first; the activity finishes once the device replies
					String Name = mEditTextID.getText().toString();
					if (Name != null)
					{
						if (mSystemName != null)
						{
							if (Name.compareTo(mSystemName)!=0)
							{
								setOSDText(Name);
								needfinish = false;
							}
						}
					}
				}
				// finish() only schedules the close, so the switch below still runs. The home
				// button therefore sets MyApp.SetupListQuit even while the activity is closing.
				if(needfinish)
					finish();
		        switch (id) {
		        case R.id.ImageButton_Home:
		    		MyApp.SetupListQuit=true;
		            break;
		        }
			}
        };


        mQuitButton = (ImageButton) findViewById(R.id.ImageButton_Back);
        mQuitButton.setOnClickListener(mOnClickListener);
        mHomeButton = (ImageButton) findViewById(R.id.ImageButton_Home);
        mHomeButton.setOnClickListener(mOnClickListener);

        mEditTextID = (EditText) findViewById(R.id.editID);
        mButtonSync = (Button) findViewById(R.id.btn_Sync);
        // On touch down the current background is saved in mDrawable and replaced by the pressed
        // drawable. On touch up the sync task starts if MyApp.SystemConfig.HaveTimeSync is set,
        // otherwise a dialog reports that sync is unsupported, and the saved background is
        // restored. Returning false leaves the event unconsumed.
        mButtonSync.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button button = (Button)v;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						mDrawable = button.getBackground();
						button.setBackgroundResource(R.drawable.status_pressed);
						break;
					case MotionEvent.ACTION_UP:
						if (MyApp.SystemConfig.HaveTimeSync)
						{
							onButtonSyncTask mMainSetupTask = new onButtonSyncTask();
							mMainSetupTask.execute(0);
						}else
						{
							MessageDialog mMessageDialog = new MessageDialog(self, getString(R.string.NotSupportTimeSync), getString(R.string.Yes), 
																		  null,
																		  new OnClickListener() {
								@Override
								public void onClick(View v) {
									MessageDialog.getInstance().OnClickYesBack();
								}
							});
							mMessageDialog.show();
						}
						button.setBackgroundDrawable(mDrawable);
						break;
				}
				return false;
			}
		});
        

        // Same press handling as the Sync button, gated by HaveTimeSetup and starting
        // onButtonSetupTask.
        mButtonSetup = (Button) findViewById(R.id.btn_Setup);
        mButtonSetup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button button = (Button)v;
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						mDrawable = button.getBackground();
						button.setBackgroundResource(R.drawable.status_pressed);
						break;
					case MotionEvent.ACTION_UP:
						if (MyApp.SystemConfig.HaveTimeSetup)
						{
							onButtonSetupTask mMainSetupTask = new onButtonSetupTask();
							mMainSetupTask.execute(0);
	        
						}else
						{
							MessageDialog mMessageDialog = new MessageDialog(self, getString(R.string.NotSupportTimeSetup), getString(R.string.Yes), 
																		  null,
																		  new OnClickListener() {
								@Override
								public void onClick(View v) {
									MessageDialog.getInstance().OnClickYesBack();
								}
							});
							mMessageDialog.show();
						}
						button.setBackgroundDrawable(mDrawable);
						break;
				}
				return false;
			}
		});
        mImageTSEnable = (ImageButton) findViewById(R.id.imageTSEnable);
        // Touch down previews the icon for the state the tap will switch to. Touch up flips
        // mEnable and sends setOSDEnable. When switching on with OSD text support, it also shows
        // the text row and rereads the text with onOSDTextTask; switching off hides the row.
        OnTouchListener mOnTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if(mEnable.compareTo("OFF")==0)
						{
							mImageTSEnable.setBackgroundResource(R.drawable.icon_on);
						}
						else
						{
							mImageTSEnable.setBackgroundResource(R.drawable.icon_off);
						}
						break;
					case MotionEvent.ACTION_UP:
						if(mEnable.compareTo("OFF")==0)
						{
							mEnable="ON";
							setOSDEnable(true);
							mImageTSEnable.setBackgroundResource(R.drawable.icon_on);
							if(MyApp.VideoConfig.HaveOsdText)
							{
						        mTableRow_OSD.setVisibility(View.VISIBLE);
					    		onOSDTextTask mOSDTask = new onOSDTextTask();
					    		mOSDTask.execute(0);
							}
						}
						else
						{
							mEnable="OFF";
							setOSDEnable(false);
							mImageTSEnable.setBackgroundResource(R.drawable.icon_off);
					        mTableRow_OSD.setVisibility(View.GONE);
						}
						break;
				}
				return false;
			}
		};
		mImageTSEnable.setOnTouchListener(mOnTouchListener);

		// Clamps the date and time fields and moves focus between them as they fill or empty
		TextWatcher mTextWatcher = new TextWatcher()
		{
			 // One watcher serves all six fields, so s is whichever field changed and len is its
			 // length, which drives the focus moves at the end. Every field is reparsed on each
			 // change. parseInt throws on an empty field, and the catch then skips the remaining
			 // checks, so clamping stops at the first empty field while the focus moves still run.
			 // A setText here calls the watcher again, and that nested call ends because the value
			 // written is already in range.
			 @Override
			 public void afterTextChanged(Editable s) 
			 {
				 System.out.println(s);
				  int len = s.length();
				  int year=0;
				  int month=0;
				  int day=0;
				  try
				  {
					  boolean bInvalid=false;
					   String StrTmp = mEditTextYear.getText().toString();
					   if (StrTmp != null)
					   {
						   	year = Integer.parseInt(StrTmp);
					   }else
					   {
						   bInvalid=true;
					   }
					   StrTmp = mEditTextMonth.getText().toString();
					   if (StrTmp != null)
					   {
						   	month = Integer.parseInt(StrTmp);
						   	// A month above 12 becomes 12, so typing "13" leaves "12".
						   	if(month > 12) 
						   	{
						   		month=12;
						   		mEditTextMonth.setText(month+"");
						   		mEditTextMonth.requestFocus();
						   	}
						   	else
						   if((month < 1)&&(mEditTextMonth.isFocused() && (len==2) ||(!mEditTextMonth.isFocused())))
						   	{
						   		month=1;
						   		mEditTextMonth.setText(month+"");
						   		mEditTextMonth.requestFocus();
						   	}
					   }else
					   {
						   bInvalid=true;
					   }
					   StrTmp = mEditTextDay.getText().toString();
					   if (StrTmp != null)
					   {
						   	day = Integer.parseInt(StrTmp);
					   }else
					   {
						   bInvalid=true;
					   }
					   if (!bInvalid)
					   {
						   // Day is capped by calDays for the entered year and month. For example,
						   // year 2023 with month 2 and day 30 gives max_day 28, and the field
						   // becomes "28". Focus is not pulled to the day while the year is being
						   // edited.
						   int max_day=calDays(year,month);
						   if(day > max_day) 
						   {
							   day=max_day;
							   mEditTextDay.setText(day+"");
							   if(!mEditTextYear.isFocused())
								   mEditTextDay.requestFocus();
						   	}
						   else
						   if((day < 1)&&(mEditTextDay.isFocused() && (len==2) ||
								   (!mEditTextDay.isFocused())))
						   {
							   // Day 0 follows the same two-character rule as month 0.
							   day=1;
							   mEditTextDay.setText(day+"");
							   if(!mEditTextYear.isFocused())
								   mEditTextDay.requestFocus();
						   }
					   }
					   StrTmp = mEditTextHour.getText().toString();
					   if (StrTmp != null)
					   {
						   	int hour = Integer.parseInt(StrTmp);
						   	// An hour of 24 or more becomes "23", and a negative hour becomes
						   	// "00". Minutes and seconds below follow the same pattern with 59 as
						   	// the cap.
						   	if(hour >= 24) 
						   	{
						   		mEditTextHour.setText("23");
						   		mEditTextHour.requestFocus();
						   	}
						   	else
						   if(hour < 0)
						   	{
						   		mEditTextHour.setText("00");
						   		mEditTextHour.requestFocus();
						   	}
						   	
					   }
					   StrTmp = mEditTextMinute.getText().toString();
					   if (StrTmp != null)
					   {
						   	int Minu = Integer.parseInt(StrTmp);
						   	if(Minu >= 60) 
						   	{
						   		mEditTextMinute.setText("59");
						   		mEditTextMinute.requestFocus();
						   	}
						   	else
						   if(Minu < 0)
						   	{
						   		mEditTextMinute.setText("00");
						   		mEditTextMinute.requestFocus();
						   	}
					   }
					   StrTmp = mEditTextSecond.getText().toString();
					   if (StrTmp != null)
					   {
						   	int Sec = Integer.parseInt(StrTmp);
						   	if(Sec >= 60) 
						   	{
						   		mEditTextSecond.setText("59");
						   		mEditTextSecond.requestFocus();
						   	}
						   	else
						   if(Sec < 0)
						   	{
						   		mEditTextSecond.setText("00");
						   		mEditTextSecond.requestFocus();
						   	}
					   }

				  }catch(Exception e)
				  {
					  
				  }
				  // Focus moves forward once the year has 4 characters or another field has 2, and
				  // an emptied field sends focus back to the previous one. The seconds field only
				  // moves back, since it is the last field.
				  if (mEditTextYear.isFocused())
				  {
					  if((len !=0)&&(len == 4))
					  {
							  mEditTextMonth.requestFocus();
					  }
				  }
				  else
				  if (mEditTextMonth.isFocused())
				  {
					  if(len == 0)
						  mEditTextYear.requestFocus();
					  else
					  if(len == 2)
						  mEditTextDay.requestFocus();
				  }
				  else
				  if (mEditTextDay.isFocused())
				  {
					  if(len == 0)
						  mEditTextMonth.requestFocus();
					  else
					  if(len == 2)
					  mEditTextHour.requestFocus();
				  }
				  else
				  if (mEditTextHour.isFocused())
				  {
					  if(len == 0)
						  mEditTextDay.requestFocus();
					  else
						  if(len == 2)
						  mEditTextMinute.requestFocus();
				  }
				  else
				  if (mEditTextMinute.isFocused())
				  {
					  if(len == 0)
						  mEditTextHour.requestFocus();
					  else
						  if(len == 2)
						  mEditTextSecond.requestFocus();
				  }
				  else
				  if (mEditTextSecond.isFocused())
				  {
					  if(len == 0)
						  mEditTextMinute.requestFocus();
				  }
			 }
     
			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			 {
         
			 }
     
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before, int count) 
			 {
			     
			 }
		};
		// Selecting all text when a field gains focus lets the next keystrokes replace the old
		// value instead of adding to it.
		OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(hasFocus)
				{
					EditText edittext= (EditText)v;
					edittext.selectAll();
				}
			}
		};

        // Each date and time field gets the same watcher and focus listener.
        mEditTextYear = (EditText) findViewById(R.id.editYear);
        mEditTextYear.addTextChangedListener(mTextWatcher);
        mEditTextYear.setOnFocusChangeListener(mOnFocusChangeListener );
        
        mEditTextMonth = (EditText) findViewById(R.id.editMonth);
        mEditTextMonth.addTextChangedListener(mTextWatcher);
        mEditTextMonth.setOnFocusChangeListener(mOnFocusChangeListener );
        
        mEditTextDay = (EditText) findViewById(R.id.editDay);
        mEditTextDay.addTextChangedListener(mTextWatcher);
        mEditTextDay.setOnFocusChangeListener(mOnFocusChangeListener );
        
        mEditTextHour = (EditText) findViewById(R.id.editHour);
        mEditTextHour.addTextChangedListener(mTextWatcher);
        mEditTextHour.setOnFocusChangeListener(mOnFocusChangeListener );
        
        mEditTextMinute = (EditText) findViewById(R.id.editMinute);
        mEditTextMinute.addTextChangedListener(mTextWatcher);
        mEditTextMinute.setOnFocusChangeListener(mOnFocusChangeListener );
        
        mEditTextSecond = (EditText) findViewById(R.id.editSecond);
        mEditTextSecond.addTextChangedListener(mTextWatcher);
        mEditTextSecond.setOnFocusChangeListener(mOnFocusChangeListener );


    }  

    @Override  
    protected void onStop() {  
        super.onStop();  
    }  

    @Override  
    protected void onResume() {  
        super.onResume();  
        // Posted every time the screen returns, so values are reread from the device. The handler
        // runs it only after this method returns, so the worker starts with bShowMessage already
        // true.
        SendMessage(MES_LOAD_DATA_FROM_DEVICE);
        bShowMessage=true;
        // When DeviceInfo.getLoginActivityCount for this activity returns 1, LoginActivity is
        // opened with the extra "NeedPassword" set to "1".
        if(DeviceInfo.getInstance().getLoginActivityCount(self)==1)
        {
			Intent intent= new Intent();
			intent.putExtra("NeedPassword","1");
	        intent.setClass(self, LoginActivity.class); 
	        self.startActivity(intent);
        }
    }  

    @Override  
    protected void onPause() {  
        super.onPause(); 
        // Stops the worker retry loops and toasts while the activity is not in front.
        bShowMessage=false;
    }  

    @Override  
    public void onDestroy(){  
        super.onDestroy(); 
        // Clears the static pointer so getInstance returns null after destruction, then swaps in
        // an empty layout.
        self = null;
        setContentView(R.layout.activity_null);
    }  
	
	@Override
	public void finish() {
		super.finish();
		// Every finish plays the slide-right transition, including the one triggered by
		// MES_FINISH.
		overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
	}

    public static SetupTimeDateConfigActivity getInstance()
    {
    	return self;
    }
    /**
     * Runs on a worker thread started by MES_LOAD_DATA_FROM_DEVICE. It sends one command wrapped
     * in "begin#" and "end#\0" that holds only the queries the device supports. Reply slots follow
     * that order, and i advances only past included queries. For example, with OSD enable (no
     * multichannel) and time set both present, response[0] is the resolution, [1] the date and [2]
     * the time.
     */
    Runnable updateStatusThread = new Runnable() {
        public void run() {
        	int i=0;
    		Message message = new Message();
    		message.what = MES_UPDATA_UI;
        	String[] response;
        	// Retry until the device answers or the activity is paused
        	do
        	{
        		// A null from getCmd means no reply. The loop retries with no pause of its own
        		// until a reply arrives or onPause clears bShowMessage, and in that second case
        		// nothing is posted.
        		response=DeviceInfo.getInstance().getCmd("begin#"+
        		(MyApp.VideoConfig.HaveOsdEnable&&!MyApp.VideoConfig.HavePlayMulChannel?"video show play_resolutiond#":"")+
        		(MyApp.SystemConfig.HaveTimeSet?"date show sysdate#":"")+
        		(MyApp.SystemConfig.HaveTimeSet?"date show systime#":"")+
        		"end#\0");
        		if(!bShowMessage)
    			{
        			return;
        		}
        	}while(response==null);
        	if (MyApp.VideoConfig.HaveOsdEnable&&!MyApp.VideoConfig.HavePlayMulChannel)
    		{
        		try
        		{
    				// A non-numeric reply falls back to DeviceInfo.getResolution.
    				mResolution = Integer.parseInt(response[i]);
        		}catch (Exception e)
        		{   			
        			mResolution=DeviceInfo.getInstance().getResolution(getApplicationContext());
        		}
        		i++;
    		}else
    		{
    			mResolution=DeviceInfo.getInstance().getResolution(getApplicationContext());
			}
        	if (MyApp.SystemConfig.HaveTimeSet)
    		{
        		mDate = response[i];
        		if(response[i].compareTo("NO FOUND")==0)
        		{
        			mDate = "1900-00-00";
        		}
        		i++;
        	}
			if (MyApp.SystemConfig.HaveTimeSet)
			{
				mTime = response[i];
        		if(response[i].compareTo("NO FOUND")==0)
        		{
        			mTime = "00:00:00";
        		}
				i++;
			}    		
        	// OSD enable is read separately for mResolution, and "on" or "1" counts as ON. A null
        	// reply sets OFF and turns the message into a failure toast. MES_UPDATA_UI is then not
        	// sent, so the form stays hidden.
        	if (MyApp.VideoConfig.HaveOsdEnable)
    		{
        		String Enable=DeviceInfo.getInstance().getOSDEnable(mResolution);
        		if (Enable != null)
        		{
        			if(Enable.compareTo("on")==0 || Enable.compareTo("1")==0)
        				mEnable = "ON";
        			else
        				mEnable = "OFF";
    				message.what = MES_UPDATA_UI;
        		}else
        		{
        			mEnable="OFF";
    				mPrintOut = getString(R.string.UpdateFail);
    				message.what = MES_SHOW_OUTTEXT;

        		}
    		}		
        	if (MyApp.VideoConfig.HaveOsdText)
    		{
        		// OSD text is read only while the switch is ON. A failed read stores "" and also
        		// turns the message into the failure toast.
        		if(mEnable.compareTo("ON")==0)
        		{
        			String name=DeviceInfo.getInstance().getOSDText(mResolution);
        			if (name != null)
        			{
        				mSystemName = name;
        			}else
        			{
        				mSystemName = "";
        				mPrintOut = getString(R.string.UpdateFail);
        				message.what = MES_SHOW_OUTTEXT;
        			}
        		}
    		}
        	// Only one message goes out: MES_UPDATA_UI, or MES_SHOW_OUTTEXT if a read above
        	// failed.
        	handler.sendMessage(message);
        }
    };
    /**
     * Posts a bare code to handler. It can be called from worker threads because the handler
     * processes messages on the main thread that created it.
     */
    public void SendMessage(int what)
    {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
    }

    /**
     * Runs on the main thread. MES_SHOW_LOADING and MES_LOAD_DATA_FROM_DEVICE return with the
     * loading indicator still up, and MES_FINISH returns after closing the activity. Every other
     * code ends at dismissLoading below.
     */
    final Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch(msg.what){  
               case MES_UPDATA_UI:
            	   mTableLayout_Body.setVisibility(View.VISIBLE); 
            	   // Index 0 handles the OSD switch row, 1 the OSD text row, 2 the date row and 3
            	   // the time row. A row whose capability flag is off is hidden.
            	   for(int i=0;i<4;i++)
            	   {
	            	   switch (i)
	            	   {
	            	   case 0:
			        	   if (MyApp.VideoConfig.HaveOsdEnable)
			    		   {
		        			   if(mEnable.compareTo("ON")==0)
		        				   mImageTSEnable.setBackgroundResource(R.drawable.icon_on);
		        			   else
		        				   mImageTSEnable.setBackgroundResource(R.drawable.icon_off);
			    		   }else
				           {
				        	   mTableRow_TSEnable.setVisibility(View.GONE);
				           }	   
            	   break;
	            	   case 1:
			        	   if (MyApp.VideoConfig.HaveOsdText)
			    		   {
		        			   // The OSD text row shows only while the switch is ON and the text
		        			   // is not "NO FOUND".
		        			   if(mEnable.compareTo("ON")==0&&mSystemName.compareTo("NO FOUND")!=0)
		        			   {
		        				   mEditTextID.setText(mSystemName);
		        				   mTableRow_OSD.setVisibility(View.VISIBLE);
		        			   }
		        			   else
		        			   {
		        				   mTableRow_OSD.setVisibility(View.GONE);
		        			   }
			    		   }else
				           {
				        	   mTableRow_OSD.setVisibility(View.GONE);
				           }
		        	   break;
	            	   case 2:
			        	   if (MyApp.SystemConfig.HaveTimeSet)
			    		   {
			        		   if (mDate != null)
			        		   {
				        		   // Setting each field fires the watcher, which may clamp the
				        		   // value. The "00" month of the "1900-00-00" placeholder has two
				        		   // characters, so it is turned into "1".
				        		   String[] list = mDate.split("-");
				        		   mEditTextYear.setText(list[0]);
				        		   mEditTextMonth.setText(list[1]);
				        		   mEditTextDay.setText(list[2]);
			        		   }
			    		   }else
				           {
				        	   mTableRow_Date.setVisibility(View.GONE);
				           }
		        	   break;
	            	   case 3:
			        	   if (MyApp.SystemConfig.HaveTimeSet)
			    		   {
			        		   if (mTime != null)
			        		   {
				        		   String[] list = mTime.split(":");
				        		   mEditTextHour.setText(list[0]);
				        		   mEditTextMinute.setText(list[1]);
				        		   mEditTextSecond.setText(list[2]);
			        		   }
			    		   }else
				           {
				        	   mTableRow_Time.setVisibility(View.GONE);
				           }
            	   }
            	   }
            	break;
               case MES_SHOW_LOADING:
            	  DeviceInfo.getInstance().showLoading(self);
            	  return;
               case MES_CLOSE_LOADING:
            	   break;
               case MES_LOAD_DATA_FROM_DEVICE:
            	   // Hides the form until fresh data arrives, then starts the load thread and
            	   // shows the loading indicator, which the resulting message dismisses.
            	   mTableLayout_Body.setVisibility(View.GONE); 
                   // Local Thread named like the Runnable field it wraps.
                   Thread updateStatusThread = new Thread(SetupTimeDateConfigActivity.this.updateStatusThread);
                   updateStatusThread.start();
                   DeviceInfo.getInstance().showLoading(self);
            	   return;
               case MES_SHOW_OUTTEXT: 
            	   // The mPrintOut text is shown only while the activity is in front.
            	   if (bShowMessage)
            	   {
            		   Toast toast=Toast.makeText(getApplicationContext(),mPrintOut , Toast.LENGTH_SHORT); 
            		   toast.setGravity(Gravity.CENTER, 0, 0); 
            		   toast.show();                 		   
            	   }
            	   break;
               case MES_FINISH: 
            	  finish();

            	   return;
               default:break;  
            }		
           DeviceInfo.getInstance().dismissLoading(self);
        }  
  };  

  /**
   * Writes the phone's current clock to the device. doInBackground runs off the main thread and
   * reports through publishProgress, whose onProgressUpdate runs on the main thread. Code 0 means
   * recording is on (getRecordEnalbe() == 1) and nothing is written; 1 follows an accepted date
   * and 2 an accepted time. ldate and ltime are filled before the matching publishProgress so the
   * update can read them.
   */
  public class onButtonSyncTask extends AsyncTask<Integer, Integer, Integer> 
  {
	   String[] ldate;
	   String[] ltime;
	   public int param=0;
		@Override
		protected Integer doInBackground(Integer... params) {
			
			param= params[0];
		     SendMessage(MES_SHOW_LOADING);
		     if (DeviceInfo.getInstance().getRecordEnalbe()==1)
	         {
	     		publishProgress(0);
	           }else
		     {
			     // The formatted text is split at the space into date and time strings. For
			     // example, a time part "09:05:30" is sent whole and split into "09", "05" and
			     // "30" for the fields.
			     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			     Date date = new Date();   
			     String Str=sdf.format(date);
			     if (Str != null)
			     {
	        		   ldate = (Str.split(" "))[0].split("-");
	        		   if (DeviceInfo.getInstance().setDate((Str.split(" "))[0]))
     				  publishProgress(1);
	        		   	    	    
	        		   ltime = (Str.split(" "))[1].split(":");
	        		   if(DeviceInfo.getInstance().setTime((Str.split(" "))[1]))
	        		   {
    				      publishProgress(2);
    				      // The toast reports only the result of the time write.
    				      mPrintOut = getString(R.string.OK)+"!";
	        		   }else
	        		   {
    				      mPrintOut = getString(R.string.SetFail);
	        		   }
    				   SendMessage(MES_SHOW_OUTTEXT);
			     }
		   }
		   // MES_CLOSE_LOADING is not one of the handler's returning cases, so it dismisses the
		   // loading indicator.
		   SendMessage(MES_CLOSE_LOADING);
		   return 0;
		}
		@Override
		protected void onPreExecute(){
			
		}
		@Override
		protected void onPostExecute(Integer result){
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch(value)
			{
				case 0:
				{
					MessageDialog mMessageDialog = new MessageDialog(self, getString(R.string.NeedShutRecord), getString(R.string.Yes), 
																  null,
																  new OnClickListener() {
						@Override
						public void onClick(View v) {
							MessageDialog.getInstance().OnClickYesBack();
						}
					});
					mMessageDialog.show();
				}break;
				case 1:
				{
		        	mEditTextYear.setText(ldate[0]);
		        	mEditTextMonth.setText(ldate[1]);
		        	mEditTextDay.setText(ldate[2]);
				}
					break;
				case 2:
				{
		        	mEditTextHour.setText(ltime[0]);
		        	mEditTextMinute.setText(ltime[1]);
		        	mEditTextSecond.setText(ltime[2]);
				}
					break;
			}
		}
  }
  /**
   * Rereads the OSD text for mResolution after the switch is turned on and shows it in the text
   * field. A null reply leaves mSystemName and the field unchanged.
   */
  public class onOSDTextTask extends AsyncTask<Integer, Integer, Integer> 
  {
	   public int param=0;
		@Override
		protected Integer doInBackground(Integer... params) {
			
			param= params[0];
		     SendMessage(MES_SHOW_LOADING);
		      
		   	 String name=DeviceInfo.getInstance().getOSDText(mResolution);
		     if (name != null)
		     {
		    	mSystemName = name;
		    	publishProgress(0);
		     }
		     SendMessage(MES_CLOSE_LOADING);
		   return 0;
		}
		@Override
		protected void onPreExecute(){
			
		}
		@Override
		protected void onPostExecute(Integer result){
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch(value)
			{
				case 0:
				{
					mEditTextID.setText(mSystemName);
				}break;
			}
		}
  }
  /**
   * Writes the typed date and time to the device. Fields shorter than their width get leading
   * zeros, so year "5" becomes "0005" and minute "7" becomes "07". Each padded value is written
   * back through publishProgress codes 1 to 6, and code 0 means recording is on and nothing is
   * sent. Year, Month and the other strings hold the values those updates show.
   */
  public class onButtonSetupTask extends AsyncTask<Integer, Integer, Integer> 
  {
	   public int param=0;
	   String Year,Month,Day,Hour,Min,Sec;
	   int len=0;
	   /**
	    * Scratch counters reused for every field.
	    */
	   int i=0;
		@Override
		protected Integer doInBackground(Integer... params) {
			
			param= params[0];
		     SendMessage(MES_SHOW_LOADING);
		      
		     if (DeviceInfo.getInstance().getRecordEnalbe()==1)
		     {
		    	publishProgress(0);
		     }else
		     {
		    	// Zero-pad each field and write the padded value back to its EditText
		    	String value="";
		    	String tmp;
			    tmp=mEditTextYear.getText().toString();
			    if (tmp != null)
			    {
			    	len = tmp.length();
					if(len < 4)
					{
						for(i=0;i<4-len;i++)
							tmp = "0" + tmp;
						Year = tmp;
						publishProgress(1);
					}
			    }
	        	value+=tmp;
	        	value+="-";

			    tmp=mEditTextMonth.getText().toString();
			    if (tmp != null)
			    {
			    	len = tmp.length();
					if(len < 2)
					{
						for(i=0;i<2-len;i++)
							tmp = "0" + tmp;
						Month = tmp;
						publishProgress(2);
						// Only a value shorter than two characters reaches this check, so a typed
						// "0" is sent as "01". A typed "00" stays as it is and is left to
						// checkDateFormatAndValite, which rejects it.
						if(tmp.compareTo("00")==0)
						{
							tmp="01";
							Month = tmp;
							publishProgress(2);
						}
					}
			    }
	        	value+=tmp;
				value+="-";

			    tmp=mEditTextDay.getText().toString();
			    if (tmp != null)
			    {
			    	len = tmp.length();
					if(len < 2)
					{
						for(i=0;i<2-len;i++)
							tmp = "0" + tmp;
						Day = tmp;
						publishProgress(3);
						if(tmp.compareTo("00")==0)
						{
							tmp="01";
							Day = tmp;
							publishProgress(3);
						}
					}
			    }
	        	value+=tmp;
	        	
	        	String value1="";
			    tmp=mEditTextHour.getText().toString();
			    if (tmp != null)
			    {
			    	len = tmp.length();
					if(len < 2)
					{
						for(i=0;i<2-len;i++)
							tmp = "0" + tmp;
						Hour = tmp;
						publishProgress(4);
					}
			    }
	        	value1+=tmp;
	        	value1+=":";

			    tmp=mEditTextMinute.getText().toString();
			    if (tmp != null)
			    {
			    	len = tmp.length();
					if(len < 2)
					{
						for(i=0;i<2-len;i++)
							tmp = "0" + tmp;
						Min = tmp;
						publishProgress(5);
					}
			    }
	        	value1+=tmp;
	        	value1+=":";

			    tmp=mEditTextSecond.getText().toString();
			    if (tmp != null)
			    {
			    	len = tmp.length();
					if(len < 2)
					{
						for(i=0;i<2-len;i++)
							tmp = "0" + tmp;
						Sec = tmp;
						publishProgress(6);
					}
			    }
	        	value1+=tmp;
	        	System.out.println("==="+","+value+" "+value1);
		    	// The whole "yyyy-MM-dd HH:mm:ss" string must pass the round-trip check before
		    	// anything is sent. Date and time are then sent separately, and only setTime's
		    	// result chooses the toast text.
		    	if (checkDateFormatAndValite(value+" "+value1))
		    	{
		    		DeviceInfo.getInstance().setDate(value);
    				if(DeviceInfo.getInstance().setTime(value1))
    				{
				      mPrintOut = getString(R.string.OK)+"!";
    	    		  
    				}else
    				{
				      mPrintOut = getString(R.string.SetFail);
    				}
	    			SendMessage(MES_SHOW_OUTTEXT);
		    	}else
		    	{
    				mPrintOut = getString(R.string.DateOrTimeFormatError);
	    	    	SendMessage(MES_SHOW_OUTTEXT);
		    	}
		    }
		    SendMessage(MES_CLOSE_LOADING);
		   return 0;
		}
		@Override
		protected void onPreExecute(){
			
		}
		@Override
		protected void onPostExecute(Integer result){
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			int value = values[0];
			switch(value)
			{
				case 0:
				{
					MessageDialog mMessageDialog = new MessageDialog(self, getString(R.string.NeedShutRecord), getString(R.string.Yes), 
							  null,
							  new OnClickListener() {
								@Override
								public void onClick(View v) {
									MessageDialog.getInstance().OnClickYesBack();
								}
					});
					mMessageDialog.show();
				}break;
				case 1:
				{
					mEditTextYear.setText(Year);
				}
					break;
				case 2:
				{
					mEditTextMonth.setText(Month);
				}
					break;
				case 3:
				{
		        	mEditTextDay.setText(Day);
				}break;
				case 4:
				{
					mEditTextHour.setText(Hour);
				}
					break;
				case 5:
				{
					mEditTextMinute.setText(Min);
				}
					break;
				case 6:
				{
					mEditTextSecond.setText(Sec);
				}
					break;
			}
		}
 }

  /**
   * Parses with a default, lenient SimpleDateFormat and formats the result again; the two strings
   * match only when every field was in range and fully padded. For example, day 30 with month 02
   * rolls into the next month, and an hour "9" formats as "09", so both return false. Unparsable
   * text throws and also yields false.
   */
  private boolean checkDateFormatAndValite(String strDateTime) {
	    boolean flag = false;
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    try {
	        Date ndate = sdf.parse(strDateTime);
	        String str = sdf.format(ndate);
	        if (str.equals(strDateTime)) {
	            flag = true;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return flag;
	}
  /**
   * Builds one command that turns the OSD and its time label on or off for each resolution the
   * device has. It uses index 4 for 1080P, 3 for 720P, 0 for D1, 1 for CIF and 2 for QCIF, then
   * adds the vrec OSD flag as 1 or 0. A device with only 720P and Enable false gets "video set
   * osdenable off 3#video set osdtimelabel off 3#vrec set osdenable 0#". CmdRunnable sends it with
   * its default MES_CLOSE_LOADING reply code.
   */
  public void setOSDEnable(boolean Enable)
  {
	  String Cmd="";
	  int iResolution;
	  String onoff="on";
	  if(Enable)
		  onoff="on";
	  else
		  onoff="off";
      if (MyApp.VideoConfig.Have1080P)
  	  {
    	 iResolution=4;
    	 Cmd += "video set osdenable "+onoff+" "+iResolution+"#" + "video set osdtimelabel "+onoff+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.Have720P)
  	  {
       	 iResolution=3;
    	 Cmd += "video set osdenable "+onoff+" "+iResolution+"#" + "video set osdtimelabel "+onoff+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.HaveD1)
  	  {
    	 iResolution=0;
    	 Cmd += "video set osdenable "+onoff+" "+iResolution+"#" + "video set osdtimelabel "+onoff+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.HaveCIF)
  	  {
    	 iResolution=1;
    	 Cmd += "video set osdenable "+onoff+" "+iResolution+"#" + "video set osdtimelabel "+onoff+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.HaveQCIF)
  	  {
    	 iResolution=2;
    	 Cmd += "video set osdenable "+onoff+" "+iResolution+"#" + "video set osdtimelabel "+onoff+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.HaveQCIF)
  	  {
    	 iResolution=2;
    	 Cmd += "video set osdenable "+onoff+" "+iResolution+"#" + "video set osdtimelabel "+onoff+" "+iResolution+"#";
  	  }
	  if(Enable)
	  {
    	 Cmd += "vrec set osdenable 1#";
      }else
      {
    	 Cmd += "vrec set osdenable 0#";
      }
 	  CmdRunnable myCmdRunnable = new CmdRunnable(Cmd);
 	  Thread thread = new Thread(myCmdRunnable);
 	  thread.start();
  }
  /**
   * Uses the same resolution indexes as setOSDEnable, each adding "video set osdtext" with the
   * text inserted as typed, followed by the vrec text command. The reply code MES_FINISH makes the
   * handler close the activity once the device answers.
   */
  public void setOSDText(String txtText)
  {
	  String Cmd="";
	  int iResolution;
      if (MyApp.VideoConfig.Have1080P)
  	  {
    	 iResolution=4;
    	 Cmd += "video set osdtext "+txtText+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.Have720P)
  	  {
       	 iResolution=3;
    	 Cmd += "video set osdtext "+txtText+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.HaveD1)
  	  {
    	 iResolution=0;
    	 Cmd += "video set osdtext "+txtText+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.HaveCIF)
  	  {
    	 iResolution=1;
    	 Cmd += "video set osdtext "+txtText+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.HaveQCIF)
  	  {
    	 iResolution=2;
    	 Cmd += "video set osdtext "+txtText+" "+iResolution+"#";
  	  }
      if (MyApp.VideoConfig.HaveQCIF)
  	  {
    	 iResolution=2;
    	 Cmd += "video set osdtext "+txtText+" "+iResolution+"#";
  	  }
    	 Cmd += "vrec set osdtext "+txtText+"#";
 	  CmdRunnable myCmdRunnable = new CmdRunnable(Cmd);
 	  myCmdRunnable.ret_mes_what=MES_FINISH;
 	  Thread thread = new Thread(myCmdRunnable);
 	  thread.start();
  }

  /**
   * Sends a command on its own thread. It posts MES_SHOW_LOADING, wraps mCmd in "begin#" and
   * "end#\0", and retries until getCmd returns a non-null reply, then posts ret_mes_what. If
   * onPause clears bShowMessage during the retries, it returns without posting that code.
   */
  public class CmdRunnable implements Runnable
  {
	  /**
	   * Code posted after the reply. Callers change it before starting the thread.
	   */
	  public int ret_mes_what=MES_CLOSE_LOADING;
	  public String mCmd;
	  public CmdRunnable(String Cmd){
		  mCmd=Cmd;
		};
	  @Override
	  public void run()
	  {
		  String[] response;
		  Message message = new Message();
		  message.what = MES_SHOW_LOADING;
		  handler.sendMessage(message);
   	      do
	      {
	   	     response=DeviceInfo.getInstance().getCmd("begin#"+mCmd+"end#\0");
	       	 if(!bShowMessage)
	   		 {
	       		 return;
	   		 }
	       }while(response==null);
		   message = new Message();
		   message.what = ret_mes_what;
		   handler.sendMessage(message);
	    }
  }
	/**
	 * Returns the days in a month using the Gregorian leap rule: a year divisible by 4 but not by
	 * 100, or divisible by 400. So 2000 gives 29 for month 2 and 1900 gives 28. Months outside 1
	 * to 12 keep the default of 30.
	 */
	public int calDays(int year,int mon)
	{
		  boolean leayyear=false;
		  int days = 30;
		  if(year % 4 == 0 && year % 100!=0 || year % 400 == 0)
			   leayyear = true;
			switch(mon)
			{
			  case 1:
			  case 3:
			  case 5:
			  case 7:
			  case 8:
			  case 10:
			  case 12:
			   days = 31;
			   break;
			  case 4:
			  case 6:
			  case 9:
			  case 11:
			   days = 30;
			   break;
			  case 2:
			   if(leayyear)
			    days = 29;
			   else
			    days = 28;
			   break;
			}
	   return days;
	}

}
