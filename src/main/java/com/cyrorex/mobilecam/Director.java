/*
 * Bridge between the Java screens and native libraries loaded when the class initializes, reached
 * through one lazily created instance. Native instance methods cover the camera list and
 * connection, recording, playback, search, talkback, events, UID records, downloads and robot
 * moves. The static methods below are called from native code and forward to whichever activity's
 * getInstance returns non-null. Audio and video go to PlaybackActivity while isPlaybackPlaying is
 * true, and otherwise to MainActivity. cameraIndex holds the selected camera that
 * connectSelectedServer uses.
 */
package com.cyrorex.mobilecam;

import android.util.Log;

    //This Is A Singleton Class ( Only One Instance Can Be Created For All Classes ) 
public class Director {
        /**
         * -1 means no camera is selected.
         */
        private int cameraIndex;
     // Initializer
    {
    	cameraIndex = -1;
    }
    
    static {
        // Runs once at class initialization, so the libraries are loaded before any method of this
        // class, native or not, can run.
        System.loadLibrary("P2PTunnelAPIs");
        System.loadLibrary("ndk1");
    }
    
    //The Only Instance
    private static Director _director = null;
    
    //Private Constructor for Upper Rule (Can Not Create A Instance By Constructor)
    private Director() { }
    
    //getInstance() Method Is To Return Instance of this class
    public static Director getInstance() {
        // Created on the first call; every later call returns the same object.
        if (null == _director) {
            _director = new Director();
        }
        return _director;
    }

    public void setCameraIndex(int index) {
        cameraIndex = index;
    }
    
    public int getCameraIndex() {
        return cameraIndex;
    }
    
    public void connectSelectedServer() {
    	// With the default -1 this does nothing; after setCameraIndex(2) it calls
    	// connectServerAt(2).
    	if (cameraIndex >= 0) {
    		connectServerAt(cameraIndex);
    	}
    }
    
	/**
	 * Robot status codes; callBackRobotStatus only logs the value it receives.
	 */
	public static final int ROBOT_STATUS_BEGIN_CB = 0;
	public static final int ROBOT_STATUS_READY_CB = 1;
	public static final int ROBOT_STATUS_CONNECT_FAIL_CB = 2;
	public static final int ROBOT_STATUS_SEND_FAIL_CB = 3;
	public static final int ROBOT_STATUS_SEND_OK_CB = 4;
	public static final int ROBOT_STATUS_END_CB = 5;
    
    public static final int CAMERA_STATUS_INIT = 0;
    public static final int CAMERA_STATUS_CONNECT = 1;
    public static final int CAMERA_STATUS_CONNECTED = 2;
    public static final int CAMERA_STATUS_STOREDATA = 3;
    public static final int CAMERA_STATUS_LIVEVIEW = 4;
    public static final int CAMERA_STATUS_INTERRUPT = 5;
    public static final int CAMERA_STATUS_FAILURE = 6;
    public static final int CAMERA_STATUS_CLOSED = 7;
    
    protected native void init();
    protected native int getCameraCount();
    protected native Camera getCameraAt(int index);
    protected native String getCameraHost(int index);
    protected native int getCameraPort(int index);
    protected native void connectServerAt(int index);
    protected native void closeCam();
    protected native void setResolution(int index);
    protected native int getCameraStatus();
    protected native boolean isSDRecOn();
    protected native boolean setSDRecOn(boolean enabled);
    protected native boolean isRecording();
    protected native void setIsRecording(boolean isRecording);
    protected native boolean setRecordFile(String filepath);
    protected native boolean setPlaybackFilepath(String filepath);
    protected native void startPlayback();
    protected native void closePlayback();
    protected native boolean isPlaying();
    protected native boolean isPlaybackPlaying();
    protected native boolean isPlaybackPausing();
    protected native void setPlaybackPausing(boolean pausing);	
	protected native void startSearcher();
	protected native void stopSearcher();
    
	protected native void startTalkBack();
	protected native void stopTalkBack();
    
