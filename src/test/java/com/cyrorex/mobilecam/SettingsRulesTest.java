/*
 * Checks the edge rules of the camera settings screens against the Cam that connect returns. The
 * cases are: which frame rates are offered at each play resolution, how a running recording blocks
 * a change of resolution or record frame rate, what the date and time fields show when the camera
 * has no value, and LED schedule times that are out of range or cannot be saved. Every step drives
 * the UI and then waits with until, because the screens update on the main looper only after the
 * camera answers. A1 and the UI helpers come from SettingsTest, and dialog comes from
 * SetupDeviceTest.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.SettingsTest.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import com.cyrorex.mobilecamp2p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Cam;

/** The rules the settings screens rest on: frame-rate lists by resolution, text forms, rejected input. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	@Test
	public void frameRatesFollowThePlayResolutionWhichRecordingLocks() throws Exception {
		Cam cam = connect(A1, "1234");
		SetupImageConfigActivity a = Robolectric.buildActivity(SetupImageConfigActivity.class).setup().get();
		// The frame-rate label filling in shows that the first reading has arrived; the choice
		// lists are only opened after that.
		until(() -> text(a, R.id.textFrameRate).equals("15"));
		a.findViewById(R.id.TableRow_previewFrame).performClick();
		assertEquals(Arrays.asList("10", "15", "25"), rows(choices(), R.id.textName)); // CIF, code 1
		// SelectDialog is a singleton, so it is dismissed before the next row click opens a new
		// list.
		SelectDialog.getInstance().dismiss();
		// Key "video framerate 0" holds the rate for resolution code 0, and the screen shows it
		// after switching to D1.
		cam.kv.put("video framerate 0", "10");
		a.findViewById(R.id.TableRow_previewResolution).performClick();
		pick("D1");
		// Picking D1 writes code 0 to "video play_resolution"; both the camera and the label must
		// change before the test goes on.
		until(() -> "0".equals(cam.kv.get("video play_resolution")) && text(a, R.id.textResolution).equals("D1"));
		until(() -> text(a, R.id.textFrameRate).equals("10")); // the reload after the change
		a.findViewById(R.id.TableRow_previewFrame).performClick();
		assertEquals(Arrays.asList("10", "15"), rows(choices(), R.id.textName)); // D1, code 0
		SelectDialog.getInstance().dismiss();

		// With recording on, the screen must refuse a change of resolution.
		cam.kv.put("vrec enable", "1");
		a.findViewById(R.id.TableRow_previewResolution).performClick();
		pick("QCIF");
		// The refusal is the NeedShutRecord message, shown in the MessageDialog.
		until(() -> SetupDeviceTest.dialog().equals(a.getString(R.string.NeedShutRecord)) && MessageDialog.getInstance().isShowing());
		until(() -> !DeviceInfo.getInstance().isShowing);
		// The label and the camera both keep D1 (code 0), so the QCIF pick was dropped.
		assertEquals("D1", text(a, R.id.textResolution));
		assertEquals("0", cam.kv.get("video play_resolution"));
		assertEquals(5, new RemoteDeviceInfo().getFrameRate()); // 15 fps, the sixth rate
		cam.kv.remove("video framerate"); // the camera answers "NO FOUND"
		// -1 means the camera gave no value, as distinct from a rate index.
		assertEquals(-1, new RemoteDeviceInfo().getFrameRate());
		// TimeSec2Str splits 3725 s as 3725 / 3600 = 1 hour, with a remainder of 125 s, which is 2
		// min and 5 s; each number is followed by a space and then its unit, with nothing after
		// the unit.
		assertEquals("1 " + a.getString(R.string.Hour) + "2 " + a.getString(R.string.min) + "5 " + a.getString(R.string.sec),
				a.TimeSec2Str(3725));
		// Closes the refusal dialog before the next screen is built.
		MessageDialog.getInstance().mButtonYes.performClick();

		// Code 4 shows as 1080P on a newly built screen, so the label is read from the camera when
		// the screen is created.
		cam.kv.put("video play_resolution", "4");
		SetupImageConfigActivity b = Robolectric.buildActivity(SetupImageConfigActivity.class).setup().get();
		until(() -> text(b, R.id.textResolution).equals("1080P"));

		// a camera that plays on its own channel (function list bit 0) keeps a record frame rate apart
		cam.kv.put("system appfun", cam.kv.get("system appfun").replace(";206;", ";207;"));
		// InitMyApp is run again so the app reads the changed function list; it answers 1 here, as
		// it does in connect.
		assertEquals(1, ((MyApplication) RuntimeEnvironment.getApplication()).InitMyApp());
		SetupImageConfigActivity c = Robolectric.buildActivity(SetupImageConfigActivity.class).setup().get();
		until(() -> !DeviceInfo.getInstance().isShowing);
		// The record tab holds the record frame-rate row.
		tap(c.findViewById(R.id.btn_record));
		until(() -> text(c, R.id.textRecFrameRate).equals("15"));
		c.findViewById(R.id.TableRow_RecordFrame).performClick();
		pick("10");
		// "vrec enable" is still 1, so picking 10 as the record rate is refused in the same way as
		// the resolution change.
		until(() -> MessageDialog.getInstance().isShowing() && SetupDeviceTest.dialog().equals(c.getString(R.string.NeedShutRecord)));
		until(() -> !DeviceInfo.getInstance().isShowing);
		// The label and "vrec framerate" both keep 15.
		assertEquals("15", text(c, R.id.textRecFrameRate));
		assertEquals("15", cam.kv.get("vrec framerate"));
	}

	@Test
	public void dateTimeForms() throws Exception {
		Cam cam = connect(A1, "1234");
		// Removing both keys leaves the camera with no date or time to report.
		cam.kv.remove("date sysdate");
		cam.kv.remove("date systime");
		SetupTimeDateConfigActivity a = Robolectric.buildActivity(SetupTimeDateConfigActivity.class).setup().get();
		// The year field is the first sign that the reading has arrived.
		until(() -> text(a, R.id.editYear).equals("1900"));
		// "NO FOUND" shows as 1900-00-00 00:00:00, the month and day fields lift 0 to 1
		assertEquals("1 1 00 00 00", text(a, R.id.editMonth, R.id.editDay, R.id.editHour, R.id.editMinute, R.id.editSecond));
		((TextView) a.findViewById(R.id.editYear)).setText("");
		// Setup with an empty year must be refused with a toast before anything is sent.
		tap(a.findViewById(R.id.btn_Setup));
		until(() -> a.getString(R.string.DateOrTimeFormatError).equals(ShadowToast.getTextOfLatestToast()));
		// "date sysdate" is still unset, so nothing reached the camera.
		assertNull(cam.kv.get("date sysdate"));
		assertEquals("0000", text(a, R.id.editYear)); // short fields are padded, then the whole is checked
	}

	@Test
	public void ledTimeOutOfRangeSendsNothing() throws Exception {
		Cam cam = connect(A1, "1234");
		// led returns only once the control-mode label has text.
		SetupLedControlActivity a = led();
		a.findViewById(R.id.TableRow_ControlMode).performClick();
		pick(a.getString(R.string.LedScheduleMode));
		// Switching to schedule mode fills the start hour with 18, taken from the camera's start
		// time.
		until(() -> text(a, R.id.editStartHour).equals("18"));
		((TextView) a.findViewById(R.id.editStartHour)).setText("25");
		// Back asks whether to save, and Yes starts the check of the typed times.
		a.findViewById(R.id.ImageButton_Back).performClick();
		MessageDialog.getInstance().mButtonYes.performClick();
		// Hour 25 is out of range, so the save fails with SetFail followed by NeedtoExit.
		until(() -> SetupDeviceTest.dialog().equals(a.getString(R.string.SetFail) + a.getString(R.string.NeedtoExit)));
		assertFalse(a.isFinishing());
		// Neither the mode nor the start time reached the camera.
		assertEquals("0", cam.kv.get("system sensorledmode"));
		assertEquals("18:00:00", cam.kv.get("system sensorledstarttime"));

		// Cancel keeps the screen open for another try.
		MessageDialog.getInstance().mButtonCancel.performClick();
		((TextView) a.findViewById(R.id.editStartHour)).setText("19");
		((TextView) a.findViewById(R.id.editStartMinute)).setText("61");
		a.findViewById(R.id.ImageButton_Back).performClick();
		MessageDialog.getInstance().mButtonYes.performClick();
		// Minute 61 fails in the same way, and the field at fault takes focus with its two
		// characters selected.
		until(() -> MessageDialog.getInstance().isShowing()
				&& SetupDeviceTest.dialog().equals(a.getString(R.string.SetFail) + a.getString(R.string.NeedtoExit))
				&& a.findViewById(R.id.editStartMinute).isFocused()
				&& ((EditText) a.findViewById(R.id.editStartMinute)).getSelectionEnd() == 2); // focused with its text selected
		// The camera's start time is unchanged after the second refusal.
		assertEquals("18:00:00", cam.kv.get("system sensorledstarttime"));

		// the camera does not answer the save
		MessageDialog.getInstance().mButtonCancel.performClick();
		((TextView) a.findViewById(R.id.editStartMinute)).setText("00");
		// Every time is now valid, so a failure here can only come from the camera being offline.
		cam.online = false;
		a.findViewById(R.id.ImageButton_Back).performClick();
		MessageDialog.getInstance().mButtonYes.performClick();
		until(() -> MessageDialog.getInstance().isShowing()
				&& SetupDeviceTest.dialog().equals(a.getString(R.string.SetFail) + a.getString(R.string.NeedtoExit)));
		// A save that fails keeps the screen open, just as bad input does.
		assertFalse(a.isFinishing());
	}

	@Test
	public void ledScheduleWithoutAStartTime() throws Exception {
		Cam cam = connect(A1, "1234");
		// Without a start time, the screen's first reading fails and shows UpdateFail.
		cam.kv.remove("system sensorledstarttime");
		SetupLedControlActivity a = Robolectric.buildActivity(SetupLedControlActivity.class).setup().get();
		until(() -> a.getString(R.string.UpdateFail).equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.TableRow_ControlMode).performClick();
		// Schedule mode can still be picked, and the stop hour still fills with 06 from the
		// camera.
		pick(a.getString(R.string.LedScheduleMode));
		until(() -> text(a, R.id.editStopHour).equals("06"));
		// The mode label follows the pick even though the start time is missing.
		assertEquals(a.getString(R.string.LedScheduleMode), text(a, R.id.textControlMode));
	}
}
