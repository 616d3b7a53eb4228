/*
 * Root activity with no additions to the inherited TiRootActivity behaviour.
 */
package com.ralnoto.a380ex;

import org.appcelerator.titanium.TiRootActivity;

public final class V380ExActivity extends TiRootActivity
{
}