    protected native void setNotSendVideoAudioData(boolean issend);
	
	protected native int getAVIFilePlayTime(String filename);
		
	protected native void startEventChannel(int index);
	protected native void stopEventChannel();
	protected native void startGpsEvent();
	protected native void stopGpsEvent();
	
	protected native void startCliChannel(int index);

	public native int getCurP2PMode();
	public native void stopCurConnecting();
	public native int addUID(String UID,String PassWord,String DID);
	public native int deleteUIDForce(String UID);
	public native int deleteUID(String UID);
	public native int setUIDFilePath(String Path);
	public native int startUpgradeFile(String filepath);
	public native void stopUpgradeFile();
	public native void setCameraIPAndPort(String HostName,int port);
	public native void setCameraOnlineCheck(int ms);
	public native int setCameraConnectUID(String UID);
	
	public native int setPushNoticeType(int type);
	public native int setPushNoticeImei(String Imei);
	public native int setPushNoticeRegId(String RegId);
	public native int setCurUIDPushNoticeSta(int sta);
		
	public native int startDownloadHttpFile(String httpfilename);
	public native void stopDownloadHttpFile();
	public native int setHttpFileSavePath(String Path);
	public native int getDownloadPercent(String fwFileName);
	
	public native boolean setRobotActionStop();
	public native boolean setRobotActionForward();
	public native boolean setRobotActionBackwards();
	public native boolean setRobotActionTurnLeft();
	public native boolean setRobotActionTurnRight();
	
	public native boolean CreateRobotHandler();
	public native void DestroyRobotHandler();
	
	public native int setShowPasswordByUID(String szUID,int type);
	public native int modifyUserNamePasswordByUID(String szUID, String szNewUserName, String szNewPassWord);
	public native int setDeviceNumber(int num);
    public native int getAudioSamplerate();
    public native int getAudioChannels();
    
	public native int executeCliChannel(byte[] prefix, byte[] buf, int len);
	public native  void helloLog(String filepath);
	
    // Callbacks invoked from native code
    static public void setTalkBackStatus(int status) {
    	// Does nothing when MainActivity has no current instance; any exception is swallowed so it
    	// never propagates back into the native caller.
    	try {
    		Log.i("setTalkBackStatus", "=========");
	    	MainActivity mainClass = MainActivity.getInstance();
	    	if (mainClass != null) {
	    		mainClass.SetTalkBackStatus(status);
	    	}
    	}
    	catch(Exception e) {
    		
    	}
	}
	
	/**
	 * Returns -1 when there is no MainActivity, 0 when the call throws, and otherwise whatever the
	 * activity returns for filling talkvideo.
	 */
	static public int getTalkBackdData(byte[] talkvideo, int talkvideobufsize)
	{
		try {
			
	    	MainActivity mainClass = MainActivity.getInstance();
	    	if (mainClass == null) {
	    		return -1;
	    	}
	    	return mainClass.getTalkBackdData(talkvideo, talkvideobufsize);
		
    	}
    	catch(Exception e) {
    		
    	}
		
		return 0;
	}
    
    static public void showPlaybackPausing(boolean isPausing) {
    	PlaybackActivity playbackClass = PlaybackActivity.getInstance();
    	if (playbackClass != null) {
    		if (isPausing) {
    			playbackClass.showPausing();
    		}
    		else {
    			playbackClass.dimissPausing();
    		}
    	}
    }
    
    static public void cameraUpdate() {
    	try {
    	SearcherActivity searcherClass = SearcherActivity.getInstance();
    	if (searcherClass != null) {
    		searcherClass.updateList();
    	}
    	}
    	catch(Exception e) {
    		
    	}
    }
    
    static public void playAudioStart() {
    	try {
    		// Routes the start signal by asking native code whether playback is running:
    		// PlaybackActivity if so, MainActivity otherwise.
    		if (getInstance().isPlaybackPlaying()) {
	    		PlaybackActivity playbackClass = PlaybackActivity.getInstance();
	    		if (playbackClass != null) {
	    			playbackClass.playAudioStart();
	    		}
	    	}
    		else {
    			MainActivity mainClass = MainActivity.getInstance();
		    	if (mainClass != null) {
		    		mainClass.playAudioStart();
		    	}
    		}
	    	
	    	
    		}
    	catch(Exception e) {
    		
    	}
    }

