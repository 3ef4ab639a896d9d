/*
 * Tests the push registration SearcherActivity starts. Without a package named
 * com.google.android.gms nothing registers, and a toast reports the missing account. start()
 * installs that package and runs AppServer, accepting or refusing, at the URL set in
 * app.server.url. It then runs the GCMIntentService that the registration answer started and waits
 * until the service stops itself.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.SettingsTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cyrorex.mobilecamp2p.GCMIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.Ndk1;

/** Push registration at start, for each outcome. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	final Application app = RuntimeEnvironment.getApplication();
	AppServer server;

	@After
	public void stop() {
		// Only tests that call start() create a server, so it may be null here.
		if (server != null) server.stop();
	}

	@Test
	public void withoutPlayServicesTheStartGoesOn() {
		Robolectric.buildActivity(SearcherActivity.class).setup();
		assertEquals("Google Account missing.", ShadowToast.getTextOfLatestToast());
		assertEquals("", Ndk1.pushRegId);
	}

	void start(boolean refusing) throws Exception {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		server = new AppServer();
		server.setRefusing(refusing);
		System.setProperty("app.server.url", server.url());
		Robolectric.buildActivity(SearcherActivity.class).setup();
		// GCM's answer reached the manifest's receiver, which started the app's intent service;
		// Robolectric runs no started service, so the test runs the declared one as the phone would.
		Intent started = shadowOf(app).getNextStartedService();
		// The started intent must resolve to a service the manifest declares.
		assertNotNull(app.getPackageManager().resolveService(started, 0));
		ServiceController<GCMIntentService> s = Robolectric.buildService(GCMIntentService.class, started).create()
				.startCommand(0, 1);
		until(() -> shadowOf(s.get()).isStoppedBySelf());
		s.destroy();
		// GCM registration leaves an id in Ndk1.pushRegId whether or not the server then accepts
		// it.
		assertFalse(Ndk1.pushRegId.isEmpty());
	}

	@Test
	public void theIdReachesTheAppServer() throws Exception {
		start(false);
		assertEquals(Ndk1.pushRegId, GCMRegistrar.getRegistrationId(app));
		// The server holds exactly the one id, and GCMRegistrar records it as sent.
		assertEquals("[" + Ndk1.pushRegId + "]", server.ids().toString());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void aRefusalUnregistersFromGcm() throws Exception {
		start(true);
		// A refusing server keeps no id, the stored GCM id is cleared, and an UNREGISTER request
		// is started.
		assertTrue(server.ids().isEmpty());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertEquals("com.google.android.c2dm.intent.UNREGISTER",
				shadowOf(app).getNextStartedService().getAction());
	}
}
