/*
 * Drives the settings list and the image, recording, audio, date, time, OSD and LED screens under
 * Robolectric against cameras held by Ndk1. After each change it checks both the views and the
 * Cam's key-value map. connect prepares the app's saved-UID state and selects a camera, and every
 * test calls it first; until then pumps the main looper while the screens' camera calls finish.
 * The static helpers here are shared by the other settings and device test classes through static
 * imports.
 */
package com.cyrorex.mobilecam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Cam;
import standin.Ndk1;

/** The settings list and the image and recording, audio, date, time and OSD, and LED settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * A1 is the camera most tests connect to. PHONE_ID is written as ANDROID_ID and set as the
	 * push-notice IMEI, so a push registration appears among the camera's keys under that value.
	 */
	static final String A1 = "CYRXAAAA0000000000A1", PHONE_ID = "9f3c2a71b5e04d18";

	/** The calls SearcherActivity makes at start and ConnectRunnable on a tap, for a UID saved with its password. */
	static Cam connect(String uid, String password) {
		// Clears the camera state left over from earlier tests.
		Ndk1.reset();
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID); // no device id
		Director d = Director.getInstance();
		// Points Director at the UID file under the app's files folder, which addUID and the later
		// calls use.
		d.setUIDFilePath(new File(app.getFilesDir(), "uid").getPath());
		// Push type 2 together with PHONE_ID makes the later registration key read "system
		// noticeid 2 " followed by the phone id.
		d.setPushNoticeType(2);
		d.setPushNoticeImei(PHONE_ID);
		d.addUID(uid, "cam", "");
		d.modifyUserNamePasswordByUID(uid, "admin", password);
		// Both this call and InitMyApp must answer 1, so a failed selection or start stops the
		// test here instead of inside a screen.
		assertEquals(1, d.setCameraConnectUID(uid));
		assertEquals(1, ((MyApplication) app).InitMyApp());
		// Tests change this Cam's kv and online fields, and the screens react to the changes, so
		// the app talks to this same camera.
		return Ndk1.cameras.get(uid);
	}

	/** Runs the main looper until done holds, and still holds once what was posted meanwhile has run. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds, each with a 50 ms sleep, so about 10 s pass before the wait fails.
		for (int i = 0; i < 200; i++) {
			// While done is false, runs 50 ms of main-looper time so that delayed posts come due.
			if (!done.getAsBoolean())
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			else {
				// Once done is true, runs everything already posted and checks again, so a state
				// that a pending post would undo does not count.
				ShadowLooper.idleMainLooper();
				if (done.getAsBoolean())
					return;
			}
			// The sleep also follows a failed recheck, which gives worker threads time to post
			// their replies.
			Thread.sleep(50);
		}
		fail();
	}

	/**
	 * Joins the views' texts with single spaces, adding a space only once the result is not empty:
	 * "1.0.3", "", "" and "4.1V" give "1.0.3   4.1V", but an empty first text gives no leading
	 * space.
	 */
	static String text(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		return b.toString();
	}

	static void tap(View v) {
		// Sends a touch down and then up at (0,0), which reaches views that act on touch events;
		// performClick never sends these.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static List<String> rows(ListView lv, int textId) {
		List<String> r = new ArrayList<>();
		// Builds each row's view from the adapter, so rows can be read even though nothing is laid
		// out on screen.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return r;
	}

	static ListView choices() {
		// The list inside the SelectDialog singleton, which holds the choices currently offered.
		return (ListView) SelectDialog.getInstance().findViewById(R.id.listView);
	}

	static void pick(String text) {
		ListView lv = choices();
		int i = rows(lv, R.id.textName).indexOf(text);
		// Fails with the missing text as the message when no row matches.
		assertTrue(text, i >= 0);
		// The click uses the row's index as both its position and its id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** Taps the settings-list row that reads name; answers the screen it starts. */
	static String open(SetupListActivity s, String name) {
		ListView lv = (ListView) s.findViewById(R.id.listView);
		int i = rows(lv, R.id.textFileName).indexOf(name);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// The shadow keeps a queue of started intents, and this reads the class of the next one.
		return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listShowsWhatTheCameraOffersAndOpensEachScreen() {
		connect(A1, "1234");
		SetupListActivity s = Robolectric.buildActivity(SetupListActivity.class).setup().get();
		// The exact row order expected for A1; only the first seven rows are opened below.
		int[] labels = { R.string.WiFi, R.string.Privacy, R.string.Image, R.string.Audio, R.string.IDDateTime,
				R.string.LedControl, R.string.Systeminformation, R.string.SDCardFormat, R.string.ResetAllSetting,
				R.string.FirmwareUpgrade };
		Class<?>[] screens = { SetupWifiConfigActivity.class, SetupPrivacyConfigActivity.class,
				SetupImageConfigActivity.class, SetupPlayAudioFileListActivity.class, SetupTimeDateConfigActivity.class,
				SetupLedControlActivity.class, SetupSystemInfoActivity.class };
		List<String> want = new ArrayList<>();
		for (int l : labels)
			want.add(s.getString(l));
		// The list must match exactly, so any extra or missing function on A1 fails here.
		assertEquals(want, rows((ListView) s.findViewById(R.id.listView), R.id.textFileName));
		for (int i = 0; i < screens.length; i++)
			assertEquals(screens[i].getName(), open(s, want.get(i)));
	}

	@Test
	public void imageAndRecordSettingsAreReadAndChanged() throws Exception {
		Cam cam = connect(A1, "1234");
		SetupImageConfigActivity a = Robolectric.buildActivity(SetupImageConfigActivity.class).setup().get();
		until(() -> text(a, R.id.textFrameRate).equals("15"));
		assertEquals("CIF", text(a, R.id.textResolution));
		assertEquals("H264", text(a, R.id.textVideoCodec));
		// getCode type for channel 1 is read straight after loading.
		assertEquals(0, DeviceInfo.getInstance().getCodeType(1)); // H264 at CIF
		a.findViewById(R.id.TableRow_previewFrame).performClick();
		pick("10");
		// Picking 10 at CIF writes "video framerate 1", key 1 being CIF's resolution code.
		until(() -> "10".equals(cam.kv.get("video framerate 1")));

		// The record tab is tapped only once no loading view is up.
		until(() -> !DeviceInfo.getInstance().isShowing);
		tap(a.findViewById(R.id.btn_record));
		// The record time loads as 5 min; 10 min is then sent as 10 × 60 = 600 seconds to "ocx
		// recductime".
		until(() -> text(a, R.id.textRecordTime).equals("5 " + a.getString(R.string.min)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.TableLayout_Record).getVisibility());
		assertEquals(a.getString(R.string.Continuous), text(a, R.id.textRecordType));
		a.findViewById(R.id.TableRow_RecordTime).performClick();
		pick("10 " + a.getString(R.string.min));
		until(() -> "600".equals(cam.kv.get("ocx recductime")));
		tap(a.findViewById(R.id.ImageOverWrite));
		// Tapping the overwrite image sends 0 for cyclic storage.
		until(() -> "0".equals(cam.kv.get("vrec cyclic_storage")));
		tap(a.findViewById(R.id.ImagePushNoticeEnable));
		// Turning push notices on registers a key built from the push type and the phone id set in
		// connect.
		until(() -> cam.kv.containsKey("system noticeid 2 " + PHONE_ID));
		// A newly built screen must read the registration back and show icon_on.
		SetupImageConfigActivity b = Robolectric.buildActivity(SetupImageConfigActivity.class).setup().get();
		until(() -> !DeviceInfo.getInstance().isShowing);
		tap(b.findViewById(R.id.btn_record));
		until(() -> !DeviceInfo.getInstance().isShowing && shadowOf(b.findViewById(R.id.ImagePushNoticeEnable).getBackground()).getCreatedFromResId() == R.drawable.icon_on);
	}

	@Test
	public void audioEntryOfAMicOnlyCameraSetsTheMicrophone() throws Exception {
		// D4, password 4444, is a camera with audio but without the other optional functions.
		Cam cam = connect("CYRXAAAA0000000000D4", "4444");
		SetupListActivity s = Robolectric.buildActivity(SetupListActivity.class).setup().get();
		// no video, record, Wi-Fi or system functions: only the entries every camera has, and audio
		assertEquals(Arrays.asList(s.getString(R.string.Privacy), s.getString(R.string.Audio),
				s.getString(R.string.Systeminformation)), rows((ListView) s.findViewById(R.id.listView), R.id.textFileName));
		// For this camera the Audio row opens SetupAudioConfigActivity, while for A1 the same row
		// opens the audio-file list.
		assertEquals(SetupAudioConfigActivity.class.getName(), open(s, s.getString(R.string.Audio)));
		SetupAudioConfigActivity a = Robolectric.buildActivity(SetupAudioConfigActivity.class).setup().get();
		until(() -> text(a, R.id.textMicSelect).equals(a.getString(R.string.Internal)));
		a.findViewById(R.id.TableRow_MicSelect).performClick();
		pick(a.getString(R.string.External));
		until(() -> text(a, R.id.textMicSelect).equals(a.getString(R.string.External)));
		// External is sent as input type 1.
		assertEquals("1", cam.kv.get("audio inputtype"));
	}

	@Test
	public void dateTimeAndOsdAreShownSetAndSynced() throws Exception {
		Cam cam = connect(A1, "1234");
		SetupTimeDateConfigActivity a = Robolectric.buildActivity(SetupTimeDateConfigActivity.class).setup().get();
		// A1's date and time load as 2024-05-01 08:30:00 with the OSD text Camera.
		until(() -> text(a, R.id.editYear).equals("2024"));
		int[] ids = { R.id.editYear, R.id.editMonth, R.id.editDay, R.id.editHour, R.id.editMinute, R.id.editSecond };
		assertEquals("2024 05 01 08 30 00 Camera", text(a, R.id.editYear, R.id.editMonth, R.id.editDay, R.id.editHour,
				R.id.editMinute, R.id.editSecond, R.id.editID));
		String[] typed = { "2025", "2", "3", "4", "5", "6" };
		for (int i = 0; i < ids.length; i++)
			((TextView) a.findViewById(ids[i])).setText(typed[i]);
		// Single digits are typed in, and the camera receives a zero-padded date and time.
		tap(a.findViewById(R.id.btn_Setup));
		until(() -> "2025-02-03".equals(cam.kv.get("date sysdate")) && "04:05:06".equals(cam.kv.get("date systime")));
		// The month field is rewritten as "02" after the save.
		assertEquals("02", text(a, R.id.editMonth));

		// Sync sends the phone's current date and time; the time is checked only for its form,
		// since it keeps moving.
		tap(a.findViewById(R.id.btn_Sync));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		until(() -> today.replace('-', ' ').equals(text(a, R.id.editYear, R.id.editMonth, R.id.editDay)));
		assertEquals(today, cam.kv.get("date sysdate"));
		assertTrue(cam.kv.get("date systime").matches("\\d\\d:\\d\\d:\\d\\d"));

		// Turning the time stamp off writes "off" to the video OSD and 0 to the recording OSD, and
		// hides the OSD text row.
		tap(a.findViewById(R.id.imageTSEnable));
		until(() -> "off".equals(cam.kv.get("video osdenable 1")) && "0".equals(cam.kv.get("vrec osdenable")));
		assertEquals(View.GONE, a.findViewById(R.id.TableRow_OSD).getVisibility());
		tap(a.findViewById(R.id.imageTSEnable));
		// A second tap turns the time stamp back on and shows the row again.
		until(() -> "on".equals(cam.kv.get("video osdenable 1")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.TableRow_OSD).getVisibility());
		((TextView) a.findViewById(R.id.editID)).setText("Porch cam");
		// The OSD text is sent on leaving, to both the channel 1 video key and the recording key,
		// and the screen closes without asking.
		a.findViewById(R.id.ImageButton_Back).performClick();
		until(a::isFinishing);
		assertEquals("Porch cam", cam.kv.get("video osdtext 1"));
		assertEquals("Porch cam", cam.kv.get("vrec osdtext"));

		// a camera with the OSD text but no OSD switch (function list bit 2 clear)
		cam.kv.put("system appfun", cam.kv.get("system appfun").replace(";206;31;", ";206;27;"));
		// InitMyApp reads the function list again so the next screen sees the changed value.
		assertEquals(1, ((MyApplication) RuntimeEnvironment.getApplication()).InitMyApp());
		SetupTimeDateConfigActivity b = Robolectric.buildActivity(SetupTimeDateConfigActivity.class).setup().get();
		until(() -> text(b, R.id.editID).equals("Porch cam"));
		// The OSD text still loads, but the switch row is hidden.
		assertEquals(View.GONE, b.findViewById(R.id.TableRow_TSEnable).getVisibility());
	}

	static SetupLedControlActivity led() throws InterruptedException {
		SetupLedControlActivity a = Robolectric.buildActivity(SetupLedControlActivity.class).setup().get();
		// An empty control-mode label means the first reading has not arrived yet.
		until(() -> text(a, R.id.textControlMode).length() > 0);
		return a;
	}

	/** Back, then Yes in the dialog that asks to save. */
	static void leaveAndSave(Activity a) throws InterruptedException {
		a.findViewById(R.id.ImageButton_Back).performClick();
		MessageDialog.getInstance().mButtonYes.performClick();
		// The screen finishes only once the save is done, so checks of kv made after this see the
		// values written.
		until(a::isFinishing);
	}

	@Test
	public void ledSensitivityAndScheduleAreSavedOnLeaving() throws Exception {
		Cam cam = connect(A1, "1234");
		SetupLedControlActivity a = led();
		// A1 starts in auto mode at middle sensitivity, with the schedule rows hidden.
		assertEquals(a.getString(R.string.LedAutoMode), text(a, R.id.textControlMode));
		assertEquals(a.getString(R.string.LedMiddle), text(a, R.id.textSensitivity));
		assertEquals(View.GONE, a.findViewById(R.id.TableRow_StartTime).getVisibility());
		a.findViewById(R.id.TableRow_Sensitivity).performClick();
		pick(a.getString(R.string.LedHigh));
		leaveAndSave(a);
		// High sensitivity is written as threshold 2, and only when leaving with Yes.
		assertEquals("2", cam.kv.get("video lightsensorthreshold"));

		SetupLedControlActivity b = led();
		b.findViewById(R.id.TableRow_ControlMode).performClick();
		pick(b.getString(R.string.LedScheduleMode));
		until(() -> b.findViewById(R.id.TableRow_StartTime).getVisibility() == View.VISIBLE);
		// The schedule fields come from A1's keys: start 18:00:00, stop hour 06.
		assertEquals("18 00 00 06", text(b, R.id.editStartHour, R.id.editStartMinute, R.id.editStartSecond, R.id.editStopHour));
		((TextView) b.findViewById(R.id.editStartHour)).setText("19");
		leaveAndSave(b);
		// Schedule mode is sent as 1, and the start time is rebuilt from its three fields as
		// 19:00:00.
		assertEquals("1", cam.kv.get("system sensorledmode"));
		assertEquals("19:00:00", cam.kv.get("system sensorledstarttime"));
		assertEquals("06:00:00", cam.kv.get("system sensorledendtime"));
	}
}
