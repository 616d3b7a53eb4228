/* Stand-in for the native library smartlink (not here), which sends Wi-Fi settings to a camera over
 * the air: a plain stand-in that keeps the settings it is given, and the ack and quit, and sends
 * nothing. */
package com.ralnoto.a380ex.shadows;

import com.dalvafen.smartlink.SmartLink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SmartLink.class)
public class ShadowSmartLink {
	private String wifis;
	private boolean sending;
	private boolean acked;

	@Implementation
	protected int smartLink(String wifis) {
		this.wifis = wifis;
		sending = true;
		acked = false;
		return 0;
	}

	@Implementation
	protected void smartLinkack() {
		acked = true;
	}

	@Implementation
	protected void quitsmartLink() {
		sending = false;
	}
}
