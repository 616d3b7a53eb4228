package com.dalvafen.eseedownload;

/**
 * 线程信息: one download thread's part of the file, bytes start to end, and how many bytes of it
 * are done; a row of thread_info.
 */
public class ThreadInfo {
	private int id;
	private String url;
	/**
	 * start and end are byte offsets into the whole file, while finished counts only the bytes of
	 * this part.
	 */
	private int start;
	private int end;
	private int finished;

	/**
	 * Left empty so a thread_info row can be filled in field by field with the setters.
	 */
	public ThreadInfo() {
	}

	public ThreadInfo(int id, String url, int start, int end, int finished) {
		this.id = id;
		this.url = url;
		this.start = start;
		this.end = end;
		this.finished = finished;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}
}
