/*
 * Holds state shared across the app's screens: the playing device's address and name, its parsed
 * feature flags and option lists, a pool of frame bitmaps, and a disconnect prompt. InitMyApp
 * reads the device function list, a ";"-separated token string. It checks the leading token
 * against the appNo string resource, then walks five count-prefixed sections (video, audio,
 * record, Wi-Fi, system) and fills the config objects in place. VideBitmapShowClass keeps one set
 * of reusable bitmaps per frame size and hands them out in rotation until FreeBitmap recycles them
 * all. CurActivityFinish asks, over mCurActivity, whether to leave it, and only one prompt is open
 * at a time.
 */
package com.cyrorex.mobilecam;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.cyrorex.mobilecamp2p.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 全局变量类
 *
 */
public class MyApplication extends Application {

	/**
	 * Values for DeviceType, which starts as DEVICES_TYPE_NUVOTON.
	 */
	public final static int DEVICES_TYPE_NUVOTON = 1;
	public final static int DEVICES_TYPE_VATICS = 2;
	
  /** 是否退出SetupList */
	public boolean SetupListQuit = false;

  /** 当前播放设备的ip,uid,httpport,name */
  public String PlayingDeviceIP;
  /**
   * InitMyApp sets only PlayingDeviceIP; these three keep whatever value they already hold.
   */
  public String PlayingDeviceUID;
  public String PlayingDeviceHttpPort;
  public String PlayingDeviceName;
  
  /** 当前连接的设备的配置信息 */
  public DeviceVideoConfig VideoConfig = new DeviceVideoConfig();
  /**
   * Each config object is created once with the application and refilled field by field by
   * InitMyApp, so a reference taken earlier sees later updates.
   */
  public DeviceAudioConfig AudioConfig = new DeviceAudioConfig();
  public DeviceRecordConfig RecordConfig = new DeviceRecordConfig();
  public DeviceWifiConfig WifiConfig = new DeviceWifiConfig();
  public DeviceSystemConfig SystemConfig = new DeviceSystemConfig();

  /**
   * Video flags and option lists; as an inner class it is created through an application instance.
   * Flags start false and lists stay null until InitMyApp reaches their item in the video section.
   */
  public class DeviceVideoConfig {
    public boolean HaveVideo = false;
    public boolean HavePlayMulChannel = false;
    public boolean HaveQCIF = false;
    public boolean HaveCIF = false;
    public boolean HaveD1 = false;
    public boolean Have720P = false;
    public boolean Have1080P = false;
    public boolean HaveContract = false;
    public boolean HaveBrightness = false;
    public boolean HaveFlip = false;
    public boolean HaveMirror = false;
    public boolean HaveOsdEnable = false;
    public boolean HaveOsdText = false;
    public boolean HaveCameraType = false;

    /**
     * Each list holds the tokens read for that resolution, and the paired count holds the number
     * the device declared for it.
     */
    public List<String> FrameQCIFList;
    public int FramelistCountQCIF;
    public List<String> FrameCIFList;
    public int FramelistCountCIF;
    public List<String> FrameD1List;
    public int FramelistCountD1;
    public List<String> Frame720PList;
    public int FramelistCount720P;
    public List<String> Frame1080PList;
    public int FramelistCount1080P;
    public List<String> CodeList;
    public int CodelistCount = 0;
  }

  public class DeviceAudioConfig {
    public boolean HaveAudio = false;
    public boolean HaveVolume = false;
    public boolean HaveLineinOrMicin = false;
    public boolean HaveTalkback = false;
    public boolean HavePlayAudioFile = false;
  }

  /**
   * Record flags come from two masks: the first covers the record kinds, the second the
   * resolutions, which start at bit 0 here rather than at bit 1 as in the video mask.
   */
  public class DeviceRecordConfig {

