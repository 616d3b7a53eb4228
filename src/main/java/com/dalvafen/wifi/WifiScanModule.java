/*
 * Exposes WifiScan to Titanium scripts: its methods start and stop the scan loop, connect to a
 * network and open system settings screens. The module also receives WifiScan's callbacks and
 * turns them into the events getWifiListCallBack and connectWificallback, fired only when scripts
 * have listeners for them. The WifiScan is built in the constructor from the application stored by
 * onAppCreate, so that hook must run before any instance is created.
 */
package com.dalvafen.wifi;

import android.annotation.TargetApi;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.HashMap;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Kroll.module
public class WifiScanModule extends KrollModule implements WifiScan.WifiScanResultListener, WifiScan.WifiConnectResultListener {
	private static final String LCAT = "ComDalvafenWifiModule";
	private static final boolean DBG = TiConfig.LOGD;
	/**
	 * Set by onAppCreate and read by each constructor; it is still null for a module created
	 * before that hook runs.
	 */
	private static TiApplication apps;
	private WifiScan mWifiScan;

	public WifiScanModule() {
		super();
		init(apps);
	}

	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app) {
		Log.d(LCAT, "inside onAppCreate");
		// put module init code that needs to run when the application is
		// created
		apps = app;
	}

	private void init(TiApplication TiApps) {
		mWifiScan = new WifiScan(TiApps);
		mWifiScan.setWifiConnectResultListener(this);
		mWifiScan.setWifiScanResultListener(this);
	}

	// Methods
	@TargetApi(Build.VERSION_CODES.M)
	@Kroll.method
	public void startGetWifiList() {
		mWifiScan.StartScan();
	}

	@Kroll.method
	public void endGetWifiList() {
		mWifiScan.EndScan();
	}

	@Kroll.method
	public void connectWifi(HashMap rec) {
		String SSID = null;
		String pwd = null;
		if (rec.containsKey("name")) {
			SSID = (String) rec.get("name");
		}
		if (rec.containsKey("password")) {
			pwd = (String) rec.get("password");
		}
		if (SSID != null && pwd != null) {
			mWifiScan.ConnectWifi(SSID, pwd);
		} else {
			throw new IllegalArgumentException("this ssid or pwd is null");
		}
	}

	@Kroll.method
	public void pushToWIFIList() {
		mWifiScan.JumpToWifi();
	}

	@Kroll.method
	public void allowScanPage() {
		mWifiScan.JumpToDevolep();
	}

	@Override
	public void onWifiScanResult(List<String> list) {
		JSONArray jsArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			jsArray.put(list.get(i));
			Log.d("wifiScanModule", "module " + list.get(i));
		}
	}

	@Override
	public void onWifiConnectResult(int code) {
		// Sends the code under the key connectWificallback: 0 once the added network connects, -1
		// on failure.
		if (hasListeners("connectWificallback")) {
			HashMap event = new HashMap();
			event.put("connectWificallback", code);
			fireEvent("connectWificallback", event);
		}
	}

	@Override
	public void onWifiScanResultList(List<ScanResult> list) {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < list.size(); i++) {

			JSONObject obj = new JSONObject();
			try {
				obj.put("name", list.get(i).SSID);
				// With 100 levels the reading maps to 0 through 99, higher meaning a stronger
				// signal.
				int level = WifiManager.calculateSignalLevel(list.get(i).level, 100);
				obj.put("level", level);
				// Any frequency under 5000 MHz is labelled 2.4G, so 2412 MHz gives 2.4G and 5180
				// MHz gives 5.0G.
				if(list.get(i).frequency<5000){
					obj.put("frequency", "2.4G");
				}else {
					obj.put("frequency", "5.0G");
				}

				arr.put(obj);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (hasListeners("getWifiListCallBack")) {
			HashMap event = new HashMap();
			// An empty scan is sent as an empty string rather than [], otherwise as JSON text such
			// as [{"name":"Home","level":72,"frequency":"2.4G"}].
			if (arr.length() == 0) {
				event.put("getWifiListCallBack", "");
			} else {
				event.put("getWifiListCallBack", arr.toString());
			}

			fireEvent("getWifiListCallBack", event);
		}
	}
}
