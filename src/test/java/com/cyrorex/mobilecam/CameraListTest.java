/*
 * Helpers shared by the other list tests, then the list's own tests. list resets Ndk1, builds
 * SearcherActivity, saves the cameras through Director and idles the main looper so the rows
 * exist. menu swipes a row open to its two items (0 QR, 1 delete), open taps a row into
 * ConUIDDialog, and connect adds the password and taps save. message and started read what the
 * activity showed or launched.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.SettingsTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyrorex.mobilecamp2p.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qr_codescan.CreateQRImageTest;
import com.qr_codescan.QRCodeScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


import standin.Ndk1;

/** Scan, show QR, delete, connect and Wi-Fi direct from the camera list; AddUIDDialog. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	/**
	 * Twenty characters each, the UID length the scan rule accepts.
	 */
	static final String A1 = "CYRXAAAA0000000000A1", B2 = "CYRXAAAA0000000000B2", C3 = "CYRXAAAA0000000000C3";

	/** The camera list with the cameras (uid, name, ...) saved. */
	static SearcherActivity list(String... uidNames) {
		Ndk1.reset();
		SearcherActivity s = Robolectric.buildActivity(SearcherActivity.class).setup().get();
		// Arguments come in uid,name pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < uidNames.length; i += 2)
			Director.getInstance().addUID(uidNames[i], uidNames[i + 1], "");
		// Runs what the saves posted to the main thread, so the new rows are in the list.
		ShadowLooper.idleMainLooper();
		return s;
	}

	static void tap(View v) {
		// A real DOWN and UP pair, at event time 0, goes through the touch path rather than
		// performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The text of the message dialog on screen, null when none. */
	static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a MessageDialog still showing counts; a dismissed one, or any other dialog, gives
		// null.
		return d instanceof MessageDialog && d.isShowing() ? ((MessageDialog) d).TextViewMessage.getText().toString() : null;
	}

	static String started(SearcherActivity s) {
		// Peeking leaves the intent in place, so until() can poll this repeatedly.
		Intent i = shadowOf(s).peekNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Swipes the row to the left and taps its menu item. */
	static void menu(SearcherActivity s, int row, int item) {
		ListView lv = (ListView) s.findViewById(R.id.listView);
		ViewGroup r = (ViewGroup) lv.getChildAt(row);
		float y = r.getTop() + r.getHeight() / 2f;
		// A 200-pixel move to the left (x 300 to 100) within 20 ms, at the row's vertical middle,
		// slides its menu open; the menu is the row's second child.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
		ViewGroup menu = (ViewGroup) r.getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(item).performClick();
	}

	/** Taps the row: the connect dialog. */
	static ConUIDDialog open(SearcherActivity s, int row) {
		ListView lv = (ListView) s.findViewById(R.id.listView);
		// A fresh row view from the adapter goes to performItemClick, which calls the list's item
		// listener as a tap would.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return (ConUIDDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the row, types the password and taps Connect. */
	static void connect(SearcherActivity s, int row, String password) {
		ConUIDDialog d = open(s, row);
		d.etPassword.setText(password);
		d.findViewById(R.id.btn_dialog_save).performClick();
	}

	@Test
	public void scannedCodeIsSaved() throws Exception {
		SearcherActivity s = list();
		tap(s.findViewById(R.id.btn_SearchDevice));
		Intent scan = shadowOf(s).getNextStartedActivityForResult().intent;
		QRCodeScanActivity q = Robolectric.buildActivity(QRCodeScanActivity.class, scan).setup().get();
		android.hardware.Camera cam = ReflectionHelpers.getField(q, "mCamera");
		android.hardware.Camera.Size size = cam.getParameters().getPreviewSize();
		// The code is drawn at the preview size, so one bitmap pixel maps onto one frame byte.
		Bitmap code = CreateQRImageTest.createQRImage(A1 + ";5;Garden(2)", size.width, size.height);
		int[] px = new int[size.width * size.height];
		code.getPixels(px, 0, size.width, 0, 0, size.width, size.height);
		// NV21 holds w*h luminance bytes followed by w*h/2 chroma bytes.
		byte[] frame = new byte[px.length * 3 / 2]; // NV21: luminance first
		for (int i = 0; i < px.length; i++)
			frame[i] = (byte) px[i];
		// Calls the preview callback set in onResume; a successful decode finishes the scanner.
		shadowOf(cam).invokePreviewCallback(frame);
		assertTrue(q.isFinishing());
		// Hands the scanner's result code and intent back as the activity result.
		shadowOf(s).receiveResult(scan, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		// Garden(2) with 5 is listed as Garden-5.
		assertTrue(StartTest.rows(s).startsWith("Garden-5 " + A1 + " "));
	}

	@Test
	public void qrItemShowsTheCamerasCode() throws Exception {
		SearcherActivity s = list(A1, "Garden");
		menu(s, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		Bitmap b = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.qrcode_bitmap)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource l = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		// The QR menu item encodes the camera as uid;;name;;.
		assertEquals(A1 + ";;Garden;;", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(l))).getText());
		assertTrue(d.isShowing());
	}

	@Test
	public void deleteRemovesAndForcesWhenTheCameraIsOutOfReach() throws Exception {
		SearcherActivity s = list(A1, "Garden", C3, "Garage");
		// C3 is out of reach, so its delete fails after A1's succeeds.
		Ndk1.cameras.get(C3).online = false;
		menu(s, 0, 1);
		// Deleting does not finish at once, so the row is polled until it is gone.
		until(() -> !StartTest.rows(s).contains(A1));
		menu(s, 0, 1);
		until(() -> s.getString(R.string.DeleteFailForceDelete).equals(message()));
		// The row stays until force delete is confirmed.
		assertTrue(StartTest.rows(s).contains(C3));
		((MessageDialog) ShadowDialog.getLatestDialog()).mButtonYes.performClick();
		until(() -> StartTest.rows(s).isEmpty());
	}

	@Test
	public void connectOpensTheLiveViewAndRemembersThePassword() throws Exception {
		SearcherActivity s = list(A1, "Garden");
		ConUIDDialog d = open(s, 0);
		Button go = (Button) d.findViewById(R.id.btn_dialog_save);
		// Connect stays disabled while the password is empty.
		assertFalse(go.isEnabled());
		d.etPassword.setText("1234");
		assertTrue(go.isEnabled());
		d.findViewById(R.id.ImageButton_Remember).performClick();
		go.performClick();
		until(() -> started(s) != null);
		assertEquals(MainActivity.class.getName(), started(s));
		MyApplication app = (MyApplication) s.getApplication();
		// 2 for a connection by UID; the Wi-Fi direct test below expects 1.
		assertEquals(2, app.ConnectMode);
		assertEquals("Garden", app.PlayingDeviceName);
		assertEquals(Ndk1.HOST, app.PlayingDeviceIP);
		assertTrue(app.VideoConfig.HaveVideo && app.SystemConfig.HaveSDCard);
		// Reopening after remember shows the saved password and the user admin.
		d = open(s, 0);
		assertTrue(d.getRememberisSelect());
		assertEquals("1234", d.etPassword.getText().toString());
		assertEquals("admin", d.getUserName());
	}

	@Test
	public void fiveQuickTapsTurnWifiDirectOnWhichConnects() throws Exception {
		SearcherActivity s = list();
		Button b = (Button) s.findViewById(R.id.btn_WifiDirect);
		// 0 is a transparent text color; after five taps it is -1, which is opaque white.
		assertEquals(0, b.getCurrentTextColor());
		for (int i = 0; i < 5; i++)
			tap(b);
		assertEquals(-1, b.getCurrentTextColor());
		ShadowLooper.idleMainLooper();
		// Turning the mode on starts nothing by itself.
		assertNull(started(s));
		WifiListTest.joined("HomeNet"); // no camera's own network
		// On a network that is not the camera's own, the tap reports CannotConnectToTarget.
		tap(b);
		until(() -> s.getString(R.string.CannotConnectToTarget).equals(message()));
		MessageDialog.getInstance().mButtonYes.performClick();
		WifiListTest.joined("CYRX-Garden");
		// On the camera's network the tap opens the live view, addressed by host and the port from
		// getCameraPort(-1).
		tap(b);
		until(() -> started(s) != null);
		assertEquals(MainActivity.class.getName(), started(s));
		MyApplication app = (MyApplication) s.getApplication();
		assertEquals(1, app.ConnectMode);
		assertEquals(Ndk1.HOST + ":" + Director.getInstance().getCameraPort(-1), app.PlayingDeviceIP);
	}

	@Test
	public void addUidDialogSavesOnlyWithBothFields() {
		SearcherActivity s = list();
		AddUIDDialog d = new AddUIDDialog(s, s.getString(R.string.Save), s.getString(R.string.Cancel), v -> {});
		d.show();
		Button save = (Button) d.findViewById(R.id.btn_dialog_save);
		// Save is enabled only while both fields are non-empty; emptying either disables it again.
		assertFalse(save.isEnabled());
		d.etUserName.setText("admin");
		assertFalse(save.isEnabled());
		d.etPassword.setText("1234");
		assertTrue(save.isEnabled());
		d.etUserName.setText("");
		assertFalse(save.isEnabled());
		d.findViewById(R.id.btn_dialog_cancel).performClick();
		assertFalse(d.isShowing());
	}
}
