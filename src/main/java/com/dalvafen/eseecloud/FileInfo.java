package com.dalvafen.eseecloud;

import java.util.Calendar;

/**
 * One recorded segment shown on a TimeBar: its type (the callers pass 15) and its start and end.
 */
public class FileInfo {
	private final int type;
	private final Calendar startTime;
	private final Calendar endTime;

	/**
	 * The calendars are kept as given, not copied, so changing one later moves the segment at the
	 * next updateFileListPos.
	 */
	public FileInfo(int type, Calendar startTime, Calendar endTime) {
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}
}
