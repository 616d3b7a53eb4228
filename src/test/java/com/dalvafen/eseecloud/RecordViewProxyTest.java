/*
 * Robolectric tests that drive a RecordViewProxy against ShadowVideoconnect, whose camera holds
 * four recordings, and check login, search, playback, capture, audio, gestures and the time bar it
 * moves. setUp builds an activity with a time slider above the record view. It also registers
 * listeners that log each event as "name {args}" into one list. Work runs on the proxy's threads,
 * which post to the main looper, so tests idle that looper while polling the list or the shadow's
 * state. The TexCoords shadow keeps the last texture coordinates drawn, so gesture tests can see
 * the picture move.
 */
package com.dalvafen.eseecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioTrack;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatra.eseenet.model.FileRecord;
import com.nordatra.video.RecordPlayer;
import com.ralnoto.a380ex.shadows.ShadowVideoconnect;
import com.ralnoto.a380ex.shadows.ShadowVideoconnect.Playback;

import java.io.File;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shadows setting routes every GLES20.glVertexAttribPointer call in these tests through
 * TexCoords.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class, shadows = RecordViewProxyTest.TexCoords.class)
public class RecordViewProxyTest {
	/** The texture coordinates the player last drew the picture with. */
	@Implements(GLES20.class)
	public static class TexCoords extends ShadowGLES20 {
		/**
		 * Eight floats, two for each of four vertices. The field is static and never reset, so a
		 * value set in one test stays until the next two-component pointer.
		 */
		static float[] last;

		@Implementation
		protected static void glVertexAttribPointer(int index, int size, int type, boolean norm, int stride, Buffer b) {
			// Only two-component attributes are kept; calls of any other size are dropped and do
			// nothing.
			if (size == 2) {
				// The duplicate has its own position, so reading eight floats leaves the
				// renderer's buffer position unchanged. Fewer than eight remaining floats would
				// throw.
				last = new float[8];
				((FloatBuffer) b).duplicate().get(last);
			}
		}
	}

