/*
 * Tests WifiScanModule against Robolectric's WifiManager. It covers reporting scans as JSON, and
 * connecting by writing a WifiConfiguration and reporting the outcome. It also covers opening two
 * settings screens and choosing the layout arrangement of the example proxies. Both module events
 * go into one list in the order they fire. scanDone and networkState set the shadow state and send
 * the system broadcast. They then idle the main looper, so the module's receivers have run before
 * the assertions.
 */
package com.dalvafen.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class)
public class WifiScanModuleTest {
	private TiApplication app;
	private WifiManager wifiManager;
	private WifiScanModule module;
	/**
	 * Each entry is the argument map of one event, from either listener, in the order the events
	 * fired.
	 */
	private final List<HashMap> events = new ArrayList<>();

	@Before
	public void setUp() {
		app = (TiApplication) RuntimeEnvironment.getApplication();
		wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiScanModule.onAppCreate(app);
		module = new WifiScanModule();
		module.addEventListener("getWifiListCallBack", (self, args) -> events.add(args));
		module.addEventListener("connectWificallback", (self, args) -> events.add(args));
	}

	private static ScanResult scanResult(String ssid, int level, int frequency, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.level = level;
		result.frequency = frequency;
		result.capabilities = capabilities;
		return result;
	}

	/**
	 * Idling the main looper delivers the broadcast to the receiver the module registered, so its
	 * event is already in events when this returns.
	 */
	private void scanDone(ScanResult... results) {
		shadowOf(wifiManager).setScanResults(Arrays.asList(results));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void networkState(NetworkInfo.DetailedState state) {
		// The info carries the type TYPE_WIFI, subtype 0 and available set to true. Its coarse
		// state is CONNECTED only for DetailedState.CONNECTED and DISCONNECTED for every other
		// detailed state.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanReportsNetworksAsJsonAndNothingAsEmptyString() throws Exception {
		// With Wi-Fi off, starting the scan must switch it on.
		wifiManager.setWifiEnabled(false);
		module.startGetWifiList();
		assertTrue(wifiManager.isWifiEnabled());

		// The frequencies give one result in each band: 2437 is reported as "2.4G" and 5180 as
		// "5.0G".
		scanDone(scanResult("home", -50, 2437, "[WPA2-PSK]"), scanResult("office", -100, 5180, "[ESS]"));
		JSONArray list = new JSONArray((String) events.get(0).get("getWifiListCallBack"));
		assertEquals(2, list.length());
		assertEquals("home", list.getJSONObject(0).getString("name"));
		// The level is the RSSI mapped by calculateSignalLevel onto 100 steps, not the raw -50.
		assertEquals(WifiManager.calculateSignalLevel(-50, 100), list.getJSONObject(0).getInt("level"));
		assertEquals("2.4G", list.getJSONObject(0).getString("frequency"));
		assertEquals("5.0G", list.getJSONObject(1).getString("frequency"));

		scanDone();
		// A scan with no networks reports an empty string rather than an empty JSON array.
		assertEquals("", events.get(1).get("getWifiListCallBack"));

		// After endGetWifiList, later scans fire nothing, so the count stays at the two earlier
		// events.
		module.endGetWifiList();
		scanDone(scanResult("home", -50, 2437, "[WPA2-PSK]"));
		assertEquals(2, events.size());
	}

	@Test
	public void connectAddsTheScannedNetworkAndReportsItsState() {
		module.startGetWifiList();
		scanDone(scanResult("home", -50, 2437, "[WPA2-PSK]"));
		// Drops the scan event so that index 0 is the first connection event.
		events.clear();

		HashMap args = new HashMap();
		args.put("name", "home");
		args.put("password", "secret");
		module.connectWifi(args);
		List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
		assertEquals(1, configured.size());
		WifiConfiguration config = configured.get(0);
		// The passphrase is stored wrapped in double quotes, the form WifiConfiguration uses for a
		// WPA passphrase.
		assertEquals("\"secret\"", config.preSharedKey);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		// The network enabled last must be the one just added.
		assertEquals(config.networkId, shadowOf(wifiManager).getLastEnabledNetwork().first.intValue());

		WifiInfo info = wifiManager.getConnectionInfo();
		// Pointing the connection info at the new network's id makes the following broadcasts
		// refer to the requested network.
		shadowOf(info).setNetworkId(config.networkId);
		shadowOf(wifiManager).setConnectionInfo(info);
		networkState(NetworkInfo.DetailedState.CONNECTED);
		networkState(NetworkInfo.DetailedState.FAILED);
		// CONNECTED is reported as 0 and FAILED as -1.
		assertEquals(0, events.get(0).get("connectWificallback"));
		assertEquals(-1, events.get(1).get("connectWificallback"));
	}

	@Test
	public void connectWithoutPasswordConnectsNothing() {
		module.startGetWifiList();
		scanDone(scanResult("home", -50, 2437, "[WPA2-PSK]"));
		HashMap args = new HashMap();
		args.put("name", "home");
		// A missing password throws before any network is saved.
		assertThrows(IllegalArgumentException.class, () -> module.connectWifi(args));
		assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
	}

	/**
	 * Makes networkId the current connection and then broadcasts CONNECTED.
	 */
	private void joined(int networkId) {
		WifiInfo info = wifiManager.getConnectionInfo();
		shadowOf(info).setNetworkId(networkId);
		shadowOf(wifiManager).setConnectionInfo(info);
		networkState(NetworkInfo.DetailedState.CONNECTED);
	}

	@Test
	public void connectQuotesTheSsidAndWepKeyAndReplacesTheSavedEntry() {
		module.startGetWifiList();
		scanDone(scanResult("cam", -50, 2437, "[WEP]"));
		HashMap args = new HashMap();
		args.put("name", "cam");
		args.put("password", "abcde");
		module.connectWifi(args);
		// Connecting twice with the same name leaves one saved entry, not two.
		module.connectWifi(args);
		List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
		assertEquals(1, configured.size());
		// The SSID and WEP key are both quoted; the WEP key goes in slot 0.
		assertEquals("\"cam\"", configured.get(0).SSID);
		assertEquals("\"abcde\"", configured.get(0).wepKeys[0]);
	}

	@Test
	public void onlyTheRequestedNetworkIsReportedAndStoppingForgetsIt() {
		module.startGetWifiList();
		scanDone(scanResult("home", -50, 2437, "[WPA2-PSK]"));
		events.clear();
		// a saved network with id 0 comes up, no connect asked for
		joined(0);
		assertTrue(events.isEmpty());

		HashMap args = new HashMap();
		args.put("name", "home");
		args.put("password", "secret");
		module.connectWifi(args);
		int netId = shadowOf(wifiManager).getLastEnabledNetwork().first;
		((WifiScan) ReflectionHelpers.getField(module, "mWifiScan")).StopConnectWifi();
		networkState(NetworkInfo.DetailedState.DISCONNECTED);
		// After the stop and a disconnect, the requested network is left disabled.
		assertFalse(shadowOf(wifiManager).isNetworkEnabled(netId));
		// A network enabled outside the module stays enabled, and joining it reports nothing.
		wifiManager.enableNetwork(7, false);
		joined(7);
		assertTrue(shadowOf(wifiManager).isNetworkEnabled(7));
		assertTrue(events.isEmpty());
	}

	@Test
	public void settingsScreensOpen() {
		// Each call starts an activity with the matching settings action, checked in call order.
		module.pushToWIFIList();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		module.allowScanPage();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	/**
	 * Attaches the proxy to a freshly set-up activity and gives it a creation dict that has a
	 * "layout" key only when one is passed. It returns the arrangement of the composite layout
	 * that becomes the proxy's native view.
	 */
	private static TiCompositeLayout.LayoutArrangement arrangement(TiViewProxy proxy, String layout) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		proxy.setActivity(activity);
		KrollDict dict = new KrollDict();
		if (layout != null) {
			dict.put("layout", layout);
		}
		proxy.handleCreationDict(dict);
		return ((TiCompositeLayout) proxy.getOrCreateView().getNativeView()).getArrangement();
	}

	@Test
	public void templateProxiesPickTheirArrangement() {
		// "vertical" and "horizontal" map to their arrangements and no layout key gives DEFAULT,
		// for both ExampleProxy classes.
		assertEquals(TiCompositeLayout.LayoutArrangement.VERTICAL, arrangement(new ExampleProxy(), "vertical"));
		assertEquals(TiCompositeLayout.LayoutArrangement.HORIZONTAL, arrangement(new appcelerator.https.ExampleProxy(), "horizontal"));
		assertEquals(TiCompositeLayout.LayoutArrangement.DEFAULT, arrangement(new ExampleProxy(), null));
	}
}
