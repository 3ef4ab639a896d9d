package com.cyrorex.mobilecam;

import java.util.List;

public class RemoteDeviceInfo {
	public int iResPostion = 1;
	
	public int mRecordType;
	public String mTime;
	public String mDate;
	public boolean bOverWrite;
	public int mMicVolume;
	public String mRecordTime;
	public int mFrameRate;
	public List<String> mRecordFileList;
	
	protected int getFrameRate(){
		byte[] response = new byte[2048];
		String sendstring = "begin#video show framerate " + iResPostion + "#end#\u0000";		
    	byte[] cli = sendstring.getBytes();    		
    	String string = sendstring;
		if (Director.getInstance().executeCliChannel(cli, response, response.length) > 0)
    	{  
    		int rate;
    		try {
    			string = new String(response, "UTF-8");
    			string = string.substring(0, string.indexOf("#"));
    			rate = Integer.parseInt(string);
    		} catch (Exception e) {   			
    			return -1;
    		}
    		
    		switch(rate)
    		{
    		case 1:
    			return 0;
    		case 3:
    			return 1;
    		case 5:
    			return 2;
    		case 8:
    			return 3;
    		case 10:
    			return 4;
    		case 15:
    			return 5;
    		case 20:
    			return 6;
    		case 25:
    			return 7;
    		case 30:
    			return 8;
    		default:
    			return -1;
    		}    			
    	}
    	else
		{
			return -1;
		}    		
	}
	
	//获取文件列表
	public String getFileList() {
		byte[] response = new byte[10240];
		String string=null;//最终名

		String sendstring = "begin#vrec show vrec_search 0 0#end#\0";			
		String str = sendstring;
		byte[] cli = sendstring.getBytes();    	

		if ((Director.getInstance()).executeCliChannel(cli, response, response.length) > 0)
		{  
			try {
				str = new String(response, "UTF-8");
			} catch (Exception e) {
			}    		

			if(str.indexOf("#")>=0){
				string = str.substring(0, str.indexOf("#"));
			}
			else
			{
				string = str;
			}
		}
		return string;
	}

}
