package com.nordatra.eseenet.model;

/**
 * One batch of a record search's results, as findFileNext returns it.
 */
public class RecordFileInfo {
	private final FileRecord[] fileRecords;

	public RecordFileInfo(FileRecord[] fileRecords) {
		this.fileRecords = fileRecords;
	}

	public int getRecordCount() {
		return fileRecords.length;
	}

	/**
	 * Hands out the array itself, typed as Object[], not a copy.
	 */
	public Object[] getFileRecords() {
		return fileRecords;
	}
}
