/*
 * Drives a camera device over a text command channel and keeps a few app settings on the phone.
 * Almost every device method builds a frame of the form "begin#<command>#end#" ending in a zero
 * character and sends it through Director.getInstance().executeCliChannel with a fresh 1024-byte
 * reply buffer. Setters report success when the decoded reply contains "OK". Getters return the
 * text before the first '#', parsed to an int where needed, and fall back to a fixed value when
 * the channel call or the parse fails. A single lazily created instance also holds the shared
 * loading indicator state, and the phone-side values live in the "MobileCam" private
 * SharedPreferences file.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.cyrorex.mobilecamp2p.R;

import java.io.File;
import java.util.List;

public class DeviceInfo 
{
	/**
	 * The one shared instance returned by getInstance, so the loading fields below are shared by
	 * every screen that uses this class.
	 */
	private static DeviceInfo _deviceinfo = null;
	/**
	 * Dialog-based indicator. It is non-null from the moment a show method creates a dialog until
	 * one of the dismiss methods clears it, and isshowLoading reports exactly that.
	 */
	public LoadingDialog mLoadingProcessBar = null;
	/**
	 * Inline progress bar found in the calling activity's layout. It is kept after showLoading
	 * returns so that dismissLoading knows whether to hide this bar or dismiss the dialog.
	 */
	public ProgressBar mInternalProcessBar = null;
	/**
	 * Set to true by both show methods and cleared by both dismiss methods. It is kept separately
	 * from the null checks on the two indicator fields.
	 */
	public boolean isShowing = false;
	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static DeviceInfo getInstance()
	{
	  if(_deviceinfo == null)
	  { 
		  _deviceinfo = new DeviceInfo();
	  } 		
	  return _deviceinfo;
	}
	
	/**
	 * Prefers an inline progress bar in the activity's layout and falls back to a modal
	 * LoadingDialog only when no such view can be found. It must be paired with dismissLoading,
	 * not dismissLoadingDialog, because only dismissLoading hides the inline bar.
	 */
	public void showLoading(Context context){ 
		isShowing = true;
		try
		{	
			// If the context is not an Activity, the cast throws and is caught below. If the
			// layout has no view with this id, findViewById returns null. Both cases lead to the
			// dialog fallback.
			mInternalProcessBar = (ProgressBar)((Activity) context).findViewById(R.id.progressBarLoading);
		}
		catch(Exception e)
		{
			mInternalProcessBar=null;
			System.out.println("showLoading context == null");
		}
		if(mInternalProcessBar==null)
		{
			// Any dialog still on screen is dismissed first, so repeated calls leave at most one
			// dialog showing.
			if(mLoadingProcessBar!=null)
			{
				mLoadingProcessBar.dismiss();
				mLoadingProcessBar=null;
			}
			mLoadingProcessBar=new LoadingDialog(context);
		    mLoadingProcessBar.setCanceledOnTouchOutside(false);
		    // The back key may cancel the dialog, but touches outside it do not.
		    mLoadingProcessBar.setCancelable(true);		    
		    mLoadingProcessBar.show();
		}
		else
			mInternalProcessBar.setVisibility(android.view.View.VISIBLE);		
	}
	
	/**
	 * Always uses a LoadingDialog and never looks at the inline progress bar, so
	 * mInternalProcessBar keeps whatever the last showLoading set.
	 */
	public void showLoadingDialog(Context context){ 
		isShowing = true;
		// The previous dialog is dismissed before the field is overwritten on the next line, so
		// only the newest dialog stays on screen.
		if(mLoadingProcessBar!=null)
			mLoadingProcessBar.dismiss();
		mLoadingProcessBar=new LoadingDialog(context);
	    mLoadingProcessBar.setCanceledOnTouchOutside(false);
	    mLoadingProcessBar.setCancelable(true);		    
	    mLoadingProcessBar.show();	
	}
	
	/**
	 * Dismisses only the dialog indicator. An inline bar shown by showLoading stays visible, so
	 * this is the counterpart of showLoadingDialog.
	 */
	public void dismissLoadingDialog(Context context){
		if(mLoadingProcessBar!=null)
		{
			mLoadingProcessBar.dismiss();
			mLoadingProcessBar=null;
	    }	
		isShowing = false;		
	}
	
	/**
	 * Chooses what to hide from mInternalProcessBar as left by the most recent showLoading. A
	 * non-null bar is set to GONE and any dialog is left untouched; otherwise the dialog is
	 * dismissed and cleared.
	 */
	public void dismissLoading(Context context){
		
		if(mInternalProcessBar==null){
			if(mLoadingProcessBar!=null){
				mLoadingProcessBar.dismiss();
				mLoadingProcessBar=null;
		    }
		}else{
			mInternalProcessBar.setVisibility(android.view.View.GONE);
		}
		isShowing = false;
	}
	
	/**
	 * True only while a dialog indicator exists. An inline progress bar shown by showLoading does
	 * not count.
	 */
	public boolean isshowLoading(){
		return (mLoadingProcessBar!=null)?true:false;
	}
	
	/**
	 * Sends caller-built text as it is, so the caller must supply the full "begin#...#end#" frame
	 * and terminator. The result is true only when the reply contains "OK" anywhere.
	 */
	public boolean setCmd(String cmd){
		boolean ret = false;
		// String.getBytes uses the platform default charset, while replies are decoded as UTF-8
		// below.
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		// A positive return from executeCliChannel is the only sign that a reply arrived. Zero or
		// a negative value gives false without any decoding.
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				// Decodes the whole 1024-byte buffer, including unused zero bytes at the end.
				// UTF-8 is a charset every Java runtime must support, so the decoding itself does
				// not throw here.
				String ss = new String(response, "UTF-8");
				// The match is a plain substring search, so "OK" anywhere in the reply, at any
				// position, counts as success.
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns every '#'-separated field of the reply, or null when the channel call fails. For
	 * example, a reply "a#b#" followed by zero padding splits into "a", "b" and a last element
	 * made of the padding characters, which is not removed because it is not empty.
	 */
	public String[] getCmd(String cmd){
		String[] list = null;
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				list = ss.split("#");

			} catch (Exception e) {
				
			}
		}else{
			list = null;
		}
		return list;
	}
	
	/**
	 * The value is written as a decimal number. For example, Enable 1 sends "begin#wlan set
	 * ssidvisible 1#end#" followed by a zero byte.
	 */
	public boolean setSSIDVisible(int Enable){
		boolean ret = false;
		// The trailing '\0' char is appended as a zero character, which getBytes encodes as a
		// single zero byte at the end of the frame.
		String cmd = "begin#wlan set ssidvisible "+ Enable + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the number before the first '#'. A reply that cannot be parsed gives 0 and a failed
	 * channel call gives -1, so a parse failure looks the same as a reported 0.
	 */
	public int getSSIDVisible(){
		int ret = 0;
		String cmd = "begin#wlan show ssidvisible" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				// If the reply has no '#', indexOf returns -1 and substring(0, -1) throws. The
				// catch then supplies the fallback, as in every getter that uses this pattern.
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				 				
			} catch (Exception e) {		
				ret = 0;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Sends the type as a decimal number. Any reply containing "OK" counts as accepted.
	 */
	public boolean setEncrypt(int type){
		boolean ret = false;
		String cmd = "begin#wlan set encrypt "+ type + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Both a failed channel call and a reply that cannot be parsed give -1.
	 */
	public int getEncrypt(){
		int ret = -1;
		String cmd = "begin#wlan show encrypt" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));
				
				
			} catch (Exception e) {		
				ret = -1;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * The key is put into the frame as it is. A key containing '#' would be read by the device as
	 * a command separator, so callers must not pass that character.
	 */
	public boolean setKey(String key){
		boolean ret = false;
		String cmd = "begin#wlan set key "+ key + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the raw text before the first '#', or null on any failure. The text is not trimmed
	 * or otherwise checked.
	 */
	public String getKey(){
		String ret = null;
		String cmd = "begin#wlan show key" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Uses the "wpapsk" command rather than "key" as setKey does. The same rule applies: no '#' in
	 * the value.
	 */
	public boolean setClientKey(String key){
		boolean ret = false;
		String cmd = "begin#wlan set wpapsk "+ key + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The name goes after "system set name " as it is. Spaces are kept, and a '#' would split the
	 * frame.
	 */
	public boolean setClientDeviceName(String Name){
		boolean ret = false;
		String cmd = "begin#system set name "+ Name + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Changes the SSID setting on the device. The overload getSSID(Context) further down reads the
	 * phone's own connection instead.
	 */
	public boolean setSSID(String SSID){
		boolean ret = false;
		String cmd = "begin#wlan set ssid "+ SSID + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Asks the device for its SSID setting and returns the text before the first '#', or null. It
	 * is not the same as getSSID(Context), which reads the phone's Wi-Fi connection.
	 */
	public String getSSID(){
		String ret = null;
		String cmd = "begin#wlan show ssid" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Uses the "wpassid" command, a separate setting from the one setSSID writes.
	 */
	public boolean setClientSSID(String SSID){
		boolean ret = false;
		String cmd = "begin#wlan set wpassid "+ SSID + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The number of seconds is sent as a decimal with no range check on this side.
	 */
	public boolean setWifiAutoCloseTime(int second){
		boolean ret = false;
		String cmd = "begin#wlan set autoclosetime "+ second + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Three outcomes are told apart: the parsed number, -2 when the reply cannot be parsed, and -1
	 * when the channel call fails.
	 */
	public int getWifiAutoCloseTime(){
		int ret = 0;
		String cmd = "begin#wlan show autoclosetime" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));	
				
			} catch (Exception e) {		
				ret = -2;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * The mode is passed through as a decimal number. The result only says whether "OK" came back,
	 * not whether a restart happened.
	 */
	public boolean setWifiRestart(int mode){
		boolean ret = false;
		String cmd = "begin#wlan set restart "+ mode + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Packs two commands into one frame, osdenable and osdtimelabel, with the same onoff and
	 * resolution values, so both settings are changed together. A single "OK" anywhere in the
	 * reply counts as success for both.
	 */
	public boolean setOSDEnable(String onoff, int iResolution){
		boolean ret = false;
		String cmd = "begin#video set osdenable "+ onoff + " "+ iResolution+"#video set osdtimelabel "+ onoff + " "+ iResolution + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}

	/**
	 * Queries both settings in one frame and expects two '#'-separated answers. For example,
	 * "on#on#" gives "on", "on#off#" gives "off", "on#NO FOUND#" gives "on", and "NO FOUND#on#"
	 * gives "off".
	 */
	public String getOSDEnable(int iResolution){
		String ret = null;
		String cmd = "begin#video show osdenable "+ iResolution+"#video show osdtimelabel "+ iResolution + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");	
				// A reply with fewer than two fields makes values[1] throw, and the catch returns
				// null.
				String [] values = ss.split("#");
				// "off" when the OSD and time label settings disagree, or the OSD setting is missing
				if(((values[0].compareTo(values[1])!=0) && (values[1].compareTo("NO FOUND")!=0)) 
					|| (values[0].compareTo("NO FOUND")==0)){
					ret = "off";
				}else{
					ret = values[0];	
				}
									
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * The text and the channel are separated by a space. Spaces or '#' inside the text reach the
	 * device as they are.
	 */
	public boolean setOSDText(String text, int channel){
		boolean ret = false;
		String cmd = "begin#video set osdtext "+ text + " "+ channel + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the OSD text for the given channel: everything before the first '#', or null.
	 */
	public String getOSDText(int channel){
		String ret = null;
		String cmd = "begin#video show osdtext "+ channel + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * The date string is sent unchanged. Its format must be the one the device expects, because
	 * nothing here checks it.
	 */
	public boolean setDate(String date){
		boolean ret = false;
		String cmd = "begin#date set sysdate "+ date + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the device date text as reported, without parsing, or null on failure.
	 */
	public String getDate(){
		String ret = null;
		String cmd = "begin#date show sysdate"+ "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * The time string is passed through unchanged, like setDate.
	 */
	public boolean setTime(String time){
		boolean ret = false;
		String cmd = "begin#date set systime "+ time + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the device time text before the first '#', or null.
	 */
	public String getTime(){
		String ret = null;
		String cmd = "begin#date show systime" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Writes the sensorledstarttime setting. It is paired with setLedStopTime, and each sends its
	 * own frame.
	 */
	public boolean setLedStartTime(String time){
		boolean ret = false;
		String cmd = "begin#system set sensorledstarttime "+ time + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the stored start time text, or null on any failure.
	 */
	public String getLedStartTime(){
		String ret = null;
		String cmd = "begin#system show sensorledstarttime"+ "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Writes sensorledendtime, the counterpart of setLedStartTime.
	 */
	public boolean setLedStopTime(String time){
		boolean ret = false;
		String cmd = "begin#system set sensorledendtime "+ time + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the end time text before the first '#', or null.
	 */
	public String getLedStopTime(){
		String ret = null;
		String cmd = "begin#system show sensorledendtime"+ "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	public boolean setLedSensitivity(int sensitivity){
		boolean ret = false;
		// The command word is spelled "lightsenorthreshold", and the matching getter uses the same
		// spelling.
		String cmd = "begin#video set lightsenorthreshold "+ sensitivity + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the parsed number, or -1 for both channel and parse failures.
	 */
	public int getLedSensitivity(){
		int ret = -1;
		String cmd = "begin#video show lightsenorthreshold"+ "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {		
				ret = -1;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Frame rate and resolution go as two space-separated numbers, frame rate first.
	 */
	public boolean setFrameRate(int iframerate, int iResolution){
		boolean ret = false;
		String cmd = "begin#video set framerate "+ iframerate + " " + iResolution + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the text before the first '#' as a String, without converting it to a number, or
	 * null.
	 */
	public String getFrameRate( int iResolution){
		String ret = null;
		String cmd = "begin#video show framerate " + iResolution + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");	
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Uses the "vrec" command group, which sets recording frame rate apart from the per-resolution
	 * setting in setFrameRate.
	 */
	public boolean setRecordFrameRate(int iframerate){
		boolean ret = false;
		String cmd = "begin#vrec set framerate "+ iframerate +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the recording frame rate text, or null on failure.
	 */
	public String getRecordFrameRate(){
		String ret = null;
		String cmd = "begin#vrec show framerate" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Read-only query. The raw text is returned for callers to interpret, or null.
	 */
	public String getCameraType(){
		String ret = null;
		String cmd = "begin#video show cameratype" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * The value is sent as a decimal with no range check.
	 */
	public boolean setBrightness(int Brightness){
		boolean ret = false;
		String cmd = "begin#video set brightness "+ Brightness +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the parsed number, or -1 for both kinds of failure.
	 */
	public int getBrightness(){
		int ret = -1;
		String cmd = "begin#video show brightness" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {		
				ret = -1;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Same pattern as setBrightness, under the contrast command.
	 */
	public boolean setContrast(int Contrast){
		boolean ret = false;
		String cmd = "begin#video set contrast "+ Contrast +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the parsed number, or -1 for both kinds of failure.
	 */
	public int getContrast(){
		int ret = -1;
		String cmd = "begin#video show contrast" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {		
				ret = -1;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * The onoff value goes out as a number, so callers choose the encoding.
	 */
	public boolean setFlip(int onoff){
		boolean ret = false;
		String cmd = "begin#image set flip_enable "+ onoff +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the parsed value, or -1 for both kinds of failure.
	 */
	public int getFlip(){
		int ret = -1;
		String cmd = "begin#image show flip_enable" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {		
				ret = -1;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Same pattern as setFlip, using mirror_enable.
	 */
	public boolean setMirror(int onoff){
		boolean ret = false;
		String cmd = "begin#image set mirror_enable "+ onoff +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the parsed number, or -1 for both kinds of failure.
	 */
	public int getMirror(){
		int ret = -1;
		String cmd = "begin#image show mirror_enable" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {		
				ret = -1;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	
	/**
	 * Writes a setting with no matching getter in this class.
	 */
	public boolean setLedEnable(int onoff){
		boolean ret = false;
		String cmd = "begin#system set ledenable "+ onoff +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The type is passed through as a decimal. No getter for it is defined here.
	 */
	public boolean setSensorType(int type){
		boolean ret = false;
		String cmd = "begin#system set sensortype "+ type +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}

	
	/**
	 * Sends the number of seconds under the "ocx" command group.
	 */
	public boolean setRecordingTime(int sec){
		boolean ret = false;
		String cmd = "begin#ocx set recductime "+ sec +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the parsed seconds, or -1 for both kinds of failure.
	 */
	public int getRecordingTime(){
		int ret = -1;
		String cmd = "begin#ocx show recductime" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {		
				ret = -1;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Writes the cyclic_storage setting with the given number.
	 */
	public boolean setOverWrite(int Enalbe){
		boolean ret = false;
		String cmd = "begin#vrec set cyclic_storage "+ Enalbe +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the parsed cyclic_storage value, or -1 on any failure.
	 */
	public int getOverWrite(){
		int ret = -1;
		String cmd = "begin#vrec show cyclic_storage" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {		
				ret = -1;	
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Writes a setting with no matching getter in this class.
	 */
	public boolean setVibrationEnable(int Enalbe){
		boolean ret = false;
		String cmd = "begin#system set vibrationenable "+ Enalbe +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The format string is sent as it is after "vrec set format ".
	 */
	public boolean setRecordFormat(String format){
		boolean ret = false;
		String cmd = "begin#vrec set format "+ format +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the format text, or null on failure.
	 */
	public String getRecordFormat(){
		String ret = null;
		String cmd = "begin#vrec show format" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * The type is sent as a decimal under "vrec set mode".
	 */
	public boolean setRecordType(int Type){
		boolean ret = false;
		String cmd = "begin#vrec set mode "+ Type +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * A reply that cannot be parsed gives 0, the same as a reported 0. Only a failed channel call
	 * gives -1.
	 */
	public int getRecordType(){
		int ret = 0;
		String cmd = "begin#vrec show mode" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {
				ret = 0;
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Uses the same fallbacks as getRecordType: 0 when parsing fails, -1 when the channel fails.
	 */
	public int getRecordisFull(){
		int ret = 0;
		String cmd = "begin#vrec show isfull" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {
				ret = 0;
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Sends the value as a decimal under "vrec set enable".
	 */
	public boolean setRecordEnable(int enable){
		boolean ret = false;
		String cmd = "begin#vrec set enable "+ enable +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Parse failure gives 0 and channel failure gives -1.
	 */
	public int getRecordEnalbe(){
		int ret = 0;
		String cmd = "begin#vrec show enable" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {
				ret = 0;
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Parse failure gives 0 and channel failure gives -1.
	 */
	public int getRecordStatus(){
		int ret = 0;
		String cmd = "begin#vrec show vrec_status" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {
				ret = 0;
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * The window id comes first and the enable text second, separated by a space.
	 */
	public boolean setMotionWinEnable(int id, String enable){
		boolean ret = false;
		String cmd = "begin#video set motionwinenable "+ id +" "+ enable+"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns an empty string instead of null on any failure, unlike most string getters here.
	 */
	public String getMotionWinEnable(int id){
		String ret = "";
		String cmd = "begin#video show motionwinenable "+ id + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));	
				
				
			} catch (Exception e) {		
				ret = "";
				
			}
		}else{
			ret = "";
		}
		return ret;
	}
	
	
	/**
	 * Sends the volume as a decimal under "audio set volume".
	 */
	public boolean setMicVolume(int value){
		boolean ret = false;
		String cmd = "begin#audio set volume "+ value +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the volume as text, not a number, or null on failure.
	 */
	public String getMicVolume(){
		String ret = null;
		String cmd = "begin#audio show volume" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Writes the audio input type. No matching getter is defined here.
	 */
	public boolean setMicType(int type){
		boolean ret = false;
		String cmd = "begin#audio set inputtype "+ type +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The command has no argument, so the frame is a fixed string.
	 */
	public boolean setRestore(){
		boolean ret = false;
		String cmd = "begin#system set restore#end#"+ '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Starts the format request. isSDFormatOK reads the resulting state with a separate query.
	 */
	public boolean setSDFormat(){
		boolean ret = false;
		String cmd = "begin#vrec set sd_format#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * True only when the value before the first '#' parses to 0. For example, "0#" gives true,
	 * while "1#", a reply that cannot be parsed, or a failed channel call all give false.
	 */
	public boolean isSDFormatOK(){
		boolean ret = false;
		String cmd = "begin#vrec show sd_format" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				if(Integer.parseInt(ss.substring(0, ss.indexOf("#"))) == 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Decodes the reply into cmd itself and checks "OK" outside the try. UTF-8 decoding does not
	 * throw, so cmd always holds the reply when the check runs.
	 */
	public boolean setSDUpgrade(){
		boolean ret = false;
		String cmd = "begin#system set sdupgrade#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				cmd = new String(response, "UTF-8");
			} catch (Exception e) {		
			}
			int index = cmd.indexOf("OK");
			if(index >= 0){
				ret = true;
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns the version text as reported, or null.
	 */
	public String getVersion(){
		String ret = null;
		String cmd = "begin#system show version" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Returns the size as raw text, with no conversion to a number.
	 */
	public String getSDTotalSize(){
		String ret = null;
		String cmd = "begin#vrec show sd_totalsize" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Returns the percent value as raw text, or null on failure.
	 */
	public String getSDPercent(){
		String ret = null;
		String cmd = "begin#vrec show sd_percent" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Sends "system show voltage" and returns the reply text unchanged.
	 */
	public String getBattery(){
		String ret = null;
		String cmd = "begin#system show voltage" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;
			}
		}else{
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Returns the text before the first '#' with no further splitting. The caller must parse the
	 * list.
	 */
	public String getDeviceFunctionList(){
		String ret = null;
		String cmd = "begin#system show appfun" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;
			}
		}else{
			ret = null;
		}
		return ret;
	}

	
	/**
	 * Parse failure gives 1 and channel failure gives -1, so a reply that cannot be parsed looks
	 * the same as a reported 1.
	 */
	public int getWIFIConnectMode(){
		int ret = 1;
		String cmd = "begin#wlan show connectmode" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));				
			} catch (Exception e) {		
				ret = 1;	
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * The codec type and resolution are sent as two numbers, codec type first.
	 */
	public boolean setCodecType(int iCodeType, int iResolution){
		boolean ret = false;
		String cmd = "begin#video set codectype "+ iCodeType + " " +iResolution+"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The catch is empty, but ret stays -1 because the assignment happens only after a successful
	 * parse.
	 */
	public int getCodeType(int iResolution){
		int ret = -1;
		String cmd = "begin#video show codectype " + iResolution+"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));
				
			} catch (Exception e) {		
			}
		}else{
			ret = -1;
		}
		return ret;
	}

	/**
	 * Sends a single codec value under "vrec", with no resolution argument.
	 */
	public boolean setRecCodecType(int iCodeType){
		boolean ret = false;
		String cmd = "begin#vrec set codectype "+ iCodeType + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the text form, unlike getCodeType, which parses an int.
	 */
	public String getRecCodeType(){
		String ret = null;
		String cmd = "begin#vrec show codectype" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");							 
				ret = ss.substring(0, ss.indexOf("#"));				
			} catch (Exception e) {		
				ret = null;	
				
			}
		}else{
			ret = null;
		}
		return ret;
	}

	/**
	 * Uses "module set recordchannel" and, like setSDUpgrade, decodes the reply into cmd before
	 * the "OK" check.
	 */
	public boolean setRecordResolution(int Resolution){
		boolean ret = false;
		String cmd = "begin#module set recordchannel "+ Resolution +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				cmd = new String(response, "UTF-8");
			} catch (Exception e) {		
			}
			int index = cmd.indexOf("OK");
			if(index >= 0){
				ret = true;
			}
		}else{
			ret = false;
		}
		
		return ret;		
	}
	
	/**
	 * Updates Director's resolution first, sends the play_resolution command only when
	 * HavePlayMulChannel is false, and then always saves the value to preferences. ret starts true
	 * and is only ever set to true, so every path returns true.
	 */
	public boolean setResolution(Context context, int Resolution, boolean HavePlayMulChannel){
		boolean ret = true;
		String cmd = "begin#video set play_resolution "+ Resolution +"#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		// This call runs before any command is sent, so Director holds the new value even when the
		// device is not asked or does not reply.
		Director.getInstance().setResolution(Resolution);
		if(HavePlayMulChannel != true){
			if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
				try {
					cmd = new String(response, "UTF-8");
				} catch (Exception e) {		
				}
				int index = cmd.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			}
		}
		
		// The value is saved even when the command was skipped or failed. getResolution falls back
		// to it when the device answers "NO FOUND".
		SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("Resolution", Resolution);
		editor.commit();		
		return ret;
	}
	
	/**
	 * When "NO FOUND" appears anywhere in the reply, the saved "Resolution" preference is
	 * returned, with 1 if it was never saved. Otherwise the number before the first '#' is parsed,
	 * with 0 on parse failure and -1 when the channel fails.
	 */
	public int getResolution(Context context){
		int ret = 0;
		String cmd = "begin#video show play_resolution" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("NO FOUND");
				if(index >= 0){
					SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
					ret = sp.getInt("Resolution", 1);	
				}else{
					ret = Integer.parseInt(ss.substring(0, ss.indexOf("#")));
				}			
			} catch (Exception e) {
				ret = 0;
				
			}
		}else{
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * A bare command with no argument. True when "OK" comes back.
	 */
	public boolean setSnapshot(){
		boolean ret = false;
		String cmd = "begin#video set snapshot" + "#end#" + '\0';
		byte [] cli = cmd.getBytes();
		byte [] response = new byte[1024];
		
		if(Director.getInstance().executeCliChannel(cli, response, response.length)>0){			
			try {
				String ss = new String(response, "UTF-8");
				int index = ss.indexOf("OK");
				if(index >= 0){
					ret = true;
				}
			} catch (Exception e) {		
			}
		}else{
			ret = false;
		}
		return ret;	
	}
	
	/**
	 * Stores the given string in preferences under "PASSWORD". commit writes synchronously, and
	 * the method returns true whatever commit returns.
	 */
	public boolean setPassword(Context context, String password){
		SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("PASSWORD", password);
		editor.commit();		
		return true;
	}
	
	/**
	 * Returns an empty string when nothing was ever saved.
	 */
	public String getPassword(Context context){
		String password = "";
		SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		password = sp.getString("PASSWORD", "");
		return password;
	}
	
	/**
	 * Saves the flag under "PrivacyEnable" and returns true without checking commit's result.
	 */
	public boolean setPrivacyEnable(Context context, boolean Enable){
		SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("PrivacyEnable", Enable);
		editor.commit();		
		return true;
	}
	
	/**
	 * Defaults to false when the key has never been written.
	 */
	public boolean getPrivacyEnable(Context context){
		boolean enable = false;		
		SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		enable = sp.getBoolean("PrivacyEnable", false);
		return enable;
	}
	
	/**
	 * Stores the given count. Nothing here increments it, so callers must read, change and write
	 * it back.
	 */
	public boolean setLoginActivityCount(Context context, int count){
		SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("LoginActivityCount", count);
		editor.commit();		
		return true;
	}
	
	/**
	 * Defaults to 0 when never set.
	 */
	public int getLoginActivityCount(Context context){
		int count = 0;		
		SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		count = sp.getInt("LoginActivityCount", 0);
		return count;
	}
	
	/**
	 * Saves the flag under "WIFIDirectDebug" and returns true without checking commit's result.
	 */
	public boolean setWIFIDirectDebug(Context context, boolean enable){
		SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("WIFIDirectDebug", enable);
		editor.commit();		
		return true;
	}
	
	/**
	 * Defaults to false when the key is absent.
	 */
	public boolean getWIFIDirectDebug(Context context){
		boolean enable = false;		
		SharedPreferences sp = context.getSharedPreferences("MobileCam", Context.MODE_PRIVATE);
		enable = sp.getBoolean("WIFIDirectDebug", false);
		return enable;
	}
	
	/**
	 * Searches depth-first for a file whose name equals keyword exactly (case-sensitive) and
	 * returns the absolute path of the first match, or null. The storage-mounted check is repeated
	 * at every level of recursion.
	 */
	public String searchFile(String keyword, File filepath){	
	
	Boolean hasSDCard=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	if (hasSDCard) { // 存在SDCard
		// listFiles returns null for a path that is not a directory or cannot be listed, and the
		// null check skips such paths.
		File[] files = filepath.listFiles();
		if(files != null && files.length > 0){
			for(File file : files){
				if(file.isDirectory()){
					// Directories that cannot be read are skipped instead of searched.
					if(file.canRead()){
						String ret = searchFile(keyword,file);
						// A null from a subdirectory means no match there, so the loop goes on
						// with the next entry.
						if(ret != null){
							return ret;
						}
					}					
				}else{
					try {
						// Only plain files are compared. A directory with the same name as keyword
						// is never returned.
						if(file.getName().compareTo(keyword)==0){
							return file.getAbsolutePath();
						}
					} catch (Exception e) {
						Log.i("Error", e.getMessage() + "");
						// Returning null here ends the search of this directory only. The caller
						// treats it as no match and goes on with its next entry.
						return null;
					}
				}
			}	
		}
	}
	
	return null;
		
	}
	
	/**
	 * Starts the recursive search at the external storage root, so the whole card is scanned until
	 * the first match.
	 */
	public String searchFileByFileName(String keyword){
		File file = Environment.getExternalStorageDirectory();
		return searchFile(keyword, file);
	}
	
	/**
	 * Checks only the results of the last completed Wi-Fi scan and does not start a new one. The
	 * SSID must match exactly, and the loop stops at the first match.
	 */
	public boolean IsExistSSIDInWifiList(Context context, String SSID) {
		boolean ret = false;
		
		WifiManager  mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(mWifiManager != null)
		{
			List<ScanResult> mWifiList = mWifiManager.getScanResults();
			if(mWifiList != null){
				for(ScanResult row : mWifiList){
					if(row.SSID.compareTo(SSID)==0){
						ret = true;
						break;
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Reads the SSID of the network the phone is connected to, not the device setting returned by
	 * getSSID().
	 */
	public String getSSID(Context context) {
        WifiManager  mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        
        // getConnectionInfo returns the current connection, and getSSID gives its network name.
        String SSID = mWifiManager.getConnectionInfo().getSSID();
        
        // strip the surrounding quotes of the connected network name
        if(SSID!=null)
        	if(SSID.indexOf("\"")>=0)
        		SSID = SSID.substring(1,SSID.length()-1);
        
        // For example, "\"Cam01\"" becomes Cam01. Any quote anywhere in the name causes the first
        // and last characters to be cut.
        return SSID;
    }
}
