/*
 * Uses LiveViewTest's shared state and helpers through a static import. setUp resets them and
 * tearDown stops the live view, so each test begins with nothing running. The tests check the
 * app's bitmap ring, MainActivity.CurImage, the record and snapshot buttons for card states, and
 * DeviceInfo's two error values.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.SettingsTest.until;
import static com.cyrorex.mobilecam.LiveViewTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.cyrorex.mobilecamp2p.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The rules the live view rests on: the bitmap ring, the crop, the result codes, the getters' error values. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewRulesTest {
	@Before
	public void setUp() {
		reset();
	}

	@After
	public void tearDown() {
		stop();
	}

	@Test
	public void bitmapRingRotatesPerSizeUntilFreed() {
		// An inner class, so it is made on the application instance.
		MyApplication.VideBitmapShowClass ring = app.new VideBitmapShowClass();
		Bitmap[] b = new Bitmap[5];
		for (int i = 0; i < 5; i++)
			b[i] = ring.GetBitMap(4, 2);
		// Five requests for 4x2 give four distinct bitmaps, and the fifth is the first again: a
		// ring of four for each size.
		assertEquals(4, new java.util.HashSet<>(java.util.Arrays.asList(b)).size());
		assertSame(b[0], b[4]);
		// Another size has its own ring and does not move the 4x2 one, so the next 4x2 request is
		// b[1].
		Bitmap small = ring.GetBitMap(2, 2);
		assertEquals(2, small.getWidth());
		assertSame(b[1], ring.GetBitMap(4, 2));
		// FreeBitmap recycles every size; the next request makes a new bitmap.
		ring.FreeBitmap();
		assertTrue(b[0].isRecycled() && small.isRecycled());
		assertFalse(ring.GetBitMap(4, 2).isRecycled());
	}

	@Test
	public void cropKeepsOneCellOfNine() {
		// 7x6 pixels, each pixel's first byte its index: cell (2,1) is x 4..5 of rows 2..3; x 6 is never shown.
		byte[] f = new byte[7 * 6 * 4];
		for (int p = 0; p < 42; p++)
			f[4 * p] = (byte) p;
		// Cells are 7/3 = 2 by 6/3 = 2 pixels. Pixel p is y*7+x, so cell (2,1) gives 18, 19, 25
		// and 26, and these are written into the frame's first four pixels. Only get() is called,
		// so no onCreate runs.
		Robolectric.buildActivity(MainActivity.class).get().CurImage(f, 7, 6, 2, 1);
		assertArrayEquals(new byte[] { 18, 19, 25, 26 }, new byte[] { f[0], f[4], f[8], f[12] });
	}

	@Test
	public void recordAndSnapshotResults() throws Exception {
		// Local: the MobileCam folder can't be made, so the snapshot fails and recording stays off.
		dir.getParentFile().mkdirs();
		// An empty file at the folder's path keeps the folder from being made.
		assertTrue(dir.createNewFile());
		live();
		Dialog before = ShadowDialog.getLatestDialog();
		click(R.id.ImageButton_Record_Snapshot_Local);
		// Waits for a new dialog and for DeviceInfo to stop showing.
		until(() -> ShadowDialog.getLatestDialog() != before && !DeviceInfo.getInstance().isShowing);
		assertFalse(Director.getInstance().isRecording());
		assertEquals(R.drawable.btn_local_unselect, bg(R.id.ImageButton_Record_Snapshot_Local));
		click(R.id.ImageButton_local);
		click(R.id.ImageButton_Record_Snapshot_Local);
		assertEquals(a.getString(R.string.Fail) + "!", ShadowToast.getTextOfLatestToast());

		// Remote on a nearly full card: recording is refused with a message, a snapshot fails.
		cam().kv.put("vrec sd_totalsize", "100000");
		until(() -> bg(R.id.Image_sd_status) == R.drawable.icon_sd_low);
		click(R.id.ImageButton_Record_Snapshot_Remote);
		until(() -> says(a.getString(R.string.SDCardisFull)));
		MessageDialog.getInstance().OnClickYesBack();
		click(R.id.ImageButton_remote);
		// Clearing old toasts makes until() wait for a new Fail toast.
		ShadowToast.reset();
		click(R.id.ImageButton_Record_Snapshot_Remote);
		until(() -> (a.getString(R.string.Fail) + "!").equals(ShadowToast.getTextOfLatestToast()));

		// No card: the button only says so.
		cam().kv.put("vrec sd_totalsize", "0");
		until(() -> bg(R.id.Image_sd_status) == R.drawable.icon_sd_none);
		click(R.id.ImageButton_Record_Snapshot_Remote);
		assertTrue(says(a.getString(R.string.NotFoundSDCard)));
	}

	@Test
	public void remoteRecordWithoutRecordFunction() throws Exception {
		// D4 has a card but no record function: the remote button says so.
		SettingsTest.connect("CYRXAAAA0000000000D4", "4444");
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		// The card icon becomes visible once the card state is read; only then is the button
		// tapped.
		until(() -> a.findViewById(R.id.Image_sd_status).getVisibility() == View.VISIBLE);
		click(R.id.ImageButton_Record_Snapshot_Remote);
		until(() -> says(a.getString(R.string.NotSupportRecord)));
	}

	@Test
	public void gettersTellUnreadableReplyFromFailedChannel() throws Exception {
		connect();
		DeviceInfo info = DeviceInfo.getInstance();
		// A value longer than the 1024-byte reply buffer: the reply read holds no '#'.
		String big = new String(new char[1100]).replace('\0', '7');
		assertTrue(info.setCmd("begin#video set play_resolution " + big + "#vrec set enable " + big + "#end#\0"));
		// An unreadable reply gives 0, while a failed channel (camera offline) gives -1 below.
		assertEquals(0, info.getResolution(app));
		assertEquals(0, info.getRecordEnalbe());
		cam().online = false;
		assertEquals(-1, info.getResolution(app));
		assertEquals(-1, info.getRecordEnalbe());
	}
}
