/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium;

/** The app's compiled stylesheet. */
public class TiStylesheet {
}
