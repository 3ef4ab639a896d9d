/*
 * Drives the device screens end to end: the camera's Wi-Fi in direct and client modes, the
 * phone-side privacy password and the home-key lock, system info with SD format, factory restore
 * and firmware upgrade, and the camera's audio-file list with play and download. Its until wraps
 * SettingsTest.until so that every wait also needs DeviceInfo's loading flag to be down. info,
 * row, dialog, audio and countdown are reused by SetupDeviceRulesTest. Restore and upgrade end in
 * a countdown run by worker threads, which countdown shortens by interrupting them.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.Cam;

/** Camera Wi-Fi, privacy, system info (restore, SD format, upgrade) and camera audio files. */
@RunWith(RobolectricTestRunner.class)
public class SetupDeviceTest {

	/** Runs the main looper until done holds and no loading view is up. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// The && tests isShowing first, so done is only evaluated once loading is over.
		SettingsTest.until(() -> !DeviceInfo.getInstance().isShowing && done.getAsBoolean());
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static SetupWifiConfigActivity wifi() throws InterruptedException {
		SetupWifiConfigActivity a = Robolectric.buildActivity(SetupWifiConfigActivity.class).setup().get();
		// SSID text filling in shows that the camera's Wi-Fi reply has been displayed.
		until(() -> text(a, R.id.editSSID).length() > 0);
		return a;
	}

	@Test
	public void cameraWifiIsReadChangedAndRestarted() throws Exception {
		Cam cam = connect(A1, "1234");
		SetupWifiConfigActivity a = wifi();
		// A1 starts in direct mode with SSID CYRX-Garden, WPA/WPA2 PSK, key 12345678, and Never
		// for the Wi-Fi off time.
		assertEquals("CYRX-Garden WPA/WPA2 PSK 12345678 " + a.getString(R.string.Never),
				text(a, R.id.editSSID, R.id.textEncrypt, R.id.editKey, R.id.textWifiOff));
		type(a, R.id.editSSID, "Garden2");
		type(a, R.id.editKey, "876");
		// A three-character key shows the length error while it is typed, before any save.
		until(() -> text(a, R.id.txtKeyErrorInfo).equals(a.getString(R.string.lengthmustbemore7)));
		type(a, R.id.editKey, "87654321");
		leaveAndSave(a);
		// A save in direct mode sends connect mode 1.
		assertEquals(Arrays.asList("Garden2", "87654321", "1"),
				Arrays.asList(cam.kv.get("wlan ssid"), cam.kv.get("wlan key"), cam.kv.get("wlan connectmode")));

		SetupWifiConfigActivity b = wifi();
		tap(b.findViewById(R.id.btn_client));
		until(() -> text(b, R.id.editDeviceName).equals("Garden"));
		// The client tab hides the direct-mode table.
		assertEquals(View.GONE, b.findViewById(R.id.TableLayout_WiFiDirect).getVisibility());
		type(b, R.id.editWPASSID, "HomeNet");
		type(b, R.id.editWPAKey, "home-key");
		leaveAndSave(b);
		// Client mode saves its SSID and key as wpassid and wpapsk, with connect mode 2.
		assertEquals(Arrays.asList("HomeNet", "home-key", "2"),
				Arrays.asList(cam.kv.get("wlan wpassid"), cam.kv.get("wlan wpapsk"), cam.kv.get("wlan connectmode")));

		cam.kv.put("system appfun", cam.kv.get("system appfun").replace(";5;255;3;", ";5;159;3;")); // client mode without SSID and key
		// InitMyApp reads the changed function list before the next screen is built.
		assertEquals(1, ((MyApplication) b.getApplication()).InitMyApp());
		SetupWifiConfigActivity c = wifi();
		tap(c.findViewById(R.id.btn_client));
		// The client tab still opens and shows the device name when the SSID and key are not
		// offered.
		until(() -> text(c, R.id.editDeviceName).equals("Garden"));
	}

	@Test
	public void privacyPasswordIsSavedAndTheHomeKeyLocks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Starts the app's first screen with no camera connected.
		Robolectric.buildActivity(SearcherActivity.class).setup();
		SetupPrivacyConfigActivity a = Robolectric.buildActivity(SetupPrivacyConfigActivity.class).setup().get();
		// Privacy is off at the start, so the password row is hidden.
		until(() -> a.findViewById(R.id.TableRow1).getVisibility() == View.GONE);
		tap(a.findViewById(R.id.imageEnable));
		until(() -> a.findViewById(R.id.TableRow1).getVisibility() == View.VISIBLE);
		type(a, R.id.editPassword, "2580");
		type(a, R.id.editCfPassword, "2580");
		a.findViewById(R.id.ImageButton_Back).performClick();
		// With matching passwords, Back saves and closes at once, with no dialog.
		assertTrue(a.isFinishing());
		assertTrue(DeviceInfo.getInstance().getPrivacyEnable(app));
		assertEquals("2580", DeviceInfo.getInstance().getPassword(app));

		// A close-system-dialogs broadcast with the reason homekey counts as pressing Home, and
		// the login count then becomes 1.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, DeviceInfo.getInstance().getLoginActivityCount(app));
		ActivityController<SetupSystemInfoActivity> next = Robolectric.buildActivity(SetupSystemInfoActivity.class).setup();
		Intent login = shadowOf(next.get()).getNextStartedActivity();
		// The next screen to start sends the user to LoginActivity with NeedPassword set to "1".
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("NeedPassword"));
		next.pause(); // no camera here: its reading stops, instead of answering in a later test
	}

	/** The system info screen's version, SD size, SD use and battery. */
	static String info() throws InterruptedException {
		// A new screen on each call makes the reading follow the camera's current keys and
		// function list.
		SetupSystemInfoActivity a = Robolectric.buildActivity(SetupSystemInfoActivity.class).setup().get();
		until(() -> text(a, R.id.textVersion).length() > 0);
		return text(a, R.id.textVersion, R.id.textSDTotalSize, R.id.textSDPercent, R.id.textBattery);
	}

