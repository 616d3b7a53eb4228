/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll;

/** The JavaScript object behind a proxy: the "this" of a callback. */
public class KrollObject {
	private final KrollProxy proxy;

	public KrollObject(KrollProxy proxy) {
		this.proxy = proxy;
	}
}