    /**
     * Returns false when the chosen activity has no instance or the write throws; otherwise it
     * passes on the activity's result.
     */
    static public boolean dplayAudioWrite(byte[] audiobuf, int size) {
    	boolean bret = false;
    	try {
	    	if (getInstance().isPlaybackPlaying()) {
	    		PlaybackActivity playbackClass = PlaybackActivity.getInstance();
	    		if (playbackClass != null) {
	    			bret = playbackClass.playAudioWrite(audiobuf, size);
	    		}
	    	}
	    	else {
		    	MainActivity mainClass = MainActivity.getInstance();
		    	if (mainClass != null) {
		    		bret = mainClass.playAudioWrite(audiobuf, size);
		    	}
	    	}

	    	
    	}
    	catch(Exception e) {
    		
    	}
    	return bret;
    }

    /**
     * Each frame goes to only one screen, picked by the same playback test as the audio path.
     */
    static public void dplayVideoWrite(byte[] videobuf, int iwidth, int iheight) {
    	try {
	    	if (getInstance().isPlaybackPlaying()) {
		    	PlaybackActivity playbackClass = PlaybackActivity.getInstance();
		    	if (playbackClass != null) {
		    		playbackClass.playVideoWrite(videobuf, iwidth, iheight);
		    	}
	    	}
	    	else {
	    		
		    	MainActivity mainClass = MainActivity.getInstance();
		    	if (mainClass != null) {
		    		mainClass.playVideoWrite(videobuf, iwidth, iheight);
		    	}
	    	}
	    	
    	}
    	catch(Exception e) {
    		
    	}
    }
    
    static public void statusUpdate() {
    	try {	
	    	MainActivity mainClass = MainActivity.getInstance();
	    	if (mainClass != null) {
	    		mainClass.statusUpdate();
	    	}
    	}
    	catch(Exception e) {
    		
    	}
    }
    
    /**
     * Only logs the status; no screen is notified.
     */
    static public void callBackRobotStatus(int status)
    {
    	try {
    		Log.i("callBackRobotStatus", "sta=========" + status);
    	}
    	catch(Exception e) {
    		
    	}
    }
    
    /**
     * The map screen is notified before the main screen. Both share one try, so an exception from
     * the map call skips the main call.
     */
    static public void eventReady(String addr) {
    	try {
    		MapActivity mapClass = MapActivity.getInstance();
    		if (mapClass != null) {
    			mapClass.eventReady(addr);
    		}
    		MainActivity mainClass = MainActivity.getInstance();
    		if (mainClass != null) {
    			mainClass.eventReady(addr);
    		}
    	}
    	catch(Exception e) {
    		
    	}
    }
    /**
     * Notifies only the playback screen; without a current instance the event is dropped.
     */
    static public void playbackFinish() {
    	try {
    		PlaybackActivity playbackClass = PlaybackActivity.getInstance();
    		if (playbackClass != null) {
    			playbackClass.playbackFinish();
    		}
    	}
    	catch(Exception e) {
    		
    	}
    }
    
    /**
     * Forwarded to the camera file lists that have a current instance.
     */
    static public void updateDownloadPercent(String filename, int percent) {
    	// Both lists share one try, so an exception from the first skips the second.
    	try {
    		DeviceRecordFileListActivity listClass = DeviceRecordFileListActivity.getInstance();
    		if (listClass != null) {
    			listClass.updateDownloadPercent(filename, percent);
    		}
    		SetupPlayAudioFileListActivity audioClass = SetupPlayAudioFileListActivity.getInstance();
    		if (audioClass != null) {
    			audioClass.updateDownloadPercent(filename, percent);
    		}
    	}
    	catch(Exception e) {
    		
    	}
    }
}
