/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.view.TiUIView;

import android.app.Activity;

/** A proxy with a view: the view is made once, when first asked for, from createView. */
public abstract class TiViewProxy extends KrollProxy {
	private TiUIView view;

	public abstract TiUIView createView(Activity activity);

	public TiUIView getOrCreateView() {
		if (view == null) {
			view = createView(getActivity());
			view.processProperties(getProperties());
		}
		return view;
	}

	public TiUIView peekView() {
		return view;
	}
}
