/*
 * Background service that runs the script ui/common/alarmpushservice.js through the inherited
 * TiJSService.
 */
package com.ralnoto.a380ex;

import ti.modules.titanium.android.TiJSService;

public final class Ui_common_alarmpushserviceService extends TiJSService
{
	public Ui_common_alarmpushserviceService() {
		super("ui/common/alarmpushservice.js");
	}
}
