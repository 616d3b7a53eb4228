package com.dalvafen.eseedownload;

/**
 * 要下载的文件: its address, its local name ("n_" + name while it is being downloaded), its
 * length and how much of it is done.
 */
public class FileInfo {
	private int id;
	private String url;
	private String filename;
	/**
	 * length and finished are int, so they hold at most 2^31 - 1 bytes, about 2 GiB.
	 */
	private int length;
	private int finished;

	public FileInfo(int id, String url, String filename, int length, int finished) {
		this.id = id;
		this.url = url;
		this.filename = filename;
		this.length = length;
		this.finished = finished;
	}

	public String getUrl() {
		return url;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
