/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.appcelerator.titanium.TiApplication;

/** A file of the app: an asset (app://) or a file of the file system. */
public class TiBaseFile {
	private final String path;
	private final boolean asset;

	TiBaseFile(String path, boolean asset) {
		this.path = path;
		this.asset = asset;
	}

	public InputStream getInputStream() throws IOException {
		if (asset) {
			return TiApplication.getInstance().getAssets().open(path);
		}
		return new FileInputStream(path);
	}
}
