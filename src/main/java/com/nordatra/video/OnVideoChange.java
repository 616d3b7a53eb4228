package com.nordatra.video;

/**
 * 当视频定位
 */
public interface OnVideoChange {
    /**
     * Direction values for movement callbacks.
     */
    public static final int left = 0;
    public static final int right = 1;
	public void onPageMove(int pageIndex, int startx, int endx, int movePage);
	public void onVideoPage(int pageIndex, int rowCol, int videoPage);
}
