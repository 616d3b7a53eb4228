package com.ralnoto.a380ex;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Asset decryption for the runtime. This build carries no encrypted assets, so nothing is
 * decoded here and the runtime reads every asset as it is.
 */
public final class AssetCryptImpl implements KrollAssetHelper.AssetCrypt {
	/**
	 * Returns null for every path; no asset has a decrypted form.
	 */
	public String readAsset(String path) {
		return null;
	}
}
