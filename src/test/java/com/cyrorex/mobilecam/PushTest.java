package com.cyrorex.mobilecam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.Ndk1;

/** J28: push registration at start, for each outcome. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	final Application app = RuntimeEnvironment.getApplication();
	AppServer server;

	@After
	public void stop() {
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
		GCMRegistrar.setRegistrationId(app, "reg-42");
		server = new AppServer();
		server.setRefusing(refusing);
		System.setProperty("app.server.url", server.url());
		Robolectric.buildActivity(SearcherActivity.class).setup();
		assertEquals("reg-42", Ndk1.pushRegId);
		for (int i = 0; i < 100 && (refusing ? !GCMRegistrar.getRegistrationId(app).isEmpty()
				: !GCMRegistrar.isRegisteredOnServer(app)); i++) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void theIdReachesTheAppServer() throws Exception {
		start(false);
		assertEquals("[reg-42]", server.ids().toString());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void aRefusalUnregistersFromGcm() throws Exception {
		start(true);
		assertTrue(server.ids().isEmpty());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertEquals("com.google.android.c2dm.intent.UNREGISTER",
				shadowOf(app).getNextStartedService().getAction());
	}
}
