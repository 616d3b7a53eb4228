/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll;

/** A module's bootstrap, registered on the runtime under the module's id. */
public interface KrollExternalModule {
	void bootstrap();
}
