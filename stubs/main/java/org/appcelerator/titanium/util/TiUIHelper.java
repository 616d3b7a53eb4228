/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium.util;

import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TiUIHelper {
	public static Bitmap createBitmap(InputStream stream) {
		return BitmapFactory.decodeStream(stream);
	}
}
