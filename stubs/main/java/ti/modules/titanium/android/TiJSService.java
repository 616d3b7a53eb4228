/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package ti.modules.titanium.android;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.util.KrollAssetHelper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service whose work is a script of the app, given by its url: starting it runs the script. */
public class TiJSService extends Service {
	protected String url;

	public TiJSService(String url) {
		this.url = url;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String fullUrl = "Resources/" + url;
		KrollRuntime.getInstance().runModule(KrollAssetHelper.readAsset(fullUrl), fullUrl);
		return START_NOT_STICKY;
	}
}
