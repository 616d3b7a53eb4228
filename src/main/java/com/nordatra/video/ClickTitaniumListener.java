package com.nordatra.video;

/**
 * Told of a single tap on a video view, so the proxy can fire its click event to the script.
 */
public interface ClickTitaniumListener {
	/**
	 * Called on a single tap; the tap's position is not passed.
	 */
	void clickListener();
}
