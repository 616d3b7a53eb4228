/*
 * Exercises LiveviewProxy end to end in Robolectric. The cameras listed in the creation dictionary
 * are connected through ShadowVideoconnect, and the EseeVideoContainer view is shown. Taps, double
 * taps and swipes on a 12 by 12 grid of the view select windows, change pages and layouts, and
 * fire script events. Two shadows record what the view draws, the GL draws with their bound
 * texture and the canvas texts, so the tests can check which cameras reach the screen. Further
 * tests cover pause, capture, recording, bitrate, PTZ, audio on worker threads, the fisheye mode
 * and disconnecting.
 */
package com.dalvafen.eseecloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioTrack;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nordatra.fisheye.MatrixState;
import com.nordatra.video.EseeVideoContainer;
import com.nordatra.video.VideoRender;
import com.ralnoto.a380ex.shadows.ShadowVideoconnect;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class, shadows = { LiveviewProxyTest.Draws.class, LiveviewProxyTest.Texts.class })
public class LiveviewProxyTest {
	/** What the GL view draws: each glDrawArrays' primitive and the texture bound for it. */
	@Implements(GLES20.class)
	public static class Draws extends ShadowGLES20 {
		/**
		 * This list is static and shared by all tests, so it is cleared in setUp and before each
		 * frame.
		 */
		static final List<int[]> draws = new ArrayList<>();
		private static int bound;

		@Implementation
		protected static void glBindTexture(int target, int texture) {
			// Remembers only the last texture bound, whatever its target.
			bound = texture;
		}

		@Implementation
		protected static void glDrawArrays(int mode, int first, int count) {
			draws.add(new int[] { mode, bound });
		}
	}

	/** The texts drawn on canvases (the windows' state texts are drawn on one each). */
	@Implements(Canvas.class)
	public static class Texts extends ShadowLegacyCanvas {
		/**
		 * This list is also static and is cleared in setUp.
		 */
		static final List<String> texts = new ArrayList<>();

