package com.nordatra.eseenet.model;

/**
 * One recording on a device, as the camera SDK's record search hands it over: its start and end,
 * in seconds since 1970, on the device's clock.
 */
public class FileRecord {
	private final long startTime;
	private final long endTime;

	public FileRecord(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	@Override
	public String toString() {
		// Prints the raw seconds, for example FileRecord[100-160].
		return "FileRecord[" + startTime + "-" + endTime + "]";
	}
}
