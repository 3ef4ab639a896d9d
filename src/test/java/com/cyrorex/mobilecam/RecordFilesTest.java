/*
 * Tests the phone's file list, playback, and the camera's SD file list. Files are made three ways:
 * record() records real frames through Director, lengthy() writes only a header claiming a length,
 * and jpg() writes blank JPEGs. rows() renders every adapter row as text so whole lists compare as
 * one string, and shows() polls until the spinner is down and that text matches. setUp resets Ndk1
 * and creates dir, because tests write into it before any activity runs.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.SettingsTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.Ndk1;

/** The phone files, playback, the camera's SD files and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecordFilesTest {
	static final String UID = "CYRXAAAA0000000000A1";
	MyApplication app;
	Director d;
	File dir;

	@Before
	public void setUp() {
		Ndk1.reset();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		d = Director.getInstance();
		dir = new File(Environment.getExternalStorageDirectory(), "MobileCam");
		dir.mkdirs();
	}

	/** The calls SearcherActivity.ConnectRunnable makes for a UID saved with its password. */
	void connect(String uid, String password) {
		d.setUIDFilePath(new File(app.getFilesDir(), "uid").getPath());
		d.addUID(uid, "cam", "");
		d.modifyUserNamePasswordByUID(uid, "admin", password);
		assertEquals(1, d.setCameraConnectUID(uid));
		// The selected camera's host and port, read with index -1, are copied into MyApplication
		// before InitMyApp.
		app.PlayingDeviceIP = d.getCameraHost(-1);
		app.PlayingDeviceHttpPort = "" + d.getCameraPort(-1);
		assertEquals(1, app.InitMyApp());
		app.ConnectMode = 2;
	}

	/** A local recording of the live picture (CIF, 352x288), as MainActivity's record button makes it. */
	void record(File f) throws Exception {
		// Resolution 1 is CIF, so the recording later plays back 352 wide.
		d.setResolution(1);
		assertTrue(d.setRecordFile(f.getPath()));
		d.setIsRecording(true);
		d.connectServerAt(0);
		// framesSent only grows, so the wait counts 15 frames from this point.
		long start = Ndk1.framesSent;
		until(() -> Ndk1.framesSent - start >= 15);
		// Recording is switched off before closeCam.
		d.setIsRecording(false);
		d.closeCam();
	}

	/** A recording header claiming sec seconds (1 frame a second, in the native stand-in's format). */
	static void lengthy(File f, int sec) throws Exception {
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f))) {
			// Five big-endian ints: a fixed leading value, then 1, 8000, 1 and sec. With sec 3725
			// the list shows 1:2:5, that is hours, minutes and seconds without padding.
			for (int v : new int[] { 0x53524543, 1, 8000, 1, sec })
				o.writeInt(v);
		}
	}

	static void jpg(File f, int w, int h) throws Exception {
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	static void touch(Activity a, int id) {
		View v = a.findViewById(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Each row as the list shows it: "name time [percent]". */
	static String rows(Activity a) {
		// Pending list updates run first, and each row is built fresh with getView; rows without a
		// percent view, as in the phone list, add nothing for it.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) a.findViewById(R.id.listView);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			b.append(((TextView) row.findViewById(R.id.textFileName)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.textPlayTime)).getText());
			TextView pc = (TextView) row.findViewById(R.id.textDownloadPercent);
			b.append(pc == null ? "" : " " + pc.getText()).append('\n');
		}
		return b.toString();
	}

	/** Waits until the list is loaded and shows these rows. */
	static void shows(Activity a, String rows) throws InterruptedException {
		until(() -> !DeviceInfo.getInstance().isShowing && rows(a).equals(rows));
	}

	/** Taps the mark image of row i. */
	static void mark(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		list.getAdapter().getView(i, null, list).findViewById(R.id.imageDownloadSelect).performClick();
	}

	/** Width of the picture the playback screen shows. */
	static int shown(PlaybackActivity p) {
		return ((ImageView) p.findViewById(R.id.imageView1)).getDrawable().getIntrinsicWidth();
	}

	@Test
	public void localFilesListFilterDeleteOpen() throws Exception {
		lengthy(new File(dir, "a.avi"), 3725);
		jpg(new File(dir, "b.jpg"), 40, 30);
		jpg(new File(dir, "c.jpg"), 40, 30);
		new File(dir, "notes.txt").createNewFile();
		Activity a = Robolectric.buildActivity(LocalRecordFileListActivity.class).setup().get();
		// The text file is not listed, and the pictures show no play time.
		assertEquals("a.avi 1:2:5\nc.jpg \nb.jpg \n", rows(a));
		touch(a, R.id.Button_photo);
		// The photo filter leaves only the JPEGs.
		assertEquals("c.jpg \nb.jpg \n", rows(a));
		mark(a, 0);
		a.findViewById(R.id.ImageButton_delete).performClick();
		MessageDialog.getInstance().mButtonYes.performClick();
		assertFalse(new File(dir, "c.jpg").exists());
		assertEquals("b.jpg \n", rows(a));
		mark(a, 0);
		a.findViewById(R.id.ImageButton_Play).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		// The path is passed on with a trailing #.
		assertEquals(new File(dir, "b.jpg").getAbsolutePath() + "#", open.getStringExtra("filepath"));
		ActivityController<PlaybackActivity> c = Robolectric.buildActivity(PlaybackActivity.class, open).setup();
		until(() -> shown(c.get()) == 40);
		c.pause().stop();
		assertTrue(dir.renameTo(new File(dir.getParentFile(), "gone"))); // the folder goes while its row is shown
		touch(a, R.id.Button_all);
		// With the folder gone, reloading the list leaves it empty.
		until(() -> ((ListView) a.findViewById(R.id.listView)).getChildCount() == 0);
	}

	@Test
	public void playbackPlaysPausesAndFinishes() throws Exception {
		connect(UID, "1234");
		File rec = new File(dir, "r.avi");
		record(rec);
		ActivityController<PlaybackActivity> c = Robolectric.buildActivity(PlaybackActivity.class,
				new Intent().putExtra("filepath", rec.getPath())).setup();
		PlaybackActivity p = c.get();
		// 352 wide is the CIF recording; the first click pauses and shows the spinner, the second
		// resumes and hides it.
		until(() -> shown(p) == 352 && d.isPlaybackPlaying());
		View play = p.findViewById(R.id.ImageButton_Play);
		play.performClick();
		// the spinner and the button are two messages: wait for both
		until(() -> d.isPlaybackPausing() && DeviceInfo.getInstance().isShowing
				&& shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.btn_file_play);
		play.performClick();
		until(() -> !d.isPlaybackPausing() && !DeviceInfo.getInstance().isShowing
				&& shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.btn_file_pause);
		// The 15-frame recording plays to its end, and the button returns to play.
		until(() -> !d.isPlaybackPlaying());
		until(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.btn_file_play);
		c.pause().stop();
	}

	ActivityController<DeviceRecordFileListActivity> sdList() throws Exception {
		ActivityController<DeviceRecordFileListActivity> c = Robolectric.buildActivity(DeviceRecordFileListActivity.class).setup();
		until(() -> !DeviceInfo.getInstance().isShowing);
		return c;
	}

	@Test
	public void cameraFilesListDownloadDeletePreview() throws Exception {
		connect(UID, "1234");
		// setSnapshot puts IMG_0001.jpg in the camera's SD folder; its row has an empty time and
		// percent, hence the two spaces.
		assertTrue(DeviceInfo.getInstance().setSnapshot());
		File sd = Ndk1.current.sdDir();
		lengthy(new File(sd, "REC_0001.avi"), 3725);
		ActivityController<DeviceRecordFileListActivity> c = sdList();
		DeviceRecordFileListActivity a = c.get();
		until(() -> rows(a).startsWith("IMG_0001.jpg  \nREC_0001.avi "));
		View list = a.findViewById(R.id.listView); // a drag: when it stops, the shown rows get their lengths
		// Down at y 10, then move and up at y 200.
		for (int act : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 10, act == MotionEvent.ACTION_DOWN ? 10 : 200, 0));
		until(() -> rows(a).equals("IMG_0001.jpg  \nREC_0001.avi 1:2:5 \n"));
		touch(a, R.id.Button_photo);
		ShadowLooper.idleMainLooper(); // the reload starts; the UI thread then waits until the reload has sent its last message
		// Waits up to 10 s (200 × 50 ms) for message -1 to be queued on the activity's handler.
		for (int i = 0; i < 200 && !a.handler.hasMessages(-1); i++)
			Thread.sleep(50);
		ListView lv = (ListView) list; // a tap on a shown row meanwhile finds that row
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		shows(a, "IMG_0001.jpg  \n");
		touch(a, R.id.Button_all);
		until(() -> !DeviceInfo.getInstance().isShowing && rows(a).contains("REC"));
		touch(a, R.id.Button_MarkAll);
		a.findViewById(R.id.ImageButton_Download).performClick();
		// Splitting on " 100%\n" with limit -1 gives 3 parts exactly when both rows end at 100%.
		until(() -> !DeviceInfo.getInstance().isShowing && rows(a).split(" 100%\n", -1).length == 3);
		// Each downloaded copy in dir matches the camera's bytes.
		for (String f : new String[] { "IMG_0001.jpg", "REC_0001.avi" })
			assertArrayEquals(Files.readAllBytes(new File(sd, f).toPath()), Files.readAllBytes(new File(dir, f).toPath()));
		touch(a, R.id.Button_UnmarkAll);
		mark(a, 0);
		a.findViewById(R.id.ImageButton_Play).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		ActivityController<PlaybackActivity> p = Robolectric.buildActivity(PlaybackActivity.class, open).setup();
		until(() -> shown(p.get()) == 352);
		p.pause().stop();
		a.findViewById(R.id.ImageButton_delete).performClick();
		// The delete prompt names the marked file.
		until(() -> MessageDialog.getInstance() != null && MessageDialog.getInstance().TextViewMessage.getText().toString().equals("IMG_0001.jpg"));
		MessageDialog.getInstance().mButtonYes.performClick();
		until(() -> !new File(sd, "IMG_0001.jpg").exists() && rows(a).startsWith("REC_0001.avi"));
		c.pause().stop();
	}
}