    public boolean HaveRecord = false;
    public boolean HaveSnapshot = false;
    public boolean HaveContinueRecord = false;
    public boolean HaveMotionRecord = false;
    public boolean HaveAudioRecord = false;
    public boolean HaveOverWrite = false;
    public boolean HaveRemoteVibration = false;
    public boolean HaveQCIF = false;
    public boolean HaveCIF = false;
    public boolean HaveD1 = false;
    public boolean Have720P = false;
    public boolean Have1080P = false;

    /**
     * Filled from the list that follows the two masks, before the per-resolution frame lists.
     */
    public List<String> TimeList;
    public int RecordTimeListCount = 0;

    public List<String> FrameQCIFList;
    public int FramelistCountQCIF;
    public List<String> FrameCIFList;
    public int FramelistCountCIF;
    public List<String> FrameD1List;
    public int FramelistCountD1;
    public List<String> Frame720PList;
    public int FramelistCount720P;
    public List<String> Frame1080PList;
    public int FramelistCount1080P;
    public List<String> CodeList;
    public int CodelistCount = 0;
  }

  /**
   * Eight flags come from one mask (bits 0 to 7), followed by the close-time option list.
   */
  public class DeviceWifiConfig {

    public boolean HaveWifi = false;
    public boolean HaveSSID = false;
    public boolean HavePassword = false;
    public boolean HaveEncrypt = false;
    public boolean HaveSSIDVisible = false;
    public boolean HaveWiFiClient = false;
    public boolean HaveClientSSID = false;
    public boolean HaveClientPassword = false;
    public boolean HaveClientDeviceName = false;

    public List<String> WifiCloseTimeList;
    public int WifiCloseTimeListCount;
  }

  public class DeviceSystemConfig {

    public boolean HaveTimeSet = false;
    public boolean HaveTimeSync = false;
    public boolean HaveTimeSetup = false;
    public boolean HaveSystemReset = false;
    public boolean HaveSystemUpgrade = false;
    public boolean HaveSystemBattery = false;
    public boolean HaveSDCard = false;
    /**
     * Set from bit 9 of the system mask, apart from HaveSDCard at bit 6; with no initializer it
     * still starts false.
     */
    public boolean HaveSDCardFormat;
    public boolean HaveLightSensorLed = false;
    public boolean HaveLedEnable = false;
    public boolean HaveMapEnable = false;
    /**
     * InitMyApp never sets this flag, so it keeps its default of true.
     */
    public boolean HavePushNoticeEnable = true;
    public boolean HaveCnVer = false;
    public boolean HaveMulSensor = false;
  }

  /**
   * 视频图像缓存类
   * 
   */
  public class VideBitmapShowClass {
    /**
     * One set of same-size bitmaps; the size fields are the key SearchBitmapsStruct matches on.
     */
    public class VideBitmapShowStruct {
      public VideBitmapShowStruct(int width, int height) {
        mWidth = width;
        mHeight = height;
        mBitmaps = new ArrayList<Bitmap>();
      }
      int mWidth;
      int mHeight;
      ArrayList<Bitmap> mBitmaps;
    }

    /**
     * MallocBitmap keeps adding while the set's size is at most this value, so each set holds four
     * bitmaps, not three.
     */
    private final int BITMAP_BUFFER_MAXNUM = 3;
    /**
     * Every set allocated so far, one per distinct size; sets are kept until FreeBitmap, so
     * switching back to an earlier size reuses its bitmaps.
     */
    ArrayList<VideBitmapShowStruct> mBitmapsStructList = new ArrayList<VideBitmapShowStruct>();
    /**
     * The set GetBitMap draws from; null before first use and after FreeBitmap.
     */
    VideBitmapShowStruct mCurBitmapsStruct = null;

    /**
     * Linear search by exact width and height; tmpVideBitmapsStruct is reset after each mismatch,
     * so the method returns null when no set matches.
     */
    private VideBitmapShowStruct SearchBitmapsStruct(int iwidth, int iheight) {
      int i;
      int isize = mBitmapsStructList.size();
      VideBitmapShowStruct tmpVideBitmapsStruct = null;
      for (i = 0; i < isize; i++) {
        tmpVideBitmapsStruct = mBitmapsStructList.get(i);
        if (tmpVideBitmapsStruct.mWidth == iwidth && tmpVideBitmapsStruct.mHeight == iheight) {
          break;
        }
        tmpVideBitmapsStruct = null;
      }
      return tmpVideBitmapsStruct;
    }

