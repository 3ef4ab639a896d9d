/*
 * Shows and edits the Wi-Fi settings of a connected device in two panes: the device's own access
 * point (SSID, key, encryption, SSID visibility, Wi-Fi auto-off time) and a client mode (network
 * to join, its key, and a device name). Each time the activity resumes, the handler hides the body
 * and starts updateStatusThread. That thread sends a "begin#...end#" query built from the
 * MyApp.WifiConfig capability flags, stores the reply in the m* baseline fields, and posts
 * MES_UPDATA_UI so the main thread fills the views and sets bUpdateOK. On Home or Back,
 * isConfigChange compares the views against that baseline. If something differs and the user
 * confirms, onBackTask runs setAllConfig off the UI thread, asks the device to restart Wi-Fi, and
 * finishes. Worker threads reach the views only through handler messages, and bShowMessage,
 * cleared in onPause, stops their polling loops and suppresses toasts.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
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
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorex.mobilecam.wifi.WifiBase;
import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The static self points at the live instance from onCreate until onDestroy, so dialogs, WifiBase
 * calls and other classes (through getInstance) can reach the current screen.
 */
public class SetupWifiConfigActivity extends Activity {

    /**
     * Holds null before onCreate runs and again after onDestroy, so callers of getInstance must
     * handle null.
     */
    static SetupWifiConfigActivity self;

    MyApplication MyApp;

    private Button mBtnWiFiDirect;
    private Button mBtnClient;

    private EditText mEditSSID;
    private EditText mEditKey;
    private EditText mEditClientSSID;
    private EditText mEditClientKey;
    private EditText mEditClientDeviceName;

    private TextView mTextEncrypt;
    private TextView mTextKeyErrorInfo;
    private TextView mTextWifiOff;

    /**
     * Display labels built in onCreate, one per entry of WifiConfig.WifiCloseTimeList and in the
     * same order. An entry of 0 seconds becomes the "Never" string and any other entry becomes
     * whole minutes. setAllConfig parses these labels back into seconds, so their format must stay
     * "<number> <min>".
     */
    List<String> mWifiOfflist;

    private TableLayout mTableLayout_WiFiDirect;
    private TableLayout mTableLayout_Client;

    private TableRow mTableRowSSID;
    private TableRow mTableRowPassword;
    private TableRow mTableRowEncrypt;
    private TableRow mTableRowInvisible;
    private TableRow mTableRowWifiOff;
    private TableRow mTableRowClientSSID;
    private TableRow mTableRowClientPassword;
    private TableRow mTableRowClientDeviceName;

    private ImageView mImageClientSSID;

    private FrameLayout FrameLayout_Old;
    private ImageView mImageVisible;
    /**
     * Working copy of SSID visibility, either "ON" or "OFF". It is reset from mSSIDVisible on
     * every MES_UPDATA_UI and flipped by touches on mImageVisible. isConfigChange and setAllConfig
     * compare it with mSSIDVisible.
     */
    private String mSSIDVisibleNew;

    ListView listView = null;
    private int mPosition = -1;

    /**
     * Baseline values last read from the device by updateStatusThread. A field counts as changed
     * only when its view text differs from the value here. mWifiAutoCloseTime stays null when the
     * device reports a negative or unparsable time, which hides the auto-off row and skips that
     * comparison.
     */
    private String mSSID;
    private String mKey;
    private String mEncrypt;
    private String mSSIDVisible;
    private String mWifiAutoCloseTime;
    private String mPassword;

    /**
     * Client-pane baseline, filled the same way from the client query reply; "NO FOUND" answers
     * become empty strings.
     */
    private String mClientSSID;
    private String mClientKey;
    private String mClientDeviceName;

    /**
     * Human-readable list of changed items, rebuilt by every isConfigChange call and placed in the
     * confirmation dialog's question.
     */
    private String mModifyItem;
    private String mEnable;

    /**
     * True while the activity is in the foreground. onResume sets it (unless the countdown is
     * running) and onPause clears it. Device polling loops return as soon as they see it false,
     * and MES_SHOW_OUTTEXT skips its toast.
     */
    private boolean bShowMessage = true;

    private int mKeyType = 2;
    /**
     * Set only after MES_UPDATA_UI has copied device values into the views, and cleared whenever a
     * reload starts. While it is false, Home and Back leave without comparing, because the
     * baseline fields may still be unset or stale.
     */
    private boolean bUpdateOK = false;
    /**
     * True for the whole run of WaitingThread; onResume skips the device reload while it is set.
     */
    private boolean bWaitingRunning = false;

    /**
     * Handler message codes. MES_SHOW_LOADING, MES_LOAD_DATA_FROM_DEVICE, MES_SHOW_WAITING and
     * MES_KEY_ERROR_INFO return early from handleMessage. The rest fall through to dismissLoading
     * at its end.
     */
    private final int MES_LOAD_DATA_FROM_DEVICE = 3;
    private final int MES_UPDATA_UI = 2;
    private final int MES_SHOW_LOADING = 1;
    private final int MES_CLOSE_LOADING = -1;
    private final int MES_SHOW_OUTTEXT = 4;
    private final int MES_SHOW_WAITING = 6;
    private final int MES_SHOW_CLIENT_SSID = 7;
    private final int MES_KEY_ERROR_INFO = 8;

    /**
     * Selects the branch taken by updateStatusThread, the MES_UPDATA_UI handler, isConfigChange,
     * setAllConfig and onBackTask. The two tab buttons switch it.
     */
    private final int UI_WIFIDIRECT = 0;
    private final int UI_CLIENT     = 1;
    private int mUIType = UI_WIFIDIRECT;

    /**
     * Failure text set by setAllConfig or updateStatusThread. It is shown either as a toast
     * (MES_SHOW_OUTTEXT) or in onBackTask's information dialog.
     */
    private String mPrintOut;

    LinearLayout mLinearLayout_Body;
    LinearLayout mLinearLayout_UISwitch;

    private ImageButton mHomeButton;
    ImageButton mQuitButton;

    /**
     * Phone-side scan helper. Its mWifiSSIDList is also overwritten with the device's own access
     * point list by ClientSSIDThread, and the client SSID picker always reads from this one list.
     */
    public class WifiClass {
        public WifiManager mWifiManager;
        public List<ScanResult> mWifiList;
        public List<String> mWifiSSIDList;

