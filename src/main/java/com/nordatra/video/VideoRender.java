package com.nordatra.video;

import android.content.Context;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.dalvafen.eseecloud.Storage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live view's renderer: one window per camera of the container's mVideoList, laid out page by
 * page at the places of the current screen mode (mScreen, an entry of EseeVideoContainer's
 * S_SCREENCONFIG on its 12 by 12 grid). Each window shows its camera's texture, or its state
 * (connecting, or its connection's error) as text, and a record mark while recording; the selected
 * window is framed. With fisheye on, FishEye draws the selected camera instead. The connections
 * start when the surface is first created.
 */
public class VideoRender implements GLSurfaceView.Renderer {

	/** The codes PresentMsg reports for a failed connection; 0 is none. */
	public static final int ERROR_TIMEOUT = 1;
	public static final int ERROR_CONNECT = 2;
	public static final int ERROR_PASSWORD = 3;
	/** Window counts of the screen modes, in S_SCREENCONFIG's order. */
	private static final int[] SCREEN_COUNT = { 1, 4, 6, 8, 9, 13, 16 };
	/**
	 * Length in milliseconds of both the page turn and the mode change, each measured from
	 * mAnimationStart.
	 */
	private static final long ANIMATION_TIME = 300;
	private static final float[] FRAME_COLOR = { 0.4f, 0.4f, 0.4f, 1.0f };
	private static final float[] SELECTED_COLOR = { 1.0f, 0.6f, 0.0f, 1.0f };
	private static final float[] RECORD_COLOR = { 0.9f, 0.0f, 0.0f, 1.0f };

	/** One window's video: its connection and what it shows. */
	public static class VideoInfo {
		/**
		 * A handle of 0 means no connection. iserror is 0 or one of the ERROR_ codes, and texture
		 * is 0 until the connector hands one over.
		 */
		public int mConectorhandle;
		public int iserror;
		public int bitrate;
		public boolean isRecord;
		public boolean isaudia;
		public boolean isPlay;
		public int texture;
	}

	/**
	 * Only ever replaced whole, by ConnectVideo, so drawPage keeps working on the array it read
	 * even if that call runs meanwhile.
	 */
	public VideoInfo[] mVideo = new VideoInfo[0];
	public int mCurrentIndex = 0;
	public int mPageCount = 1;
	public int mCurrentPage = 0;
	/** The windows whose videos were opened, which resume opens again. */
	public List<Integer> openList = new ArrayList<Integer>();
	public JSONObject mScreen;
	public final EseeVideoContainer mContainer;
	public final FishEye fishEye;
	public volatile boolean isFishEye = false;
	/**
	 * Set by ChangePage and AnimationScreenMode, and cleared by onDrawFrame on the GL thread once
	 * t reaches 1.
	 */
	public volatile boolean mPageAnimation = false;
	public volatile boolean mScreenModeAnimation = false;

	private final Context mContext;
	private OnVideoChange mCallBack;
	private final String vertexShaderCode = "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;"
			+ "attribute vec2 a_TexCoordinate;" + "varying vec2 v_TexCoordinate;" + "void main() {"
			+ "  gl_Position = uMVPMatrix * vPosition;" + "  v_TexCoordinate = a_TexCoordinate;" + "}";
	private final String fragmentShaderCode = "precision mediump float;" + "uniform vec4 vColor;"
			+ "uniform float u_Textured;" + "uniform sampler2D u_Texture;" + "varying vec2 v_TexCoordinate;"
			+ "void main() {"
			+ "  gl_FragColor = u_Textured > 0.5 ? texture2D(u_Texture, v_TexCoordinate) : vColor;" + "}";
	private int mProgram;
	/**
	 * Start at 1, not 0, so drawText's pixel-to-grid division stays finite before the first
	 * onSurfaceChanged.
	 */
	private int mWidth = 1;
	private int mHeight = 1;
	private final float[] mProjMatrix = new float[16];
	private final float[] mModelMatrix = new float[16];
	private final float[] mMVPMatrix = new float[16];
	/**
	 * Eight floats: four corners of x and y, or of s and t.
	 */
	private final FloatBuffer mVertexBuffer = floatBuffer(8);
	private final FloatBuffer mTexCoordBuffer = floatBuffer(8);
	/** Each state text's texture and its size in pixels. */
	private final Map<String, float[]> mTexts = new HashMap<String, float[]>();
	/** The zoomed window's texture crop, left and top, as SetLastPosition hands it back. */
	private float mCropLeft = 0;
	private float mCropTop = 0;
	private long mAnimationStart;
	private int mOldPage;
	private int mPageDirection;
	private float[] mFromCell;
	private float[] mToCell;

	public VideoRender(Context context, EseeVideoContainer container) {
		mContext = context;
		mContainer = container;
		fishEye = new FishEye(context, this);
	}

	public void setCallBack(OnVideoChange callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		int vertexShader = ToolsUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		int fragmentShader = ToolsUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
		// The attributes are bound to locations 0 and 1 in this order; drawRect uses those numbers
		// and never looks them up.
		mProgram = ToolsUtil.createAndLinkProgram(vertexShader, fragmentShader,
				new String[] { "vPosition", "a_TexCoordinate" });
		// A new surface has a new GL context: the old text textures are gone.
		mTexts.clear();
		fishEye.init();
		// Only on the first surface; a recreated surface keeps the windows already connected.
		// mScreen must be set by now, because ConnectVideo ends in setScreenMode(mScreen).
		if (mVideo.length == 0) {
			ConnectVideo();
			// willChangeFishEye (the proxy's creation option) turns the view to fisheye once the
			// cameras are connected.
			if (mContainer.willChangeFishEye && !isFishEye) {
				mContainer.SwitchEyeModel();
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		mWidth = width;
		mHeight = height;
		// The grid's 12 by 12 units over the view, y downward.
		Matrix.orthoM(mProjMatrix, 0, 0, 12, 12, 0, -1, 1);
		fishEye.onChange(width, height);
	}

	/** Connects each camera of the container's list and opens its video, one window each. */
	public synchronized void ConnectVideo() {
		JSONArray list = mContainer.mVideoList;
		VideoInfo[] videos = new VideoInfo[list == null ? 0 : list.length()];
		openList.clear();
		for (int i = 0; i < videos.length; i++) {
			JSONObject camera = list.optJSONObject(i);
			VideoInfo video = new VideoInfo();
			video.mConectorhandle = mContainer.connector.P_ConnectVideo(camera.optString("devid"),
					camera.optString("user"), camera.optString("pwd"), camera.optString("verify"),
					camera.optInt("channel"), video.bitrate);
			// A handle of 0 means the connection failed. The window stays, with handle 0 and no
			// error, and shows nothing.
			if (video.mConectorhandle != 0) {
				mContainer.connector.P_OpenVideo(video.mConectorhandle);
				openList.add(i);
			}
			videos[i] = video;
		}
		mVideo = videos;
		mCurrentIndex = 0;
		setScreenMode(mScreen);
	}

	public synchronized void DisconnectAllVideo() {
		for (VideoInfo video : mVideo) {
			// With the handle zeroed, later reports for the old connection match no window.
			mContainer.connector.P_DisconnectVideo(video.mConectorhandle);
			video.mConectorhandle = 0;
			video.isPlay = false;
		}
		openList.clear();
	}

	/** The connector's report of a connection's error. */
	public synchronized void SetVideoError(int handle, int code) {
		for (VideoInfo video : mVideo) {
			// Every window holding the handle is updated; the loop does not stop at the first
			// match.
			if (video.mConectorhandle == handle) {
				video.iserror = code;
				// A code of 0 clears the error but does not set isPlay; only SetVideoTexture does
				// that.
				if (code != 0) {
					video.isPlay = false;
				}
			}
		}
	}

	/** The connector's report that a connection's video has started in the texture. */
	public synchronized void SetVideoTexture(int handle, int texture) {
		for (VideoInfo video : mVideo) {
			if (video.mConectorhandle == handle) {
				video.texture = texture;
				video.iserror = 0;
				video.isPlay = true;
			}
		}
	}

	/** The connector's report of a new picture or recording: the system's media store looks again. */
	public void putToSystem() {
		MediaScannerConnection.scanFile(mContext,
				new String[] { Environment.getExternalStorageDirectory().toString() }, null, null);
	}

	/** Switches to the layout at once; the selected window's page becomes the current one. */
	public void setScreenMode(JSONObject screen) {
		mScreen = screen;
		int count = screen.optInt("count", 1);
		// Rounds up: 10 cameras at 4 to a page make (10 + 3) / 4 = 3 pages, and no cameras still
		// make one page.
		mPageCount = Math.max(1, (mVideo.length + count - 1) / count);
		// The page that holds the selection: window 5, at 4 to a page, is on page 1.
		mCurrentPage = mCurrentIndex / count;
	}

	/**
	 * Switches the container to the mode (an index of S_SCREENCONFIG), the selected window moving
	 * from its old place to its new one, and tells the callback.
	 */
	public void AnimationScreenMode(int mode) {
		if (mode < 0 || mode >= SCREEN_COUNT.length) {
			return;
		}
		JSONObject before = mScreen;
		// Taken before the switch, because cell reads mScreen and the switch can replace it.
		float[] from = cell(mCurrentIndex % screenCount());
		mContainer.setScreenMode(mode);
		// Compared by reference: the animation runs only when the switch leaves a different screen
		// object in mScreen.
		if (mScreen != before) {
			mFromCell = from;
			mToCell = cell(mCurrentIndex % screenCount());
			mAnimationStart = SystemClock.uptimeMillis();
			mScreenModeAnimation = true;
		}
		if (mCallBack != null) {
			mCallBack.onVideoPage(mPageCount, mCurrentPage, mode);
		}
	}

	/** Turns to the page before (right, the swipe's direction) or after, within the pages. */
	public void ChangePage(boolean right) {
		int page = right ? mCurrentPage - 1 : mCurrentPage + 1;
		if (page < 0 || page >= mPageCount) {
			return;
		}
		mOldPage = mCurrentPage;
		mCurrentPage = page;
		// The first window of the new page is selected. Since page < mPageCount, this index stays
		// below mVideo.length.
		mCurrentIndex = page * screenCount();
		// 1 slides the old page off to the right and brings the new page in from the left; -1 does
		// the opposite.
		mPageDirection = right ? 1 : -1;
		mAnimationStart = SystemClock.uptimeMillis();
		mPageAnimation = true;
		if (mCallBack != null) {
			mCallBack.onPageMove(right ? OnVideoChange.right : OnVideoChange.left, mPageCount, mCurrentPage,
					mode());
		}
	}

	/** Selects the window of the current page whose place holds the grid cell (x, y). */
	public void SetSelected(int x, int y) {
		int count = screenCount();
		for (int i = 0; i < count; i++) {
			float[] place = cell(i);
			// Half-open bounds, so a point on the border between two places selects only one of
			// them.
			if (x >= place[0] && x < place[0] + place[2] && y >= place[1] && y < place[1] + place[3]) {
				int index = mCurrentPage * count + i;
				// An empty place on the last page leaves the selection as it was.
				if (index < mVideo.length) {
					mCurrentIndex = index;
				}
				return;
			}
		}
	}

	/** Hands the zoomed window's crop (left, top) back to the container for its next pinch. */
	public void SetLastPosition() {
		mContainer.mLastx = mCropLeft;
		mContainer.mLasty = mCropTop;
	}

	public void SwitchFishEye() {
		isFishEye = !isFishEye;
		if (isFishEye) {
			// The fisheye shows the selected camera. With no camera at that index it gets handle
			// 0.
			fishEye.mConectorhandle = mVideo.length > mCurrentIndex ? mVideo[mCurrentIndex].mConectorhandle : 0;
			fishEye.isFirst = true;
			fishEye.reInit();
		}
	}

	/** Draws the fisheye as the model (FishEye's furredModel, wallModel or deskModel) from its start. */
	public void SwitchFishEyeModel(int model) {
		fishEye.fishEyeModel = model;
		// Keeps the container's isCorrect as it was, whatever reInit does to it.
		boolean correct = mContainer.isCorrect;
		fishEye.reInit();
		mContainer.isCorrect = correct;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (isFishEye) {
			fishEye.onDrawFrame();
			return;
		}
		// Progress from 0 to 1 since mAnimationStart, clamped at 1; 150 ms in gives 0.5.
		float t = Math.min(1.0f, (SystemClock.uptimeMillis() - mAnimationStart) / (float) ANIMATION_TIME);
		Matrix.setIdentityM(mModelMatrix, 0);
		if (mScreenModeAnimation) {
			// Maps the selected window's new place onto its old one, easing to no change.
			float sx = mFromCell[2] / mToCell[2];
			float sy = mFromCell[3] / mToCell[3];
			// Suppose the selected window goes from (0, 0, 6, 6) to (0, 0, 12, 12). Then sx = sy =
			// 0.5, so at t = 0 the grid is drawn at half size with the window in its old place. At
			// t = 1 the matrix is the identity.
			Matrix.translateM(mModelMatrix, 0, (mFromCell[0] - mToCell[0] * sx) * (1 - t),
					(mFromCell[1] - mToCell[1] * sy) * (1 - t), 0);
			Matrix.scaleM(mModelMatrix, 0, sx + (1 - sx) * t, sy + (1 - sy) * t, 1);
			// Ends on the frame where t reaches 1, which is drawn with no change.
			mScreenModeAnimation = t < 1;
		}
		if (mPageAnimation) {
			// 12 is the grid's width. With direction 1 at t = 0.5, the old page is 6 units to the
			// right and the new page 6 units to the left.
			drawPage(mOldPage, mPageDirection * 12 * t);
			drawPage(mCurrentPage, -mPageDirection * 12 * (1 - t));
			mPageAnimation = t < 1;
		} else {
			drawPage(mCurrentPage, 0);
		}
	}

	private void drawPage(int page, float offset) {
		VideoInfo[] videos = mVideo;
		int count = screenCount();
		float[] mvp = new float[16];
		float[] model = new float[16];
		// The offset goes into model inside the mode change's transform, leaving mModelMatrix as
		// it is for the other page.
		Matrix.translateM(model, 0, mModelMatrix, 0, offset, 0, 0);
		Matrix.multiplyMM(mvp, 0, mProjMatrix, 0, model, 0);
		for (int i = 0; i < count; i++) {
			int index = page * count + i;
			float[] place = cell(i);
			if (index < videos.length) {
				drawVideo(mvp, videos[index], place, index == mCurrentIndex);
			}
			drawRect(mvp, place[0], place[1], place[2], place[3], 0, null, FRAME_COLOR, GLES20.GL_LINE_LOOP);
		}
		// Drawn after all the grey frames, so the selection frame lies on top where frames share
		// an edge.
		if (mCurrentIndex >= page * count && mCurrentIndex < page * count + count) {
			float[] place = cell(mCurrentIndex - page * count);
			drawRect(mvp, place[0], place[1], place[2], place[3], 0, null, SELECTED_COLOR, GLES20.GL_LINE_LOOP);
		}
	}

	private void drawVideo(float[] mvp, VideoInfo video, float[] place, boolean selected) {
		if (video.isPlay) {
			// Asks the connector on every frame and keeps the last non-zero texture it gave.
			int texture = mContainer.connector.P_GetTexture(video.mConectorhandle);
			if (texture != 0) {
				video.texture = texture;
			}
		}
		if (video.isPlay && video.texture != 0) {
			// Only the selected window zooms, and only at a scale above 1.
			float[] crop = selected && mContainer.mScale > 1 ? zoomCrop() : new float[] { 0, 0, 1, 1 };
			drawRect(mvp, place[0], place[1], place[2], place[3], video.texture, crop, null,
					GLES20.GL_TRIANGLE_FAN);
		} else {
			String text = stateText(video);
			if (text != null) {
				drawText(mvp, text, place);
			}
		}
		if (video.isRecord) {
			// A square one twelfth of the window's width, set one size in from the top and right
			// edges; a 6-unit window gets a 0.5 mark.
			float size = place[2] / 12;
			drawRect(mvp, place[0] + place[2] - 2 * size, place[1] + size, size, size, 0, null, RECORD_COLOR,
					GLES20.GL_TRIANGLE_FAN);
		}
	}

	/**
	 * The state a window without video shows: connecting, or its error's text; the texts the
	 * script set with setErrorTextDict come first, the container's own after them.
	 */
	private String stateText(VideoInfo video) {
		Storage storage = Storage.getInstance();
		switch (video.iserror) {
		case 0:
			// A window that was never connected and has no error shows no text.
			return video.mConectorhandle != 0 ? storage.connecting : null;
		case ERROR_TIMEOUT:
			return storage.timeOut != null ? storage.timeOut : mContainer.connectTimeOut;
		case ERROR_PASSWORD:
			return storage.loginFail != null ? storage.loginFail : mContainer.connectErrorPassword;
		default:
			return storage.connectFail != null ? storage.connectFail : mContainer.connectFail;
		}
	}

	private void drawText(float[] mvp, String text, float[] place) {
		float[] texture = mTexts.get(text);
		if (texture == null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The size ToolsUtil.loadTextureError draws the text at.
			paint.setTextSize(32);
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			texture = new float[] { ToolsUtil.loadTextureError(text), Math.max(1, paint.measureText(text)),
					Math.max(1, metrics.bottom - metrics.top) };
			mTexts.put(text, texture);
		}
		// The text keeps its pixel size, made smaller when wider than nine tenths of the window.
		float w = texture[1] * 12 / mWidth;
		// Each size is converted along its own axis, so the text keeps its pixel proportions: 200
		// pixels on a 1080-pixel-wide view are 200 * 12 / 1080 ≈ 2.2 units.
		float h = texture[2] * 12 / mHeight;
		// A 3-unit window allows 2.7 units, so that text keeps scale 1; a 2-unit window shrinks it
		// by 1.8 / 2.2 ≈ 0.81.
		float scale = Math.min(1, place[2] * 0.9f / w);
		w *= scale;
		h *= scale;
		drawRect(mvp, place[0] + (place[2] - w) / 2, place[1] + (place[3] - h) / 2, w, h, (int) texture[0],
				new float[] { 0, 0, 1, 1 }, null, GLES20.GL_TRIANGLE_FAN);
	}

	/**
	 * The zoomed window's texture crop (left, top, right, bottom) from the container's pinch: it is
	 * 1/mScale wide, around mLastx/mLasty, kept inside the picture; a fling glides it on.
	 */
	private float[] zoomCrop() {
		EseeVideoContainer c = mContainer;
		// A fling glides on while either speed is above 10. Dividing by 1.05 on each frame takes a
		// speed of 1000 below 10 in about 95 frames.
		if (Math.abs(c.mLastSpeedX) > 10 || Math.abs(c.mLastSpeedY) > 10) {
			// The step is scaled by speed / 10000, so at a speed of 5000 the crop moves half an
			// mLastXStep per frame.
			c.mLastx += c.mLastXStep * Math.abs(c.mLastSpeedX / 10000);
			c.mLasty += c.mLastYStep * Math.abs(c.mLastSpeedY / 10000);
			c.checkmLast();
			c.mLastSpeedX /= 1.05f;
			c.mLastSpeedY /= 1.05f;
		}
		// An mScale of 2 gives a crop half the picture wide, with its left edge kept between 0 and
		// 0.5.
		float size = 1 / c.mScale;
		mCropLeft = Math.max(0, Math.min(1 - size, c.mLastx - c.mCenterx * size));
		mCropTop = Math.max(0, Math.min(1 - size, c.mLasty - c.mCentery * size));
		return new float[] { mCropLeft, mCropTop, mCropLeft + size, mCropTop + size };
	}

	/** A rectangle in grid units: textured with texture over crop, or of colour, filled or framed. */
	private void drawRect(float[] mvp, float x, float y, float w, float h, int texture, float[] crop,
			float[] color, int primitive) {
		// Corners run top-left, top-right, bottom-right, bottom-left, an order that TRIANGLE_FAN
		// fills and LINE_LOOP frames.
		mVertexBuffer.put(new float[] { x, y, x + w, y, x + w, y + h, x, y + h }).position(0);
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mvp, 0);
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(0);
		if (texture != 0) {
			mTexCoordBuffer.put(new float[] { crop[0], crop[1], crop[2], crop[1], crop[2], crop[3], crop[0],
					crop[3] }).position(0);
			GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
			GLES20.glEnableVertexAttribArray(1);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_Texture"), 0);
			GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "u_Textured"), 1);
		} else {
			// Colour rectangles use no texture, so attribute 1 is switched off and u_Textured
			// selects vColor.
			GLES20.glDisableVertexAttribArray(1);
			GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "vColor"), 1, color, 0);
			GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "u_Textured"), 0);
		}
		GLES20.glDrawArrays(primitive, 0, 4);
		GLES20.glDisableVertexAttribArray(0);
	}

	private int screenCount() {
		return mScreen.optInt("count", 1);
	}

	/** The index of the current screen mode in S_SCREENCONFIG. */
	private int mode() {
		// Finds the mode by its window count, so no two entries of SCREEN_COUNT may share a count.
		// An unknown count gives mode 0.
		for (int i = 0; i < SCREEN_COUNT.length; i++) {
			if (SCREEN_COUNT[i] == screenCount()) {
				return i;
			}
		}
		return 0;
	}

	/** The place [x, y, w, h] of the current mode's i-th window on the grid. */
	private float[] cell(int i) {
		// i must be below the number of places in the mode's position list.
		JSONArray place = mScreen.optJSONArray("position").optJSONArray(i);
		return new float[] { place.optInt(0), place.optInt(1), place.optInt(2), place.optInt(3) };
	}

	private static FloatBuffer floatBuffer(int size) {
		return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