	/** Taps the settings-list row that reads name. */
	static void row(SetupListActivity s, int name) {
		ListView lv = (ListView) s.findViewById(R.id.listView);
		int i = rows(lv, R.id.textFileName).indexOf(s.getString(name));
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// Runs what the click posted, so the confirm dialog is up when row returns.
		ShadowLooper.idleMainLooper();
	}

	static String dialog() {
		// Returns an empty string when no dialog exists yet, so until conditions can call it
		// before any dialog appears.
		return MessageDialog.getInstance() == null ? "" : MessageDialog.getInstance().TextViewMessage.getText().toString();
	}

	/** Lets the list's countdown (30 s after restore, 120 s after upgrade) run out: each one-second wait is interrupted. */
	static void countdown(SetupListActivity s) throws InterruptedException {
		// Up to 4000 rounds, each with looper work and a 2 ms sleep, interrupting every thread
		// whose stack runs code in a class nested in SetupListActivity.
		for (int i = 0; i < 4000 && !s.isFinishing(); i++) {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (Arrays.toString(t.getStackTrace()).contains(SetupListActivity.class.getName() + "$"))
					t.interrupt();
			ShadowLooper.idleMainLooper();
			Thread.sleep(2);
		}
		until(s::isFinishing);
		// When the countdown ends, the app is flagged to go to the Wi-Fi screen.
		assertTrue(((MyApplication) s.getApplication()).NeedGotoWifiActivity);
	}

	@Test
	public void systemInfoFormatRestoreAndUpgrade() throws Exception {
		Cam cam = connect(A1, "1234");
		// A1 reads version 1.0.3, a 7.28G card, 2% used and 3.9V.
		assertEquals("1.0.3 7.28G 2% 3.9V", info());
		ActivityController<SetupSystemInfoActivity> c = Robolectric.buildActivity(SetupSystemInfoActivity.class).setup();
		until(() -> text(c.get(), R.id.textVersion).length() > 0);
		cam.kv.put("system version", "1.0.4");
		// A pause followed by a resume makes the screen read the camera again and pick up the new
		// version.
		c.pause().resume(); // back from another screen: read again
		until(() -> text(c.get(), R.id.textVersion).equals("1.0.4"));

		// A 4096-byte file on the card, so the format can be seen to empty it.
		Files.write(new File(cam.sdDir(), "REC_0001.avi").toPath(), new byte[4096]);
		SetupListActivity s = Robolectric.buildActivity(SetupListActivity.class).setup().pause().resume().get(); // back from a screen
		row(s, R.string.SDCardFormat);
		MessageDialog.getInstance().mButtonYes.performClick();
		// The OK dialog appears after the camera has formatted, and by then the card folder is
		// empty.
		until(() -> dialog().equals(s.getString(R.string.OK)));
		assertEquals(0, cam.sdDir().list().length);
		cam.kv.put("vrec sd_format", "10"); // a status other than 0: not done
		assertFalse(DeviceInfo.getInstance().isSDFormatOK());

		// The SSID is renamed first so the restore can be seen putting CYRX-Garden back.
		cam.kv.put("wlan ssid", "Renamed");
		row(s, R.string.ResetAllSetting);
		MessageDialog.getInstance().mButtonYes.performClick();
		// The reset has already happened when Yes returns; the countdown comes after it.
		assertEquals("CYRX-Garden", cam.kv.get("wlan ssid"));
		countdown(s);
		assertEquals(s.getString(R.string.OK) + "!", ShadowToast.getTextOfLatestToast());

		((MyApplication) s.getApplication()).NeedGotoWifiActivity = false; // as the camera list does on return
		// A new list is built because s has finished.
		SetupListActivity u = Robolectric.buildActivity(SetupListActivity.class).setup().get();
		row(u, R.string.FirmwareUpgrade);
		MessageDialog.getInstance().mButtonYes.performClick(); // the SD card is in
		ShadowLooper.idleMainLooper();
		// A second dialog asks for the upgrade itself to be confirmed.
		assertEquals(u.getString(R.string.FirmwareUpgrade), dialog());
		MessageDialog.getInstance().mButtonYes.performClick();
		countdown(u);
		assertEquals(u.getString(R.string.OK) + "!", ShadowToast.getTextOfLatestToast());
	}

