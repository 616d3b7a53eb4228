/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium;

/** The application's metadata, as the runtime reads it. */
public interface ITiAppInfo {
	String getDeployType();

	String getId();

	String getName();

	String getVersion();

	String getPublisher();

	String getUrl();

	String getCopyright();

	String getDescription();

	String getIcon();

	boolean isAnalyticsEnabled();

	String getGUID();

	boolean isFullscreen();

	String getBuildType();
}
