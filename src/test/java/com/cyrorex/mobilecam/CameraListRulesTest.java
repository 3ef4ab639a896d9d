/*
 * Checks the rules through MyApplication and SearcherActivity, with camera answers set in Ndk1.
 * init saves A1 as Garden with admin/1234, connects, and returns InitMyApp's result, which the
 * tests expect to be 1 for this app's function list, 0 for another app's and -1 when nothing
 * answers. The other two tests feed scan results and connect attempts into the list.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.SettingsTest.until;
import static com.cyrorex.mobilecam.CameraListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyrorex.mobilecamp2p.R;
import com.qr_codescan.QRCodeScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import standin.Ndk1;

/** The rules behind the camera list actions: the function list, the scan result, the connect errors. */
@RunWith(RobolectricTestRunner.class)
public class CameraListRulesTest {

	/** Connects to A1 as ConnectRunnable does, the camera answering list as its function list; InitMyApp's answer. */
	static int init(MyApplication app, String list) {
		// Resetting first clears camera state left by earlier tests before A1's answer is set.
		Ndk1.reset();
		Ndk1.cameras.get(A1).kv.put("system appfun", list);
		Director d = Director.getInstance();
		d.setUIDFilePath(new File(app.getFilesDir(), "uid").getPath());
		d.addUID(A1, "Garden", "");
		d.modifyUserNamePasswordByUID(A1, "admin", "1234");
		// The connection must succeed (1) before InitMyApp can read the function list.
		assertEquals(1, d.setCameraConnectUID(A1));
		return app.InitMyApp();
	}

	@Test
	public void functionListSectionsAndBitFlags() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// video: 4 fields (mask 6, mask 9, 3 QCIF rates of which the section holds 1); audio 1; record 0; wifi 4; system 1
		assertEquals(1, init(app, "CYRX01;7;4;6;9;3;10;1;5;0;4;1;2;30;60;1;4096"));
		// The field after the app code lands in mDeviceNumber.
		assertEquals(7, app.mDeviceNumber);
		MyApplication.DeviceVideoConfig v = app.VideoConfig;
		assertTrue(v.HaveVideo && v.HaveQCIF && v.HaveCIF && !v.HavePlayMulChannel && !v.HaveD1);
		assertTrue(v.HaveFlip && v.HaveOsdText && !v.HaveMirror);
		assertEquals(Arrays.asList("10"), v.FrameQCIFList);
		assertEquals(3, v.FramelistCountQCIF);
		assertTrue(app.AudioConfig.HaveVolume && app.AudioConfig.HaveTalkback && !app.AudioConfig.HaveLineinOrMicin);
		assertFalse(app.RecordConfig.HaveRecord);
		assertTrue(app.WifiConfig.HaveSSID && !app.WifiConfig.HavePassword);
		assertEquals(Arrays.asList("30", "60"), app.WifiConfig.WifiCloseTimeList);
		assertTrue(app.SystemConfig.HaveMulSensor && !app.SystemConfig.HaveTimeSet);
	}

	@Test
	public void otherAppNumberOrNoFunctionList() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Another app's code gives 0 and leaves video unset.
		assertEquals(0, init(app, "OTHR02;7;0;0;0;0;0"));
		assertFalse(app.VideoConfig.HaveVideo);
		Ndk1.reset();
		// After a reset with no new connection, no function list arrives and InitMyApp returns -1.
		assertEquals(-1, app.InitMyApp());
	}

	@Test
	public void scanResultNeedsATwentyCharacterUidAndNamesBySuffix() {
		SearcherActivity s = list();
		Intent scan = new Intent(s, QRCodeScanActivity.class);
		s.startActivityForResult(scan, 1);
		// Four results in a row: the seven-character UID is rejected, and the other three are
		// saved in order. A1;5;Cam(2) shows as Cam-5, B2;;(x) keeps (x), and a bare C3 becomes new
		// device.
		for (String code : new String[] { "CYRX123;1;Short", A1 + ";5;Cam(2)", B2 + ";;(x)", C3 })
			shadowOf(s).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
		assertEquals(s.getString(R.string.InvalidUID) + "\nCYRX123", message());
		String rows = StartTest.rows(s);
		assertTrue(rows, rows.matches("Cam-5 " + A1 + " .*\n\\(x\\) " + B2 + " .*\nnew device " + C3 + " .*\n"));
	}

	@Test
	public void connectErrorsTellWhy() throws Exception {
		SearcherActivity s = list(A1, "Garden", B2, "Porch", "CYRXZZZZ0000000000Z9", "Gone");
		// Row 0 (A1, wrong password) gives AuthenticatingError, row 1 (B2, abcd) gives
		// NotSupportTypeOfDevice, and row 2 (an unknown UID, empty password) gives
		// CannotConnectToTarget.
		String[][] cases = { { "0000", s.getString(R.string.AuthenticatingError) },
				{ "abcd", s.getString(R.string.NotSupportTypeOfDevice) }, { "", s.getString(R.string.CannotConnectToTarget) } };
		for (int row = 0; row < 3; row++) {
			connect(s, row, cases[row][0]);
			until(() -> message() != null);
			assertEquals(cases[row][1], message());
			MessageDialog d = (MessageDialog) ShadowDialog.getLatestDialog();
			(row < 2 ? d.mButtonYes : d.mButtonCancel).performClick();
		}
		// unreachable offers a reconnect, which succeeds once the camera answers again
		Ndk1.cameras.get(A1).online = false;
		// The right password to an offline camera brings up the message whose Yes button reads
		// ReConnect.
		connect(s, 0, "1234");
		until(() -> message() != null);
		MessageDialog d = (MessageDialog) ShadowDialog.getLatestDialog();
		assertEquals(s.getString(R.string.ReConnect), d.mButtonYes.getText().toString());
		Ndk1.cameras.get(A1).online = true;
		d.mButtonYes.performClick();
		until(() -> started(s) != null);
		assertEquals(MainActivity.class.getName(), started(s));
	}
}
