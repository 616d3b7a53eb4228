/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.appcelerator.titanium.TiApplication;

import android.app.Activity;

/**
 * The native side of a JavaScript object: its properties, its activity and its event listeners.
 */
public class KrollProxy {
	private final KrollDict properties = new KrollDict();
	private final Map<String, List<KrollFunction>> listeners = new HashMap<>();
	private final KrollObject krollObject = new KrollObject(this);
	private Activity activity;

	public void handleCreationDict(KrollDict dict) {
		if (dict != null) {
			properties.putAll(dict);
		}
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public KrollDict getProperties() {
		return properties;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** The activity the proxy was created in, else the app's current one. */
	public Activity getActivity() {
		return activity != null ? activity : TiApplication.getAppCurrentActivity();
	}

	/** Called when the script lets the proxy go. */
	public void release() {
	}

	public KrollObject getKrollObject() {
		return krollObject;
	}

	/** Resolves a script's relative or absolute path to an app:// URL; a URL stays as it is. */
	public String resolveUrl(String scheme, String path) {
		if (path.contains("://")) {
			return path;
		}
		return "app://" + (path.startsWith("/") ? path.substring(1) : path);
	}

	/** The script side's listener registration. */
	public void addEventListener(String event, KrollFunction listener) {
		synchronized (listeners) {
			listeners.computeIfAbsent(event, k -> new ArrayList<>()).add(listener);
		}
	}

	public boolean hasListeners(String event) {
		synchronized (listeners) {
			List<KrollFunction> list = listeners.get(event);
			return list != null && !list.isEmpty();
		}
	}

	/** Calls each listener of the event with the data. */
	public boolean fireEvent(String event, Object data) {
		List<KrollFunction> list;
		synchronized (listeners) {
			list = listeners.containsKey(event) ? new ArrayList<>(listeners.get(event)) : null;
		}
		if (list == null || list.isEmpty()) {
			return false;
		}
		// Listeners get the data as it is; Titanium also sets the event's type and source on it.
		HashMap args = data instanceof HashMap ? (HashMap) data : new HashMap();
		for (KrollFunction listener : list) {
			listener.call(krollObject, args);
		}
		return true;
	}
}