    /**
     * Switches sets only when the requested size differs, then rotates: the head bitmap moves to
     * the tail and is returned. With four bitmaps A, B, C, D, successive calls at one size return
     * A, B, C, D, A, so a caller gets the same bitmap back every fourth call and must be done with
     * it by then.
     */
    public Bitmap GetBitMap(int iwidth, int iheight) {
      Bitmap bitmap = null;
      // Comparing against the current set first avoids a list search on every frame of unchanged
      // size.
      if (mCurBitmapsStruct == null || mCurBitmapsStruct.mWidth != iwidth || mCurBitmapsStruct.mHeight != iheight) {
        MallocBitmap(iwidth, iheight);
      }
      // The size check keeps an empty set from throwing on remove(0); the method then returns
      // null.
      if (mCurBitmapsStruct.mBitmaps.size() > 0) {
        bitmap = mCurBitmapsStruct.mBitmaps.remove(0);
        mCurBitmapsStruct.mBitmaps.add(bitmap);
      }
      return bitmap;
    }

    /**
     * Reuses an existing set of this size or allocates a new one, and makes it current either way.
     */
    public void MallocBitmap(int iwidth, int iheight) {
      VideBitmapShowStruct mTmpBitmapsStruct;
      mTmpBitmapsStruct = SearchBitmapsStruct(iwidth, iheight);
      if (mTmpBitmapsStruct == null) {
        Bitmap bitmap;
        mTmpBitmapsStruct = new VideBitmapShowStruct(iwidth, iheight);
        while (mTmpBitmapsStruct.mBitmaps.size() <= BITMAP_BUFFER_MAXNUM) {
          // ARGB_8888 uses 4 bytes per pixel, so a 1280x720 set is 4 x 3,686,400 bytes, about 14.7
          // MB, held until FreeBitmap.
          bitmap = Bitmap.createBitmap(iwidth, iheight, Bitmap.Config.ARGB_8888);
          mTmpBitmapsStruct.mBitmaps.add(bitmap);
        }
        mBitmapsStructList.add(mTmpBitmapsStruct);
      }
      mCurBitmapsStruct = mTmpBitmapsStruct;
    }

    /**
     * Recycles every bitmap in every set and empties the list; bitmaps already handed out by
     * GetBitMap are recycled too and must not be drawn afterwards.
     */
    public void FreeBitmap() {
      Bitmap bitmap;
      VideBitmapShowStruct mTmpBitmapsStruct;

      while (mBitmapsStructList.size() > 0) {
        // 每次删除第一个
        mTmpBitmapsStruct = mBitmapsStructList.remove(0);
        // Zeroed sizes stop a retained reference to this set from matching any frame size.
        mTmpBitmapsStruct.mHeight = 0;
        mTmpBitmapsStruct.mWidth = 0;

        while (mTmpBitmapsStruct.mBitmaps.size() > 0) {
          // 每次删除第一个
          bitmap = mTmpBitmapsStruct.mBitmaps.remove(0);
          bitmap.recycle();
        }
      }
      // Clearing the current set makes the next GetBitMap allocate a fresh set.
      mCurBitmapsStruct = null;
    }
  }

  /**
   * A single pool shared by the whole application.
   */
  public VideBitmapShowClass mVideBitmapShow = new VideBitmapShowClass();

  /** 当前设备的类型 */
  public int DeviceType = DEVICES_TYPE_NUVOTON;

  /**
   * Read from the second token of the function list and passed on to Director.
   */
  public int mDeviceNumber = 0;

