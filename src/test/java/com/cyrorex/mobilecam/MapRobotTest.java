/*
 * Tests of MapActivity and RobotActivity, each opened with an explicit intent naming its class.
 * The map tests send GPS lines through Director.eventReady. They compare the map's camera target
 * and markers with the coordinates after JWD:, taken either from the test's own lines or from the
 * lines MapActivity logged with the buffer= prefix. The robot test presses the direction buttons
 * and checks the action Ndk1 last received, then the status digits RobotActivity logged under
 * callBackRobotStatus, in order.
 */
package com.cyrorex.mobilecam;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.cyrorex.mobilecamp2p.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.Ndk1;

/** The map of the camera's GPS track and the robot controls. */
@RunWith(RobolectricTestRunner.class)
public class MapRobotTest {
	/** The activity as MainActivity's onClickMap / onRobotClick starts it. */
	static <T extends android.app.Activity> ActivityController<T> open(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup();
	}

	static GoogleMap map(MapActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static void assertAt(String fix, LatLng p) {
		// Takes the text after JWD: as latitude,longitude; trim drops a trailing newline, so
		// "JWD:22.5,114.1\n" yields 22.5 and 114.1.
		String[] ll = fix.substring(fix.indexOf("JWD:") + 4).trim().split(",");
		assertEquals(Double.parseDouble(ll[0]), p.latitude, 1e-9);
		assertEquals(Double.parseDouble(ll[1]), p.longitude, 1e-9);
	}

	/** The GPS lines the map received, as it logged them. */
	static List<String> fixes() {
		List<String> r = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(MapActivity.TAG))
			if (i.msg.startsWith("buffer=")) r.add(i.msg);
		return r;
	}

	@Test
	public void mapFollowsTheCamerasTrack() throws Exception {
		SettingsTest.connect(SettingsTest.A1, "1234");
		ActivityController<MapActivity> c = open(MapActivity.class);
		MapActivity a = c.get();
		GoogleMap map = map(a);
		SettingsTest.until(() -> map.getMarkers().size() >= 4);
		c.pause().stop(); // GPS events end
		// The sleep and idle deliver any fix already queued, so the logged fixes and the markers
		// are final before they are compared.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		List<String> fixes = fixes();
		List<Marker> markers = map.getMarkers();
		// centred on the first fix; the position marker on the last; one trail marker per later fix
		assertAt(fixes.get(0), map.getCameraPosition().target);
		assertAt(fixes.get(fixes.size() - 1), markers.get(0).getPosition());
		assertEquals(fixes.size(), markers.size());
		assertAt(fixes.get(1), markers.get(1).getPosition());

		// The GPS-position button recentres on the last fix at zoom 15.
		a.findViewById(R.id.ImageButton_GSPPOS).performClick();
		assertAt(fixes.get(fixes.size() - 1), map.getCameraPosition().target);
		assertEquals(15f, map.getCameraPosition().zoom, 0);
		a.findViewById(R.id.ImageButton_Home).performClick();
		assertTrue(a.isFinishing());
	}

	/** Sends one fix to the shown map; returns the markers then on it. */
	static int fix(MapActivity a, String line) {
		Director.eventReady(line);
		// The map is updated on the main thread, so idling runs the update before the markers are
		// counted.
		ShadowLooper.idleMainLooper();
		return map(a).getMarkers().size();
	}

	@Test
	public void eventWithoutNewlineIsIgnored() {
		Ndk1.reset();
		MapActivity a = open(MapActivity.class).get();
		// A line without a trailing newline changes nothing: one marker, and the map still at its
		// start point; the same line with a newline recentres it.
		assertEquals(1, fix(a, "JWD:22.5,114.1"));
		assertAt("JWD:39.761,116.434", map(a).getCameraPosition().target);
		assertEquals(1, fix(a, "JWD:22.5,114.1\n"));
		assertAt("JWD:22.5,114.1", map(a).getCameraPosition().target);
	}

	@Test
	public void trailMarkerOnlyPastThresholdOnEitherAxis() {
		Ndk1.reset();
		MapActivity a = open(MapActivity.class).get();
		// the first fix only centres; the start position is the trail's reference
		assertEquals(1, fix(a, "JWD:39.761,116.434\n"));
		// Each move is measured from the last marked point on each axis. A 0.00004 step on both
		// axes adds nothing, and 0.00006 on one axis adds a marker. 39.76102,116.43404 is only
		// 0.00004 from 39.76106,116.434, so it adds none, while each of the last three differs by
		// 0.00006 on one axis.
		assertEquals(1, fix(a, "JWD:39.76104,116.43404\n"));
		assertEquals(2, fix(a, "JWD:39.76106,116.434\n"));
		assertEquals(2, fix(a, "JWD:39.76102,116.43404\n"));
		assertEquals(3, fix(a, "JWD:39.76106,116.43406\n"));
		assertEquals(4, fix(a, "JWD:39.76106,116.434\n"));
		assertEquals(5, fix(a, "JWD:39.761,116.434\n"));
	}

	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** The robot statuses the callback logged, in order. */
	static String statuses() {
		StringBuilder s = new StringBuilder();
		// Strips the log prefix, leaving one status digit per logged line.
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("callBackRobotStatus"))
			s.append(i.msg.replace("sta=========", ""));
		return s.toString();
	}

	@Test
	public void robotButtonsDriveTheCamera() {
		// Camera E5 shows the robot button on the live view; that activity is destroyed before the
		// robot screen opens.
		SettingsTest.connect("CYRXAAAA0000000000E5", "5555");
		ActivityController<MainActivity> live = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(View.VISIBLE, live.get().findViewById(R.id.ImageButton_robot).getVisibility());
		live.pause().stop().destroy();
		ActivityController<RobotActivity> c = open(RobotActivity.class);
		RobotActivity a = c.get();
		assertEquals("01", statuses()); // begin, ready
		int[] ids = {R.id.btn_forward, R.id.btn_backwards, R.id.btn_turnleft, R.id.btn_turnright};
		String[] actions = {"forward", "backwards", "left", "right"};
		for (int i = 0; i < ids.length; i++) {
			// Pressing sends the button's direction and releasing sends stop.
			touch(a.findViewById(ids[i]), MotionEvent.ACTION_DOWN);
			assertEquals(actions[i], Ndk1.robotAction);
			touch(a.findViewById(ids[i]), MotionEvent.ACTION_UP);
			assertEquals("stop", Ndk1.robotAction);
		}
		// two held: releasing one keeps driving, releasing both stops
		touch(a.findViewById(R.id.btn_forward), MotionEvent.ACTION_DOWN);
		touch(a.findViewById(R.id.btn_turnleft), MotionEvent.ACTION_DOWN);
		touch(a.findViewById(R.id.btn_forward), MotionEvent.ACTION_UP);
		assertEquals("left", Ndk1.robotAction);
		touch(a.findViewById(R.id.btn_turnleft), MotionEvent.ACTION_CANCEL);
		assertEquals("stop", Ndk1.robotAction);
		c.pause().stop();
		// After begin and ready, eleven 4s for the actions sent, and 5 once the activity stops.
		assertEquals("01" + "44444444444" + "5", statuses()); // sent OK each time, end
	}
}
