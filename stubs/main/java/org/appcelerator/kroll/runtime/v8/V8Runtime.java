/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll.runtime.v8;

import java.util.LinkedHashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollRuntime;

/**
 * The V8 runtime. It keeps the external modules that the script may require, by id, and
 * bootstraps each when it starts. The JavaScript engine itself is not here: a script handed to
 * runModule is kept, by its path, and not run.
 */
public final class V8Runtime extends KrollRuntime {
	private final Map<String, Class<? extends KrollExternalModule>> externalModules = new LinkedHashMap<>();
	private final Map<String, String> modules = new LinkedHashMap<>();

	public void addExternalModule(String libName, Class<? extends KrollExternalModule> moduleClass) {
		externalModules.put(libName, moduleClass);
	}

	public Map<String, Class<? extends KrollExternalModule>> getExternalModules() {
		return externalModules;
	}

	@Override
	protected void initRuntime() {
		for (Class<? extends KrollExternalModule> moduleClass : externalModules.values()) {
			try {
				moduleClass.getDeclaredConstructor().newInstance().bootstrap();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot bootstrap " + moduleClass.getName(), e);
			}
		}
	}

	@Override
	public void runModule(String source, String filename) {
		modules.put(filename, source);
	}

	/** The scripts handed to the runtime, by path, with their sources (null when not found). */
	public Map<String, String> getModules() {
		return modules;
	}
}
