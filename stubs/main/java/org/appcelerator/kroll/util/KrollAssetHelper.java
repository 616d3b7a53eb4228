/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll.util;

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
}
