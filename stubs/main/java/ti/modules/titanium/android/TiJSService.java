/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package ti.modules.titanium.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service whose work is a script of the app, given by its url. */
public class TiJSService extends Service {
	protected String url;

	public TiJSService(String url) {
		this.url = url;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
