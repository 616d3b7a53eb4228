/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

/**
 * The Titanium application: it keeps the app's metadata and stylesheet and knows the root and the
 * current activity.
 */
public class TiApplication extends Application {
	private static TiApplication instance;
	private static Activity rootActivity;
	private static Activity currentActivity;
	protected ITiAppInfo appInfo;
	protected TiStylesheet stylesheet;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		rootActivity = null;
		currentActivity = null;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				if (activity instanceof TiRootActivity && rootActivity == null) {
					rootActivity = activity;
				}
				currentActivity = activity;
			}

			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			public void onActivityDestroyed(Activity activity) {
				if (activity == rootActivity) {
					rootActivity = null;
				}
				if (activity == currentActivity) {
					currentActivity = null;
				}
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
		});
	}

	public static TiApplication getInstance() {
		return instance;
	}

	public static Activity getAppCurrentActivity() {
		return currentActivity;
	}

	public static Activity getAppRootOrCurrentActivity() {
		return rootActivity != null ? rootActivity : currentActivity;
	}

	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public ITiAppInfo getAppInfo() {
		return appInfo;
	}

	/** Called once appInfo is set. */
	public void postAppInfo() {
	}

	/** Called once the runtime and the stylesheet are set. */
	public void postOnCreate() {
	}

	public void verifyCustomModules(TiRootActivity rootActivity) {
	}
}
