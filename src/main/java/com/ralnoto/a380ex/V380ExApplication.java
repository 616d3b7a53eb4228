/*
 * Boots the Titanium application by installing the app metadata, an asset decryptor and a V8
 * runtime with seven native modules, then running module startup hooks and recording module info.
 * Order matters: metadata precedes postAppInfo, the decryptor and module bootstraps are in place
 * before KrollRuntime.init, and the stylesheet is set before postOnCreate. Six modules get an
 * onAppCreate call, while AlarmPush gets only its info.
 */
package com.ralnoto.a380ex;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class V380ExApplication extends TiApplication {
	
	private static final String TAG = "V380ExApplication";

	public V380ExApplication() {
	
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// appInfo and stylesheet are inherited fields, each assigned just before the matching post
		// call so that call sees the new value.
		appInfo = new V380ExAppInfo(this);
				postAppInfo();
		
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
		
		// Each addExternalModule pairs a module id with its bootstrap class; these ids match the
		// second KrollModuleInfo argument below, so keep the two in step when renaming.
		V8Runtime v8Runtime = new V8Runtime();
				v8Runtime.addExternalModule("com.dalvafen.EseeRadar", com.dalvafen.EseeRadar.EseeRadarBootstrap.class);
				v8Runtime.addExternalModule("com.dalvafen.eseedownload", com.dalvafen.eseedownload.DownModuleBootstrap.class);
				v8Runtime.addExternalModule("com.dalvafen.eseecloud", com.dalvafen.eseecloud.TiEseeCloudBootstrap.class);
				v8Runtime.addExternalModule("com.wellavia.media", com.wellavia.media.TiMediaBootstrap.class);
				v8Runtime.addExternalModule("com.dalvafen.wifi", com.dalvafen.wifi.WifiScanBootstrap.class);
				v8Runtime.addExternalModule("com.dalvafen.minimodem", com.dalvafen.minimodem.MinimodemBootstrap.class);
				v8Runtime.addExternalModule("com.nordatra.alarmpush", com.nordatra.alarmpush.AlarmPushBootstrap.class);
				// The runtime is initialised only after all seven bootstraps are added.
				KrollRuntime.init(this, v8Runtime);
		
		stylesheet = new ApplicationStylesheet();
		postOnCreate();
		
				// For each module, its static onAppCreate hook runs first, then its
				// KrollModuleInfo (name, id, GUID, version and descriptive text) is registered.
				com.dalvafen.EseeRadar.EseeRadarModule.onAppCreate(this);
				KrollModule.addCustomModuleInfo(new KrollModuleInfo(
						"EseeRadar",
						"com.dalvafen.EseeRadar",
						"da5efded-a6ba-42cb-92d4-353d34f83d71",
						"1.0.0",
						"EseeRadar",
						"Your Name",
						"Specify your license",
						"Copyright (c) 2015 by Your Company"
				));
				com.dalvafen.eseedownload.DownModuleModule.onAppCreate(this);
				KrollModule.addCustomModuleInfo(new KrollModuleInfo(
						"downModule",
						"com.dalvafen.eseedownload",
						"daa24018-c42e-4356-97f1-3aa840218c00",
						"1.0.0",
						"downModule",
						"Your Name",
						"Specify your license",
						"Copyright (c) 2015 by Your Company"
				));
				com.dalvafen.eseecloud.TiEseeCloudModule.onAppCreate(this);
				KrollModule.addCustomModuleInfo(new KrollModuleInfo(
						"TiEseeCloud",
						"com.dalvafen.eseecloud",
						"1e670fd2-2956-4f1b-bcd6-6c9ab6e9e0da",
						"1.0.0",
						"TiEseeCloud",
						"Your Name",
						"Specify your license",
						"Copyright (c) 2015 by Your Company"
				));
				com.wellavia.media.TiMediaModule.onAppCreate(this);
				KrollModule.addCustomModuleInfo(new KrollModuleInfo(
						"tiMedia",
						"com.wellavia.media",
						"aa930dda-02d6-418e-9640-4221cb2eb3b1",
						"1.0.0",
						"tiMedia",
						"Your Name",
						"Specify your license",
						"Copyright (c) 2015 by Your Company"
				));
				com.dalvafen.wifi.WifiScanModule.onAppCreate(this);
				KrollModule.addCustomModuleInfo(new KrollModuleInfo(
						"WifiScan",
						"com.dalvafen.wifi",
						"c0f3e1a4-6b2d-4f0e-9a57-2d8e4b7c1f36",
						"1.0.0",
						"WifiScan",
						"Your Name",
						"Specify your license",
						"Copyright (c) 2015 by Your Company"
				));
				com.dalvafen.minimodem.MinimodemModule.onAppCreate(this);
				KrollModule.addCustomModuleInfo(new KrollModuleInfo(
						"Minimodem",
						"com.dalvafen.minimodem",
						"5e8b2c91-3d47-4a6f-b0c2-7f19d6e4a853",
						"1.0.0",
						"Minimodem",
						"Your Name",
						"Specify your license",
						"Copyright (c) 2015 by Your Company"
				));
				// AlarmPush has info registered but no onAppCreate call, unlike the six modules
				// above.
				KrollModule.addCustomModuleInfo(new KrollModuleInfo(
						"AlarmPush",
						"com.nordatra.alarmpush",
						"3207c523-a7c1-473d-9aeb-474ee42fb286",
						"1.0.0",
						"AlarmPush",
						"Your Name",
						"Specify your license",
						"Copyright (c) 2015 by Your Company"
				));
			}

	/**
	 * Empty override, so no check of the custom modules runs against the root activity.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity) {
			}
}
