/*
 * Tests VideoRender inside EseeVideoContainer, with a shadowed connection layer that knows one
 * device. It covers which camera a grid cell selects in each screen mode, how pages follow the
 * mode and stop at both ends, two edge cases of XmlUtil.xmlTojson, and the desk fisheye springing
 * back after a release. connect builds the camera list and drives the renderer's surface callbacks
 * the way a real surface would. pageMoves records each onPageMove as {direction, pageCount, page,
 * mode}.
 */
package com.nordatra.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralnoto.a380ex.shadows.ShadowVideoconnect;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoRenderTest {
	private EseeVideoContainer container;
	private VideoRender renderer;
	private final List<int[]> pageMoves = new ArrayList<>();

	@Before
	public void setUp() {
		// The shadow keeps its devices in static state, so it is cleared first to stop devices
		// from earlier tests leaking in.
		ShadowVideoconnect.reset();
		ShadowVideoconnect.addDevice("cam", "admin", "secret", 9);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new EseeVideoContainer(activity);
		renderer = container.mRenderer;
		container.setVideoChangeCallBack(new OnVideoChange() {
			public void onPageMove(int direction, int pageCount, int page, int mode) {
				pageMoves.add(new int[] { direction, pageCount, page, mode });
			}

			public void onVideoPage(int pageCount, int page, int mode) {
			}
		});
	}

	/** The surface's creation connects the cameras: (devid, pwd, channel) each. */
	private void connect(Object... cameras) throws Exception {
		// Cameras arrive as (devid, pwd, channel) triples, and every entry gets the user "admin".
		JSONArray list = new JSONArray();
		for (int i = 0; i < cameras.length; i += 3) {
			list.put(new JSONObject().put("devid", cameras[i]).put("user", "admin").put("pwd", cameras[i + 1])
					.put("channel", cameras[i + 2]));
		}
		// The list must be set before onSurfaceCreated, which connects its entries. The 1200 by
		// 720 size and the looper idle finish the setup that was posted.
		container.mVideoList = list;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1200, 720);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void nineCameras() throws Exception {
		// Nine entries for the same device, with channels 0 to 8 in order.
		Object[] cameras = new Object[27];
		for (int i = 0; i < 9; i++) {
			cameras[3 * i] = "cam";
			cameras[3 * i + 1] = "secret";
			cameras[3 * i + 2] = i;
		}
		connect(cameras);
	}

	@Test
	public void gridCellSelectsTheWindowAtItsPlaceOnTheCurrentPage() throws Exception {
		nineCameras();
		container.setScreenMode(2); // one big window of 8 by 8, five small ones around it
		renderer.SetSelected(7, 7);
		assertEquals(0, container.getVideoIndex());
		renderer.SetSelected(9, 5);
		assertEquals(2, container.getVideoIndex());
		container.setScreenMode(5); // thirteen windows, the sixth one big in the middle
		renderer.SetSelected(8, 8);
		assertEquals(5, container.getVideoIndex());
		renderer.SetSelected(9, 6);
		assertEquals(8, container.getVideoIndex());
		container.setScreenMode(1); // the selected window's page, the third
		// Mode 1 shows four windows per page, since nine cameras make three pages.
		// ChangePage(true) moves back from the third page to the second, which holds cameras 4 to
		// 7.
		renderer.ChangePage(true);
		renderer.SetSelected(7, 7);
		assertEquals(7, container.getVideoIndex());
		// A window without a camera (the page's last three) is not selected.
		renderer.ChangePage(false);
		renderer.SetSelected(7, 0);
		assertEquals(8, container.getVideoIndex());
	}

	@Test
	public void pagesFollowTheScreenModeAndStopAtTheEnds() throws Exception {
		nineCameras();
		container.setScreenMode(1);
		// Nine cameras at four per page gives three pages.
		assertEquals(3, container.getVideoPagerCount());
		// Moves past either end record nothing, so only two of these four calls reach pageMoves.
		// ChangePage(false) moves left toward higher pages, and ChangePage(true) moves right
		// toward lower ones.
		renderer.ChangePage(true);
		renderer.ChangePage(false);
		renderer.ChangePage(false);
		renderer.ChangePage(false);
		assertEquals(2, container.getVideoCurrPager());
		// On the last page the selection is camera 8, the only camera there.
		assertEquals(8, container.getVideoIndex());
		assertEquals(2, pageMoves.size());
		assertArrayEquals(new int[] { OnVideoChange.left, 3, 2, 1 }, pageMoves.get(1));
		renderer.ChangePage(true);
		assertArrayEquals(new int[] { OnVideoChange.right, 3, 1, 1 }, pageMoves.get(2));
		// Nine windows hold every camera on one page, the selected one's.
		container.setScreenMode(4);
		assertEquals(1, container.getVideoPagerCount());
		assertEquals(0, container.getVideoCurrPager());
		assertEquals(4, container.getVideoIndex());
	}

	@Test
	public void xmlWhoseFirstElementHasNoAttributesOrWhoseRootIsEmpty() throws Exception {
		// An element with no attributes becomes an empty object under its own name, and the root
		// element is not part of the result.
		assertEquals("{\"status\":{}}", XmlUtil.xmlTojson(new ByteArrayInputStream("<juan><status/></juan>".getBytes()), 0));
		// The empty-root parse runs on a daemon thread with a five-second limit, so a parse that
		// never returns fails the test instead of hanging it.
		FutureTask<String> empty = new FutureTask<>(() -> XmlUtil.xmlTojson(new ByteArrayInputStream("<juan></juan>".getBytes()), 0));
		Thread parse = new Thread(empty);
		parse.setDaemon(true);
		parse.start();
		assertEquals("{}", empty.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void deskFisheyeLetGoJustAboveItsRangeSpringsBackIntoIt() throws Exception {
		connect("cam", "secret", 0);
		container.SwitchEyeModel();
		container.SwitchFishEyeModel(FishEye.deskModel);
		// m_z and m_vey are static fields on FishEye, so setting them here changes what the
		// renderer reads on its next frames.
		FishEye.m_z = 0.1f; // zoomed in, as after its first frames
		FishEye.m_vey = 5.5f; // dragged a little past the top
		long t = SystemClock.uptimeMillis();
		// The release is what starts the spring-back; two frames later the vertical offset has
		// come down from 5.5 to 4.5.
		container.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(4.5f, FishEye.m_vey, 1e-4);
	}
}
