/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.appcelerator.titanium.TiApplication;

/** Reads the app's script assets, through the app's AssetCrypt first. */
public class KrollAssetHelper {
	private static AssetCrypt assetCrypt;

	public interface AssetCrypt {
		/** The decoded asset, or null when the asset is not an encrypted one. */
		String readAsset(String path);
	}

	public static void setAssetCrypt(AssetCrypt crypt) {
		assetCrypt = crypt;
	}

	/** The asset's text: decoded by the AssetCrypt, else read plain; null when there is none. */
	public static String readAsset(String path) {
		String source = assetCrypt != null ? assetCrypt.readAsset(path) : null;
		if (source != null) {
			return source;
		}
		try (InputStream in = TiApplication.getInstance().getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
