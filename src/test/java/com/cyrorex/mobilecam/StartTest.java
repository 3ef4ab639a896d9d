/*
 * Robolectric tests of the start screen and the camera list. LoginActivity is built from an
 * intent. The settings written through DeviceInfo beforehand decide its path: with privacy off it
 * finishes and starts SearcherActivity, with privacy on it waits for a keyed-in password. login,
 * type and rows drive the screens as a user would. rows idles the main looper first so the list
 * shows posted updates.
 */
package com.cyrorex.mobilecam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start, with and without privacy, and the camera list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static LoginActivity login(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Clicks each key view in order and then the login button. With no keys it submits an empty
	 * entry, which rePromptClosesOnlyItself relies on.
	 */
	static void type(LoginActivity a, int... keys) {
		for (int k : keys) a.findViewById(k).performClick();
		a.findViewById(R.id.ImageButton_Login).performClick();
	}

	@Test
	public void privacyOffOpensTheListAtOnce() {
		LoginActivity a = login(new Intent());
		assertTrue(a.isFinishing());
		assertEquals(SearcherActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void privacyOnAsksThePassword() {
		DeviceInfo.getInstance().setPrivacyEnable(RuntimeEnvironment.getApplication(), true);
		DeviceInfo.getInstance().setPassword(RuntimeEnvironment.getApplication(), "42");
		LoginActivity a = login(new Intent());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The stored password is "42", so keys 4 then 1 give "41". That entry must be refused with
		// the PasswordError toast and the screen left open.
		type(a, R.id.ImageButton_4, R.id.ImageButton_1);
		assertEquals(a.getString(R.string.PasswordError), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The test relies on this long press clearing the typed digits; otherwise 4 and 2 would
		// append to "41" and the login would fail.
		a.findViewById(R.id.ImageButton_x).performLongClick();
		type(a, R.id.ImageButton_4, R.id.ImageButton_2);
		assertTrue(a.isFinishing());
		assertEquals(SearcherActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rePromptClosesOnlyItself() {
		DeviceInfo.getInstance().setPrivacyEnable(RuntimeEnvironment.getApplication(), true);
		DeviceInfo.getInstance().setLoginActivityCount(RuntimeEnvironment.getApplication(), 1);
		// Privacy is on, no password is set and NeedPassword is "1". Submitting must finish only
		// this screen, start nothing, and drop the login count from 1 to 0.
		LoginActivity a = login(new Intent().putExtra("NeedPassword", "1"));
		type(a);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, DeviceInfo.getInstance().getLoginActivityCount(a));
	}

	static String rows(SearcherActivity s) {
		// Runs the main looper's posted work first, so the adapter holds the latest cameras before
		// its rows are built.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) s.findViewById(R.id.listView);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row becomes "name host online", with spaces between the fields and a newline
			// after the online text.
			for (int id : new int[] { R.id.textViewCamName, R.id.textViewCamHost, R.id.textViewCamOnline })
				b.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.textViewCamOnline ? "\n" : " ");
		}
		return b.toString();
	}

	@Test
	public void savedCamerasAreListedAndKept() {
		SearcherActivity s = Robolectric.buildActivity(SearcherActivity.class).setup().get();
		// An empty adapter gives an empty string, so no camera is listed before one is added.
		assertEquals("", rows(s));
		Director.getInstance().addUID("CYRXAAAA0000000000A1", "Garden", "");
		String shown = rows(s);
		// Only the start of the row is compared, so the online column's text is not fixed by this
		// test.
		assertTrue(shown, shown.startsWith("Garden CYRXAAAA0000000000A1 "));
		// A second, freshly built SearcherActivity must show exactly the same rows, so the added
		// camera outlives the activity that first listed it.
		SearcherActivity again = Robolectric.buildActivity(SearcherActivity.class).setup().get();
		assertEquals(shown, rows(again));
	}
}
