/*
 * Checks the edge rules of the device screens: privacy passwords that must match, the text forms
 * on the system info screen, refusals when the camera has no SD card, an empty camera audio list,
 * and renaming the network on a direct link. It uses SetupDeviceTest's info, row, audio, wifi,
 * type and dialog helpers together with SettingsTest's connect and UI helpers. until is imported
 * by name from SetupDeviceTest, which under Java's rules hides the SettingsTest.until that the
 * wildcard import brings in, so every wait also needs the loading view to be down.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.SettingsTest.*;
import static com.cyrorex.mobilecam.SetupDeviceTest.*;
import static com.cyrorex.mobilecam.SetupDeviceTest.until;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.cyrorex.mobilecamp2p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Cam;
import standin.Ndk1;

/** Rules behind the camera Wi-Fi, privacy, system info and camera audio-file screens. */
@RunWith(RobolectricTestRunner.class)
public class SetupDeviceRulesTest {

	@Test
	public void privacyPasswordsMustMatchAndPrivacyOffForgetsIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Privacy starts on, with password 11 stored on the phone; no camera is connected for this
		// case.
		DeviceInfo.getInstance().setPrivacyEnable(app, true);
		DeviceInfo.getInstance().setPassword(app, "11");
		SetupPrivacyConfigActivity a = Robolectric.buildActivity(SetupPrivacyConfigActivity.class).setup().get();
		// The confirm field loads with the saved password.
		until(() -> text(a, R.id.editCfPassword).equals("11"));
		type(a, R.id.editPassword, "12");
		// Home compares the two fields: 12 against 11 is refused with a toast, and the saved
		// password stays.
		a.findViewById(R.id.ImageButton_Home).performClick();
		until(() -> a.getString(R.string.Passwordisdiffrent).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("11", DeviceInfo.getInstance().getPassword(app));
		// Turning privacy off hides the password rows and empties the stored password.
		tap(a.findViewById(R.id.imageEnable));
		until(() -> a.findViewById(R.id.TableRow2).getVisibility() == View.GONE);
		assertFalse(DeviceInfo.getInstance().getPrivacyEnable(app));
		assertEquals("", DeviceInfo.getInstance().getPassword(app));
	}

	@Test
	public void sdSizeUseAndBatteryTextForms() throws Exception {
		Cam cam = connect(A1, "1234");
		cam.kv.put("vrec sd_totalsize", "15728640"); // 15 G: one decimal only
		cam.kv.remove("system voltage");
		// With no voltage key, the battery reads 0V.
		assertEquals("1.0.3 15.0G 1% 0V", info());
		cam.kv.put("vrec sd_totalsize", "204800"); // used is counted 200 M over
		// 204800 / 1048576 = 0.1953, shown as 0.19G, so the second decimal is cut rather than
		// rounded; use reads 100%.
		assertEquals("1.0.3 0.19G 100% 0V", info());
		cam.kv.remove("vrec sd_totalsize"); // the camera answers "NO FOUND"
		// With no size, the screen shows 0.0G and 0% rather than an error.
		assertEquals("1.0.3 0.0G 0% 0V", info());
		cam.kv.put("system voltage", "4.1");
		cam.kv.put("system appfun", cam.kv.get("system appfun").replaceAll("6143$", "6079")); // a battery, no SD card
		// InitMyApp reads the changed function list again before info builds a new screen.
		assertEquals(1, ((MyApplication) RuntimeEnvironment.getApplication()).InitMyApp());
		assertEquals("1.0.3   4.1V", info()); // the SD rows hidden
	}

	@Test
	public void withoutSdCardFormatAndUpgradeAreRefused() throws Exception {
		connect("CYRXAAAA0000000000C3", "0000");
		// The C3 camera has no card, so size and use read 0.0G and 0%, while its battery reads
		// 3.9V.
		assertEquals("1.0.3 0.0G 0% 3.9V", info());
		SetupListActivity s = Robolectric.buildActivity(SetupListActivity.class).setup().get();
		// Format asks first, and after Yes the missing card is reported in the dialog.
		row(s, R.string.SDCardFormat);
		MessageDialog.getInstance().mButtonYes.performClick();
		until(() -> dialog().equals(s.getString(R.string.NotFoundSDCard)));
		MessageDialog.getInstance().mButtonYes.performClick();
		// Upgrade reports the missing card as a toast instead, and the list stays open.
		row(s, R.string.FirmwareUpgrade);
		MessageDialog.getInstance().mButtonYes.performClick();
		until(() -> s.getString(R.string.NotFoundSDCard).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(s.isFinishing());
	}

	@Test
	public void emptyPlayListShowsNoRowsAndNothingPlaying() throws Exception {
		Cam cam = connect(A1, "1234");
		ActivityController<SetupPlayAudioFileListActivity> c = audio(cam, "bark.wav");
		SetupPlayAudioFileListActivity a = c.get();
		ListView lv = (ListView) a.findViewById(R.id.listView);
		// With "audio curplay" unset, the video tab has no rows even though bark.wav is on the
		// card.
		tap(a.findViewById(R.id.Button_video));
		until(() -> lv.getCount() == 0);
		cam.kv.put("audio curplay", "bark.wav");
		tap(a.findViewById(R.id.Button_video));
		// Once curplay names bark.wav, that file appears as a row.
		until(() -> lv.getCount() == 1);
		tap(a.findViewById(R.id.Button_photo));
		// The photo tab shows no rows.
		until(() -> lv.getCount() == 0);
		c.pause();
	}

	@Test
	public void onADirectLinkThePhoneRejoinsTheRenamedNetwork() throws Exception {
		Ndk1.reset();
		WifiListTest.joined("CYRX-Garden");
		Director.getInstance().setCameraIPAndPort("192.168.1.52", 80);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals(1, app.InitMyApp());
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The phone's saved entry for the old network name, in quotes, as Android stores SSIDs.
		WifiConfiguration old = new WifiConfiguration();
		old.SSID = "\"CYRX-Garden\"";
		wm.addNetwork(old);
		SetupWifiConfigActivity a = wifi();
		type(a, R.id.editSSID, "Garden2");
		// Saving the new SSID leaves one saved network on the phone, the new name in quotes; the
		// old entry is gone.
		leaveAndSave(a);
		List<String> ssids = new ArrayList<>();
		for (WifiConfiguration c : wm.getConfiguredNetworks())
			ssids.add(c.SSID);
		assertEquals(List.of("\"Garden2\""), ssids);
	}
}
