/*
 * Builds a Titanium view whose native view is a composite layout, arranged horizontally or
 * vertically by the proxy's layout property and stretched to fill its parent. The remaining
 * methods only log their input or return a fixed greeting.
 */
package appcelerator.https;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiCompositeLayout.LayoutArrangement;
import org.appcelerator.titanium.view.TiUIView;

public class ExampleProxy extends TiViewProxy {
	// Standard Debugging variables
	private static final String LCAT = "ExampleProxy";
	private static final boolean DBG = TiConfig.LOGD;

	private class ExampleView extends TiUIView {
		public ExampleView(TiViewProxy proxy) {
			super(proxy);

			// LayoutArrangement
			LayoutArrangement arrangement = LayoutArrangement.DEFAULT;
			// If there is no layout property, or its value is neither horizontal nor vertical, the
			// default arrangement is kept.
			if (proxy.hasProperty("layout")) {
				String layoutProperty = TiConvert.toString(proxy.getProperty("layout"));
				if (layoutProperty.equals("horizontal")) {
					arrangement = LayoutArrangement.HORIZONTAL;
				} else if (layoutProperty.equals("vertical")) {
					arrangement = LayoutArrangement.VERTICAL;
				}
			}
			setNativeView(new TiCompositeLayout(proxy.getActivity(), arrangement));
		}
		
		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}
	}

	@Override
	public TiUIView createView(Activity activity) {
		TiUIView view = new ExampleView(this);
		// Both autoFills flags are set before the view is returned, so it takes its parent's full
		// height and width.
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}
	
	// Handle creation options
	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);

		if (options.containsKey("message")) {
			// The message option is only logged; nothing stores it.
			Log.d(LCAT, "example created with message: " + options.get("message"));
		}
	}
	
	// Methods
	public void printMessage(String msg) {
		Log.d(LCAT, "printing message: " + msg);
	}

	public String getMessage() {
		return "Hello World from my module";
	}
	
	// Property getters/setters
	public void setMessage(String msg) {
		// The value is only logged, so getMessage keeps returning the fixed text.
		Log.d(LCAT, "Tried setting module message to: " + msg);
	}

}
