/*
 * Checks the app's start under Robolectric, using the application named in the manifest.
 * V380ExApplication must register the seven external modules in a fixed order and run their
 * application-start hooks. The launcher activity must become the app root and hand app.js to the
 * V8 runtime, and the alarm push service must hand over its own script. ShadowBootstraps keeps a
 * list of registrations that grows across the tests in one run.
 */
package com.ralnoto.a380ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.dalvafen.eseedownload.DownModuleModule;
import com.dalvafen.wifi.WifiScanModule;
import com.ralnoto.a380ex.shadows.ShadowBootstraps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class V380ExApplicationTest {
	/**
	 * The order in which the runtime lists the external modules and the bootstraps register them.
	 */
	private static final List<String> MODULES = Arrays.asList("com.dalvafen.EseeRadar", "com.dalvafen.eseedownload",
			"com.dalvafen.eseecloud", "com.wellavia.media", "com.dalvafen.wifi", "com.dalvafen.minimodem",
			"com.nordatra.alarmpush");

	@Test
	public void applicationRegistersTheModulesAndRunsTheirAppCreate() {
		V380ExApplication app = (V380ExApplication) RuntimeEnvironment.getApplication();
		assertEquals("com.ralnoto.a380ex", app.getAppInfo().getId());
		V8Runtime runtime = (V8Runtime) KrollRuntime.getInstance();
		// Compared as lists, so the order counts as well as the ids.
		assertEquals(MODULES, Arrays.asList(runtime.getExternalModules().keySet().toArray()));
		// The application of each test bootstraps them anew, at the end of the list.
		List<String> registered = ShadowBootstraps.registered;
		assertEquals(MODULES, registered.subList(registered.size() - MODULES.size(), registered.size()));
		// The module info map is compared as a set, so only which ids are present counts.
		assertEquals(new HashSet<>(MODULES), KrollModule.getCustomModuleInfoList().keySet());

		// No test code sets these modules up here; the application's start must already have done
		// it.
		new WifiScanModule().pushToWIFIList();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// DownModuleModule's task is made by its onAppCreate: without it, downInfo would fail.
		new DownModuleModule().downInfo(new HashMap());
	}

	@Test
	public void launcherOpensAsRootAndHandsAppJsToTheRuntime() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralnoto.a380ex");
		// The manifest's launch intent must resolve to V380ExActivity.
		assertEquals(V380ExActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(V380ExActivity.class, launch).setup().get();
		// Once set up, the launched activity is what the app reports as its root.
		assertSame(activity, TiApplication.getAppRootOrCurrentActivity());
		assertTrue(((V8Runtime) KrollRuntime.getInstance()).getModules().containsKey("Resources/app.js"));
	}

	@Test
	public void alarmPushServiceHandsItsScriptToTheRuntime() {
		// Creates the service and delivers one start command with flags 0 and start id 1.
		Robolectric.buildService(Ui_common_alarmpushserviceService.class).create().startCommand(0, 1);
		assertTrue(((V8Runtime) KrollRuntime.getInstance()).getModules()
				.containsKey("Resources/ui/common/alarmpushservice.js"));
	}
}
