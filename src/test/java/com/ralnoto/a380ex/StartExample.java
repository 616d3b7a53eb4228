package com.ralnoto.a380ex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvafen.EseeRadar.EseeRadarModule;
import com.dalvafen.eseecloud.TiEseeCloudModule;
import com.dalvafen.eseecloud.TimeSliderProxy;
import com.dalvafen.eseedownload.DownModuleModule;
import com.dalvafen.minimodem.MinimodemModule;
import com.dalvafen.wifi.WifiScanModule;
import com.wellavia.media.TiMediaModule;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as its users start it: Android builds V380ExApplication from the manifest and
 * launches V380ExActivity. The script that would then run (app.js) is not in the repository, so
 * this plays its part and no more: it requires each registered module, creates a time slider,
 * adds its view to the launched activity and prints the events it fires while a finger drags it.
 * Run it with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		// The launch intent is resolved from the manifest, so the launcher activity is the one a
		// user would get.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralnoto.a380ex");
		Activity activity = Robolectric.buildActivity(V380ExActivity.class, launch).setup().get();
		V8Runtime runtime = (V8Runtime) KrollRuntime.getInstance();
		System.out.println("started " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
				+ ", launcher " + activity.getClass().getSimpleName() + ", scripts handed to the runtime: "
				+ runtime.getModules().keySet());

		// require(id): the runtime hands the script the module registered under that id.
		Map<String, Supplier<KrollModule>> modules = new LinkedHashMap<>();
		modules.put("com.dalvafen.EseeRadar", EseeRadarModule::new);
		modules.put("com.dalvafen.eseedownload", DownModuleModule::new);
		modules.put("com.dalvafen.eseecloud", TiEseeCloudModule::new);
		modules.put("com.wellavia.media", TiMediaModule::new);
		modules.put("com.dalvafen.wifi", WifiScanModule::new);
		modules.put("com.dalvafen.minimodem", MinimodemModule::new);
		// Only ids the runtime registered are listed; an id with no entry in the map prints
		// "(native only)".
		for (String id : runtime.getExternalModules().keySet()) {
			KrollModuleInfo info = KrollModule.getCustomModuleInfoList().get(id);
			Supplier<KrollModule> module = modules.get(id);
			System.out.println("require('" + id + "'): " + info.getName() + " "
					+ (module != null ? module.get().getClass().getSimpleName() : "(native only)"));
		}

		// var slider = TiEseeCloud.createTimeSlider({...}); win.add(slider);
		TimeSliderProxy slider = new TimeSliderProxy();
		// The proxy needs an activity before it can create its view.
		slider.setActivity(activity);
		slider.handleCreationDict(new KrollDict());
		slider.addEventListener("timeSliderTouchEnd",
				(self, event) -> {
					System.out.println("event timeSliderTouchEnd: " + event);
					return null;
				});
		View bar = slider.getOrCreateView().getNativeView();
		// A 600 by 100 bar; the touches at y = 50 cross its middle, dragging 100 px left from x =
		// 300 to x = 200.
		activity.addContentView(bar, new ViewGroup.LayoutParams(600, 100));
		// Lets layout run so the bar has its size before the touches arrive.
		shadowOf(Looper.getMainLooper()).idle();

		long time = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 50, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 200, 50, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 200, 50, 0));
		// Runs whatever the gesture posted to the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