        /**
         * Only asks the system to start a scan without reading results, so results may be ready by
         * the time the picker needs them. It creates the list that later code clears and refills.
         */
        public void Init(){
            //init for checking the wifi
            mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            if(mWifiManager!=null){
                mWifiManager.startScan();
            }
            mWifiSSIDList = new ArrayList<String>();
        }
        void stop(){

        }
        /**
         * Requests a new scan but reads whatever results the system already holds, which may come
         * from an earlier scan. It is called from ClientSSIDThread's worker thread, so the sleeps
         * below do not block the UI.
         */
        public void startScan(){
            if(mWifiManager!=null){
                mWifiManager.startScan();
                mWifiList = mWifiManager.getScanResults();
                int cnt = 0;
                // Gives the system up to three reads in total. With cnt 0 it sleeps, sets cnt to 1
                // and reads again, then sleeps, sets cnt to 2 and reads a final time, about two
                // seconds at most.
                while((mWifiList==null) && (cnt < 2)){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    cnt++;
                    mWifiList = mWifiManager.getScanResults();
                }
                // When every read returned null, the previous SSID list is left untouched.
                if(mWifiList!=null) {
                    mWifiSSIDList.clear();
                    for (int i=0; i<mWifiList.size(); i++){
                        // SSIDs are copied as reported, so hidden networks may add empty names and
                        // several access points with one name add duplicates.
                        mWifiSSIDList.add(mWifiList.get(i).SSID);
                    }
                }
            }
        }
    }
    private WifiClass mWifiClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the listeners, dialogs and WifiBase calls below all use self as
        // their context.
        self = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_setupwificonfig);

        MyApp = (MyApplication)getApplication();
        // Registers this screen as the application's current activity; onBackTask clears it before
        // asking the device to restart Wi-Fi.
        MyApp.mCurActivity = self;

        mLinearLayout_Body = (LinearLayout) findViewById(R.id.TableLayout_Body);
        mLinearLayout_UISwitch = (LinearLayout) findViewById(R.id.LinearLayout_uiswitch);

        mTableLayout_WiFiDirect = (TableLayout) findViewById(R.id.TableLayout_WiFiDirect);
        mTableLayout_Client     = (TableLayout) findViewById(R.id.TableLayout_Client);

        mWifiOfflist = new ArrayList<String>();
        mWifiClass = new WifiClass();
        // Starts a scan now so phone-side results may exist if the device later answers "NO FOUND"
        // for its access point list.
        mWifiClass.Init();

        // parseInt throws on a non-numeric entry, which would abort onCreate. Seconds are divided
        // by 60 with integer division, so "300" gives "5 min" and "90" gives "1 min".
        for(int i=0; i<MyApp.WifiConfig.WifiCloseTimeList.size(); i++){
            int timesec = Integer.parseInt(MyApp.WifiConfig.WifiCloseTimeList.get(i));
            if(timesec==0){
                mWifiOfflist.add(getString(R.string.Never));
            }else{
                mWifiOfflist.add((timesec/60) + " " + getString(R.string.min));
            }
        }

        // Shared by Home and Back. With data loaded and changes pending it asks for confirmation.
        // On the client pane with an empty device name it warns. In every other case it finishes
        // right away.
        OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Kept final so the nested dialog listeners and onBackTask can tell whether Home
                // was pressed; Home additionally sets MyApp.SetupListQuit after finishing.
                final int id=view.getId();

                // Before the first successful load there is no baseline to compare, so the else
                // branch below simply leaves.
                if(bUpdateOK){
                    if(isConfigChange()) {
                        // Yes hands the view id to onBackTask, so the device writes happen off the
                        // UI thread and the exit happens only after they are attempted.
                        final MessageDialog mydialog = new MessageDialog(self, getString(R.string.Suretomodify) + " " + mModifyItem + " ?", getString(R.string.Yes), getString(R.string.No),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MessageDialog.getInstance().OnClickYesBack();

                                        AsyncTask<Integer,Integer,Integer> asyncTask = new onBackTask();
                                        asyncTask.execute(id);

                                    }
                                });
                        // Replaces the dialog's cancel listener so No discards the edits and
                        // leaves the screen instead of only closing the dialog.
                        mydialog.mButtonCancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // finish is overridden below to add the slide-out animation, so
                                // every exit here uses the same transition.
                                finish();
                                switch (id) {
                                    case R.id.ImageButton_Home:
                                        MyApp.SetupListQuit = true;
                                        break;
                                }

                                MessageDialog.getInstance().dismiss();
                            }
                        });
                        mydialog.show();
                    }else{
                        // isConfigChange forces false when the client device name is empty, which
                        // lands here. The user is warned, and Yes leaves without saving anything.
                        if(mUIType==UI_CLIENT && MyApp.WifiConfig.HaveClientDeviceName){
                            if(mEditClientDeviceName.getText().toString().length()==0) {
                                MessageDialog dialog=new MessageDialog(self, getString(R.string.DeviceNameCannotEmpty), getString(R.string.Yes), getString(R.string.Cancel), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MessageDialog.getInstance().OnClickYesBack();
                                        finish();
                                        switch (id) {
                                            case R.id.ImageButton_Home:
                                                MyApp.SetupListQuit = true;
                                                break;
                                        }
                                    }
                                });
                                dialog.show();
                                // The title is set after show, presumably once the dialog's views
                                // exist.
                                dialog.TextViewTitle.setText(getString(R.string.Warning));
                            }else {
                                finish();
                                switch (id) {
                                    case R.id.ImageButton_Home:
                                        MyApp.SetupListQuit = true;
                                        break;
                                }
                            }
                        }else {
                            // No changes were detected, so leaving needs no device writes.
                            finish();
                            switch (id) {
                                case R.id.ImageButton_Home:
                                    MyApp.SetupListQuit = true;
                                    break;
                            }
                        }
                    }
                }else {
                    // The first load has not completed, so edits (if any) are dropped.
                    finish();
                    switch (id) {
                        case R.id.ImageButton_Home:
                            MyApp.SetupListQuit = true;
                            break;
                    }
                }
            }
        };

        mHomeButton = (ImageButton)findViewById(R.id.ImageButton_Home);
        mHomeButton.setOnClickListener(mOnClickListener);

        mQuitButton = (ImageButton)findViewById(R.id.ImageButton_Back);
        mQuitButton.setOnClickListener(mOnClickListener);

        mBtnWiFiDirect = (Button) findViewById(R.id.btn_wifidirect);
        mBtnWiFiDirect.setBackgroundResource(R.drawable.down_arrows);
        // Switches to the access point pane on release. Touches are ignored while DeviceInfo
        // reports isShowing. Returning false leaves the event to the button's own handling, so the
        // matching ACTION_UP still arrives here.
        mBtnWiFiDirect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button button = (Button) v;
                if (DeviceInfo.getInstance().isShowing == false) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            button.setBackgroundResource(R.drawable.status_pressed);
                            break;
                        case MotionEvent.ACTION_UP:
                            button.setBackgroundResource(R.drawable.down_arrows);
                            mBtnClient.setBackgroundResource(R.drawable.btn_file_all);
                            mTableLayout_WiFiDirect.setVisibility(View.VISIBLE);
                            mUIType = UI_WIFIDIRECT;
                            mTableLayout_Client.setVisibility(View.GONE);
                            // Reloads from the device even when this pane was already shown, so
                            // any unsaved edits on it are replaced by the device values.
                            SendMessage(MES_LOAD_DATA_FROM_DEVICE);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        mBtnClient = (Button) findViewById(R.id.btn_client);
        mBtnClient.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button button = (Button) v;
                if(DeviceInfo.getInstance().isShowing==false) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            button.setBackgroundResource(R.drawable.status_pressed);
                            break;
                        case MotionEvent.ACTION_UP:
                            // The client pane opens only when the device supports it; otherwise
                            // the button keeps its unselected background and a one-button notice
                            // appears.
                            if(MyApp.WifiConfig.HaveWiFiClient){
                                button.setBackgroundResource(R.drawable.down_arrows);
                                mBtnWiFiDirect.setBackgroundResource(R.drawable.btn_file_all);
                                mTableLayout_WiFiDirect.setVisibility(View.GONE);
                                mUIType = UI_CLIENT;
                                mTableLayout_Client.setVisibility(View.VISIBLE);
                                SendMessage(MES_LOAD_DATA_FROM_DEVICE);
                            }else{
                                mBtnClient.setBackgroundResource(R.drawable.btn_file_all);
                                final MessageDialog mMessageDialog=new MessageDialog(self, getString(R.string.NotSupportClient), getString(R.string.Yes) , null ,
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                MessageDialog.getInstance().OnClickYesBack();
                                            }
                                        });
                                mMessageDialog.show();
                                button.setBackgroundResource(R.drawable.btn_file_all);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // Without client support the whole tab switch is hidden, leaving only the access point
        // pane.
        if(!MyApp.WifiConfig.HaveWiFiClient){
            mLinearLayout_UISwitch.setVisibility(View.GONE);
        }

        mEditSSID    = (EditText) findViewById(R.id.editSSID);
        mEditKey     = (EditText) findViewById(R.id.editKey);
        mTextEncrypt = (TextView) findViewById(R.id.textEncrypt);
        mTextKeyErrorInfo = (TextView) findViewById(R.id.txtKeyErrorInfo);
        mTextWifiOff = (TextView) findViewById(R.id.textWifiOff);

        mEditClientSSID   = (EditText) findViewById(R.id.editWPASSID);
        mEditClientKey    = (EditText) findViewById(R.id.editWPAKey);
        mEditClientDeviceName = (EditText) findViewById(R.id.editDeviceName);

        mTableRowSSID     = (TableRow) findViewById(R.id.TableRow_SSID);
        mTableRowPassword = (TableRow) findViewById(R.id.TableRow_Password);
        mTableRowEncrypt  = (TableRow) findViewById(R.id.TableRow_Encrypt);
        mTableRowInvisible  = (TableRow) findViewById(R.id.TableRow_Invisible);
        mTableRowWifiOff  = (TableRow) findViewById(R.id.TableRow_WifiOff);

        mTableRowClientSSID = (TableRow) findViewById(R.id.TableRow_WPASSID);
        mImageClientSSID    = (ImageView) findViewById(R.id.img_WPASSID);
        // Fetching the list talks to the device, so it runs on a new thread, which later posts
        // MES_SHOW_CLIENT_SSID to open the picker.
        mImageClientSSID.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Thread thread = new Thread(ClientSSIDThread);
                thread.start();
            }
        });
        mTableRowClientPassword = (TableRow) findViewById(R.id.TableRow_WPAPassword);
        mTableRowClientDeviceName = (TableRow) findViewById(R.id.TableRow_DeviceName);


        // Re-validates on every edit. This includes programmatic setText calls from the handler,
        // so the error line also tracks values loaded from the device.
        mEditKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                PasswordAuth();
            }
        });

        // The labels built here are the exact strings that PasswordAuth, isConfigChange,
        // setAllConfig, reConnectWifi and WaitingThread compare against. Their order must also
        // match the position cases below.
        mTableRowEncrypt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                List<String> list=new ArrayList<String>();

                list.add("None");
                list.add("WEP");
                list.add("WPA/WPA2 PSK");

                int[] location = new int[2];
                v.getLocationOnScreen(location);

                // Places the picker just below the row: its y offset is the row's top on screen
                // plus its height.
                SelectDialog selectDialog=new SelectDialog(self, list, 0, location[1]+v.getHeight(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String Text = null;
                        switch (position){
                            case 0:
                                Text = "None";
                                // None hides the password row but leaves the key text in place, so
                                // the key can still count as changed in isConfigChange.
                                mTableRowPassword.setVisibility(View.GONE);
                                break;
                            case 1:
                                Text = "WEP";
                                mTableRowPassword.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                Text = "WPA/WPA2 PSK";
                                mTableRowPassword.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                        mTextEncrypt.setText(Text);
                        // Re-checks the key against the newly chosen encryption so the error line
                        // updates immediately.
                        PasswordAuth();
                        SelectDialog.getInstance().dismiss();
                    }
                });
                selectDialog.show();
            }
        });
        // Offers the labels from mWifiOfflist; the chosen position indexes that same list, so
        // labels and positions cannot drift apart.
        mTableRowWifiOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                List<String> list = mWifiOfflist;

                int[] location = new int[2];
                // Uses window coordinates here, whereas the encryption row uses screen
                // coordinates.
                mTableRowWifiOff.getLocationInWindow(location);

                SelectDialog selectDialog=new SelectDialog(self, list, 0, location[1]+mTableRowWifiOff.getHeight(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mTextWifiOff.setText(mWifiOfflist.get(position));
                        SelectDialog.getInstance().dismiss();
                    }
                });
                selectDialog.show();
            }
        });

        mImageVisible = (ImageView) findViewById(R.id.ImageVisible);
        // ACTION_DOWN redraws the icon for the current state, and ACTION_UP flips the value. "ON"
        // is drawn with icon_off and "OFF" with icon_on, the same pairing the MES_UPDATA_UI
        // handler uses, so the two places must change together.
        mImageVisible.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(mSSIDVisibleNew.compareTo("OFF")==0){
                            mImageVisible.setBackgroundResource(R.drawable.icon_off);
                        }else{
                            mImageVisible.setBackgroundResource(R.drawable.icon_on);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(mSSIDVisibleNew.compareTo("OFF")==0){
                            mSSIDVisibleNew = "ON";
                            mImageVisible.setBackgroundResource(R.drawable.icon_off);
                        }else{
                            mSSIDVisibleNew = "OFF";
                            mImageVisible.setBackgroundResource(R.drawable.icon_on);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });


    }

    /**
     * Checks the key length for the selected encryption: WEP needs exactly 5 or 13 characters, and
     * WPA/WPA2 PSK needs at least 8. None (or any other label) posts nothing and returns true. For
     * example, WEP with a 6-character key shows the 5-or-13 message and returns false. The message
     * is posted through the handler because setAllConfig calls this from onBackTask's worker
     * thread.
     */
    public boolean PasswordAuth(){

        boolean ret = true;
        String Error="";
        String mOldEncrypt=mTextEncrypt.getText().toString();
        int length=mEditKey.length();

        if(mOldEncrypt.compareTo("WEP")==0){
            if((length!=5)&&(length!=13)){
                Error=getString(R.string.lengthmustbe5or13);
                ret = false;
            }
            // An empty string is posted when the key is valid, which clears any earlier error
            // text.
            Message message = new Message();
            message.what = MES_KEY_ERROR_INFO;
            message.obj  = Error;
            handler.sendMessage(message);
        }else if (mOldEncrypt.compareTo("WPA/WPA2 PSK")==0){
            if(length<8){
                Error=getString(R.string.lengthmustbemore7);
                ret = false;
            }
            Message message = new Message();
            message.what = MES_KEY_ERROR_INFO;
            message.obj  = Error;
            handler.sendMessage(message);
        }

        return ret;
    }

    /**
     * Compares each supported field with its baseline and rebuilds mModifyItem. Items are
     * separated by a space, and " and " precedes the Wi-Fi off item. For example, a changed SSID
     * and key on the access point pane give "SSID" followed by the Password string.
     */
    public boolean isConfigChange(){
        boolean bConfigChange = false;
        mModifyItem = "";
        switch (mUIType){
            case UI_WIFIDIRECT:
                if( MyApp.WifiConfig.HaveSSID && (mEditSSID.getText().toString().compareTo(mSSID)!=0) ){
                    bConfigChange = true;
                    mModifyItem = "SSID";
                }
                if( MyApp.WifiConfig.HaveSSIDVisible && (mSSIDVisibleNew.compareTo(mSSIDVisible)!=0) ){
                    if(bConfigChange){
                        mModifyItem += " ";
                    }
                    mModifyItem += getString(R.string.SSIDInvisible);
                    bConfigChange = true;
                }
                if( MyApp.WifiConfig.HaveEncrypt && (mTextEncrypt.getText().toString().compareTo(mEncrypt)!=0) ){
                    if(bConfigChange){
                        mModifyItem += " ";
                    }
                    mModifyItem += getString(R.string.Encrypt);
                    bConfigChange = true;
                }
                if( MyApp.WifiConfig.HavePassword && (mEditKey.getText().toString().compareTo(mKey)!=0) ){
                    if(bConfigChange){
                        mModifyItem += " ";
                    }
                    mModifyItem += getString(R.string.Password);
                    bConfigChange = true;
                }
                // The auto-off time is compared only when the device reported a usable value,
                // since mWifiAutoCloseTime is null otherwise.
                if( (MyApp.WifiConfig.WifiCloseTimeListCount>0) &&
                        (mWifiAutoCloseTime!=null) &&
                        (mTextWifiOff.getText().toString().compareTo(mWifiAutoCloseTime)!=0) ){
                    if(bConfigChange){
                        mModifyItem += " and ";
                    }
                    mModifyItem += getString(R.string.WifiOff);
                    bConfigChange = true;
                }
                break;
            case UI_CLIENT:
                if( MyApp.WifiConfig.HaveClientSSID && (mEditClientSSID.getText().toString().compareTo(mClientSSID)!=0) ){
                    bConfigChange = true;
                    mModifyItem = "SSID";
                }
                if( MyApp.WifiConfig.HaveClientPassword && (mEditClientKey.getText().toString().compareTo(mClientKey)!=0) ){
                    if(bConfigChange){
                        mModifyItem += " ";
                    }
                    mModifyItem += getString(R.string.Password);
                    bConfigChange = true;
                }
                if( MyApp.WifiConfig.HaveClientDeviceName){
                    // An empty device name cancels every earlier change on this pane, so the back
                    // handler shows its warning instead of the save dialog.
                    if(mEditClientDeviceName.getText().toString().length()==0){
                        bConfigChange = false;
                    }else{
                        if( (mEditClientDeviceName.getText().toString().compareTo(mClientDeviceName)!=0) ){
                            if(bConfigChange){
                                mModifyItem += " ";
                            }
                            mModifyItem += getString(R.string.DeviceName);
                            bConfigChange = true;
                        }
                    }
                }
                break;
        }

        return bConfigChange;
    }

    /**
     * Points the phone at the renamed network. The encryption label is turned into the number
     * CreateWifiInfo takes: None gives 1, WEP gives 5, and WPA/WPA2 PSK or an unmatched label
     * gives 2. onBackTask calls this after a successful Wi-Fi restart request when Director's
     * current P2P mode is 2.
     */
    public void reConnectWifi(){

        int mEncryptNum = 2;
        if(mTextEncrypt.getText().toString().compareTo("None")==0){
            mEncryptNum = 1;
        }else if(mTextEncrypt.getText().toString().compareTo("WEP")==0){
            mEncryptNum = 5;
        }else if(mTextEncrypt.getText().toString().compareTo("WPA/WPA2 PSK")==0){
            mEncryptNum = 2;
        }

        WifiBase.getInstance(self).disconnectWifi(WifiBase.getInstance(self).getNetworkId());

        // Removes the saved profile under the old SSID from the baseline, not the edited one,
        // before adding a profile built from the edited SSID and key.
        WifiBase.getInstance(self).removeWifiConfiguration(mSSID);
        // add network
        WifiBase.getInstance(self).addNetwork(WifiBase.getInstance(self).CreateWifiInfo(mEditSSID.getText().toString(), mEditKey.getText().toString(), mEncryptNum));

    }


    /**
     * Writes each changed setting to the device in a fixed order and stops at the first failure,
     * leaving its text in mPrintOut. It returns true only when at least one write succeeded and
     * none failed, and false when nothing differed. It runs on onBackTask's worker thread.
     */
    public boolean setAllConfig(){
        boolean bSetSucess = false;

        switch (mUIType){
            case UI_WIFIDIRECT:
                // The key format is checked before any write, even when only another field
                // changed. Under None encryption PasswordAuth returns true, so this never blocks.
                if(MyApp.WifiConfig.HavePassword && !PasswordAuth()){
                    mPrintOut = getString(R.string.PasswordFormatError);
                    return bSetSucess;
                }

                if( MyApp.WifiConfig.HaveSSID && (mEditSSID.getText().toString().compareTo(mSSID)!=0) ){
                    // An emptied SSID is refused before anything is sent to the device.
                    if(mEditSSID.getText().toString().length()==0) {
                        mPrintOut=getString(R.string.SSIDcannotbeempty);
                        return bSetSucess;
                    }
                    if(DeviceInfo.getInstance().setSSID(mEditSSID.getText().toString())){
                        bSetSucess = true;
                    }else{
                        mPrintOut = "SSID "+getString(R.string.SetFail);
                        return bSetSucess;
                    }
                }
                // ON sends 1. OFF sends 0, except that under None encryption it also sends 1. For
                // example, OFF with WEP sends 0, and OFF with None sends 1.
                if( MyApp.WifiConfig.HaveSSIDVisible && (mSSIDVisibleNew.compareTo(mSSIDVisible)!=0) ){
                    int iVisible=0;
                    if(mSSIDVisibleNew.compareTo("ON")==0){
                        iVisible = 1;
                    }else{
                        if(mTextEncrypt.getText().toString().compareTo("None")==0){
                            iVisible = 1;
                        }
                    }
                    if(DeviceInfo.getInstance().setSSIDVisible(iVisible)){
                        bSetSucess = true;
                    }else{
                        mPrintOut = getString(R.string.SSIDInvisible)+" "+getString(R.string.SetFail);
                        return bSetSucess;
                    }
                }
                if( MyApp.WifiConfig.HaveEncrypt && (mTextEncrypt.getText().toString().compareTo(mEncrypt)!=0) ){
                    // Stays -1 if the label matches none of the three known strings, and -1 is
                    // then passed to setEncrypt as is.
                    int iEncrypt=-1;
                    if(mTextEncrypt.getText().toString().compareTo("None")==0){
                        iEncrypt = 0;
                    }else if(mTextEncrypt.getText().toString().compareTo("WEP")==0){
                        iEncrypt = 1;
                    }else if(mTextEncrypt.getText().toString().compareTo("WPA/WPA2 PSK")==0){
                        iEncrypt = 2;
                    }
                    if(DeviceInfo.getInstance().setEncrypt(iEncrypt)){
                        bSetSucess = true;
                    }else{
                        mPrintOut = getString(R.string.Encrypt)+" "+getString(R.string.SetFail);
                        return bSetSucess;
                    }
                }
                // Failures from this write onward also post a toast, in addition to the dialog
                // onBackTask shows when false is returned.
                if( MyApp.WifiConfig.HavePassword && (mEditKey.getText().toString().compareTo(mKey)!=0) ){
                    if(DeviceInfo.getInstance().setKey(mEditKey.getText().toString())){
                        bSetSucess = true;
                    }else{
                        mPrintOut = getString(R.string.Password)+" "+getString(R.string.SetFail);
                        Message message = new Message();
                        message.what = MES_SHOW_OUTTEXT;
                        handler.sendMessage(message);
                        return bSetSucess;
                    }
                }
                if( (MyApp.WifiConfig.WifiCloseTimeListCount>0) &&
                        (mWifiAutoCloseTime!=null) &&
                        (mTextWifiOff.getText().toString().compareTo(mWifiAutoCloseTime)!=0) ){
                    int mWifiofftime;
                    if(mTextWifiOff.getText().toString().compareTo(getString(R.string.Never))==0){
                        mWifiofftime=0;
                    }else{
                        // Turns the label back into seconds by taking the text before the first
                        // space and multiplying by 60, so "5 min" gives 300. A label without a
                        // space would make indexOf return -1 and substring throw.
                        mWifiofftime=Integer.parseInt(mTextWifiOff.getText().toString().substring(0,mTextWifiOff.getText().toString().indexOf(' ')))*60;
                    }
                    if(DeviceInfo.getInstance().setWifiAutoCloseTime(mWifiofftime)){
                        bSetSucess = true;
                    }else{
                        mPrintOut = getString(R.string.WifiOff)+" "+getString(R.string.SetFail);
                        Message message = new Message();
                        message.what = MES_SHOW_OUTTEXT;
                        handler.sendMessage(message);
                        return bSetSucess;
                    }
                }
                break;
            case UI_CLIENT:
                if( MyApp.WifiConfig.HaveClientSSID && (mEditClientSSID.getText().toString().compareTo(mClientSSID)!=0) ){
                    if(DeviceInfo.getInstance().setClientSSID(mEditClientSSID.getText().toString())){
                        bSetSucess = true;
                    }else{
                        mPrintOut = "SSID "+getString(R.string.SetFail);
                        return bSetSucess;
                    }
                }
                if( MyApp.WifiConfig.HaveClientPassword && (mEditClientKey.getText().toString().compareTo(mClientKey)!=0) ){
                    if(DeviceInfo.getInstance().setClientKey(mEditClientKey.getText().toString())){
                        bSetSucess = true;
                    }else{
                        mPrintOut = getString(R.string.Password)+" "+getString(R.string.SetFail);
                        Message message = new Message();
                        message.what = MES_SHOW_OUTTEXT;
                        handler.sendMessage(message);
                        return bSetSucess;
                    }
                }
                // On success the new name is also copied to MyApp.PlayingDeviceName so other
                // screens use it.
                if( MyApp.WifiConfig.HaveClientDeviceName){
                    if( (mEditClientDeviceName.getText().toString().compareTo(mClientDeviceName)!=0)){
                        if(DeviceInfo.getInstance().setClientDeviceName(mEditClientDeviceName.getText().toString())){
                            bSetSucess = true;
                            MyApp.PlayingDeviceName = mEditClientDeviceName.getText().toString();
                        }else{
                            mPrintOut = getString(R.string.DeviceName)+" "+getString(R.string.SetFail);
                            Message message = new Message();
                            message.what = MES_SHOW_OUTTEXT;
                            handler.sendMessage(message);
                            return bSetSucess;
                        }
                    }
                }
                break;
        }


        return bSetSucess;
    }

    /**
     * Saves the edits off the UI thread. The single parameter is the id of the Home or Back view
     * that started the exit.
     */
    public class onBackTask extends AsyncTask<Integer,Integer,Integer> {

        Message message;
        public int id=0;
        @Override
        protected void onPreExecute(){

        }
        @Override
        protected Integer doInBackground(Integer... params){

            // Shows the loading indicator through the handler, because this method runs on a
            // worker thread.
            SendMessage(MES_SHOW_LOADING);

            id = params[0];
            // On success the device is asked to restart Wi-Fi and the screen finishes. On failure
            // progress value 0 is published, so onProgressUpdate can show mPrintOut on the UI
            // thread.
            if(setAllConfig()){
                switch (mUIType){
                    case UI_WIFIDIRECT:
                        // Clears the application's current-activity reference before the restart,
                        // since this screen is about to finish.
                        MyApp.mCurActivity = null;

                        // The phone reconnects only when the device accepted the restart and the
                        // app's P2P mode is 2.
                        if( DeviceInfo.getInstance().setWifiRestart(1)){
                            if(Director.getInstance().getCurP2PMode()==2){
                                reConnectWifi();
                            }
                        }
                        finish();
                        switch (id){
                            case R.id.ImageButton_Home:
                                MyApp.SetupListQuit = true;
                                break;
                        }
                        break;
                    case UI_CLIENT:
                        // The result of the client-mode restart request is not checked; the screen
                        // finishes either way.
                        DeviceInfo.getInstance().setWifiRestart(2);
                        finish();
                        switch (id){
                            case R.id.ImageButton_Home:
                                MyApp.SetupListQuit = true;
                                break;
                        }
                        break;
                }

            }else{
                publishProgress(0);
            }


            // Sent on both paths; the handler treats it as a plain request to dismiss the loading
            // indicator.
            SendMessage(MES_CLOSE_LOADING);

            return 0;
        }

        //onProgressUpdate(Integer...) 在調用publishProgress(Integer ...)時被執行，DoInBackground每次調用publishProgress(Integer ...)時，這個方法就被執行一次。這個方法在 UI 線程中被執行。
        @Override
        protected void onProgressUpdate(Integer... values) {
            // 0 is the only value doInBackground publishes.
            int state = values[0];
            switch (state) {

                case 0:
                    final MessageDialog dialog=new MessageDialog(self, mPrintOut, "OK", null ,
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // OK leaves the screen without a retry, so edits that were not
                                    // written are lost.
                                    finish();
                                    switch (id){
                                        case R.id.ImageButton_Home:
                                            MyApp.SetupListQuit = true;
                                            break;
                                    }

                                    MessageDialog.getInstance().OnClickYesBack();
                                }
                            });
                    dialog.show();
                    dialog.TextViewTitle.setText(getString(R.string.Information));
                    break;
                default:
                    break;
            }
        }

        //onPostExecute(Integer) 在DoInBackground執行完後被執行，這裏的Integer即為DoInBackground的返回值。這個方法在UI 線程中被執行。
        @Override
        protected void onPostExecute(Integer result) {

        }

    }



    /**
     * Counts down from 30 once per second and shows each number in a non-cancelable loading
     * dialog. At 25 it adds a phone profile for the edited network. From 25 down it stops early
     * once WifiBase reports a connection, then posts arg1 3 to close the dialog and finish the
     * screen. For example, a connection seen at count 20 ends the loop after about 11 seconds.
     */
    Runnable WaitingThread = new Runnable() {
        public void run() {
            bWaitingRunning = true;
            Message message = new Message();
            message.what = MES_SHOW_WAITING;
            message.arg1 = 1;
            handler.sendMessage(message);
            // At most 30 passes, so the wait lasts about 30 seconds when no connection appears.
            for( int i=30; i>0; i-- ){
                message = new Message();
                message.what = MES_SHOW_WAITING;
                message.arg1 = 2;
                message.arg2 = i;
                handler.sendMessage(message);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The network profile is added once, on the pass where i is 25, about six seconds
                // in. Connection checks run on that pass and every later one.
                if(i<26){
                    if(i==25){
                        int mEncryptNum = -1;
                        if(mTextEncrypt.getText().toString().compareTo("None")==0){
                            mEncryptNum = 1;
                        }else if(mTextEncrypt.getText().toString().compareTo("WEP")==0){
                            mEncryptNum = 5;
                        }else if(mTextEncrypt.getText().toString().compareTo("WPA/WPA2 PSK")==0){
                            mEncryptNum = 2;
                        }
                        WifiBase.getInstance(self).addNetwork(WifiBase.getInstance(self).CreateWifiInfo(mEditSSID.getText().toString(), mEditKey.getText().toString(), mEncryptNum));
                    }
                    if( WifiBase.getInstance(self).isConnected()){
                        break;
                    }
                }
            }


            // Sent whether the loop ended early or ran out, so the dialog always closes and the
            // screen always finishes.
            message = new Message();
            message.what = MES_SHOW_WAITING;
            message.arg1 = 3;
            handler.sendMessage(message);
            bWaitingRunning = false;
        }
    };

    /**
     * Fills the picker list for the client SSID row. It asks the device for its access point list,
     * retrying until a reply arrives or the screen is paused. A ";"-separated reply such as "A;B"
     * becomes two entries. "NO FOUND" falls back to a phone-side scan.
     */
    Runnable ClientSSIDThread = new Runnable() {
        public void run() {
            String SSID[];
            Message message = new Message();
            message.what = MES_SHOW_LOADING;
            message.arg1 = 1;
            handler.sendMessage(message);

            do {
                // Without client SSID support the query is just "begin#end#", and the list is left
                // as it was.
                SSID = DeviceInfo.getInstance().getCmd("begin#"+(MyApp.WifiConfig.HaveClientSSID?"wlan show aplist#":"")+"end#"+'\0');
                if (!bShowMessage) {
                    // Leaves without posting anything once the screen is paused, so no picker
                    // opens over another activity.
                    return;
                }
            } while (SSID == null);

            if(MyApp.WifiConfig.HaveClientSSID) {
                if (SSID[0].compareTo("NO FOUND") != 0) {
                    String[] tmplists = SSID[0].split(";");
                    if (tmplists != null) {
                        mWifiClass.mWifiSSIDList.clear();
                        for (int i = 0; i < tmplists.length; i++) {
                            mWifiClass.mWifiSSIDList.add(tmplists[i]);
                        }
                    }
                } else {
                    // Falls back to what the phone itself can see when the device reports no
                    // access points.
                    mWifiClass.startScan();
                }
            }

            message = new Message();
            message.what = MES_SHOW_CLIENT_SSID;
            message.arg1 = 3;
            handler.sendMessage(message);
        }
    };

    /**
     * Reads the current settings for the visible pane. The query is built from segments in the
     * fixed order ssid, key, encrypt, ssidvisible, autoclosetime, and the reply array is read
     * positionally with num in that same order. For example, with only SSID and encryption
     * supported the query is "begin#wlan show ssid#wlan show encrypt#end#" plus a NUL, and
     * reply[0] is the SSID while reply[1] is the encryption. Adding or removing a segment means
     * changing both places together.
     */
    Runnable updateStatusThread = new Runnable() {
        public void run() {
            String[] mWifiInfo;

            Message message = new Message();
            message.what = MES_UPDATA_UI;

            switch (mUIType){
                case UI_WIFIDIRECT:
                    int num;
                    // Repeats the query with no delay until a reply arrives, and gives up silently
                    // once the activity is paused.
                    while(true) {
                        String wlanCMD = "begin#"+ (MyApp.WifiConfig.HaveSSID?"wlan show ssid#":"") +(MyApp.WifiConfig.HavePassword?"wlan show key#":"")+(MyApp.WifiConfig.HaveEncrypt?"wlan show encrypt#":"")+(MyApp.WifiConfig.HaveSSIDVisible?"wlan show ssidvisible#":"")+(MyApp.WifiConfig.WifiCloseTimeListCount>0?"wlan show autoclosetime#":"")+"end#"+'\0';
                        mWifiInfo = DeviceInfo.getInstance().getCmd(wlanCMD);
                        if (!bShowMessage) {
                            return;
                        }
                        if (mWifiInfo != null) {
                            break;
                        }
                    }
                    num=0;
                    if(MyApp.WifiConfig.HaveSSID) {
                        mSSID = mWifiInfo[num++];
                        // "NO FOUND" is the device's marker for an unset value and becomes an
                        // empty string.
                        if (mWifiInfo[num - 1].compareTo("NO FOUND") == 0) {
                            mSSID = "";
                        }
                    }
                    if(MyApp.WifiConfig.HavePassword) {
                        // The key value comes from DeviceInfo.getKey, not from the reply. Its
                        // reply slot is still consumed so later fields stay aligned, and a "NO
                        // FOUND" there empties the key.
                        mKey = DeviceInfo.getInstance().getKey();
                        if (mWifiInfo[num++].compareTo("NO FOUND") == 0) {
                            mKey = "";
                        }
                    }
                    if(MyApp.WifiConfig.HaveEncrypt){
                        int iEncrypt;
                        try{
                            // An unparsable value falls back to 2 (WPA/WPA2 PSK). Any other number
                            // empties the label and changes the message to MES_SHOW_OUTTEXT. The
                            // views are then not filled and bUpdateOK stays false, so leaving
                            // skips the comparison.
                            iEncrypt = Integer.parseInt(mWifiInfo[num++]);
                        }catch (Exception e){
                            e.printStackTrace();
                            iEncrypt = 2;
                        }
                        switch (iEncrypt) {
                            case 0:
                                mEncrypt ="None";
                                break;
                            case 1:
                                mEncrypt ="WEP";
                                break;
                            case 2:
                                mEncrypt ="WPA/WPA2 PSK";
                                break;
                            default:
                                mEncrypt = "";
                                mPrintOut = getString(R.string.UpdateFail);
                                message.what = MES_SHOW_OUTTEXT;
                                break;
                        }
                    }
                    if(MyApp.WifiConfig.HaveSSIDVisible) {
                        try{
                            // Only 1 means visible; any other number or a parse failure gives
                            // "OFF".
                            int iVisible = Integer.parseInt(mWifiInfo[num++]);
                            if(iVisible==1){
                                mSSIDVisible ="ON";
                            }else
                                mSSIDVisible ="OFF";
                        }catch (Exception e){
                            e.printStackTrace();
                            mSSIDVisible ="OFF";
                        }
                    }
                    if(MyApp.WifiConfig.WifiCloseTimeListCount>0) {
                        try {
                            // A negative or unparsable value sets null, which hides the row. 0
                            // becomes "Never". Other values become whole minutes by integer
                            // division, so 600 gives "10 min", matching the labels built in
                            // onCreate.
                            int mWifiofftime = Integer.parseInt(mWifiInfo[num++]);
                            if(mWifiofftime<0){
                                mWifiAutoCloseTime = null;
                            }else {
                                switch (mWifiofftime) {
                                    case 0:
                                        mWifiAutoCloseTime = getString(R.string.Never);
                                        break;
                                    default:
                                        mWifiAutoCloseTime = (mWifiofftime / 60) + " " + getString(R.string.min);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mWifiAutoCloseTime = null;
                        }
                    }
                    break;
                case UI_CLIENT:
                    while(true) {
                        // Same positional rule for the client pane: the wpassid, wpapsk and name
                        // segments are read back in that order.
                        String wlanCMD = "begin#"+ (MyApp.WifiConfig.HaveClientSSID?"wlan show wpassid#":"") +(MyApp.WifiConfig.HaveClientPassword?"wlan show wpapsk#":"")+(MyApp.WifiConfig.HaveClientDeviceName?"system show name#":"")+"end#"+'\0';
                        mWifiInfo = DeviceInfo.getInstance().getCmd(wlanCMD);
                        if (!bShowMessage) {
                            return;
                        }
                        if (mWifiInfo != null) {
                            break;
                        }
                    }
                    num=0;
                    if(MyApp.WifiConfig.HaveClientSSID) {
                        mClientSSID = mWifiInfo[num++];
                        if (mWifiInfo[num-1].compareTo("NO FOUND") == 0) {
                            mClientSSID = "";
                        }
                    }
                    if(MyApp.WifiConfig.HaveClientPassword) {
                        mClientKey = mWifiInfo[num++];
                        if (mWifiInfo[num-1].compareTo("NO FOUND") == 0) {
                            mClientKey = "";
                        }
                    }
                    if(MyApp.WifiConfig.HaveClientDeviceName) {
                        mClientDeviceName = mWifiInfo[num++];
                        if (mWifiInfo[num-1].compareTo("NO FOUND") == 0) {
                            mClientDeviceName = "";
                        }
                    }
                    break;
                default:
                    return;
            }

            // One message is posted after all fields are set, so the handler on the main thread
            // sees a complete baseline.
            handler.sendMessage(message);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so every message posted by the
     * worker threads is handled on the UI thread.
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Cases that return keep the loading indicator up; cases that break reach
            // dismissLoading at the end.
            switch (msg.what) {
                case MES_SHOW_LOADING:
                    DeviceInfo.getInstance().showLoading(self);
                    return;

                case MES_CLOSE_LOADING:
                    break;

                case MES_UPDATA_UI:
                    mLinearLayout_Body.setVisibility(View.VISIBLE);
                    switch (mUIType){
                        case UI_WIFIDIRECT:
                            // The fixed order matters. The key is filled before the encryption, so
                            // under None the key field is then cleared and its row hidden. Each
                            // setText on mEditKey triggers the TextWatcher, and at that point
                            // PasswordAuth still sees the previous encryption text.
                            for(int i=0; i<5; i++) {
                                switch(i) {
                                    case 0:
                                        if (MyApp.WifiConfig.HaveSSID)
                                            mEditSSID.setText(mSSID);
                                        else
                                            mTableRowSSID.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        if (MyApp.WifiConfig.HavePassword) {
                                            mEditKey.setText(mKey);
                                        } else {
                                            mTableRowPassword.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 2:
                                        if (MyApp.WifiConfig.HaveEncrypt) {
                                            mTextEncrypt.setText(mEncrypt);
                                            if (mEncrypt.compareTo("None") == 0) {
                                                mEditKey.setText("");
                                                mTableRowPassword.setVisibility(View.GONE);
                                            } else {
                                                mTableRowPassword.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            mTableRowEncrypt.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 3:
                                        if (MyApp.WifiConfig.HaveSSIDVisible) {
                                            // The toggle starts from the device value, so an
                                            // untouched switch never counts as a change.
                                            mSSIDVisibleNew = mSSIDVisible;
                                            if (mSSIDVisibleNew.compareTo("ON") == 0) {
                                                mImageVisible.setBackgroundResource(R.drawable.icon_off);
                                            } else {
                                                mImageVisible.setBackgroundResource(R.drawable.icon_on);
                                            }
                                        } else {
                                            mTableRowInvisible.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 4:
                                        if (MyApp.WifiConfig.WifiCloseTimeListCount > 0) {
                                            // A null time means the device gave no usable value,
                                            // so the row is hidden rather than showing stale text.
                                            if (mWifiAutoCloseTime!=null) {
                                                mTextWifiOff.setText(mWifiAutoCloseTime);
                                            } else {
                                                mTableRowWifiOff.setVisibility(View.GONE);
                                            }
                                        } else {
                                            mTableRowWifiOff.setVisibility(View.GONE);
                                        }
                                        break;
                                }
                            }
                            break;
                        case UI_CLIENT:
                            for(int i=0; i<3; i++){
                                switch (i){
                                    case 0:
                                        if (MyApp.WifiConfig.HaveClientSSID)
                                            mEditClientSSID.setText(mClientSSID);
                                        else
                                            mTableRowClientSSID.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        if (MyApp.WifiConfig.HaveClientPassword) {
                                            mEditClientKey.setText(mClientKey);
                                        } else {
                                            mTableRowClientPassword.setVisibility(View.GONE);
                                        }
                                        break;
                                    case 2:
                                        if (MyApp.WifiConfig.HaveClientDeviceName) {
                                            mEditClientDeviceName.setText(mClientDeviceName);
                                        } else {
                                            mTableRowClientDeviceName.setVisibility(View.GONE);
                                        }
                                        break;
                                }
                            }
                            break;
                    }
                    // From here on, leaving the screen compares the views against the freshly
                    // loaded baseline.
                    bUpdateOK = true;
                    break;

                case MES_LOAD_DATA_FROM_DEVICE:
                    // Hides the body and turns off change detection until the new read completes.
                    // Returning skips dismissLoading so the indicator stays up until MES_UPDATA_UI
                    // or MES_SHOW_OUTTEXT arrives.
                    mLinearLayout_Body.setVisibility(View.GONE);
                    bUpdateOK = false;
                    Thread thread = new Thread(updateStatusThread);
                    thread.start();
                    DeviceInfo.getInstance().showLoading(self);
                    return;

                case MES_SHOW_OUTTEXT:
                    // Skipped while the screen is paused; the loading indicator is still dismissed
                    // below.
                    if(bShowMessage) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                mPrintOut,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;

                case MES_SHOW_WAITING:
                    // Driven by WaitingThread: arg1 1 opens a non-cancelable loading dialog, 2
                    // shows the remaining seconds from arg2, and 3 closes the dialog and finishes
                    // the screen.
                    switch (msg.arg1){
                        case 1:
                            DeviceInfo.getInstance().showLoadingDialog(self);
                            DeviceInfo.getInstance().mLoadingProcessBar.setCancelable(false);
                            return;
                        case 2:
                            // Any error while updating the counter text is swallowed so the
                            // countdown keeps going.
                            try {
                                DeviceInfo.getInstance().mLoadingProcessBar.message.setText("" + msg.arg2);
                            }catch (Exception e){

                            }
                            return;
                        case 3:
                            DeviceInfo.getInstance().mLoadingProcessBar.dismiss();
                            finish();
                            return;
                        default:
                            return;
                    }

                case MES_SHOW_CLIENT_SSID:
                    // The picker shows the shared list itself, and the tapped position indexes the
                    // same list, whichever source filled it.
                    List<String> list = mWifiClass.mWifiSSIDList;

                    int[] location = new int[2];
                    mTableRowClientSSID.getLocationInWindow(location);

                    SelectDialog selectDialog=new SelectDialog(self, list, 0, location[1]+mTableRowClientSSID.getHeight(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mEditClientSSID.setText(mWifiClass.mWifiSSIDList.get(position));
                            SelectDialog.getInstance().dismiss();
                        }
                    });
                    selectDialog.show();
                    break;

                case MES_KEY_ERROR_INFO:
                    // An empty string clears the error line.
                    mTextKeyErrorInfo.setText((String)msg.obj);
                    return;
            }

            DeviceInfo.getInstance().dismissLoading(self);
        }

    };

    @Override
    protected void onResume() {
        super.onResume();

        if(!bWaitingRunning) {
            Message message = new Message();
            message.what = MES_LOAD_DATA_FROM_DEVICE;
            handler.sendMessage(message);
            bShowMessage = true;
        }
        if(DeviceInfo.getInstance().getLoginActivityCount(self)==1) {
            Intent intent = new Intent();
            intent.putExtra("NeedPassword", "1");
            intent.setClass(self, LoginActivity.class);
            self.startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes any polling thread return on its next check and suppresses
        // toasts.
        bShowMessage = false;
    }

    @Override
    protected void onStop() {
        // Called before the system's own stop handling.
        mWifiClass.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this getInstance returns null.
        self = null;
        // Swaps in an empty layout once the activity is destroyed.
        setContentView(R.layout.activity_null);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
    }

    /**
     * Returns the live instance, or null when none exists.
     */
    public static SetupWifiConfigActivity getInstance() {
        return self;
    }

    /**
     * Safe to call from any thread because the message is handled on the main thread, which is how
     * onBackTask and the tab buttons trigger UI work.
     */
    public void SendMessage(int what) {
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

}
