package com.dalvafen.eseecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class)
public class RecordViewProxyTest {
	/** 2024-01-15 12:00:00 on the camera's clock, in its seconds. */
	private static final long NOON = 1705320000L;
	private static final long DAY = 24 * 60 * 60;
	private RecordViewProxy proxy;
	private TimeBar bar;
	private RecordPlayer player;
	private TextView hint;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() {
		ShadowVideoconnect.reset();
		ShadowVideoconnect.Device camera = ShadowVideoconnect.addDevice("cam1", "admin", "secret", 4);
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
		window.addView(slider.getOrCreateView().getNativeView(), ViewGroup.LayoutParams.MATCH_PARENT, 60);
		proxy = new RecordViewProxy();
		proxy.setActivity(activity);
		KrollDict texts = new KrollDict();
		for (String text : new String[] { "connecting", "connectFail", "logining", "loginFail", "timeOut",
				"loading", "searching", "searchNull", "searchFail", "playFail" }) {
			texts.put(text, text + " text");
		}
		proxy.handleCreationDict(texts);
		ViewGroup view = (ViewGroup) proxy.getOrCreateView().getNativeView();
		window.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 360);
		player = (RecordPlayer) view.getChildAt(0);
		hint = (TextView) view.getChildAt(1);
		bar = Storage.getInstance().mTimeBar;
		for (String event : new String[] { "loginResult", "searchResult", "genTime", "recordViewTapCallback" }) {
			proxy.addEventListener(event, (krollObject, args) -> events.add(event + " " + args));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// A touch on the time bar stops the playback time poller.
		touch(bar, MotionEvent.ACTION_DOWN);
	}

	/** Idles the main looper, where the pool threads' blocking messages run, until done. */
	private void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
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
		times.put("fromTime", (int) from);
		times.put("toTime", (int) to);
		return times;
	}

	/** Draws a frame of the playback and returns the genTime it reports. */
	private String frame() {
		events.clear();
		player.requestRender();
		shadowOf(Looper.getMainLooper()).idle();
		return events.toString();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void searchReportsTheRecordingsInRangeAndShowsThemOnTheTimeBar() throws Exception {
		login("secret", "");
		awaitEvent("loginResult {loginResult=0}");
		assertEquals("connecting text", hint.getText().toString());

		proxy.searchRecord(times(NOON - DAY, NOON + DAY));
		await(() -> events.size() == 2);
		// Newest first from the camera, in time order to the script, in batches of two.
		assertEquals("searchResult {searchResult=[{\"fromTime\":" + NOON + ",\"toTime\":" + (NOON + 600)
				+ "},{\"fromTime\":" + (NOON + 1200) + ",\"toTime\":" + (NOON + 1800) + "},{\"fromTime\":"
				+ (NOON + 3000) + ",\"toTime\":" + (NOON + 3600) + "}], searchSuccess=1}", events.get(1));
		// The bar, an hour across, moves to the first recording and shows the three on it.
		List<float[]> rects = new ArrayList<float[]>();
		bar.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				rects.add(new float[] { left, right });
			}
		});
		float width = bar.getWidth();
		assertEquals(3, rects.size());
		assertEquals(width / 2, rects.get(0)[0], 0.5f);
		assertEquals(width * 2 / 3, rects.get(0)[1], 0.5f);
		assertEquals(width * 3 / 2, rects.get(2)[1], 0.5f);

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
		Message show = Message.obtain((Message) ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"));
		assertEquals(2, show.what);
		handler.removeMessages(2);
		handler.dispatchMessage(show);
		while (!handler.hasMessages(1) && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		touch(bar, MotionEvent.ACTION_DOWN);
		await(() -> events.size() == 2);
		assertTrue(events.get(1).endsWith("searchSuccess=1}"));
	}

	@Test
	public void aLoginNoScriptListensForStillSetsUpThePlaybackBuffer() throws Exception {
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
		awaitEvent("loginResult {loginResult=" + ShadowVideoconnect.LOGIN_REFUSED + "}");
		await(() -> hint.getText().toString().equals("loginFail text"));
		assertFalse(ShadowVideoconnect.playbackBuffer());

		ShadowVideoconnect.device("cam1").verify = "v1234";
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
		Playback playback = ShadowVideoconnect.playbacks().get(0);
		assertEquals(1, playback.channel);
		assertEquals("[genTime {genTime=" + (NOON + 1200) + "}]", frame());
		// The view draws continuously; at normal speed the recording plays in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("[genTime {genTime=" + (NOON + 1205) + "}]", frame());

		proxy.recordPause();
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
		assertEquals("[genTime {genTime=" + (NOON + 1218) + "}]", frame());

		proxy.stopRecord();
		assertTrue(playback.stopped);
	}

	@Test
	public void captureRecordTapAndDisconnect() throws Exception {
		login("secret", "");
		awaitEvent("loginResult {loginResult=0}");
		proxy.playRecord(times(NOON, NOON + 600));
		File folder = new File(Environment.getExternalStorageDirectory(), "V380");
		HashMap<String, Object> file = new HashMap<String, Object>();
		file.put("packname", "V380");
		file.put("filename", "shot.jpg");
		proxy.captureImg(file);
		assertTrue(new File(folder, "shot.jpg").length() > 0);
		file.put("filename", "clip.mp4");
		proxy.recordVideo(file);
		Playback playback = ShadowVideoconnect.playbacks().get(0);
		assertEquals(new File(folder, "clip.mp4").getPath(), playback.recording);
		assertTrue(new File(folder, "clip.mp4").length() > 0);
		proxy.recordVideo(file);
		assertNull(playback.recording);

		touch(player, MotionEvent.ACTION_DOWN);
		touch(player, MotionEvent.ACTION_UP);
		assertTrue(events.contains("recordViewTapCallback {event=click}"));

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
		ShadowAudioTrack.addAudioDataListener((audioTrack, audioData, format) -> {
			track.set(audioTrack);
			written.addAndGet(audioData.length);
		});
		proxy.openAudio();
		await(() -> written.get() >= 3200);
		proxy.closeAudio();
		await(() -> track.get().getState() == AudioTrack.STATE_UNINITIALIZED);
	}
}
