/*
 * Robolectric tests of WifiScanListActivity against the shadow WifiManager. Each test sets the
 * scanned networks with inRange, builds the screen, reads its rows back as text and taps rows or
 * buttons to drive the key dialogs. Joining is faked by joined, which sets the shadow's connection
 * info and broadcasts a supplicant state change. The tests then wait with until for the screen to
 * start its next activity. Ndk1 is reset before every test, and the field screen lets started()
 * peek at what the last opened screen launched.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.CameraListTest.tap;
import static com.cyrorex.mobilecam.SettingsTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.Ndk1;

/** The phone's Wi-Fi list, joining a network with its key or by hand, then the camera on it. */
@RunWith(RobolectricTestRunner.class)
public class WifiListTest {
	WifiManager wifi;
	/**
	 * The screen last built by open; started() reads its shadow, so it is null until open has run.
	 */
	WifiScanListActivity screen;

	@Before
	public void phone() {
		// Resets Ndk1 before each test; one test later compares the camera host against Ndk1.HOST.
		Ndk1.reset();
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone sees these networks (ssid, capabilities, ...). The shadow's startScan broadcasts
	 * whenever it has results and the screen rescans on each broadcast: endless on a paused
	 * looper, so the list looks empty to that check alone. */
	void inRange(String... ssidCaps) {
		List<ScanResult> l = new ArrayList<ScanResult>() {
			public boolean isEmpty() { return true; }
		};
		// Arguments come in ssid/capabilities pairs. An odd count reads past the end of the array
		// and throws.
		for (int i = 0; i < ssidCaps.length; i += 2) {
			ScanResult r = new ScanResult();
			r.SSID = ssidCaps[i];
			r.capabilities = ssidCaps[i + 1];
			// i steps by 2, so the levels are -40, -70, -100, -130 dBm for the first four
			// networks, the first being the strongest.
			r.level = -40 - 15 * i;
			l.add(r);
		}
		shadowOf(wifi).setScanResults(l);
	}

	WifiScanListActivity open(String... ssidCaps) {
		inRange(ssidCaps);
		return screen = Robolectric.buildActivity(WifiScanListActivity.class).setup().get();
	}

	/** Each row: name, status, "lock" when a key is asked, "*" when a favourite. */
	static String rows(WifiScanListActivity a) {
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) a.findViewById(R.id.listView);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView status = (TextView) row.findViewById(R.id.textWifiStatus);
			// The favourite mark is an ImageView, so it is read by the resource its drawable came
			// from: bg_wifi_favo means a favourite.
			ImageView fav = (ImageView) row.findViewById(R.id.imageCheckBox);
			b.append(((TextView) row.findViewById(R.id.textWifiName)).getText())
					.append(status.getVisibility() == View.VISIBLE ? " " + status.getText() : "")
					.append(row.findViewById(R.id.imageNeedPassword).getVisibility() == View.VISIBLE ? " lock" : "")
					.append(shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.bg_wifi_favo ? " *\n" : "\n");
		}
		return b.toString();
	}

	static Dialog tapRow(WifiScanListActivity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Passes the row view, with the position used as both position and id, as the list would
		// for a real tap. The dialog that opens in response is then the latest one.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The phone has joined ssid and says so. */
	static void joined(String ssid) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		// Setting the shadow's connection info notifies nobody; this state-change broadcast is
		// what makes listening receivers read the new info.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
	}

	String started() {
		// Peek rather than get leaves the intent queued, so until can poll started() repeatedly
		// and the assertion after it still sees the same intent.
		Intent i = shadowOf(screen).peekNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void tapAsksTheKeyJoinsAndOpensTheCamera() throws Exception {
		WifiScanListActivity a = open("Home", "[WPA2-PSK-CCMP][ESS]", "CYRX-Garden", "[WPA2-PSK-CCMP][ESS]");
		// Both networks are unsaved WPA2, so both show the lock, in scan order.
		assertEquals("Home lock\nCYRX-Garden lock\n", rows(a));
		Dialog d = tapRow(a, 1);
		assertEquals("CYRX-Garden", text(d, R.id.tv_dialog_name));
		// The dialog's key type keeps only "WPA2-PSK" of the capabilities "[WPA2-PSK-CCMP][ESS]".
		assertEquals("WPA2-PSK", text(d, R.id.textKeyType));
		((EditText) d.findViewById(R.id.et_dialog_password)).setText("1234");
		// WPA passphrases need 8 to 63 characters, so a four-character key must keep OK disabled.
		assertFalse(d.findViewById(R.id.btn_dialog_ok).isEnabled());
		((EditText) d.findViewById(R.id.et_dialog_password)).setText("12345678");
		d.findViewById(R.id.btn_dialog_ok).performClick();
		WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
		// Android stores a passphrase PSK wrapped in double quotes; an unquoted value would be
		// read as a hex key.
		assertEquals("\"12345678\"", saved.preSharedKey);
		assertTrue(shadowOf(wifi).isNetworkEnabled(saved.networkId));
		// Once saved, CYRX-Garden is listed first and without the lock.
		assertEquals("CYRX-Garden\nHome lock\n", rows(a));
		joined("CYRX-Garden");
		// The next activity starts only after the broadcast has been handled, so the test waits on
		// started() instead of checking at once.
		until(() -> started() != null);
		// Joining CYRX-Garden opens MainActivity; in the hand-added Shed test below, joining opens
		// SearcherActivity instead.
		assertEquals(MainActivity.class.getName(), started());
		assertEquals("CYRX-Garden Connected\nHome lock\n", rows(a));
		// the camera's SD files are fetched from http://<PlayingDeviceIP>/sd/<file>
		assertEquals(Ndk1.HOST, new URL("http://" + ((MyApplication) a.getApplication()).PlayingDeviceIP + "/sd/IMG_0001.jpg").getHost());
	}

	@Test
	public void networkAddedByHandNeedsItsKeyAndWithoutACameraGoesToTheList() throws Exception {
		// No arguments means an empty scan list, so only the add button is used.
		WifiScanListActivity a = open();
		tap(a.findViewById(R.id.btn_add));
		AddNetDialog d = AddNetDialog.getInstance();
		Button save = (Button) d.findViewById(R.id.btn_dialog_save), security = (Button) d.findViewById(R.id.btn_Security);
		d.etSSID.setText("Shed");
		d.etPassword.setText("abcde");
		assertFalse(save.isEnabled());
		// Security choices are picked by position: 1, then 0, then 2. With key "abcde", save is
		// enabled for 0 and 1 but not for 2. The label check below shows 2 is WPA/WPA2 PSK, where
		// five characters are too short.
		for (int choice : new int[] { 1, 0, 2 }) {
			security.performClick();
			ListView l = (ListView) SelectDialog.getInstance().findViewById(R.id.listView);
			l.performItemClick(l.getAdapter().getView(choice, null, l), choice, choice);
			assertEquals(choice < 2, save.isEnabled());
		}
		assertEquals("WPA/WPA2 PSK", security.getText().toString());
		// Eight characters meet the WPA minimum, so save now goes through.
		d.etPassword.setText("secret99");
		save.performClick();
		WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
		// The SSID is stored quoted, as Android expects for a plain-text name.
		assertEquals("\"Shed\"", saved.SSID);
		assertEquals("\"secret99\"", saved.preSharedKey);
		assertTrue(shadowOf(wifi).isNetworkEnabled(saved.networkId));
		joined("Shed");
		until(() -> started() != null);
		assertEquals(SearcherActivity.class.getName(), started());
	}

	@Test
	public void securityComesFromTheCapabilitiesAndWepRefusesAnEmptyKey() {
		for (String ssid : new String[] { "Open", "Both" }) { // saved as open networks
			WifiConfiguration c = new WifiConfiguration();
			c.SSID = '"' + ssid + '"';
			c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifi.addNetwork(c);
		}
		WifiScanListActivity a = open("Open", "[ESS]", "Wep", "[WEP][ESS]", "Both", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]",
				"Wps", "[WPS][ESS]");
		// a saved network of the same security asks no key; of another it is forgotten
		assertEquals(1, wifi.getConfiguredNetworks().size());
		tap(a.findViewById(R.id.btn_wifi_all));
		// Only the saved open network lacks the lock; Wps has it even though its capabilities name
		// no key type.
		assertEquals("Open\nWep lock\nBoth lock\nWps lock\n", rows(a));
		String shown = "";
		// For each row, collects the key type, " go" when OK is enabled at once and " key" when
		// the key field LinearLayout2 shows. It then cancels, so the next tap opens a fresh
		// dialog.
		for (int row = 0; row < 4; row++) {
			Dialog d = tapRow(a, row);
			shown += text(d, R.id.textKeyType) + (d.findViewById(R.id.btn_dialog_ok).isEnabled() ? " go" : "")
					+ (d.findViewById(R.id.LinearLayout2).getVisibility() == View.VISIBLE ? " key\n" : "\n");
			d.findViewById(R.id.btn_dialog_cancel).performClick();
		}
		// An open network can be joined at once with no key field. WEP and WPA ask for a key. Wps,
		// having no recognised type, shows its raw capabilities.
		assertEquals("NONE go\nWEP key\nWPA/WPA2-PSK key\n[WPS][ESS] key\n", shown);
		Dialog d = tapRow(a, 1);
		EditText key = (EditText) d.findViewById(R.id.et_dialog_password);
		// Unlike WPA's eight-character minimum, WEP here accepts any non-empty key, even a single
		// character.
		key.setText("k");
		assertTrue(d.findViewById(R.id.btn_dialog_ok).isEnabled());
		key.setText("");
		assertFalse(d.findViewById(R.id.btn_dialog_ok).isEnabled());
	}

	@Test
	public void favouritesAreKeptAndListedApart() {
		WifiScanListActivity a = open("Home", "[ESS]", "Cam", "[ESS]");
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Row 1 is Cam; tapping its checkbox image makes it a favourite.
		tap(list.getAdapter().getView(1, null, list).findViewById(R.id.imageCheckBox));
		// Unsaved [ESS] networks still show the lock, whereas in the previous test the saved open
		// one did not.
		assertEquals("Home lock\nCam lock *\n", rows(a));
		// Cam leaves range. The favourites view must still list it from what was stored, while the
		// all view lists only what is in range.
		inRange("Home", "[ESS]");
		tap(a.findViewById(R.id.btn_wifi_favorite));
		assertEquals("Cam *\n", rows(a));
		tap(a.findViewById(R.id.btn_wifi_all));
		assertEquals("Home lock\n", rows(a));
	}

	@Test
	public void recordFilesAndTheHomeKey() {
		WifiScanListActivity a = open();
		a.findViewById(R.id.ImageButton_Recordfile).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(LocalRecordFileListActivity.class.getName(), i.getComponent().getClassName());
		// InFromWifi "1" marks that the file list was opened from this screen.
		assertEquals("1", i.getStringExtra("InFromWifi"));
		DeviceInfo.getInstance().setPrivacyEnable(a, true);
		// With privacy on, a close-system-dialogs broadcast with reason "homekey" must set the
		// login count to 1.
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		// Robolectric delivers the broadcast through the main looper, so it is idled before the
		// count is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, DeviceInfo.getInstance().getLoginActivityCount(a));
	}
}
