/*
 * Exercises VrTimeBarProxy, whose native view is a TimeView holding the time bar, labels, play
 * button and progress bars, each looked up by resource name with find(). Colours are passed as {r,
 * g, b} arrays and sizes as plain numbers in the creation dict, and the tests read them back from
 * the laid-out views. setRecordDate puts NOON3 under the middle line. Segments and picked times
 * carry ZONE, and draw() both checks each rectangle's colour and collects the line colours.
 */
package com.dalvafen.eseecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvafen.ui.TimeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
public class VrTimeBarProxyTest extends ScriptCalls {
	private Activity activity;
	private VrTimeBarProxy proxy;
	private TimeView timeView;
	private final List<Float> rects = new ArrayList<Float>();
	/**
	 * Holds the distinct paint colours of all lines drawn, compared as a set so the number of
	 * lines does not matter.
	 */
	private final Set<Integer> colours = new HashSet<Integer>();

	public VrTimeBarProxyTest(boolean fromWorker) {
		super(fromWorker);
	}

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		proxy = new VrTimeBarProxy();
		proxy.setActivity(activity);
		KrollDict dict = new KrollDict();
		// Each colour is an Object[] of three ints built by rgb(). The first test maps each key to
		// the view that shows it.
		dict.putAll(Map.of("textColor", rgb(10, 20, 30), "backColor", rgb(40, 50, 60),
				"lineColor", rgb(70, 80, 90), "recordColor", rgb(100, 110, 120),
				"trigonColor", rgb(130, 140, 150), "playButtonWidth", 80, "playButtonHeight", 40,
				"timeBarHeight", 120));
		proxy.handleCreationDict(dict);
		timeView = (TimeView) proxy.getOrCreateView().getNativeView();
		activity.addContentView(timeView, new ViewGroup.LayoutParams(600, 400));
		// Lets the layout queued by adding the view run, so the widths and heights checked later
		// are set.
		shadowOf(Looper.getMainLooper()).idle();
		script(() -> proxy.setRecordDate(new HashMap<>(Map.of("currentDate", NOON3))));
	}

	private static Object[] rgb(int r, int g, int b) {
		return new Object[] { r, g, b };
	}

	/**
	 * Looks a view up by its resource id name. The generic return type lets callers assign it to
	 * any View subtype without a cast.
	 */
	private <T extends View> T find(String name) {
		return timeView.findViewById(activity.getResources().getIdentifier(name, "id",
				activity.getPackageName()));
	}

	/** Draws the bar, keeping the left and right x of each segment and the colours of the lines. */
	private void draw() {
		rects.clear();
		colours.clear();
		find("timebar").draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				// Segments are the only rectangles expected, all in recordColor.
				assertEquals(Color.rgb(100, 110, 120), paint.getColor());
				rects.add(left);
				rects.add(right);
			}

			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				colours.add(paint.getColor());
			}
		});
	}

	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		find("timebar").dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 60, 0));
	}

	@Test
	public void scriptDrivesTheTimeViewInItsColours() throws Exception {
		assertEquals(Color.rgb(10, 20, 30), ((TextView) find("labelview")).getCurrentTextColor());
		assertEquals(Color.rgb(40, 50, 60),
				((ColorDrawable) timeView.getChildAt(0).getBackground()).getColor());
		assertEquals(80, find("imageButton1").getWidth());
		assertEquals(40, find("imageButton1").getHeight());
		assertEquals(120, find("timebar").getHeight());
		assertEquals("2024-01-15 12:03:00", ((TextView) find("timetext")).getText().toString());
		// 11:33 is 30 minutes before 12:03, half of the hour the 600 px bar spans.
		assertEquals("11:33:00", ((TextView) find("textView1")).getText().toString());

		// Here the keys are fromTime and toTime, passed as maps inside an Object[] rather than as
		// JSON text.
		HashMap<String, Object> segment = new HashMap<>(Map.of("fromTime", NOON3 + ZONE - 600,
				"toTime", NOON3 + ZONE + 300));
		script(() -> proxy.drawExistRecordPart(new HashMap<>(Map.of("searchResult",
				new Object[] { segment }))));
		draw();
		// Ten minutes before to five after the middle line, six seconds a pixel.
		assertEquals(Arrays.asList(200f, 350f), rects);
		// Only lineColor and trigonColor appear among the lines.
		assertEquals(new HashSet<Integer>(Arrays.asList(Color.rgb(70, 80, 90),
				Color.rgb(130, 140, 150))), colours);

		script(() -> proxy.showLoading());
		assertEquals(View.VISIBLE, find("progressBar1").getVisibility());
		assertEquals(View.VISIBLE, find("progressBar2").getVisibility());
		script(() -> proxy.hideLoading());
		// hideLoading leaves the bars INVISIBLE, so they keep their space, rather than GONE.
		assertEquals(View.INVISIBLE, find("progressBar1").getVisibility());
		assertEquals(View.INVISIBLE, find("progressBar2").getVisibility());
		script(() -> proxy.reset());
		draw();
		assertTrue(rects.isEmpty());
	}

	@Test
	public void resetForgetsTheRecordsDrawnBefore() throws Exception {
		HashMap<String, Object> before = new HashMap<>(Map.of("fromTime", NOON3 + ZONE - 600,
				"toTime", NOON3 + ZONE - 300));
		HashMap<String, Object> after = new HashMap<>(Map.of("fromTime", NOON3 + ZONE + 300,
				"toTime", NOON3 + ZONE + 600));
		script(() -> proxy.drawExistRecordPart(new HashMap<>(Map.of("searchResult", new Object[] { before }))));
		script(() -> proxy.reset());
		script(() -> proxy.drawExistRecordPart(new HashMap<>(Map.of("searchResult", new Object[] { after }))));
		draw();
		// Only the segment added after the reset is drawn: +300 to +600 s is 50 to 100 px right of
		// 300.
		assertEquals(Arrays.asList(350f, 400f), rects);
	}

	@Test
	public void labelPlayButtonAndSlideFireTheirEvents() {
		List<Object> fired = new ArrayList<Object>();
		proxy.addEventListener("labelClick", (object, args) -> fired.add("labelClick"));
		proxy.addEventListener("playButton", (object, args) -> fired.add("playButton"));
		proxy.addEventListener("timeSliderTouchEnd", (object, args) -> fired.add(args.get("newTime")));
		find("labelview").performClick();
		find("imageButton1").performClick();
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_MOVE, 200);
		// The time label follows the finger before it lifts: 100 px left is 10 minutes on.
		assertEquals("2024-01-15 12:13:00", ((TextView) find("timetext")).getText().toString());
		touch(MotionEvent.ACTION_UP, 200);
		// 100 px to the left, six seconds a pixel, and the zone added.
		assertEquals(Arrays.asList("labelClick", "playButton", (long) NOON3 + 600 + ZONE), fired);
	}

	@Test
	public void aNewTimeViewsNowTimeIsTheTimeItShows() {
		// A TimeView built without setNowTime must still show text that matches its own Calendar
		// to the second in this format.
		TimeView fresh = new TimeView(activity);
		assertEquals(fresh.getNowTimeText(),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fresh.getNowTime().getTime()));
	}
}
