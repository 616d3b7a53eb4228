package com.nordatra.video;

/**
 * Told of the playback timestamp, in seconds, on each frame drawn while a recording plays.
 */
public interface RealTimeListener {
	/**
	 * time is in seconds, so several frames may bring the same value.
	 */
	void realTime(long time);
}
