/*
 * Checks TimeSliderProxy, whose native view is a TimeBar: colours from the creation dictionary,
 * segments passed as JSON text, time changes made from script and the time reported when a drag
 * ends. Each test runs once per fromWorker value handed to ScriptCalls, and proxy calls go through
 * script(). Times are in seconds from NOON3. Segments and picked times passed in zone-shifted form
 * carry ZONE, and the drawn x values show it is taken off again before drawing.
 */
package com.dalvafen.eseecloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = TiApplication.class)
public class TimeSliderProxyTest extends ScriptCalls {
	private TimeSliderProxy proxy;
	private TimeBar bar;

	public TimeSliderProxyTest(boolean fromWorker) {
		super(fromWorker);
	}

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		proxy = new TimeSliderProxy();
		proxy.setActivity(activity);
		KrollDict dict = new KrollDict();
		// Colour channels are given one key each. The file r, g and b values become the segment
		// paint and the bg values the background, as drawn() and the first test check.
		dict.putAll(Map.of("fileRcolor", 255, "fileGcolor", 128, "fileBcolor", 0, "bgRcolor", 0,
				"bgGcolor", 0, "bgBcolor", 64));
		proxy.handleCreationDict(dict);
		bar = (TimeBar) proxy.getOrCreateView().getNativeView();
		activity.addContentView(bar, new ViewGroup.LayoutParams(600, 100));
		// Runs pending main-looper work so the added bar is laid out at 600 by 100 before the
		// tests draw on it or touch it.
		shadowOf(Looper.getMainLooper()).idle();
		// Every test starts with NOON3 under the middle line.
		script(() -> proxy.changeTimeSliderTime(new HashMap<>(Map.of("newTime", NOON3))));
	}

	/**
	 * Builds a JSON array from start/end pairs under the given key: segments("k", 1, 2, 3, 4)
	 * gives k → [{"startTime":1,"endTime":2},{"startTime":3,"endTime":4}]. Times must come in
	 * pairs, because the loop reads times[i + 1].
	 */
	private static HashMap<String, Object> segments(String key, long... times) {
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < times.length; i += 2) {
			json.append(i == 0 ? "[" : ",").append("{\"startTime\":").append(times[i])
					.append(",\"endTime\":").append(times[i + 1]).append("}");
		}
		return new HashMap<>(Map.of(key, json + "]"));
	}

	/** The left and right x of each segment the bar draws, in the segment colour. */
	private List<Float> drawn() {
		List<Float> xs = new ArrayList<Float>();
		bar.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				// Any rectangle drawn in another colour than the segment colour from setUp fails
				// the test.
				assertEquals(Color.rgb(255, 128, 0), paint.getColor());
				xs.add(left);
				xs.add(right);
			}
		});
		return xs;
	}

	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
	}

	@Test
	public void segmentsAreDrawnShiftedByTheZoneAndAddUpUntilReset() throws Exception {
		assertEquals(Color.rgb(0, 0, 64), ((ColorDrawable) bar.getBackground()).getColor());
		// Ten minutes before to five after the middle line, six seconds a pixel.
		script(() -> proxy.setExistRecordPart(segments("searchResult", NOON3 + ZONE - 600,
				NOON3 + ZONE + 300)));
		// 600 s before the middle line is 100 px left of 300, and 300 s after is 50 px right, so
		// the segment spans 200 to 350.
		assertEquals(Arrays.asList(200f, 350f), drawn());
		script(() -> proxy.setExistRecordPart(segments("searchResult", NOON3 + ZONE + 600,
				NOON3 + ZONE + 900)));
		// A second call adds to the first rather than replacing it: 600 and 900 s after the middle
		// line land at 400 and 450.
		assertEquals(Arrays.asList(200f, 350f, 400f, 450f), drawn());
		// addFileInfo takes milliseconds, unshifted.
		script(() -> proxy.addFileInfo(segments("calendar", (NOON3 - 1200) * 1000L,
				(NOON3 - 900) * 1000L)));
		// NOON3 − 1200 s and NOON3 − 900 s fall 200 and 150 px left of the middle, so x = 100 and
		// 150, listed after the earlier segments.
		assertEquals(Arrays.asList(200f, 350f, 400f, 450f, 100f, 150f), drawn());
		script(() -> proxy.reset());
		assertEquals(Arrays.asList(), drawn());
	}

	@Test
	public void dragMovesTheTimeAndLiftingFiresItWithTheZone() throws Exception {
		List<Object> picked = new ArrayList<Object>();
		proxy.addEventListener("timeSliderTouchEnd", (object, args) -> picked.add(args.get("newTime")));
		script(() -> proxy.updateMiddleLineTime(new HashMap<>(Map.of("offset", 60L))));
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_MOVE, 250);
		touch(MotionEvent.ACTION_MOVE, 200);
		// Nothing fires while the finger moves.
		assertEquals(Arrays.asList(), picked);
		touch(MotionEvent.ACTION_UP, 200);
		// A minute on from the script, then 100 px to the left: eleven minutes later.
		assertEquals(Arrays.asList((long) NOON3 + 660 + ZONE), picked);
	}

	@Test
	public void anOffsetGivenAsIntegerOrDoubleMovesTheMiddleLine() throws Exception {
		List<Object> picked = new ArrayList<Object>();
		proxy.addEventListener("timeSliderTouchEnd", (object, args) -> picked.add(args.get("newTime")));
		script(() -> proxy.updateMiddleLineTime(new HashMap<>(Map.of("offset", 60))));
		script(() -> proxy.updateMiddleLineTime(new HashMap<>(Map.of("offset", 60.0))));
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_UP, 300);
		// Both number types count, 60 s each, for 120 s on. There is no drag, since down and up
		// share x = 300.
		assertEquals(Arrays.asList((long) NOON3 + 120 + ZONE), picked);
	}

	@Test
	public void inAHalfHourZoneThePickedTimeCarriesTheWholeOffset() throws Exception {
		// Sets the JVM default zone to +5:30, then builds a new proxy and bar so they are created
		// under that zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		Activity activity = proxy.getActivity();
		proxy = new TimeSliderProxy();
		proxy.setActivity(activity);
		proxy.handleCreationDict(new KrollDict());
		bar = (TimeBar) proxy.getOrCreateView().getNativeView();
		List<Object> picked = new ArrayList<Object>();
		proxy.addEventListener("timeSliderTouchEnd", (object, args) -> picked.add(args.get("newTime")));
		script(() -> proxy.changeTimeSliderTime(new HashMap<>(Map.of("newTime", NOON3))));
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_UP, 300);
		// 5 × 3600 + 1800 = 19800 s, so the half hour of the zone is kept in the picked time.
		assertEquals(Arrays.asList((long) NOON3 + 5 * 3600 + 1800), picked);
	}
}
