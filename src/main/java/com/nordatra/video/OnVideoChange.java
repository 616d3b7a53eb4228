/*
 * Callbacks for video page changes, using left and right as direction values.
 */
package com.nordatra.video;

/**
 * 当视频定位
 */
public interface OnVideoChange {
    public static final int left = 0;
    public static final int right = 1;
	public void onPageMove(int direction, int pageCount, int currentPage, int mode);
	public void onVideoPage(int pageCount, int currentPage, int mode);
}