	/** 2024-01-15 12:00:00 on the camera's clock, in its seconds. */
	private static final long NOON = 1705320000L;
	/**
	 * Seconds in a day, used to place one recording three days back, outside the searched ranges.
	 */
	private static final long DAY = 24 * 60 * 60;
	private RecordViewProxy proxy;
	private TimeBar bar;
	private RecordPlayer player;
	private TextView hint;
	/**
	 * Listeners fire on proxy threads while the test thread reads and clears the list, so it is
	 * synchronized.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() {
		ShadowVideoconnect.reset();
		ShadowVideoconnect.Device camera = ShadowVideoconnect.addDevice("cam1", "admin", "secret", 4);
		// The first three recordings are 600 s long, at NOON, NOON+1200 and NOON+3000, followed by
		// one three days earlier. A search of NOON ± DAY finds only the first three, and a search
		// two days back finds none.
		camera.recordings.add(new FileRecord(NOON, NOON + 600));
		camera.recordings.add(new FileRecord(NOON + 1200, NOON + 1800));
		camera.recordings.add(new FileRecord(NOON + 3000, NOON + 3600));
		camera.recordings.add(new FileRecord(NOON - 3 * DAY, NOON - 3 * DAY + 600));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout window = new LinearLayout(activity);
		window.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(window);
		// The script makes the time bar first, then the record view that drives it.
		TimeSliderProxy slider = new TimeSliderProxy();
		slider.setActivity(activity);
		slider.handleCreationDict(new KrollDict());
		// The slider is 60 px high and the record view 360 px; both fill the width.
		window.addView(slider.getOrCreateView().getNativeView(), ViewGroup.LayoutParams.MATCH_PARENT, 60);
		proxy = new RecordViewProxy();
		proxy.setActivity(activity);
		KrollDict texts = new KrollDict();
		// Each status key maps to "<key> text", so an assert on the hint shows which status is on
		// screen.
		for (String text : new String[] { "connecting", "connectFail", "logining", "loginFail", "timeOut",
				"loading", "searching", "searchNull", "searchFail", "playFail" }) {
			texts.put(text, text + " text");
		}
		proxy.handleCreationDict(texts);
		ViewGroup view = (ViewGroup) proxy.getOrCreateView().getNativeView();
		window.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 360);
		// The tests rely on this child order: the player first, then the hint text.
		player = (RecordPlayer) view.getChildAt(0);
		hint = (TextView) view.getChildAt(1);
		// The bar the proxy moves is read from the Storage singleton, not found in the layout.
		bar = Storage.getInstance().mTimeBar;
		for (String event : new String[] { "loginResult", "searchResult", "genTime", "recordViewTapCallback" }) {
			proxy.addEventListener(event, (krollObject, args) -> events.add(event + " " + args));
		}
		// Runs pending layout and posted work, so the views have sizes before a test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// A touch on the time bar stops the playback time poller.
		touch(bar, MotionEvent.ACTION_DOWN);
	}

	/** Idles the main looper, where the pool threads' blocking messages run, until done. */
	private void await(BooleanSupplier done) throws InterruptedException {
		// Ten-second deadline: the assert fails the test instead of letting it hang when the
		// condition never holds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// A short sleep lets the worker threads advance between idles.
			Thread.sleep(2);
		}
	}

	private void awaitEvent(String event) throws InterruptedException {
		await(() -> events.contains(event));
	}

	private void login(String password, String verify) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("deviceID", "cam1");
		info.put("userName", "admin");
		info.put("passwords", password);
		info.put("channel", 1);
		info.put("verify", verify);
		proxy.setDeviceInfo(info);
		proxy.connectAndLogin();
	}

	private static HashMap<String, Object> times(long from, long to) {
		HashMap<String, Object> times = new HashMap<String, Object>();
		// The times are narrowed to int seconds; NOON and the ranges used here fit in an int.
		times.put("fromTime", (int) from);
		times.put("toTime", (int) to);
		return times;
	}

	/** Draws a frame of the playback and returns the genTime it reports. */
	private String frame() {
		// Clearing first leaves only this render's event, e.g. "[genTime {genTime=1705321200}]".
		events.clear();
		player.requestRender();
		shadowOf(Looper.getMainLooper()).idle();
		return events.toString();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// A single pointer at (10, 10), with its down time and event time both now.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void searchReportsTheRecordingsInRangeAndShowsThemOnTheTimeBar() throws Exception {
		login("secret", "");
		awaitEvent("loginResult {loginResult=0}");
		// After a successful login the hint still reads the connecting text.
		assertEquals("connecting text", hint.getText().toString());

		proxy.searchRecord(times(NOON - DAY, NOON + DAY));
		// Two events mean the loginResult already logged plus the searchResult.
		await(() -> events.size() == 2);
		// Newest first from the camera, in time order to the script, in batches of two.
		assertEquals("searchResult {searchResult=[{\"fromTime\":" + NOON + ",\"toTime\":" + (NOON + 600)
				+ "},{\"fromTime\":" + (NOON + 1200) + ",\"toTime\":" + (NOON + 1800) + "},{\"fromTime\":"
				+ (NOON + 3000) + ",\"toTime\":" + (NOON + 3600) + "}], searchSuccess=1}", events.get(1));
		// The bar, an hour across, moves to the first recording and shows the three on it.
		List<float[]> rects = new ArrayList<float[]>();
		// This Canvas records only each drawRect's left and right edges; the bar's other drawing
		// is ignored.
		bar.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				rects.add(new float[] { left, right });
			}
		});
		float width = bar.getWidth();
		assertEquals(3, rects.size());
		// The bar spans an hour and is centred on NOON, so the first recording starts at width/2.
		// Its 600 s are a sixth of 3600 s, so it ends at width/2 + width/6 = 2/3 width. The third
		// ends at NOON+3600, a full hour right of centre, which is 3/2 width and off the bar.
		assertEquals(width / 2, rects.get(0)[0], 0.5f);
		assertEquals(width * 2 / 3, rects.get(0)[1], 0.5f);
		assertEquals(width * 3 / 2, rects.get(2)[1], 0.5f);

		// A range with no recordings reports searchSuccess=2 with no list.
		proxy.searchRecord(times(NOON - 2 * DAY, NOON - 2 * DAY + 3600));
		awaitEvent("searchResult {searchSuccess=2}");
	}

	@Test
	public void aTouchOnTheTimeBarWhileTheSearchMovesItLetsTheSearchReport() throws Exception {
		login("secret", "");
		awaitEvent("loginResult {loginResult=0}");
		proxy.searchRecord(times(NOON - DAY, NOON + DAY));
		// The search's thread shows the recordings on the bar (run alone here), then waits for the
		// bar's move: the finger lands then.
		Handler handler = ReflectionHelpers.getField(proxy, "tiHandler");
		long end = System.currentTimeMillis() + 10000;
		while (!handler.hasMessages(2) && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		// Copies the head of the main looper's queue, read from its mMessages field, before
		// removing it. The assert checks that this head is the message with what 2.
		Message show = Message.obtain((Message) ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"));
		assertEquals(2, show.what);
		handler.removeMessages(2);
		// Handles the copy on the test thread, outside the looper, so the search's thread goes on
		// to post message 1.
		handler.dispatchMessage(show);
		// The touch lands once message 1 is queued but before the looper has run it.
		while (!handler.hasMessages(1) && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		touch(bar, MotionEvent.ACTION_DOWN);
		await(() -> events.size() == 2);
		assertTrue(events.get(1).endsWith("searchSuccess=1}"));
	}

	@Test
	public void aLoginNoScriptListensForStillSetsUpThePlaybackBuffer() throws Exception {
		// Replaces setUp's proxy with one that has no texts and no listeners; login must still set
		// up the playback buffer.
		Activity activity = proxy.getActivity();
		proxy = new RecordViewProxy();
		proxy.setActivity(activity);
		proxy.handleCreationDict(new KrollDict());
		proxy.getOrCreateView();
		login("secret", "");
		await(ShadowVideoconnect::playbackBuffer);
	}

	@Test
	public void wrongPasswordOrVerifyCodeReportsTheRefusedLogin() throws Exception {
		login("wrong", "");
		// A wrong password is refused with the shadow's LOGIN_REFUSED code, the hint switches to
		// the loginFail text and no playback buffer is made.
		awaitEvent("loginResult {loginResult=" + ShadowVideoconnect.LOGIN_REFUSED + "}");
		await(() -> hint.getText().toString().equals("loginFail text"));
		assertFalse(ShadowVideoconnect.playbackBuffer());

		// From now on the device needs a verify code. A wrong code is refused like a wrong
		// password; the right one succeeds.
		ShadowVideoconnect.device("cam1").verify = "v1234";
		// Clearing stops the earlier refusal from satisfying the next awaitEvent at once.
		events.clear();
		login("secret", "v0000");
		awaitEvent("loginResult {loginResult=" + ShadowVideoconnect.LOGIN_REFUSED + "}");
		login("secret", "v1234");
		awaitEvent("loginResult {loginResult=0}");
	}

	@Test
	public void playbackReportsItsTimeAndObeysPauseContinueSpeedAndStop() throws Exception {
		login("secret", "");
		awaitEvent("loginResult {loginResult=0}");
		proxy.playRecord(times(NOON + 1200, NOON + 1800));
		// The first playback the shadow saw; its channel is the 1 given in login.
		Playback playback = ShadowVideoconnect.playbacks().get(0);
		assertEquals(1, playback.channel);
		assertEquals("[genTime {genTime=" + (NOON + 1200) + "}]", frame());
		// The view draws continuously; at normal speed the recording plays in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("[genTime {genTime=" + (NOON + 1205) + "}]", frame());

		proxy.recordPause();
		// While paused, 5 s leave the time at NOON+1205; after continue, 3 s bring it to
		// NOON+1208.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("[genTime {genTime=" + (NOON + 1205) + "}]", frame());
		proxy.recordContinue();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("[genTime {genTime=" + (NOON + 1208) + "}]", frame());

		// At twice the speed the renderer takes pictures twice as often: 5 s play 10 s.
		HashMap<String, Object> speed = new HashMap<String, Object>();
		speed.put("playMultiple", "2");
		proxy.recordChangePlayMultiple(speed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// At speed 2, 5 s of clock add 10 s of recording: 1208 + 10 = 1218.
		assertEquals("[genTime {genTime=" + (NOON + 1218) + "}]", frame());

		proxy.stopRecord();
		assertTrue(playback.stopped);
	}

	@Test
	public void captureRecordTapAndDisconnect() throws Exception {
		login("secret", "");
		awaitEvent("loginResult {loginResult=0}");
		proxy.playRecord(times(NOON, NOON + 600));
		// Files go under external storage in a folder named by packname.
		File folder = new File(Environment.getExternalStorageDirectory(), "V380");
		HashMap<String, Object> file = new HashMap<String, Object>();
		file.put("packname", "V380");
		file.put("filename", "shot.jpg");
		proxy.captureImg(file);
		assertTrue(new File(folder, "shot.jpg").length() > 0);
		file.put("filename", "clip.mp4");
		// The first recordVideo starts writing folder/clip.mp4 and the second, with the same map,
		// stops it, so playback.recording becomes null.
		proxy.recordVideo(file);
		Playback playback = ShadowVideoconnect.playbacks().get(0);
		assertEquals(new File(folder, "clip.mp4").getPath(), playback.recording);
		assertTrue(new File(folder, "clip.mp4").length() > 0);
		proxy.recordVideo(file);
		assertNull(playback.recording);

		// A down then an up on the player is reported as a click.
		touch(player, MotionEvent.ACTION_DOWN);
		touch(player, MotionEvent.ACTION_UP);
		assertTrue(events.contains("recordViewTapCallback {event=click}"));

		// DisConnect closes the p2p connection the playback used, stops the playback and drops the
		// buffer.
		proxy.DisConnect();
		assertTrue(ShadowVideoconnect.p2p(playback.p2p.handle).closed);
		assertTrue(playback.stopped);
		assertFalse(ShadowVideoconnect.playbackBuffer());
	}

	@Test
	public void audioPlaysThePlaybackSoundUntilClosed() throws Exception {
		login("secret", "");
		awaitEvent("loginResult {loginResult=0}");
		proxy.playRecord(times(NOON, NOON + 600));
		AtomicInteger written = new AtomicInteger();
		AtomicReference<AudioTrack> track = new AtomicReference<AudioTrack>();
		// The listener sees every write to any AudioTrack, keeping the track and a running byte
		// count.
		ShadowAudioTrack.addAudioDataListener((audioTrack, audioData, format) -> {
			track.set(audioTrack);
			written.addAndGet(audioData.length);
		});
		proxy.openAudio();
		// Waits until at least 3200 bytes of playback sound have been written.
		await(() -> written.get() >= 3200);
		proxy.closeAudio();
		// Closing the audio must leave the track uninitialized.
		await(() -> track.get().getState() == AudioTrack.STATE_UNINITIALIZED);
	}

	@Test
	public void audioClosedAndOpenedAgainPlaysFromOneThread() throws Exception {
		login("secret", "");
		awaitEvent("loginResult {loginResult=0}");
		proxy.playRecord(times(NOON, NOON + 600));
		// Collects every thread seen writing sound; a concurrent set because writers run on their
		// own threads.
		Set<Thread> writers = ConcurrentHashMap.newKeySet();
		ShadowAudioTrack.addAudioDataListener((audioTrack, audioData, format) -> writers.add(Thread.currentThread()));
		proxy.openAudio();
		await(() -> !writers.isEmpty());
		// Sound closed and at once opened again is played by one thread, on a track not released.
		for (int i = 0; i < 5; i++) {
			proxy.closeAudio();
			proxy.openAudio();
		}
		// The first 100 ms let threads from the closed rounds finish. The next 300 ms window must
		// then see writes from exactly one thread.
		Thread.sleep(100);
		writers.clear();
		Thread.sleep(300);
		assertEquals(1, writers.size());
		proxy.closeAudio();
	}

	@Test
	public void aNewSurfaceKeepsOneSetOfAnimationFrames() {
		// Detached and attached again, the player gets a new surface, as on return from the background.
		ViewGroup view = (ViewGroup) player.getParent();
		// Removing and adding the player gives it a new surface.
		view.removeView(player);
		view.addView(player, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Fifteen loading frames and two record frames are one set each; loading them again on the
		// new surface would raise these counts.
		assertEquals(15, player.renderer.loadingAnimationTextureHandles.size());
		assertEquals(2, player.renderer.recordAnimationTextureHandles.size());
	}

	/** Sends the player a gesture, a step each 10 ms: count fingers at (x, y), (x + spread, y), ... */
	private void gesture(int count, int[] actions, float[] x, float[] y, float[] spread) {
		// Every step shares down time t; step i has event time t + 10·i ms.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
			MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
			for (int p = 0; p < count; p++) {
				ids[p] = new MotionEvent.PointerProperties();
				ids[p].id = p;
				ids[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
				at[p] = new MotionEvent.PointerCoords();
				// Pointer p sits spread·p to the right of x, all on row y.
				at[p].x = x[i] + spread[i] * p;
				at[p].y = y[i];
			}
			// The arguments are metaState 0, buttonState 0, precisions 1, deviceId 0, edgeFlags 0,
			// touchscreen source and flags 0.
			player.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], count, ids, at, 0, 0, 1, 1, 0, 0,
					InputDevice.SOURCE_TOUCHSCREEN, 0));
		}
	}

	@Test
	public void aFlingUpAndLeftOnTheZoomedPictureGlidesOn() throws Exception {
		login("secret", "");
		awaitEvent("loginResult {loginResult=0}");
		proxy.playRecord(times(NOON, NOON + 600));
		// Two fingers spread apart zoom in 1.4 times; a drag up and to the left, then let go moving.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The fingers start at x 60 and 160, then move to 20 and 220, then to 20 and 300, all at y
		// 150.
		gesture(2, new int[] { MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second }, new float[] { 60, 60, 20, 20 },
				new float[] { 150, 150, 150, 150 }, new float[] { 100, 200, 280, 280 });
		// One finger moves 12 px left and 12 px up every 10 ms and is lifted while still moving.
		gesture(1, new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP }, new float[] { 160, 148, 136, 124 }, new float[] { 150, 138, 126, 114 },
				new float[4]);
		// After 20 ms the texture coordinates are copied. After 200 ms more, entries 6 and 7, the
		// last vertex's two coordinates, must both have changed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		float[] before = TexCoords.last.clone();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNotEquals(before[6], TexCoords.last[6], 1e-4);
		assertNotEquals(before[7], TexCoords.last[7], 1e-4);
	}

	@Test
	public void searchInSummerTimeAsksForTheCamerasLocalHours() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney")); // UTC+11 in January, 10 without summer time
		try {
			login("secret", "");
			awaitEvent("loginResult {loginResult=0}");
			// At Sydney's UTC+11, from plus 11 h is NOON+3000, so only the third recording
			// matches. At UTC+10 the range would end at NOON+2600 and find nothing.
			long from = NOON + 3000 - 11 * 3600;
			proxy.searchRecord(times(from, from + 600));
			await(() -> events.size() == 2);
			assertEquals("searchResult {searchResult=[{\"fromTime\":" + (NOON + 3000) + ",\"toTime\":" + (NOON + 3600)
					+ "}], searchSuccess=1}", events.get(1));
		} finally {
			// Restores the zone even when an assert fails, so later tests keep their zone.
			TimeZone.setDefault(zone);
		}
	}
}
