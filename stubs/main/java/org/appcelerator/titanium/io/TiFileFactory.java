/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium.io;

/** Opens app:// urls (the app's assets under Resources/), file:// urls and plain paths. */
public class TiFileFactory {
	public static TiBaseFile createTitaniumFile(String path, boolean stream) {
		return createTitaniumFile(new String[] { path }, stream);
	}

	public static TiBaseFile createTitaniumFile(String[] parts, boolean stream) {
		String path = String.join("/", parts);
		if (path.startsWith("app://")) {
			return new TiBaseFile("Resources/" + path.substring("app://".length()), true);
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		return new TiBaseFile(path, false);
	}
}
