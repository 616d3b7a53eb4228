/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium.view;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;

import android.view.View;

/** The native side of a view proxy: it holds the native view and its layout parameters. */
public class TiUIView {
	protected TiViewProxy proxy;
	private View nativeView;
	private final TiCompositeLayout.LayoutParams layoutParams = new TiCompositeLayout.LayoutParams();

	public TiUIView(TiViewProxy proxy) {
		this.proxy = proxy;
	}

	public void setNativeView(View view) {
		nativeView = view;
	}

	public View getNativeView() {
		return nativeView;
	}

	public TiCompositeLayout.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public TiViewProxy getProxy() {
		return proxy;
	}

	/**
	 * Empty here, where Titanium's applies the view's layout and background properties.
	 */
	public void processProperties(KrollDict d) {
	}
}
