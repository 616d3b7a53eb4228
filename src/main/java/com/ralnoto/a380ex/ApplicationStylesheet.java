/*
 * Empty stylesheet, assigned to the application in V380ExApplication.onCreate.
 */
package com.ralnoto.a380ex;

import org.appcelerator.titanium.TiStylesheet;

public final class ApplicationStylesheet extends TiStylesheet {

}