  /** 当前app的版本类型,现阶段一共有两种:1.wifi直连模式, 2.手机连接到摄像头的wifi的模式 */
  public int ConnectMode = CONNECT_MODE_WIFI_DIRECT;
  /**
   * Values for ConnectMode; InitMyApp resets it to CONNECT_MODE_WIFI_DIRECT on every call.
   */
  public final static int CONNECT_MODE_WIFI_DIRECT = 1;
  public final static int CONNECT_MODE_WIFI_CLIENT = 2;

  /** 是否需要由某个activity跳转到第一个界面 */
  public boolean NeedGotoWifiActivity = false;

  /** 推送类型 */
  public int PushNoticeType = 2;

  /** 当前正在显示的Activity */
  Activity mCurActivity = null;

  /** 连接断开时显示一个窗口,询问用户是否退出当前Activity */
  public void CurActivityFinish() {
    // showfinishMessage stops a second dialog from opening while one is shown; Yes, No and Back clear it.
    if (mCurActivity != null && showfinishMessage == false) {
      showfinishMessage = true;
      // The message joins the Disconnected and NeedtoExit strings with a comma; the Yes handler is
      // passed here and No is set separately below.
      MessageDialog mMessageDialog = new MessageDialog(mCurActivity, this.getString(R.string.Disconnected) + ","
          + this.getString(R.string.NeedtoExit), this.getString(R.string.Yes), this.getString(R.string.No),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              NeedGotoWifiActivity = true;
              mCurActivity.finish();

              // Clearing mCurActivity stops any further prompt until another activity is assigned
              // to it.
              mCurActivity = null;
              MessageDialog.getInstance().OnClickYesBack();
              showfinishMessage = false;
            }
          });
      mMessageDialog.setCancelButtonsetOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // No only dismisses: the activity stays open and mCurActivity is kept, so a later
          // disconnect can prompt again.
          mMessageDialog.dismiss();
          showfinishMessage = false;
        }
      });
      // Back dismisses it without Yes or No: the next loss must ask again all the same.
      mMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          showfinishMessage = false;
        }
      });
      // Touching outside must not close the prompt; only Yes, No or Back end it.
      mMessageDialog.setCanceledOnTouchOutside(false);
      mMessageDialog.show();
    }
  }

  /**
   * 解析设备的功能列表,初始化当前设备的配置信息
   * 返回值: 1 成功, 0 功能列表不匹配, -1 没有取得功能列表
   */
  public int InitMyApp() {
    // Non-numeric tokens make Integer.parseInt throw NumberFormatException, and counts that reach
    // past the token array throw ArrayIndexOutOfBoundsException; neither is caught here.
    int ret = 1;
    ConnectMode = CONNECT_MODE_WIFI_DIRECT;
    // The device address comes from Director, while the feature list comes from DeviceInfo.
    PlayingDeviceIP = Director.getInstance().getCameraHost(-1);

    String output;
    output = DeviceInfo.getInstance().getDeviceFunctionList();
    if (output == null) {
      ret = -1;
      return ret;
    }

    String[] temp;
    temp = output.split(";");
    int i = 0;
    int varnum = 0;
    // 下一段配置的起始位置
    int nextpos = 0;
    if (temp != null && temp.length > 0) {
      // The first token must equal the appNo string resource; on any other value, 0 is returned
      // and no config field is touched.
      if (temp[i].compareTo(getString(R.string.appNo)) != 0) {
        ret = 0;
      } else {
        mDeviceNumber = Integer.parseInt(temp[1]);
        Director.getInstance().setDeviceNumber(mDeviceNumber);
        // 每一段配置都以该段的项数开头
        i = 2;
        // Each section is a count followed by that many tokens, and nextpos points just past them,
        // so the next section is found even when this code reads fewer items than the device sent.
        // Example: appNo;3;2;18;1;... gives mDeviceNumber 3, video count 2 and nextpos 5, so the
        // audio section starts at token 5.
        varnum = Integer.parseInt(temp[i]);
        nextpos = i + varnum + 1;
        if (varnum == 0) {
          VideoConfig.HaveVideo = false;
        } else {
          VideoConfig.HaveVideo = true;
          // Each item uses one token and one unit of varnum; the varnum >= 0 checks stop reading
          // at the section's end, and flags for items the section lacks keep their previous
          // values.
          i++;
          varnum--;
          if (varnum >= 0) {
            // Bit 0 is multi-channel play, bits 1 to 5 are QCIF, CIF, D1, 720P and 1080P, and bits
            // 6 and 7 are HaveContract and HaveBrightness. With 18 (binary 10010), only HaveQCIF
            // and Have720P are set.
            int videoab = Integer.parseInt(temp[i]);
            VideoConfig.HavePlayMulChannel = ((videoab & 1) == 1);
            VideoConfig.HaveQCIF = (((videoab >> 1) & 1) == 1);
            VideoConfig.HaveCIF = (((videoab >> 2) & 1) == 1);
            VideoConfig.HaveD1 = (((videoab >> 3) & 1) == 1);
            VideoConfig.Have720P = (((videoab >> 4) & 1) == 1);
            VideoConfig.Have1080P = (((videoab >> 5) & 1) == 1);
            VideoConfig.HaveContract = (((videoab >> 6) & 1) == 1);
            VideoConfig.HaveBrightness = (((videoab >> 7) & 1) == 1);

            i++;
            varnum--;
            if (varnum >= 0) {
              videoab = Integer.parseInt(temp[i]);
              // Second mask: bits 0 to 4 set flip, mirror, OSD enable, OSD text and camera type.
              VideoConfig.HaveFlip = ((videoab & 1) == 1);
              VideoConfig.HaveMirror = (((videoab >> 1) & 1) == 1);
              VideoConfig.HaveOsdEnable = (((videoab >> 2) & 1) == 1);
              VideoConfig.HaveOsdText = (((videoab >> 3) & 1) == 1);
              VideoConfig.HaveCameraType = (((videoab >> 4) & 1) == 1);

              i++;
              varnum--;
              if (varnum >= 0) {
                // Each list item is a count n followed by n value tokens, all taken from the
                // section's budget; if the budget runs out mid-list, the loop stops with the
                // tokens read so far. Example: 2;15;30 gives FrameQCIFList [15, 30].
                videoab = Integer.parseInt(temp[i]);
                // A fresh list replaces any earlier one each time this item is reached.
                VideoConfig.FrameQCIFList = new ArrayList<String>();
                if (videoab != 0) {
                  VideoConfig.FramelistCountQCIF = videoab;
                  for (int j = 0; j < videoab; j++) {
                    i++;
                    varnum--;
                    if (varnum < 0) {
                      break;
                    }
                    VideoConfig.FrameQCIFList.add(temp[i]);
                  }
                } else {
                  VideoConfig.FramelistCountQCIF = 0;
                }

                // The next list's count follows directly after the previous list's last value
                // token.
                i++;
                varnum--;
                if (varnum >= 0) {
                  videoab = Integer.parseInt(temp[i]);
                  VideoConfig.FrameCIFList = new ArrayList<String>();
                  if (videoab != 0) {
                    VideoConfig.FramelistCountCIF = videoab;
                    for (int j = 0; j < videoab; j++) {
                      i++;
                      varnum--;
                      if (varnum < 0) {
                        break;
                      }
                      VideoConfig.FrameCIFList.add(temp[i]);
                    }
                  } else {
                    VideoConfig.FramelistCountCIF = 0;
                  }

                  i++;
                  varnum--;
                  if (varnum >= 0) {
                    videoab = Integer.parseInt(temp[i]);
                    VideoConfig.FrameD1List = new ArrayList<String>();
                    if (videoab != 0) {
                      VideoConfig.FramelistCountD1 = videoab;
                      for (int j = 0; j < videoab; j++) {
                        i++;
                        varnum--;
                        if (varnum < 0) {
                          break;
                        }
                        VideoConfig.FrameD1List.add(temp[i]);
                      }
                    } else {
                      VideoConfig.FramelistCountD1 = 0;
                    }

                    i++;
                    varnum--;
                    if (varnum >= 0) {
                      videoab = Integer.parseInt(temp[i]);
                      VideoConfig.Frame720PList = new ArrayList<String>();
                      if (videoab != 0) {
                        VideoConfig.FramelistCount720P = videoab;
                        for (int j = 0; j < videoab; j++) {
                          i++;
                          varnum--;
                          if (varnum < 0) {
                            break;
                          }
                          VideoConfig.Frame720PList.add(temp[i]);
                        }
                      } else {
                        VideoConfig.FramelistCount720P = 0;
                      }

                      i++;
                      varnum--;
                      if (varnum >= 0) {
                        videoab = Integer.parseInt(temp[i]);
                        VideoConfig.Frame1080PList = new ArrayList<String>();
                        if (videoab != 0) {
                          VideoConfig.FramelistCount1080P = videoab;
                          for (int j = 0; j < videoab; j++) {
                            i++;
                            varnum--;
                            if (varnum < 0) {
                              break;
                            }
                            VideoConfig.Frame1080PList.add(temp[i]);
                          }
                        } else {
                          VideoConfig.FramelistCount1080P = 0;
                        }

                        i++;
                        varnum--;
                        if (varnum >= 0) {
                          // CodeList is read the same way as the frame lists.
                          videoab = Integer.parseInt(temp[i]);
                          VideoConfig.CodeList = new ArrayList<String>();
                          if (videoab != 0) {
                            VideoConfig.CodelistCount = videoab;
                            for (int j = 0; j < videoab; j++) {
                              i++;
                              varnum--;
                              if (varnum < 0) {
                                break;
                              }
                              VideoConfig.CodeList.add(temp[i]);
                            }
                          } else {
                            VideoConfig.CodelistCount = 0;
                          }

                        }

                      }

                    }

                  }

                }

              }

            }

          }

        }

        // Audio section: one mask whose bits 0 to 3 set volume, line-in or mic-in, talkback and
        // audio-file playback.
        i = nextpos;
        varnum = Integer.parseInt(temp[i]);
        nextpos = i + varnum + 1;
        if (varnum == 0) {
          AudioConfig.HaveAudio = false;
        } else {
          AudioConfig.HaveAudio = true;
          i++;
          varnum--;
          if (varnum >= 0) {
            int videoab = Integer.parseInt(temp[i]);
            AudioConfig.HaveVolume = ((videoab & 1) == 1);
            AudioConfig.HaveLineinOrMicin = (((videoab >> 1) & 1) == 1);
            AudioConfig.HaveTalkback = (((videoab >> 2) & 1) == 1);
            AudioConfig.HavePlayAudioFile = (((videoab >> 3) & 1) == 1);
          }
        }

        // Record section: two masks, then the time list, five frame lists and the code list, each
        // read like the video lists.
        i = nextpos;
        varnum = Integer.parseInt(temp[i]);
        nextpos = i + varnum + 1;
        if (varnum == 0) {
          RecordConfig.HaveRecord = false;
        } else {
          RecordConfig.HaveRecord = true;
          i++;
          varnum--;
          if (varnum >= 0) {
            int videoab = Integer.parseInt(temp[i]);
            RecordConfig.HaveSnapshot = ((videoab & 1) == 1);
            RecordConfig.HaveContinueRecord = (((videoab >> 1) & 1) == 1);
            RecordConfig.HaveMotionRecord = (((videoab >> 2) & 1) == 1);
            RecordConfig.HaveAudioRecord = (((videoab >> 3) & 1) == 1);
            RecordConfig.HaveOverWrite = (((videoab >> 4) & 1) == 1);
            RecordConfig.HaveRemoteVibration = (((videoab >> 5) & 1) == 1);

            i++;
            varnum--;
            if (varnum >= 0) {
              videoab = Integer.parseInt(temp[i]);
              // Here bit 0 is QCIF, one position lower than in the video mask.
              RecordConfig.HaveQCIF = ((videoab & 1) == 1);
              RecordConfig.HaveCIF = (((videoab >> 1) & 1) == 1);
              RecordConfig.HaveD1 = (((videoab >> 2) & 1) == 1);
              RecordConfig.Have720P = (((videoab >> 3) & 1) == 1);
              RecordConfig.Have1080P = (((videoab >> 4) & 1) == 1);

              i++;
              varnum--;
              if (varnum >= 0) {
                videoab = Integer.parseInt(temp[i]);
                RecordConfig.TimeList = new ArrayList<String>();
                if (videoab != 0) {
                  RecordConfig.RecordTimeListCount = videoab;
                  for (int j = 0; j < videoab; j++) {
                    i++;
                    varnum--;
                    if (varnum < 0) {
                      break;
                    }
                    RecordConfig.TimeList.add(temp[i]);
                  }
                } else {
                  RecordConfig.RecordTimeListCount = 0;
                }

                i++;
                varnum--;
                if (varnum >= 0) {
                  videoab = Integer.parseInt(temp[i]);
                  RecordConfig.FrameQCIFList = new ArrayList<String>();
                  if (videoab != 0) {
                    RecordConfig.FramelistCountQCIF = videoab;
                    for (int j = 0; j < videoab; j++) {
                      i++;
                      varnum--;
                      if (varnum < 0) {
                        break;
                      }
                      RecordConfig.FrameQCIFList.add(temp[i]);
                    }
                  } else {
                    RecordConfig.FramelistCountQCIF = 0;
                  }

                  i++;
                  varnum--;
                  if (varnum >= 0) {
                    videoab = Integer.parseInt(temp[i]);
                    RecordConfig.FrameCIFList = new ArrayList<String>();
                    if (videoab != 0) {
                      RecordConfig.FramelistCountCIF = videoab;
                      for (int j = 0; j < videoab; j++) {
                        i++;
                        varnum--;
                        if (varnum < 0) {
                          break;
                        }
                        RecordConfig.FrameCIFList.add(temp[i]);
                      }
                    } else {
                      RecordConfig.FramelistCountCIF = 0;
                    }

                    i++;
                    varnum--;
                    if (varnum >= 0) {
                      videoab = Integer.parseInt(temp[i]);
                      RecordConfig.FrameD1List = new ArrayList<String>();
                      if (videoab != 0) {
                        RecordConfig.FramelistCountD1 = videoab;
                        for (int j = 0; j < videoab; j++) {
                          i++;
                          varnum--;
                          if (varnum < 0) {
                            break;
                          }
                          RecordConfig.FrameD1List.add(temp[i]);
                        }
                      } else {
                        RecordConfig.FramelistCountD1 = 0;
                      }

                      i++;
                      varnum--;
                      if (varnum >= 0) {
                        videoab = Integer.parseInt(temp[i]);
                        RecordConfig.Frame720PList = new ArrayList<String>();
                        if (videoab != 0) {
                          RecordConfig.FramelistCount720P = videoab;
                          for (int j = 0; j < videoab; j++) {
                            i++;
                            varnum--;
                            if (varnum < 0) {
                              break;
                            }
                            RecordConfig.Frame720PList.add(temp[i]);
                          }
                        } else {
                          RecordConfig.FramelistCount720P = 0;
                        }

                        i++;
                        varnum--;
                        if (varnum >= 0) {
                          videoab = Integer.parseInt(temp[i]);
                          RecordConfig.Frame1080PList = new ArrayList<String>();
                          if (videoab != 0) {
                            RecordConfig.FramelistCount1080P = videoab;
                            for (int j = 0; j < videoab; j++) {
                              i++;
                              varnum--;
                              if (varnum < 0) {
                                break;
                              }
                              RecordConfig.Frame1080PList.add(temp[i]);
                            }
                          } else {
                            RecordConfig.FramelistCount1080P = 0;
                          }

                          i++;
                          varnum--;
                          if (varnum >= 0) {
                            videoab = Integer.parseInt(temp[i]);
                            RecordConfig.CodeList = new ArrayList<String>();
                            if (videoab != 0) {
                              RecordConfig.CodelistCount = videoab;
                              for (int j = 0; j < videoab; j++) {
                                i++;
                                varnum--;
                                if (varnum < 0) {
                                  break;
                                }
                                RecordConfig.CodeList.add(temp[i]);
                              }
                            } else {
                              RecordConfig.CodelistCount = 0;
                            }

                          }

                        }

                      }

                    }

                  }

                }

              }

            }

          }

        }

        // Wi-Fi section: an 8-bit mask, then the close-time list.
        i = nextpos;
        varnum = Integer.parseInt(temp[i]);
        nextpos = i + varnum + 1;
        if (varnum == 0) {
          WifiConfig.HaveWifi = false;
        } else {
          WifiConfig.HaveWifi = true;
          i++;
          varnum--;
          if (varnum >= 0) {
            int videoab = Integer.parseInt(temp[i]);
            WifiConfig.HaveSSID = ((videoab & 1) == 1);
            WifiConfig.HavePassword = (((videoab >> 1) & 1) == 1);
            WifiConfig.HaveEncrypt = (((videoab >> 2) & 1) == 1);
            WifiConfig.HaveSSIDVisible = (((videoab >> 3) & 1) == 1);
            WifiConfig.HaveWiFiClient = (((videoab >> 4) & 1) == 1);
            WifiConfig.HaveClientSSID = (((videoab >> 5) & 1) == 1);
            WifiConfig.HaveClientPassword = (((videoab >> 6) & 1) == 1);
            WifiConfig.HaveClientDeviceName = (((videoab >> 7) & 1) == 1);

            i++;
            varnum--;
            if (varnum >= 0) {
              videoab = Integer.parseInt(temp[i]);
              WifiConfig.WifiCloseTimeList = new ArrayList<String>();
              if (videoab != 0) {
                WifiConfig.WifiCloseTimeListCount = videoab;
                for (int j = 0; j < videoab; j++) {
                  i++;
                  varnum--;
                  if (varnum < 0) {
                    break;
                  }
                  WifiConfig.WifiCloseTimeList.add(temp[i]);
                }
              } else {
                WifiConfig.WifiCloseTimeListCount = 0;
              }
            }

          }

        }

        // The system section is last, so no nextpos is computed; a zero count leaves every
        // SystemConfig flag as it was, since there is no overall system flag to clear.
        i = nextpos;
        varnum = Integer.parseInt(temp[i]);
        if (varnum != 0) {
          i++;
          varnum--;
          if (varnum >= 0) {
            int videoab = Integer.parseInt(temp[i]);
            SystemConfig.HaveTimeSet = ((videoab & 1) == 1);
            SystemConfig.HaveTimeSync = (((videoab >> 1) & 1) == 1);
            SystemConfig.HaveTimeSetup = (((videoab >> 2) & 1) == 1);
            SystemConfig.HaveSystemReset = (((videoab >> 3) & 1) == 1);
            SystemConfig.HaveSystemUpgrade = (((videoab >> 4) & 1) == 1);
            SystemConfig.HaveSystemBattery = (((videoab >> 5) & 1) == 1);
            SystemConfig.HaveSDCard = (((videoab >> 6) & 1) == 1);
            SystemConfig.HaveLightSensorLed = (((videoab >> 7) & 1) == 1);
            SystemConfig.HaveLedEnable = (((videoab >> 8) & 1) == 1);
            SystemConfig.HaveSDCardFormat = (((videoab >> 9) & 1) == 1);
            SystemConfig.HaveMapEnable = (((videoab >> 10) & 1) == 1);
            SystemConfig.HaveCnVer = (((videoab >> 11) & 1) == 1);
            SystemConfig.HaveMulSensor = (((videoab >> 12) & 1) == 1);
          }
        }
      }
    } else {
      ret = 0;
    }

    return ret;
  }

  /**
   * True while the disconnect prompt is open; checked by CurActivityFinish and cleared by the Yes,
   * No and dismiss handlers.
   */
  private boolean showfinishMessage = false;
}
