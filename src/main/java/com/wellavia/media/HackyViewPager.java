package com.wellavia.media;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager for PhotoView pages: a pinch that the page handled can leave the pager tracking a
 * pointer that is gone, and the IllegalArgumentException that raises while intercepting is
 * swallowed.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Only the IllegalArgumentException is caught, and false leaves the event to the page;
			// any other exception still propagates.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
