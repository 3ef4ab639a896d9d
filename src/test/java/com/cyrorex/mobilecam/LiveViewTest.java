/*
 * Robolectric tests that run MainActivity against the camera Ndk1 keeps under UID. connect()
 * registers the UID with Director and initialises MyApplication. live() then builds the activity
 * and polls with SettingsTest.until until a 352-pixel-wide frame is drawn and DeviceInfo's spinner
 * is down. The tests act through the view helpers (click, touch, bg, text, says) and observe the
 * camera's key-value map via cam(), the files in dir, or Robolectric's audio and Wi-Fi shadows.
 * The static fields carry the application, controller and activity between helpers, so setUp
 * clears them before each test and tearDown ends any activity still running.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.SettingsTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;
import standin.Cam;
import standin.Ndk1;

/** The live view of a connected camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/**
	 * Key into both Director's UID list and Ndk1.cameras; connect() and cam() must use the same
	 * value.
	 */
	static final String UID = "CYRXAAAA0000000000A1";
	static MyApplication app;
	static ActivityController<MainActivity> c;
	static MainActivity a;
	/**
	 * External-storage MobileCam folder where local recordings and snapshots are expected to
	 * appear.
	 */
	static File dir;

	@Before
	public void setUp() {
		reset();
	}

	@After
	public void tearDown() {
		stop();
	}

	static void reset() {
		Ndk1.reset();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		dir = new File(Environment.getExternalStorageDirectory(), "MobileCam");
		// A null controller tells stop() that no activity was built, so a test that only connects
		// has nothing to tear down.
		c = null;
	}

	/** Leaves no MainActivity behind for the stand-in's callbacks. */
	static void stop() {
		// Tears down only when a controller exists and MainActivity still reports an instance;
		// otherwise it does nothing.
		if (c != null && MainActivity.getInstance() != null)
			c.pause().stop().destroy();
	}

	/** The calls SearcherActivity.ConnectRunnable makes for a camera saved with its password. */
	static void connect() {
		Director d = Director.getInstance();
		// addUID needs a file to save the list to, so one is placed under the app's private files
		// folder.
		d.setUIDFilePath(new File(app.getFilesDir(), "uid").getPath());
		d.addUID(UID, "Garden", "");
		d.modifyUserNamePasswordByUID(UID, "admin", "1234");
		// Both calls return 1 on success; asserting here makes a failed setup stop at its cause
		// instead of in a later poll.
		assertEquals(1, d.setCameraConnectUID(UID));
		assertEquals(1, app.InitMyApp());
		// The device name set here is what TextView_DeviceName is expected to show.
		app.ConnectMode = 2;
		app.PlayingDeviceName = "Garden";
	}

	/** A connected MainActivity once its frames show. */
	static void live() throws Exception {
		connect();
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		// 352 is the CIF width, the resolution the camera starts with; waiting for DeviceInfo's
		// spinner to close means tests begin with startup finished.
		until(() -> shown() != null && shown().getWidth() == 352 && !DeviceInfo.getInstance().isShowing);
	}

	static Cam cam() {
		return Ndk1.cameras.get(UID);
	}

	static Bitmap shown() {
		// Bitmap on the zoomable image view; a new frame replaces the object, so identity tells
		// frames apart.
		return ((FastBitmapDrawable) ((ImageViewTouch) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
	}

	static int bg(int id) {
		View v = a.findViewById(id);
		// Resource id the view's background was inflated from, or 0 when it has none, so icons
		// compare directly with R.drawable ids.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message dialog on show says text. */
	static boolean says(String text) {
		MessageDialog m = MessageDialog.getInstance();
		// False when no dialog exists, when it is hidden, or when its message differs.
		return m != null && m.isShowing() && m.TextViewMessage.getText().toString().equals(text);
	}

	static void click(int id) {
		a.findViewById(id).performClick();
	}

	static void touch(int id) {
		View v = a.findViewById(id);
		// A down and an up at (1,1), for views that act on touch rather than on click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static File[] files(File d, String ext) {
		File[] fs = d.listFiles((f, n) -> n.endsWith(ext));
		// listFiles returns null when the folder does not exist yet; an empty array lets callers
		// check length.
		return fs == null ? new File[0] : fs;
	}

	@Test
	public void liveVideoStatusAndDrop() throws Exception {
		live();
		assertEquals("Garden", text(R.id.TextView_DeviceName));
		// The frame on screen must be one of the application's own pooled bitmaps.
		assertTrue(app.mVideBitmapShow.mCurBitmapsStruct.mBitmaps.contains(shown()));
		// one status answer, but one message per icon: wait for all of them
		until(() -> bg(R.id.Image_battery_status) == R.drawable.icon_battery_3 && bg(R.id.Image_sd_status) == R.drawable.icon_sd_on
				&& bg(R.id.Image_sdresolution_status) == R.drawable.icon_dpi_cif
				&& a.findViewById(R.id.Image_wifilink_status).getVisibility() == View.VISIBLE);
		// An RSSI of -50 plus an RSSI_CHANGED broadcast should raise the signal icon to its fourth
		// level.
		WifiInfo signal = ShadowWifiInfo.newInstance();
		shadowOf(signal).setRssi(-50);
		shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(signal);
		a.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		until(() -> shadowOf(((ImageView) a.findViewById(R.id.ImageView_Signal)).getDrawable()).getCreatedFromResId() == R.drawable.icon_signal_4);
		// Later status answers come from kv: battery 25 drops the icon to level 1, and linkstat 0
		// hides the Wi-Fi link icon.
		cam().kv.put("system battery", "25");
		cam().kv.put("wlan linkstat", "0");
		until(() -> bg(R.id.Image_battery_status) == R.drawable.icon_battery_1
				&& a.findViewById(R.id.Image_wifilink_status).getVisibility() == View.GONE);

		cam().online = false;
		until(() -> a.findViewById(R.id.textView_Status).getVisibility() == View.VISIBLE
				&& text(R.id.textView_Status).equals(a.getString(R.string.CONNECTING)));
		// Stopping and restarting the activity while the camera is offline brings up the dialog
		// asking whether to exit.
		c.pause().stop().restart().start().resume();
		until(() -> says(a.getString(R.string.Disconnected) + "," + a.getString(R.string.NeedtoExit)));
		// No keeps the view; the next loss (the phone's Wi-Fi off) asks again.
		MessageDialog.getInstance().mButtonCancel.performClick();
		assertFalse(MessageDialog.getInstance().isShowing());
		((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The broadcast is sent by hand so the activity's receiver sees the Wi-Fi change.
		a.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		until(() -> says(a.getString(R.string.Disconnected) + "," + a.getString(R.string.NeedtoExit)));
		MessageDialog.getInstance().cancel(); // Back: the next loss asks again too
		a.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		until(() -> says(a.getString(R.string.Disconnected) + "," + a.getString(R.string.NeedtoExit)));
		MessageDialog.getInstance().mButtonYes.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void leftDuringStartup() throws Exception {
		connect();
		// Built without visible() and stopped right after resume, so onStop runs inside the delay
		// before connecting.
		c = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		a = c.get();
		c.pause().stop();
		// the start waits a second before it connects: what onStop closed stays closed
		Thread.sleep(1500);
		// Runs whatever the delayed start posted to the main thread, so the assertions below see
		// its effect.
		ShadowLooper.idleMainLooper();
		assertFalse(Ndk1.live);
		assertNull(Ndk1.events);
		// A later resume must open the connection afresh and deliver frames.
		c.restart().start().resume().visible();
		until(() -> Ndk1.live && Ndk1.events != null && shown() != null && shown().getWidth() == 352);
	}

	@Test
	public void localRecordAndSnapshot() throws Exception {
		live();
		// In video mode the first click starts a recording in dir; over 1000 bytes shows frames
		// being written, not only a header.
		click(R.id.ImageButton_Record_Snapshot_Local);
		until(() -> files(dir, ".avi").length == 1 && files(dir, ".avi")[0].length() > 1000);
		File avi = files(dir, ".avi")[0];
		long size = avi.length();
		until(() -> avi.length() > size);
		click(R.id.ImageButton_Record_Snapshot_Local);
		until(() -> bg(R.id.ImageButton_Record_Snapshot_Local) == R.drawable.btn_local_unselect && !Director.getInstance().isRecording());
		long done = avi.length();
		// After the stop nothing writes to the file: its size half a second later is unchanged.
		Thread.sleep(500);
		assertEquals(done, avi.length());

		// In photo mode the same button takes a snapshot; the JPEG is already in dir when
		// performClick returns, and the toast names it.
		click(R.id.ImageButton_local);
		click(R.id.ImageButton_Record_Snapshot_Local);
		File jpg = files(dir, ".jpg")[0];
		assertEquals(jpg.getName() + " " + a.getString(R.string.Saved) + "!", ShadowToast.getTextOfLatestToast());
		assertTrue(jpg.length() > 0);
	}

	@Test
	public void remoteRecordAndSnapshot() throws Exception {
		live();
		// Remote recording uses the camera's SD card, so its icon is awaited first.
		until(() -> bg(R.id.Image_sd_status) == R.drawable.icon_sd_on);
		DeviceInfo info = DeviceInfo.getInstance();
		click(R.id.ImageButton_Record_Snapshot_Remote);
		until(() -> info.getRecordStatus() == 1 && bg(R.id.ImageButton_Record_Snapshot_Remote) == R.drawable.btn_remote_video_select);
		click(R.id.ImageButton_Record_Snapshot_Remote);
		until(() -> info.getRecordStatus() == 0 && !DeviceInfo.getInstance().isShowing);
		// One start and stop leaves exactly one video in the camera's SD folder.
		assertEquals(1, files(cam().sdDir(), ".avi").length);

		click(R.id.ImageButton_remote);
		click(R.id.ImageButton_Record_Snapshot_Remote);
		until(() -> (a.getString(R.string.OK) + "!").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, files(cam().sdDir(), ".jpg").length);
	}

	@Test
	public void listenAndTalk() throws Exception {
		AtomicInteger played = new AtomicInteger(), mic = new AtomicInteger();
		// Counts bytes written to any AudioTrack, i.e. sound played from the camera.
		ShadowAudioTrack.addAudioDataListener((t, data, f) -> played.addAndGet(data.length));
		// Each mic read is counted and reported as full, so talk-back reads can be seen.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				mic.addAndGet(n);
				return n;
			}
		});
		live();
		until(() -> played.get() > 3200);
		click(R.id.Image_talk);
		until(() -> mic.get() > 0 && bg(R.id.Image_talk) == R.drawable.icon_dpi_talking);
		click(R.id.Image_talk);
		// The icon changes back on the click itself, while the recorder stops later, hence the
		// wait.
		assertEquals(R.drawable.icon_dpi_talk, bg(R.id.Image_talk));
		until(() -> a.mTalkback.m_in_rec.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
		// A short settle, then a 300 ms window with no new reads, shows the recording thread
		// stopped.
		Thread.sleep(100);
		int n = mic.get();
		Thread.sleep(300);
		assertEquals(n, mic.get());
	}

	@Test
	public void quickSettingsAndHideScreen() throws Exception {
		// Set before live() so the first query reads it; the brightness bar shows the value plus
		// 128, here 148.
		cam().kv.put("video brightness", "20");
		live();
		click(R.id.ImageButton_Rightside);
		until(() -> text(R.id.textResolution).equals("CIF") && !DeviceInfo.getInstance().isShowing);
		assertEquals(148, ((SeekBar) a.findViewById(R.id.seekBarBrightness)).getProgress());

		click(R.id.TableRow_Resolution);
		ListView list = (ListView) SelectDialog.getInstance().findViewById(R.id.listView);
		// Item 2 of the resolution list is D1, 720 wide; item 0 below is QCIF, 176 wide, and the
		// frame width follows each choice.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		until(() -> text(R.id.textResolution).equals("D1") && shown().getWidth() == 720);
		assertEquals(R.drawable.icon_dpi_d1, bg(R.id.Image_playresolution_status));
		click(R.id.TableRow_Resolution);
		list = (ListView) SelectDialog.getInstance().findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		until(() -> text(R.id.textResolution).equals("QCIF") && shown().getWidth() == 176);

		DeviceInfo info = DeviceInfo.getInstance();
		int[][] bars = { { R.id.seekBarBrightness, 200 }, { R.id.seekBarConstrast, 100 }, { R.id.seekBarVolume, 7 } };
		for (int[] b : bars) {
			SeekBar s = (SeekBar) a.findViewById(b[0]);
			s.setProgress(b[1]);
			// The value is sent when the listener's onStopTrackingTouch runs, as on releasing a
			// drag; the spinner closing marks the answer.
			shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
			until(() -> !DeviceInfo.getInstance().isShowing);
		}
		// Brightness and contrast come back minus 128: 200 gives 72 and 100 gives -28; the volume
		// comes back as text.
		assertEquals(72, info.getBrightness());
		assertEquals(-28, info.getContrast());
		assertEquals("7", info.getMicVolume());
		int[] toggles = { R.id.ImageButton_Flip, R.id.ImageButton_Mirror, R.id.ImageButton_LedEnable, R.id.ImageButton_MulSensorEnable };
		for (int id : toggles)
			touch(id);
		// One query for the four settings; getCmd returns the answers in request order, so the
		// first four joined must read 1111.
		String all = "begin#image show flip_enable#image show mirror_enable#system show ledenable#system show sensortype#end#\0";
		until(() -> String.join("", java.util.Arrays.copyOf(info.getCmd(all), 4)).equals("1111") && !info.isShowing);
		for (int id : toggles)
			assertEquals(R.drawable.icon_on, bg(id));

		// The hide-screen dialog freezes the picture: the same Bitmap stays across 400 ms, and a
		// new one arrives once it is dismissed.
		click(R.id.ImageButton_leftside);
		assertTrue(ScreenHideDialog.getInstance().isShowing());
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		Bitmap last = shown();
		Thread.sleep(400);
		ShadowLooper.idleMainLooper();
		assertSame(last, shown());
		ScreenHideDialog.getInstance().dismiss();
		until(() -> shown() != last);
	}
}
