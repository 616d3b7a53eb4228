/*
 * Drives a TimeView laid out at 600 by 300 px through its TimeBar child. Touch events drag across
 * the bar, and a recording Canvas keeps the x of each vertical line and each rectangle the bar
 * draws. Both tests start from the clock set in setUp, so every expected x or time is counted from
 * 12:03:00 under the middle line at x = 300.
 */
package com.dalvafen.eseecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvafen.ui.TimeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.appcelerator.titanium.TiApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class)
public class TimeBarTest {
	private TimeView timeView;
	private TimeBar bar;
	/** 12:03:00 local time: the 600 px bar shows 11:33 to 12:33, six seconds a pixel. */
	private long noon3;
	private final List<Float> lines = new ArrayList<Float>();
	private final List<float[]> rects = new ArrayList<float[]>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		timeView = new TimeView(activity);
		bar = timeView.findViewById(activity.getResources().getIdentifier("timebar", "id",
				activity.getPackageName()));
		// Exact specs fix the bar at 600 px across the hour it shows, which gives the six seconds
		// a pixel that every expected x rests on: 3600 / 600 = 6.
		timeView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		timeView.layout(0, 0, 600, 300);
		Calendar calendar = Calendar.getInstance();
		calendar.set(2024, Calendar.JANUARY, 15, 12, 3, 0);
		// Milliseconds are zeroed so noon3 / 1000 is a whole number of seconds and the picked time
		// compares exactly.
		calendar.set(Calendar.MILLISECOND, 0);
		noon3 = calendar.getTimeInMillis();
		timeView.setNowTime(calendar);
	}

	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		// A fixed y is used; the tests vary only x.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 30, 0));
	}

	/** Draws the bar on a canvas that keeps the x of each vertical line and each rectangle. */
	private void draw() {
		lines.clear();
		rects.clear();
		bar.draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				// Only vertical lines, with equal start and end x, are kept, so horizontal strokes
				// do not mix with the scale marks.
				if (startX == stopX) {
					lines.add(startX);
				}
			}

			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				rects.add(new float[] { left, right });
			}
		});
	}

	@Test
	public void dragMovesTheTimeAndLiftingPicksIt() {
		List<Long> picked = new ArrayList<Long>();
		timeView.setOnTimeBarSlide(time -> picked.add(time));
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_MOVE, 250);
		touch(MotionEvent.ACTION_MOVE, 200);
		// 100 px to the left at six seconds a pixel: ten minutes later.
		assertEquals("2024-01-15 12:13:00", timeView.getNowTimeText());
		// No time is picked while the finger is still down.
		assertTrue(picked.isEmpty());
		touch(MotionEvent.ACTION_UP, 200);
		// The picked time is in seconds: noon3 / 1000 plus the 600 s of the 100 px drag.
		assertEquals(Arrays.asList(noon3 / 1000 + 600), picked);
	}

	@Test
	public void scaleMarksEveryTenMinutesAndSegmentsByTheirTimes() {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(noon3 - 10 * 60 * 1000);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(noon3 + 5 * 60 * 1000);
		// The segment runs from 10 minutes before to 5 minutes after the middle line.
		timeView.addFileInfoList(Arrays.asList(new FileInfo(15, start, end)));
		draw();
		// Marks at 11:40 ... 12:30, 100 px apart, 12:00 being 30 px left of the middle line.
		assertTrue(lines.containsAll(Arrays.asList(70f, 170f, 270f, 370f, 470f, 570f)));
		assertEquals(1, rects.size());
		// The start is 600 s before 12:03, and 600 / 6 = 100 px left of 300, so x = 200. The end
		// is 300 s after, 50 px right, so x = 350.
		assertEquals(200f, rects.get(0)[0], 0.01f);
		assertEquals(350f, rects.get(0)[1], 0.01f);

		// Setting the time ten minutes on moves the segment 100 px left with the ruler.
		Calendar later = Calendar.getInstance();
		later.setTimeInMillis(noon3 + 10 * 60 * 1000);
		timeView.setNowTime(later);
		draw();
		// The segment start is now 20 minutes before the middle line: 1200 / 6 = 200 px left of
		// 300, so x = 100.
		assertEquals(100f, rects.get(0)[0], 0.01f);

		timeView.resetTimeBar();
		draw();
		// resetTimeBar drops the segments added before, so no rectangle is drawn.
		assertTrue(rects.isEmpty());
	}
}
