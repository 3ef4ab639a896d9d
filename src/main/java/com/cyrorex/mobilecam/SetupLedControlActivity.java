/*
 * Reads and changes a camera's LED control settings: the control mode, a light-sensor sensitivity
 * used in auto mode, and start and stop times used in schedule mode. On each resume a worker
 * thread sends one batched query through DeviceInfo.getCmd, stores the replies in fields, and
 * posts a message to the handler, which fills the views on the main thread and marks the screen as
 * loaded. Picking a new mode re-queries only the values that mode shows. Leaving by Back or Home
 * compares the edited values with the loaded ones; if any differ, a confirm dialog offers to save,
 * and onBackTask sends one batched set command off the main thread before closing.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;

public class SetupLedControlActivity extends Activity {
	
	/**
	 * The fields below are shared between the main thread and the worker threads: the threads
	 * write the mode, sensitivity and time fields, then post a message so the handler reads them
	 * on the main thread.
	 */
	private EditText mEditTextStartHour;
	private EditText mEditTextStartMinute;
	private EditText mEditTextStartSecond;
	private EditText mEditTextStopHour;
	private EditText mEditTextStopMinute;
	private EditText mEditTextStopSecond;
	private TextView mTextView_ControlMode;
	private TextView mTextView_Sensitivity;
	/**
	 * List of changed setting names built by isConfigChange, separated by spaces and inserted into
	 * the save prompt.
	 */
	private String mModifyItem;
	private TableRow mTableRowControlMode;
	private TableRow mTableRowSensitivity;
	private TableRow mTableRowStartTime;
	private TableRow mTableRowStopTime;
	/**
	 * Toast text for MES_SHOW_OUTTEXT; the worker threads set it before they post that message
	 * code.
	 */
	private String mPrintOut;
   	MyApplication MyApp;
	/**
	 * Static handle to the live instance, used as the dialog and loading context and returned by
	 * getInstance; onDestroy sets it back to null.
	 */
	static SetupLedControlActivity self; 
	ImageButton mQuitButton;
	ImageButton mHomeButton;
	ImageButton mImageEnable;
	private String mStartTime;
	private String mStopTime;
	/**
	 * Message codes for the handler. The three load and show codes keep the loading indicator up;
	 * every other code dismisses it after its case runs.
	 */
	private final int MES_LOAD_DATA_FROM_DEVICE = 3;
	private final int MES_LOAD_HIDEICON_DATA = 5;
	private final int MES_UPDATA_UI = 2;
	private final int MES_SHOW_LOADING = 1;
	private final int MES_CLOSE_LOADING = -1;
	private final int MES_SHOW_OUTTEXT = 4;
	/**
	 * Mode values as the device reports them for sensorledmode and as setAllConfig sends them
	 * back.
	 */
	private final int CONTROL_MODE_AUTO = 0;
	private final int CONTROL_MODE_SCHEDULE = 1;
	private final int CONTROL_MODE_MANUALLY = 2;
	private final int CONTROL_MODE_MOTION = 3;
	/**
	 * Sensitivity values as read from and sent as the device's lightsensorthreshold.
	 */
	private final int SENSITIVITY_LOW = 0;
	private final int SENSITIVITY_MIDDLE = 1;
	private final int SENSITIVITY_HIGH = 2;
	private int mPosition = -1;
	/**
	 * True only between onResume and onPause; the worker threads stop retrying when it is false
	 * and the handler shows no toast.
	 */
	private boolean bShowMessage = true;
	private int mControlMode = CONTROL_MODE_AUTO;
	/**
	 * The _Old values hold what the last full load read from the device; isConfigChange and
	 * setAllConfig compare against them to find edits.
	 */
	private int mControlMode_Old = CONTROL_MODE_AUTO;
	private int mSensitivity = SENSITIVITY_LOW;
	private int mSensitivity_Old = SENSITIVITY_LOW;
	/**
	 * False while a full load runs and until the handler has filled the views; while false, Back
	 * and Home close the screen without checking for changes.
	 */
	private boolean bUpdateOK = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		self = this;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_setupledcontrol);
    	MyApp=(MyApplication)getApplication();
    	MyApp.mCurActivity=this;
		// Shared by Back and Home; the view id is captured so the later dialog and save paths can
		// tell which one was pressed.
		View.OnClickListener mOnClickListener = new View.OnClickListener()
		{
		    @Override
			public void onClick(final View view)
			{
		    	final int id = view.getId();
		    	// Changes are only checked after a load has filled the views, since before that
		    	// the fields do not yet reflect the device.
		    	if(bUpdateOK)
		    	{
		    		if(isConfigChange())
		    		{
		    			MessageDialog mydialog = new MessageDialog(self   , getString(R.string.Suretomodify)+" "+mModifyItem+" ?", getString(R.string.Yes), getString(R.string.No),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageDialog.getInstance().OnClickYesBack();

								// Saving runs in onBackTask so the device command does not block
								// the main thread; the button id goes along so the task can repeat
								// the Back or Home handling once it is done.
								onBackTask asyncTask = new onBackTask();
								asyncTask.execute(id);
							}
						});
						
						mydialog.mButtonCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Choosing No discards the edits and leaves without sending
								// anything.
								finish();
								switch(id)
								{
								case R.id.ImageButton_Back:
									break;
								case R.id.ImageButton_Home:
									// Home differs from Back only by raising the application's
									// SetupListQuit flag after this screen finishes.
									MyApp.SetupListQuit = true;
									break;
								}
								MessageDialog.getInstance().dismiss();
							}
						});
						
						mydialog.show();
		    		}
		    		else
		    		{
		    			finish();
		    			switch(id)
						{
						case R.id.ImageButton_Back:
							break;
						case R.id.ImageButton_Home:
							MyApp.SetupListQuit = true;
							break;
						}
		    		}
		    	}
		    	else
		    	{
		    		finish();
					switch(id)
					{
					case R.id.ImageButton_Back:
						break;
					case R.id.ImageButton_Home:
						MyApp.SetupListQuit = true;
						break;
					}
		    	}
			}
		};
        
		mQuitButton = (ImageButton)self.findViewById(R.id.ImageButton_Back);
		mQuitButton.setOnClickListener(mOnClickListener);
		mHomeButton = (ImageButton)self.findViewById(R.id.ImageButton_Home);
		mHomeButton.setOnClickListener(mOnClickListener);
    	
		mTextView_ControlMode = (TextView) findViewById(R.id.textControlMode);
		mTextView_Sensitivity = (TextView) findViewById(R.id.textSensitivity);
        
        mTableRowControlMode = (TableRow) findViewById(R.id.TableRow_ControlMode);
        mTableRowControlMode.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) { 
				 // The list order here differs from the constant values (manual is 2, schedule is
				 // 1), so the choice is matched by its displayed text rather than by its position.
				 List<String> m_list = new ArrayList<String>();
				m_list.add(getString(R.string.LedAutoMode));
				m_list.add(getString(R.string.LedManuallyMode));
				m_list.add(getString(R.string.LedScheduleMode));
				m_list.add(getString(R.string.LedMotionMode));
				
				int [] m_location = new int [2];
				mTableRowControlMode.getLocationInWindow(m_location);
				// The second number is the bottom edge of the row in window coordinates; for
				// example, a row whose top is at 300 with height 80 gives 380.
				new SelectDialog(self , m_list , 0, m_location[1] + mTableRowControlMode.getHeight(), 
				    new AdapterView.OnItemClickListener() {
					    @Override
						public void onItemClick(AdapterView<?> arg0, View arg, int position, long id) {
							// Falls back to auto when the tapped item has no textName view or its
							// text matches none of the four labels.
							int mode=CONTROL_MODE_AUTO;
							TextView OptionView=(TextView)arg.findViewById(R.id.textName);
							if(OptionView!=null)
							{
								String OptionString=OptionView.getText().toString();
								if(OptionString.compareTo(getString(R.string.LedAutoMode))==0)
									mode=CONTROL_MODE_AUTO;
								else if(OptionString.compareTo(getString(R.string.LedManuallyMode))==0)
									mode=CONTROL_MODE_MANUALLY;
								else if(OptionString.compareTo(getString(R.string.LedScheduleMode))==0)
									mode=CONTROL_MODE_SCHEDULE;
								else if(OptionString.compareTo(getString(R.string.LedMotionMode))==0)
									mode=CONTROL_MODE_MOTION;
							}
							// Only a real change reloads, and mControlMode_Old stays as it was, so
							// leaving later still reports the mode as changed.
							if(mode!=mControlMode)
							{
								mControlMode = mode;
								SendMessage(MES_LOAD_HIDEICON_DATA);
							}
							SelectDialog.getInstance().dismiss();
						}
					}
				).show(); 
			}
		});
        
        // One watcher serves all six time fields, so it finds the edited field by checking which
        // one has focus.
        TextWatcher mTextWatcher = new TextWatcher() {
	        @SuppressWarnings("deprecation")
			@Override
	        public void afterTextChanged(Editable s) {
	            int len = s.length();
	            
	            // Move focus forward when a field is full and back when it is cleared
	            if(mEditTextStartHour.isFocused()){
	                // An emptied hour field does nothing because there is no field before it to
	                // move back to.
	                if(len == 0){
	                }else if(len == 2){
	                    mEditTextStartMinute.requestFocus();
	                }
	            }
	            else if(mEditTextStartMinute.isFocused()){
	                if(len == 0){
	                    mEditTextStartHour.requestFocus();
	                }
	                else if(len == 2){
	                    mEditTextStartSecond.requestFocus();
	                }
	            }
	            else if(mEditTextStartSecond.isFocused()){
	                if(len == 0){
	                    mEditTextStartMinute.requestFocus();
	                }
	            }
	            
	            // A separate if is used for the stop group; since only one view holds focus at a
	            // time, at most one branch across both groups acts.
	            if(mEditTextStopHour.isFocused()){
	                if(len == 0){
	                }else if(len == 2){
	                    mEditTextStopMinute.requestFocus();
	                }
	            }
	            else if(mEditTextStopMinute.isFocused()){
	                if(len == 0){
	                	mEditTextStopHour.requestFocus();
	                }
	                else if(len == 2){
	                	mEditTextStopSecond.requestFocus();
	                }
	            }
	            else if(mEditTextStopSecond.isFocused()){
	                if(len == 0){
	                	mEditTextStopMinute.requestFocus();
	                }
	            }
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        }
	    }; 
		// Selecting all on focus makes typing replace the two digits instead of adding to them,
		// which keeps the length rule in the watcher working.
		View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
				    EditText edittext = (EditText)v;
				    edittext.selectAll();
				}
			}
		};
        
		mTableRowSensitivity = (TableRow) findViewById(R.id.TableRow_Sensitivity);
        mTableRowSensitivity.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) { 
				 // Listed high to low while the constants run low to high, so the choice is again
				 // matched by text.
				 List<String> m_list = new ArrayList<String>();
				m_list.add(getString(R.string.LedHigh));
				m_list.add(getString(R.string.LedMiddle));
				m_list.add(getString(R.string.LedLow));
				
				int [] m_location = new int [2];
				mTableRowSensitivity.getLocationInWindow(m_location);
				new SelectDialog(self , m_list , 0, m_location[1] + mTableRowSensitivity.getHeight(), 
				    new AdapterView.OnItemClickListener() {
					    @Override
						public void onItemClick(AdapterView<?> arg0, View arg, int position, long id) {
							int sensitivity=SENSITIVITY_LOW;
							String OptionString="";
							TextView OptionView=(TextView)arg.findViewById(R.id.textName);
							if(OptionView!=null)
							{
								OptionString=OptionView.getText().toString();
								if(OptionString.compareTo(getString(R.string.LedHigh))==0)
									sensitivity=SENSITIVITY_HIGH;
								else if(OptionString.compareTo(getString(R.string.LedMiddle))==0)
									sensitivity=SENSITIVITY_MIDDLE;
								else if(OptionString.compareTo(getString(R.string.LedLow))==0)
									sensitivity=SENSITIVITY_LOW;
							}
							// Only the label and mSensitivity change here; mSensitivity_Old keeps
							// the device value so the exit check can see the edit.
							if(sensitivity!=mSensitivity)
							{
								mSensitivity = sensitivity;
								mTextView_Sensitivity.setText(OptionString);
							}
							SelectDialog.getInstance().dismiss();
						}
					}
				).show(); 
			}
		});
        
        mTableRowStartTime = (TableRow) findViewById(R.id.TableRow_StartTime);
        mTableRowStopTime = (TableRow) findViewById(R.id.TableRow_StopTime);
        
        // Every time field gets the same watcher and focus listener, so the hour, minute and
        // second chains must be kept in step with the watcher's focus checks.
        mEditTextStartHour = (EditText)findViewById(R.id.editStartHour);  
        mEditTextStartHour.addTextChangedListener(mTextWatcher);
        mEditTextStartHour.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditTextStartMinute = (EditText)findViewById(R.id.editStartMinute);   
        mEditTextStartMinute.addTextChangedListener(mTextWatcher);
        mEditTextStartMinute.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditTextStartSecond = (EditText)findViewById(R.id.editStartSecond);  
        mEditTextStartSecond.addTextChangedListener(mTextWatcher);
        mEditTextStartSecond.setOnFocusChangeListener(mOnFocusChangeListener);
        
        mEditTextStopHour = (EditText)findViewById(R.id.editStopHour);   
        mEditTextStopHour.addTextChangedListener(mTextWatcher);
        mEditTextStopHour.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditTextStopMinute = (EditText)findViewById(R.id.editStopMinute);   
        mEditTextStopMinute.addTextChangedListener(mTextWatcher);
        mEditTextStopMinute.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditTextStopSecond = (EditText)findViewById(R.id.editStopSecond);   
        mEditTextStopSecond.addTextChangedListener(mTextWatcher);
        mEditTextStopSecond.setOnFocusChangeListener(mOnFocusChangeListener);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the device on every resume, which also clears bUpdateOK until the handler
        // finishes filling the views.
        SendMessage(MES_LOAD_DATA_FROM_DEVICE);
        // The message is only handled after onResume returns on the main thread, so the flag is
        // already true when the worker thread starts and checks it.
        bShowMessage=true;
        
        // When DeviceInfo reports a count of exactly one, a LoginActivity is started on top with
        // NeedPassword set to "1".
        if (DeviceInfo.getInstance().getLoginActivityCount(self) == 1) {
        	Intent mIntent = new Intent();
        	mIntent.putExtra("NeedPassword", "1");
        	mIntent.setClass(self, LoginActivity.class);
        	self.startActivity(mIntent);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Makes any worker thread still waiting on the device give up after its current reply and
        // keeps toasts from showing while the screen is hidden.
        bShowMessage=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    public void onDestroy()
	{
    	super.onDestroy();
    	// After this, getInstance returns null.
    	self=null;
    	setContentView(R.layout.activity_null);
	}
    @Override
    public void finish() 
    {
		super.finish();
    	// Every finish path, including those called from onBackTask and the dialogs, goes through
    	// here and gets the same right-slide transition.
    	overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
	}

    public static SetupLedControlActivity getInstance()
	{
		return self;
	}

    /**
     * Saves the edits on a worker thread and then closes the screen; on failure it reports back to
     * the main thread through publishProgress.
     */
    public class onBackTask extends AsyncTask<Integer, Integer, Integer> {
        Message message; 
        public int id=0;
        
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Integer doInBackground(Integer... params) {
            // Posts to the handler instead of touching the loading view directly, because this
            // method runs off the main thread.
            SendMessage(MES_SHOW_LOADING);
            id=params[0];
            // setAllConfig runs here on the worker thread; its format checks hand focus changes
            // back to the main thread through the handler.
            if(setAllConfig())
            {
            	// On success the screen closes right away and MES_CLOSE_LOADING then removes the
            	// loading indicator.
            	finish();
    			switch(id)
    			{
    			case R.id.ImageButton_Back:
    				break;
    			case R.id.ImageButton_Home:
    				MyApp.SetupListQuit = true;
    				break;
    			}

            	SendMessage(MES_CLOSE_LOADING);
            	return 0;
            }
            else
            {
            	// Code 0 asks onProgressUpdate, which runs on the main thread, to show the failure
            	// dialog.
            	publishProgress(0);
            	SendMessage(MES_CLOSE_LOADING);
            	return 0;
            }
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            // 介面 thread
        	int value = values[0];
        	final MessageDialog dialog;
        	switch (value)
        	{
        	case 0:
        		// The confirm button of this dialog still leaves the screen, with the same Back
        		// and Home handling, without saving.
        		dialog = new MessageDialog(self, getString(R.string.SetFail)+getString(R.string.NeedtoExit), getString(R.string.Confirm), getString(R.string.Cancel),
    					new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							finish();
    			    			switch(id)
    			    			{
    			    			case R.id.ImageButton_Back:
    			    				break;
    			    			case R.id.ImageButton_Home:
    			    				MyApp.SetupListQuit = true;
    			    				break;
    			    			}
    							MessageDialog.getInstance().OnClickYesBack();
    						}
    					});
    			dialog.show();
    			// The title is set after show, so the dialog must create its title view by the
    			// time show returns.
    			dialog.TextViewTitle.setText(getString(R.string.Warning));
        		break;
        	case 1:
        		break;
        	}
        }
        @Override
        protected void onPostExecute(Integer result) {
            // 介面 thread
        }
    }
    
    /**
     * Auto is the only mode that shows the sensitivity row, and schedule is the only mode that
     * shows both time rows; manual and motion hide all three.
     */
    public void ShowOption(int mode)
    {
    	if(mode == CONTROL_MODE_AUTO)
    		mTableRowSensitivity.setVisibility(View.VISIBLE);
    	else
    		mTableRowSensitivity.setVisibility(View.GONE);
    	
    	if(mode == CONTROL_MODE_SCHEDULE)
    	{
    		mTableRowStartTime.setVisibility(View.VISIBLE);
        	mTableRowStopTime.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mTableRowStartTime.setVisibility(View.GONE);
    		mTableRowStopTime.setVisibility(View.GONE);
    	}
    }
    /**
     * The handler was created along with the activity, so these messages are handled on the main
     * thread, and any thread may call this.
     */
    public void SendMessage(int what)
	{
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

    /**
     * Reads the four settings in one batch; the replies are taken by position: 0 mode, 1
     * sensitivity, 2 start time, 3 stop time.
     */
    Runnable updateStatusThread = new Runnable() {
    	
		@Override
		public void run() {
    		Message message = new Message();
    		message.what=MES_UPDATA_UI;
			String cmdlist[];
			int i=0;

    		// Retry until the device answers or the activity is no longer shown
    		while(true)
			{
    		    cmdlist=DeviceInfo.getInstance().getCmd("begin#"
    		    		+"system show sensorledmode"+"#"
    		    		+"video show lightsensorthreshold"+"#"
                        +"system show sensorledstarttime"+"#"
                        +"system show sensorledendtime"+"#"
    		    		+"end#\0");
                
                // Checked after each device call, so a paused screen ends the loop without posting
                // any message.
                if(!bShowMessage)
					return;
    		    if(cmdlist!=null)
    		    {
					i = 0;
					try{
						// For example, replies "3", "1", "08:00:00", "18:30:00" give motion mode
						// and middle sensitivity, and both values are copied into the _Old fields
						// as the baseline.
						mControlMode = Integer.parseInt(cmdlist[i]);
						mControlMode_Old = mControlMode;
						
				        message.what=MES_UPDATA_UI;
					}
					catch(Exception e)
					{
						// A "NO FOUND" mode is not treated as a failure; the previous mode value
						// is kept and the screen still refreshes.
						if(cmdlist[i].compareTo("NO FOUND")!=0)
						{
							mPrintOut = getString(R.string.UpdateFail);
							message.what=MES_SHOW_OUTTEXT;
						}
					}
					i++;

					// A later reply that parses leaves message.what as it is, so a failure reported
					// for an earlier reply is still shown and the screen is not refreshed.
					try{
						mSensitivity = Integer.parseInt(cmdlist[i]);
						mSensitivity_Old = mSensitivity;
					}
					catch(Exception e)
					{
						if(cmdlist[i].compareTo("NO FOUND")!=0)
						{
							mPrintOut = getString(R.string.UpdateFail);
							message.what=MES_SHOW_OUTTEXT;
						}
					}
					i++;
					
					try{
						// Times are kept as raw strings; unlike the numbers, a "NO FOUND" time is
						// reported as a failure.
						mStartTime=cmdlist[i];
				        if(cmdlist[i].compareTo("NO FOUND")==0)
						{
							mPrintOut = getString(R.string.UpdateFail);
							message.what=MES_SHOW_OUTTEXT;
						}
					}catch(Exception e){}
					i++;

					try{
						mStopTime=cmdlist[i];
				        if(cmdlist[i].compareTo("NO FOUND")==0)
						{
							mPrintOut = getString(R.string.UpdateFail);
							message.what=MES_SHOW_OUTTEXT;
						}
					}catch(Exception e){}
					i++;
    		        // One non-null reply ends the retry loop, whatever was parsed from it.
    		        break;
    		    }
			}
    		// Exactly one message follows a load: either a screen refresh or the failure toast,
    		// and either one also dismisses the loading indicator.
    		handler.sendMessage(message);
		}
	};
	
    /**
     * Runs after the user picks a new mode; it fetches only the values the new mode shows, and
     * then refreshes the screen so row visibility follows the mode.
     */
    Runnable updateHideIconThread = new Runnable() {
    	
		@Override
		public void run() {
    		Message message = new Message();
    		message.what=MES_UPDATA_UI;
			String cmdlist[];
			String cmd="begin#";
			// Only auto and schedule modes query the device here. Other modes skip straight to a UI
			// refresh so the row visibility follows the new mode.
			switch(mControlMode)
			{
			case CONTROL_MODE_AUTO:
				cmd+= "video show lightsensorthreshold#end#\0";
				break;
			case CONTROL_MODE_SCHEDULE:
				cmd+= "system show sensorledstarttime#"
					+ "system show sensorledendtime#"
					+ "end#\0";
				break;
			default:
				// Manual and motion need no device data, so the refresh is posted at once and the
				// handler's dismiss covers the loading indicator started with this thread.
				handler.sendMessage(message);
				return;
			}
			int i=0;
    		while(true)
			{
    		    cmdlist=DeviceInfo.getInstance().getCmd(cmd);
    		    // Leaving the loop here posts nothing.
    		    if(!bShowMessage)
					break;
    		    if(cmdlist!=null)
    		    {
    		    	switch(mControlMode)
            		{
            		case CONTROL_MODE_AUTO:
            			i=0;
        				try{
        					// Only mSensitivity is updated; mSensitivity_Old still holds the value
        					// from the last full load, which is what the exit check compares
        					// against.
        					mSensitivity = Integer.parseInt(cmdlist[i]);
        					
        			        message.what=MES_UPDATA_UI;
        			        if(cmdlist[i].compareTo("NO FOUND")==0)
        			        {
        			        	mPrintOut = getString(R.string.UpdateFail);
        			        	message.what=MES_SHOW_OUTTEXT;
        			        }
        				}catch(Exception e){}
        				break;
            		case CONTROL_MODE_SCHEDULE:
            			i=0;
    					try{
    						// Both time strings are replaced, while mStartTime and mStopTime also
    						// serve as the baseline that isConfigChange and setAllConfig compare
    						// the edited fields with.
    						mStartTime=cmdlist[i];
    				        message.what=MES_UPDATA_UI;
    				        if(cmdlist[i].compareTo("NO FOUND")==0)
    						{
    							mPrintOut = getString(R.string.UpdateFail);
    							message.what=MES_SHOW_OUTTEXT;
    						}
    					}catch(Exception e){}
    					i++;

    					try{
    						mStopTime=cmdlist[i];
    				        message.what=MES_UPDATA_UI;
    				        if(cmdlist[i].compareTo("NO FOUND")==0)
    						{
    							mPrintOut = getString(R.string.UpdateFail);
    							message.what=MES_SHOW_OUTTEXT;
    						}
    					}catch(Exception e){}
    					i++;
            			break;
    				default:
    					return;
            		}
    		        
    		        handler.sendMessage(message);
    		        break;
    		    }
			}
		}
	};

    /**
     * Runs on the main thread: starts the loader threads, fills the views from the shared fields
     * and shows toasts, then dismisses the loading indicator for every code but the three that
     * keep it.
     */
    Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
	            case MES_LOAD_DATA_FROM_DEVICE:
	            {
	            	// Cleared before the thread starts so an exit during the load skips the change
	            	// check.
	            	bUpdateOK = false;
	                Thread t = new Thread(updateStatusThread);
	                t.start();
	                DeviceInfo.getInstance().showLoading(self);
	                break;
	            }
	            case MES_LOAD_HIDEICON_DATA:
	            {
	            	Thread t = new Thread(updateHideIconThread);
	            	t.start();
	            	DeviceInfo.getInstance().showLoading(self);
	            	break;
	            }
				case MES_UPDATA_UI:
				{
					// Four fixed steps in order: mode label and row visibility, sensitivity label,
					// start time fields, stop time fields.
					for(int i=0;i<4;i++)
                    {
                        switch (i) {
                            case 0:
							{
								ShowOption(mControlMode);

                                System.out.println("mControlMode = "+ mControlMode );
                                switch(mControlMode)
								{
								case CONTROL_MODE_AUTO:
									mTextView_ControlMode.setText(getString(R.string.LedAutoMode));
									break;
								case CONTROL_MODE_SCHEDULE:
									mTextView_ControlMode.setText(getString(R.string.LedScheduleMode));
									break;
								case CONTROL_MODE_MANUALLY:
									mTextView_ControlMode.setText(getString(R.string.LedManuallyMode));
									break;
								case CONTROL_MODE_MOTION:
									mTextView_ControlMode.setText(getString(R.string.LedMotionMode));
									break;
								}
                            }
                            break;

                            case 1:
							{
								switch(mSensitivity)
                                {
                                    case SENSITIVITY_LOW:
                                        mTextView_Sensitivity.setText(getString(R.string.LedLow));
                                        break;
                                    case SENSITIVITY_MIDDLE:
                                        mTextView_Sensitivity.setText(getString(R.string.LedMiddle));
                                        break;
                                    case SENSITIVITY_HIGH:
                                        mTextView_Sensitivity.setText(getString(R.string.LedHigh));
                                        break;
                                    // A sensitivity outside 0 to 2 shows an empty label.
                                    default:
                                        mTextView_Sensitivity.setText("");
                                        break;
                                }
                            }
							break;

                            case 2:
							{
								if (mStartTime!=null && mStartTime.compareTo("NO FOUND")!=0)
                                {
                                    // Expects "H:M:S" with at least three colon-separated parts;
                                    // a "NO FOUND" time leaves the fields as they are.
                                    // Setting the fields fires the shared TextWatcher, which may
                                    // move focus if one of them is focused.
                                    String [] mListTime = mStartTime.split(":");
                                    mEditTextStartHour.setText(mListTime[0]);
                                    mEditTextStartMinute.setText(mListTime[1]);
                                    mEditTextStartSecond.setText(mListTime[2]);
                                }
							}
							break;

                            case 3:
                            {
                                if (mStopTime!=null && mStopTime.compareTo("NO FOUND")!=0)
                                {
                                    String [] mListTime = mStopTime.split(":");
                                    mEditTextStopHour.setText(mListTime[0]);
                                    mEditTextStopMinute.setText(mListTime[1]);
                                    mEditTextStopSecond.setText(mListTime[2]);
                                }
                            }

                            default:
                                break;
                        }
                    }
                    // Set only after all four steps, so the exit check always compares against
                    // fields that are filled.
                    bUpdateOK = true;
				}
				break;

	            case MES_SHOW_LOADING:
	            	DeviceInfo.getInstance().showLoading(self);
	            	break;
	            case MES_CLOSE_LOADING:
	                // Has no work in this switch; it exists so that the dismiss below runs.
	                break;
				case MES_SHOW_OUTTEXT:
					// Skipped while paused, since the toast would appear over another screen.
					if(bShowMessage)
					{
						Toast toast=Toast.makeText(getApplicationContext(), mPrintOut, Toast.LENGTH_SHORT);
				        toast.setGravity(Gravity.CENTER, 0, 0);
				        toast.show();
					}
					break;
			}
			// Show and load codes keep the indicator; refresh, close and toast codes remove it.
			if(msg.what != MES_LOAD_DATA_FROM_DEVICE 
	        		&& msg.what != MES_LOAD_HIDEICON_DATA 
	        		&& msg.what != MES_SHOW_LOADING)
	        	DeviceInfo.getInstance().dismissLoading(self);
		}
	};

	/**
	 * Called from setAllConfig only when the start fields differ from the loaded start time. For
	 * example, 24:10:00 fails on the hour, and 12:60:61 fails on both minute and second, so the
	 * second field gets focus last.
	 */
	private boolean checkStartTimeFormat()
	{
	    boolean ret = true;

        int hour = 0;
        int min = 0;
        int sec = 0;

        try
        {
        // Only upper bounds are checked: an hour above 23, or a minute or second above 59, fails.
        // An empty or non-numeric field throws and fails, and later fields are then not checked.
        // This runs in the save task, so focus is posted to the UI thread; when several fields
        // are out of range, the last one ends up with focus.
        hour = Integer.parseInt(mEditTextStartHour.getText().toString());
        if(hour>23)
        {
        	handler.post(new Runnable() { public void run() { mEditTextStartHour.requestFocus(); } });
        	ret=false;
        }
        min = Integer.parseInt(mEditTextStartMinute.getText().toString());
        if(min>59)
        {
        	handler.post(new Runnable() { public void run() { mEditTextStartMinute.requestFocus(); } });
        	ret=false;
        }
        sec = Integer.parseInt(mEditTextStartSecond.getText().toString());
        if(sec>59)
        {
        	handler.post(new Runnable() { public void run() { mEditTextStartSecond.requestFocus(); } });
        	ret=false;
        }
        }catch(Exception e)
        {
        	ret=false;
        }

	    return ret;
	}

	/**
	 * Same checks as checkStartTimeFormat, applied to the stop fields and called only when the
	 * stop time has changed.
	 */
	private boolean checkStopTimeFormat()
	{
	    boolean ret = true;

        int hour = 0;
        int min = 0;
        int sec = 0;

        try
        {
        hour = Integer.parseInt(mEditTextStopHour.getText().toString());
        if(hour>23)
        {
        	handler.post(new Runnable() { public void run() { mEditTextStopHour.requestFocus(); } });
            ret = false;
        }
        min = Integer.parseInt(mEditTextStopMinute.getText().toString());
        if(min>59)
        {
        	handler.post(new Runnable() { public void run() { mEditTextStopMinute.requestFocus(); } });
            ret = false;
        }
        sec = Integer.parseInt(mEditTextStopSecond.getText().toString());
        if(sec>59)
        {
        	handler.post(new Runnable() { public void run() { mEditTextStopSecond.requestFocus(); } });
            ret = false;
        }
        }catch(Exception e)
        {
        	ret=false;
        }

	    return ret;
	}
	
	/**
	 * Compares only what the current mode uses: the mode itself, and then either the sensitivity
	 * in auto mode or the two times in schedule mode. It fills mModifyItem for the prompt and
	 * returns true if anything differs.
	 */
	public boolean isConfigChange()
    {
		boolean ret = false;
		mModifyItem="";
    	
    	if(mControlMode != mControlMode_Old)
    	{
    		mModifyItem+=getString(R.string.LedControlMode);
    		ret=true;
    	}
    	switch(mControlMode)
		{
		case CONTROL_MODE_AUTO:
			if(mSensitivity != mSensitivity_Old)
	    	{
	    		if(ret)
	    			mModifyItem+=" ";
	    		mModifyItem+=getString(R.string.LedSensitivity);
	    		ret=true;
	    	}
			break;
		case CONTROL_MODE_SCHEDULE:
			String StartTime_new="";
			String StopTime_new="";
			// The fields are joined as typed, so the comparison is a string comparison: loaded
			// "08:00:00" split into 08, 00 and 00 rebuilds to the same string, but an hour typed
			// as 8 gives "8:00:00" and counts as a change.
			StartTime_new=mEditTextStartHour.getText().toString()+":"+mEditTextStartMinute.getText().toString()+":"+mEditTextStartSecond.getText().toString();
			StopTime_new=mEditTextStopHour.getText().toString()+":"+mEditTextStopMinute.getText().toString()+":"+mEditTextStopSecond.getText().toString();
			if(StartTime_new.compareTo(mStartTime)!=0)
		    {
		    	if(ret)
	    			mModifyItem+=" ";
		    	mModifyItem+=getString(R.string.LedStartTime);
		    	ret=true;
		    }
			if(StopTime_new.compareTo(mStopTime)!=0)
		    {
		    	if(ret)
	    			mModifyItem+=" ";
		    	mModifyItem+=getString(R.string.LedStopTime);
		    	ret=true;
		    }
			break;
		// In these modes only the mode itself can differ.
		case CONTROL_MODE_MANUALLY:
		case CONTROL_MODE_MOTION:
			break;
		}
    	
    	return ret;
    }
    
    /**
     * Builds one batch holding only the changed settings and sends it with a single getCmd call.
     * It returns true when the device accepts the batch or when there is nothing to send, and
     * false on a time format error or a failed reply.
     */
    public boolean setAllConfig()
    {
    	boolean ret = false;
    	boolean haveChange=false;
        String cmd="begin#";
        String[] cmdlist;
    	
        // The mode set comes first in the batch, ahead of the mode-specific values; for example,
        // old auto to schedule with a new start of 07:30:00 gives "begin#system set sensorledmode
        // 1#system set sensorledstarttime 07:30:00#end#" followed by the terminating character.
        if(mControlMode != mControlMode_Old)
	    {
            cmd+= "system set sensorledmode "+mControlMode+"#";
            haveChange=true;
	    }
        switch(mControlMode)
		{
		case CONTROL_MODE_AUTO:
			if(mSensitivity != mSensitivity_Old)
			{
	        	cmd+= "video set lightsensorthreshold "+mSensitivity+"#";
	        	haveChange=true;
			}
			break;
		case CONTROL_MODE_SCHEDULE:
			System.out.println("Set Time");
			String StartTime_new="";
			String StopTime_new="";
			StartTime_new=mEditTextStartHour.getText().toString()+":"+mEditTextStartMinute.getText().toString()+":"+mEditTextStartSecond.getText().toString();
			StopTime_new=mEditTextStopHour.getText().toString()+":"+mEditTextStopMinute.getText().toString()+":"+mEditTextStopSecond.getText().toString();
			if(StartTime_new.compareTo(mStartTime)!=0)
		    {
				// A bad time returns before anything is sent, so none of the edits, including a
				// mode change, reach the device.
				if(!checkStartTimeFormat())
				{
					System.out.println("StartTime Error");
					return ret;
				}
                cmd+= "system set sensorledstarttime "+StartTime_new+"#";
                haveChange=true;
		    }
			if(StopTime_new.compareTo(mStopTime)!=0)
		    {
				if(!checkStopTimeFormat())
				{
					System.out.println("StopTime Error");
					return ret;
				}
                cmd+= "system set sensorledendtime "+StopTime_new+"#";
                haveChange=true;
		    }
			break;
		case CONTROL_MODE_MANUALLY:
		case CONTROL_MODE_MOTION:
			break;
		}
        // The batch always ends with the end marker and a trailing NUL character, the same as the
        // query batches.
        cmd+= "end#\0";

        // With no change, true is returned without contacting the device, so the caller simply
        // closes the screen.
        if(haveChange)
        {
	        cmdlist=DeviceInfo.getInstance().getCmd(cmd);
	        
            // Success means "OK" appears anywhere in the first reply entry; no reply is a failure.
            if(cmdlist!=null && cmdlist[0].indexOf("OK")>=0)
            	ret =true;
        }
        else
        {
        	ret =true;
        }
		return ret;
    }
}