	/** The audio file screen over the camera's card holding files; pause() it at the end (its status timer stops). */
	static ActivityController<SetupPlayAudioFileListActivity> audio(Cam cam, String... files) throws Exception {
		for (String f : files)
			Files.write(new File(cam.sdDir(), f).toPath(), new byte[800]);
		ActivityController<SetupPlayAudioFileListActivity> c = Robolectric.buildActivity(SetupPlayAudioFileListActivity.class).setup();
		// Waits until there are as many rows as files written.
		until(() -> ((ListView) c.get().findViewById(R.id.listView)).getCount() == files.length);
		return c;
	}

	@Test
	public void cameraAudioFilesAreListedAndPlayed() throws Exception {
		Cam cam = connect(A1, "1234");
		ActivityController<SetupPlayAudioFileListActivity> c = audio(cam, "bark.wav", "bell.wav");
		SetupPlayAudioFileListActivity a = c.get();
		ListView lv = (ListView) a.findViewById(R.id.listView);
		assertEquals(Arrays.asList("bark.wav", "bell.wav"), rows(lv, R.id.textFileName));
		// Marks bell.wav for both play and download.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.imageDownloadSelect).performClick();
		a.findViewById(R.id.ImageButton_Play).performClick();
		until(() -> "bell.wav".equals(cam.kv.get("audio curplay")));
		// Play puts the marked file in the play list and sets play_enable to 1.
		assertEquals("bell.wav 1", cam.kv.get("audio play_list") + " " + cam.kv.get("audio play_enable"));
		// The playing icon appears on the bell.wav row.
		until(() -> lv.getAdapter().getView(1, null, lv).findViewById(R.id.imageFileType).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.ImageButton_Download).performClick();
		// Downloads go to MobileCam under external storage; the download counts as done when the
		// file has 800 bytes and the row shows 100%.
		File got = new File(android.os.Environment.getExternalStorageDirectory(), "MobileCam/bell.wav");
		until(() -> got.length() == 800 && ((TextView) lv.getAdapter().getView(1, null, lv)
				.findViewById(R.id.textDownloadPercent)).getText().toString().equals("100%"));

		// Tapping a row plays that file directly.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		until(() -> "bark.wav".equals(cam.kv.get("audio curplay")));
		tap(a.findViewById(R.id.Button_video));
		ShadowLooper.idleMainLooper(); // the reload starts: its worker changes no row under the list view
		// Checks 20 times, 100 ms apart, that the list view's count matches its adapter's while
		// the reload runs.
		for (int i = 0; i < 20; i++, Thread.sleep(100))
			assertEquals(lv.getCount(), lv.getAdapter().getCount());
		// Once reloaded, the video tab lists only the file that is playing.
		until(() -> rows(lv, R.id.textFileName).equals(Arrays.asList("bark.wav")));
		a.findViewById(R.id.ImageButton_Play).performClick(); // stop: the play list stays
		// Stopping sends play_enable 0.
		SettingsTest.until(() -> "0".equals(cam.kv.get("audio play_enable")));
		assertEquals("bell.wav", cam.kv.get("audio play_list"));
		c.pause();
	}
}
