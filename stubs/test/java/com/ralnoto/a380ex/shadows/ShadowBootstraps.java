/* Stand-in for the native part of each module's Bootstrap (the modules' .so libraries, not here):
 * on a device nativeBootstrap registers the module's bindings in the JavaScript engine, which is
 * not here either. These shadows keep the ids of the modules so registered, in order. */
package com.ralnoto.a380ex.shadows;

import com.dalvafen.EseeRadar.EseeRadarBootstrap;
import com.dalvafen.eseecloud.TiEseeCloudBootstrap;
import com.dalvafen.eseedownload.DownModuleBootstrap;
import com.dalvafen.minimodem.MinimodemBootstrap;
import com.dalvafen.wifi.WifiScanBootstrap;
import com.nordatra.alarmpush.AlarmPushBootstrap;
import com.wellavia.media.TiMediaBootstrap;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowBootstraps {
	/** The ids of the modules registered in the engine, in the order their Bootstraps ran. */
	public static final List<String> registered = new ArrayList<>();

	@Implements(EseeRadarBootstrap.class)
	public static class EseeRadar {
		@Implementation
		protected void nativeBootstrap() {
			registered.add("com.dalvafen.EseeRadar");
		}
	}

	@Implements(DownModuleBootstrap.class)
	public static class DownModule {
		@Implementation
		protected void nativeBootstrap() {
			registered.add("com.dalvafen.eseedownload");
		}
	}

	@Implements(TiEseeCloudBootstrap.class)
	public static class TiEseeCloud {
		@Implementation
		protected void nativeBootstrap() {
			registered.add("com.dalvafen.eseecloud");
		}
	}

	@Implements(TiMediaBootstrap.class)
	public static class TiMedia {
		@Implementation
		protected void nativeBootstrap() {
			registered.add("com.wellavia.media");
		}
	}

	@Implements(WifiScanBootstrap.class)
	public static class WifiScan {
		@Implementation
		protected void nativeBootstrap() {
			registered.add("com.dalvafen.wifi");
		}
	}

	@Implements(MinimodemBootstrap.class)
	public static class Minimodem {
		@Implementation
		protected void nativeBootstrap() {
			registered.add("com.dalvafen.minimodem");
		}
	}

	@Implements(AlarmPushBootstrap.class)
	public static class AlarmPush {
		@Implementation
		protected void nativeBootstrap() {
			registered.add("com.nordatra.alarmpush");
		}
	}
}