		@Implementation
		@Override
		protected void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			// The text is still drawn as the legacy canvas shadow would draw it.
			super.drawText(text, x, y, paint);
		}
	}

	private LiveviewProxy proxy;
	private EseeVideoContainer view;
	// Holds the names and data of the fired script events in firing order, kept side by side.
	private final List<String> names = new ArrayList<>();
	private final List<HashMap> events = new ArrayList<>();

	@Before
	public void setUp() {
		// Drops connections and devices left by earlier tests, then registers the device "cam"
		// that every camera entry logs into as user admin.
		ShadowVideoconnect.reset();
		ShadowVideoconnect.addDevice("cam", "admin", "secret", 4);
		Draws.draws.clear();
		Texts.texts.clear();
		TiEseeCloudModule.onAppCreate((TiApplication) RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Error texts set through one module instance reach the proxy, as the first test shows, so
		// they are reset to an empty dictionary for the next test.
		new TiEseeCloudModule().setErrorTextDict(new HashMap());
	}

	/** The script's live view of the camera's channels 0, 1, 2 with these passwords, shown. */
	private void liveview(String... passwords) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Makes one camera entry per password on channel i of the device, so the i-th password
		// decides whether that window logs in.
		Object[] infoArray = new Object[passwords.length];
		for (int i = 0; i < passwords.length; i++) {
			HashMap<String, Object> camera = new HashMap<>();
			camera.put("devid", "cam");
			camera.put("user", "admin");
			camera.put("pwd", passwords[i]);
			camera.put("channel", i);
			camera.put("verify", "");
			camera.put("port", 0);
			infoArray[i] = camera;
		}
		KrollDict dict = new KrollDict();
		dict.put("infoArray", infoArray);
		proxy = new LiveviewProxy();
		proxy.setActivity(activity);
		proxy.handleCreationDict(dict);
		for (String name : new String[] { "doubleClick", "sliding", "liveClick" }) {
			proxy.addEventListener(name, (object, data) -> {
				names.add(name);
				// Returns true, as events.add always does.
				return events.add(data);
			});
		}
		view = (EseeVideoContainer) proxy.getOrCreateView().getNativeView();
		activity.setContentView(view);
		// Lets the view attach and the connections start before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void frame() {
		// The draw list is cleared first so that drawnTextures reports only this frame.
		Draws.draws.clear();
		view.requestRender();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets an animation end (300 ms) on a frame, as gestures wait for it. */
	private void settle() {
		// Advances the looper's clock past the animation's 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		frame();
	}

	private void touch(int action, long down, long time, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	/** Taps (twice for a double tap) the middle of the cell (x, y) of the 12 by 12 grid. */
	private void tap(int x, int y, int times) {
		// The cell size uses integer division of the view width by 12. For a 480-pixel-wide view,
		// cell (2, 8) is tapped at x = 2.5 * 40 = 100.
		float px = (x + 0.5f) * (view.getWidth() / 12);
		float py = (y + 0.5f) * (view.getHeight() / 12);
		long t = SystemClock.uptimeMillis();
		// The taps are 100 ms apart, and each lift comes 10 ms after its press, which is close
		// enough for a double tap.
		for (int i = 0; i < times; i++, t += 100) {
			touch(MotionEvent.ACTION_DOWN, t, t, px, py);
			touch(MotionEvent.ACTION_UP, t, t + 10, px, py);
		}
		frame();
	}

	private void assertLastEvent(String name, int pageCount, int page, int mode) {
		assertEquals(name, names.get(names.size() - 1));
		// Map.of equals a HashMap with the same entries, so the event's data must hold exactly
		// these three keys.
		assertEquals(Map.of("pageCount", pageCount, "currPageIndex", page, "mode", mode),
				events.get(events.size() - 1));
	}

	private ShadowVideoconnect.Connection selected() {
		// Returns the connection behind the window that is selected now.
		return ShadowVideoconnect.connection(proxy.getVideoHandle());
	}

	/** The textures drawn by the last frame. */
	private List<Integer> drawnTextures() {
		List<Integer> textures = new ArrayList<>();
		for (int[] draw : Draws.draws) {
			textures.add(draw[1]);
		}
		return textures;
	}

	@Test
	public void connectsEachCameraAndReportsTheSelectedWindowsState() {
		HashMap<String, String> texts = new HashMap<>();
		texts.put("loginFail", "Wrong password");
		new TiEseeCloudModule().setErrorTextDict(texts);
		// The third camera gets a password that the device refuses.
		liveview("secret", "secret", "wrong");

		List<ShadowVideoconnect.Connection> connections = ShadowVideoconnect.connections();
		// There is one connection per camera, each on its own channel.
		assertEquals(3, connections.size());
		assertEquals(2, connections.get(2).channel);
		// The first window starts out selected and logged in.
		assertEquals(connections.get(0).handle, proxy.getVideoHandle());
		assertEquals(0, proxy.getConnectStatus());
		assertTrue(proxy.getVideoStatus());
		frame();
		// In the default four-window layout, both logged-in cameras have their textures drawn.
		assertTrue(drawnTextures().contains(connections.get(0).texture));
		assertTrue(drawnTextures().contains(connections.get(1).texture));

		// The four windows' bottom left one, the third camera's, refused for its password.
		tap(2, 8, 1);
		// A single tap selects a window and fires only liveClick.
		assertEquals(List.of("liveClick"), names);
		assertEquals(2, proxy.getVideoIndex());
		// The selected window now reports the password refusal, and its state text comes from the
		// script's loginFail text.
		assertEquals(VideoRender.ERROR_PASSWORD, proxy.getConnectStatus());
		assertFalse(proxy.getVideoStatus());
		assertTrue(Texts.texts.contains("Wrong password"));
	}

	@Test
	public void screenModeSwipesAndDoubleTapsTurnTheLayoutAndFireTheirEvents() {
		liveview("secret", "secret", "secret");
		HashMap<String, Object> mode = new HashMap<>();
		mode.put("screenMode", 1); // one window a page
		proxy.setScreenMode(mode);
		// With one window a page, there is one page per camera.
		assertEquals(3, proxy.getPageCount());
		settle();

		float y = view.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A leftward swipe across 80% of the width within 50 ms turns to the next page.
		touch(MotionEvent.ACTION_DOWN, t, t, view.getWidth() * 0.9f, y);
		touch(MotionEvent.ACTION_MOVE, t, t + 20, view.getWidth() * 0.5f, y);
		touch(MotionEvent.ACTION_MOVE, t, t + 40, view.getWidth() * 0.1f, y);
		touch(MotionEvent.ACTION_UP, t, t + 50, view.getWidth() * 0.1f, y);
		// The event reports 3 pages, page 1, and one window a page.
		assertLastEvent("sliding", 3, 1, 1);
		assertEquals(1, proxy.getCurrPageIndex());
		settle();

		mode.put("screenMode", 3); // six windows: a big one, two on its right, three below
		proxy.setScreenMode(mode);
		assertEquals(1, proxy.getPageCount());
		settle();
		// In the six-window layout, cell (10, 6) lies in the lower of the two windows to the right
		// of the big one, which is the third window. A double tap shows that window alone.
		tap(10, 6, 2);
		// The event's mode counts windows a page, 1 here, and the page is the window's index, 2.
		assertLastEvent("doubleClick", 3, 2, 1);
		assertEquals(2, proxy.getVideoIndex());
		settle();
		// Double tapping the lone window returns to the six-window layout, which is one page of 6.
		tap(10, 6, 2);
		assertLastEvent("doubleClick", 1, 0, 6);
	}

	@Test
	public void pauseResumeCaptureRecordBitrateAndPtzReachTheSelectedConnection() {
		liveview("secret", "secret", "secret");
		tap(8, 2, 1); // the second window
		ShadowVideoconnect.Connection connection = selected();
		assertEquals(1, connection.channel);

		// Pause and resume act on every connection, not just the selected one.
		proxy.pause();
		for (ShadowVideoconnect.Connection each : ShadowVideoconnect.connections()) {
			assertFalse(each.playing);
		}
		proxy.resume();
		for (ShadowVideoconnect.Connection each : ShadowVideoconnect.connections()) {
			assertTrue(each.playing);
		}

		HashMap<String, Object> file = new HashMap<>();
		file.put("packname", "liveview");
		file.put("filename", "shot.jpg");
		proxy.screenShot(file);
		// packname names a folder under external storage, and the file is written into it.
		File folder = new File(Environment.getExternalStorageDirectory(), "liveview");
		assertTrue(new File(folder, "shot.jpg").length() > 0);
		file.put("filename", "clip.mp4");
		// record toggles. The first call starts writing the given file on the selected connection,
		// and the second call stops it.
		proxy.record(file);
		assertTrue(proxy.getIsRecord());
		assertEquals(new File(folder, "clip.mp4").getPath(), connection.recording);
		assertTrue(new File(folder, "clip.mp4").length() > 0);
		proxy.record(file);
		assertFalse(proxy.getIsRecord());
		assertNull(connection.recording);

		HashMap<String, Object> bitrate = new HashMap<>();
		bitrate.put("BITRATE", 1);
		// The bitrate goes to the selected connection's stream and is reported back by the proxy.
		proxy.switchBitrate(bitrate);
		assertEquals(1, connection.stream);
		assertEquals(1, proxy.getBitrate());
		HashMap<String, Object> ptz = new HashMap<>();
		ptz.put("PTZ_CONTROL", "3");
		// PTZ_CONTROL is a numeric string, and the shadow keeps each call's two values. The test
		// expects 3 with 1 for "3", and 1 with 0 for "-1".
		proxy.ptz(ptz);
		ptz.put("PTZ_CONTROL", "-1");
		proxy.ptz(ptz);
		assertEquals(2, connection.ptz.size());
		assertArrayEquals(new int[] { 3, 1 }, connection.ptz.get(0));
		assertArrayEquals(new int[] { 1, 0 }, connection.ptz.get(1));
	}

	@Test
	public void playAudioPlaysTheSelectedCamerasSoundUntilStopAudio() throws Exception {
		liveview("secret");
		// The listener is called from the audio worker thread, so both lists are synchronized.
		List<AudioTrack> tracks = Collections.synchronizedList(new ArrayList<>());
		List<byte[]> sound = Collections.synchronizedList(new ArrayList<>());
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			tracks.add(track);
			sound.add(data);
		});
		proxy.playAudio();
		// A single deadline bounds every wait in the test at five seconds.
		long end = System.currentTimeMillis() + 5000;
		while (sound.size() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertTrue(sound.size() >= 3);
		// 20 ms pieces of 16-bit samples at 8000 Hz
		assertEquals(320, sound.get(0).length);
		// The track is released on the worker thread, so the test polls for its state instead of
		// checking it at once.
		proxy.stopAudio();
		AudioTrack track = tracks.get(0);
		while (track.getState() != AudioTrack.STATE_UNINITIALIZED && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void audioStoppedAndPlayedAgainAtOnceGetsATrackOfItsOwnAndReleaseEndsIt() throws Exception {
		liveview("secret");
		List<AudioTrack> tracks = Collections.synchronizedList(new ArrayList<>());
		// Each track is kept once, in the order in which it first plays.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			if (!tracks.contains(track)) {
				tracks.add(track);
			}
		});
		proxy.playAudio();
		long end = System.currentTimeMillis() + 5000;
		while (tracks.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		proxy.stopAudio();
		// Playing again right after stopping must start a second track while the first run winds
		// down.
		proxy.playAudio();
		// The first run's worker releases its own track; the second run plays on.
		while ((tracks.size() < 2 || tracks.get(0).getState() != AudioTrack.STATE_UNINITIALIZED)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(1).getPlayState());
		// release also ends a track that is playing.
		proxy.release();
		while (tracks.get(1).getState() != AudioTrack.STATE_UNINITIALIZED && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(1).getState());
	}

	@Test
	public void fisheyeDrawsTheSelectedCameraOnTheBallAndDisconnectClosesAll() {
		liveview("secret", "secret", "secret");
		tap(8, 2, 1);
		// Takes the texture of the second window's camera, which the tap selected.
		int texture = selected().texture;
		proxy.SwitchFishEye();
		frame();
		assertEquals(1, Draws.draws.size());
		// In fisheye mode, the frame is a single triangle draw of the selected camera's texture on
		// the ball.
		assertArrayEquals(new int[] { GLES20.GL_TRIANGLES, texture }, Draws.draws.get(0));
		// The matrix is cloned so the saved values stay this frame's, whatever later frames do
		// with the returned array.
		float[] furred = MatrixState.getFinalMatrix().clone();

		HashMap<String, Object> model = new HashMap<>();
		model.put("FishEyeModel", 1);
		proxy.SwitchFishEyeModel(model);
		frame();
		assertArrayEquals(new int[] { GLES20.GL_TRIANGLES, texture }, Draws.draws.get(0));
		// The wall model shows the ball turned half round.
		float[] wall = MatrixState.getFinalMatrix();
		// A half turn about the view axis negates the first two diagonal entries, [0] and [5].
		assertEquals(-furred[0], wall[0], 1e-4);
		assertEquals(-furred[5], wall[5], 1e-4);

		// Switching again leaves fisheye mode; the grid layout then makes several draws, which
		// still include the selected texture.
		proxy.SwitchFishEye();
		frame();
		assertTrue(drawnTextures().contains(texture));
		assertTrue(Draws.draws.size() > 1);

		// Disconnect closes every connection, not only the selected one, and the proxy then stops
		// reporting video.
		proxy.Disconnect();
		for (ShadowVideoconnect.Connection each : ShadowVideoconnect.connections()) {
			assertTrue(each.closed);
		}
		assertFalse(proxy.getVideoStatus());
	}
}
