/*
 * Shows device video channels on an OpenGL surface, delegating drawing to a VideoRender and device
 * commands to the shared videoconnect instance. Touch input is routed to a GestureDetector for one
 * finger and a ScaleGestureDetector for pinches, and both either drive the renderer's fish-eye
 * state or update a normalised zoom window kept in mScale, mLastx and mLasty. playAudio starts a
 * pooled task that pulls audio buffers for the selected channel and writes them to a
 * VideoAudioTrack until stopAudio clears the shared volatile flag, waits for the task and releases
 * the track. Screen modes are indices into a JSON list of window layouts on a 12 by 12 grid.
 */
package com.nordatra.video;

import android.content.Context;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Future;

public class EseeVideoContainer extends GLSurfaceView {

	/**
	 * Filled by setConnectDeiceInfo with one object per channel.
	 */
	public JSONArray mVideoList;
	public String connectTimeOut = "连 接 超 时";
	public String connectFail = "连 接 失 败";
	public String connectErrorPassword = "密 码 错 误";
	private Context mContext;
	private VideoAudioTrack audioTrack;
	public videoconnect connector;
	private ClickTitaniumListener clickTitaniumListener;
	/**
	 * Written by the caller of playAudio and stopAudio and read by the pool thread's loop, hence
	 * volatile.
	 */
	private volatile boolean isAudioPlay = false;
	/**
	 * Handle of the playback task, so that stopAudio can wait for it to finish.
	 */
	private Future<?> audioTask;
	/**
	 * Zoom of the flat view, kept at 1 or more by onScale; mLastScale is the zoom when the last
	 * pinch ended, and each new pinch factor multiplies it.
	 */
	public float mScale = 1.0f;
	public float mLastScale = 1.0f;

	/**
	 * Normalised 0..1 anchor of the zoomed view; -1 means no anchor yet, and calcCenter then takes
	 * it from the pinch focus.
	 */
	public float mLastx = -1;
	public float mLasty = -1;
	public float mLastXStep = 0.0f;
	public float mLastYStep = 0.0f;

	/**
	 * Pinch focus, stored in pixels by onScaleBegin and then divided down to 0..1 by calcCenter.
	 */
	public float mCenterx;
	public float mCentery;

	public float mLastSpeedX = 0;
	public float mLastSpeedY = 0;

	/**
	 * Index into mScreenConfig; stays -1 until setScreenMode accepts a mode.
	 */
	private int mCurrentMode = -1;

	/**
	 * Mode to return to when a double tap leaves single-window mode 0; -1 when none is saved.
	 */
	private int mOldMode = -1;
	public final VideoRender mRenderer;

	public EseeVideoContainer(Context context) {
		super(context);
		mContext = context;
		connector = videoconnect.getInstance();
		mRenderer = new VideoRender(context, this);
		connector.setmRender(mRenderer);
		// In the layout editor Init is skipped, so no audio track or GL renderer is set up there.
		if (!isInEditMode())
			Init();

		try {
			if (mScreenConfig == null) {
				mScreenConfig = new JSONArray(S_SCREENCONFIG);
			}
			Log.d("EseeVideoContainer", mScreenConfig.toString());
			// Index 1 is the four-window layout. Only the renderer receives it and mCurrentMode
			// stays -1, so a later setScreenMode(1) still applies it.
			mRenderer.mScreen = mScreenConfig.getJSONObject(1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setClickTitaniumListener(ClickTitaniumListener clickTitaniumListener) {
		this.clickTitaniumListener = clickTitaniumListener;
	}

	/**
	 * Constructor used for XML inflation; it performs the same setup as the one-argument
	 * constructor.
	 */
	public EseeVideoContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		connector = videoconnect.getInstance();
		mRenderer = new VideoRender(context, this);
		connector.setmRender(mRenderer);
		if (!isInEditMode())
			Init();

		try {
			if (mScreenConfig == null) {
				mScreenConfig = new JSONArray(S_SCREENCONFIG);
			}
			Log.d("EseeVideoContainer", mScreenConfig.toString());
			mRenderer.mScreen = mScreenConfig.getJSONObject(1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All entries share the device id, user, password and port, with an empty verify string;
	 * chlist {0, 1} gives two entries for channels 0 and 1. An empty chlist gives an empty list.
	 */
	public void setConnectDeiceInfo(String deviceId,String pwd,String user,int port,int []chlist){
		// Built in a local and assigned at the end, so the field is replaced as a whole rather
		// than appended to.
		JSONArray mVideoList = new JSONArray();
		for (int i = 0; i < chlist.length; i++) {
			JSONObject object = new JSONObject();
			try {
				object.put("devid", deviceId);
				object.put("user", user);
				object.put("pwd", pwd);
				object.put("channel", chlist[i]);
				object.put("port", port);
				object.put("verify", "");
				mVideoList.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.mVideoList = mVideoList;
	}

	private float wunit;
	private float hunit;
	/**
	 * Window count for each mode index, in the same order as the layouts in S_SCREENCONFIG.
	 */
	private int[] mScreenCount = { 1, 4, 6, 8, 9, 13, 16 };
	/**
	 * Seven layouts, one per screen mode 0..6. Each position holds two origin cells followed by
	 * two sizes; mode 2, for example, has one 8 by 8 window and five 4 by 4 windows.
	 */
	private String S_SCREENCONFIG = "[{ \"count\": 1, \"position\": [[0,0,12,12]] }, { \"count\": 4, \"position\": [[0,0,6,6], [6,0,6,6],"
			+ " [0,6,6,6],[6,6,6,6]] }, { \"count\": 6, \"position\": [[0,0,8,8], [8,0,4,4], [8,4,4,4], [0,8,4,4],[4,8,4,4],[8,8,4,4]] }, "
			+ "{ \"count\": 8, \"position\": [[0,0,9,9], [9,0,3,3], [9,3,3,3], [9,6,3,3], [0,9,3,3],[3,9,3,3],[6,9,3,3],[9,9,3,3]] }, "
			+ "{ \"count\": 9, \"position\": [[0,0,4,4], [4,0,4,4], [8,0,4,4], [0,4,4,4],[4,4,4,4],[8,4,4,4],[0,8,4,4],[4,8,4,4],[8,8,4,4]] }, "
			+ "{ \"count\": 13, \"position\": [[0,0,3,3], [3,0,3,3], [6,0,3,3], [9,0,3,3],[0,3,3,3],[3,3,6,6],[9,3,3,3],[0,6,3,3],[9,6,3,3],"
			+ "[0,9,3,3],[3,9,3,3],[6,9,3,3],[9,9,3,3]] }, { \"count\": 16, \"position\": [[0,0,3,3], [3,0,3,3], [6,0,3,3], [9,0,3,3],[0,3,3,3],"
			+ "[3,3,3,3],[6,3,3,3],[9,3,3,3],[0,6,3,3],[3,6,3,3],[6,6,3,3],[9,6,3,3],[0,9,3,3],[3,9,3,3],[6,9,3,3],[9,9,3,3]] }]";

	private JSONArray mScreenConfig;

	/**
	 * Field initialisers run after super(context), so getContext() is already valid here.
	 */
	private final GestureDetector mGesDetect = new GestureDetector(
			getContext(), new MyOnGestureListener());

	public boolean willChangeFishEye = false;

	public void willChangeFishEye() {
		willChangeFishEye = true;
	}

	public void SwitchEyeModel() {
		mRenderer.SwitchFishEye();
		if (mRenderer.isFishEye) {
			isCorrect = true;
		}
	}

	public void SwitchFishEyeModel(int model) {
		mRenderer.SwitchFishEyeModel(model);
	}

	public boolean getAllRecordStatue() {
		boolean isRecord = false;
		for (int i = 0; i < mRenderer.mVideo.length; i++) {
			if (mRenderer.mVideo[i].isRecord) {
				isRecord = true;
				break;
			}
		}
		return isRecord;
	}

	/**
	 * This accessor and the per-channel ones below act only on the renderer's selected window,
	 * mCurrentIndex.
	 */
	public int getVideoConnectState() {
		return mRenderer.mVideo[mRenderer.mCurrentIndex].iserror;
	}

	public void ConnectVideo() {
		mRenderer.ConnectVideo();
	}
	
	public void DisConnectVideo(){
		mRenderer.DisconnectAllVideo();
	}

	public byte[] GetAudeioBuffer(int handle) {
		return connector.P_GetAudioBuffer(handle);
	}

	public void setBitrate(int bitrate) {
		mRenderer.mVideo[mRenderer.mCurrentIndex].bitrate = bitrate;
	}

	public void SwitchBitrate() {
		connector.SwitchBitrate(
				mRenderer.mVideo[mRenderer.mCurrentIndex].mConectorhandle, 0);
	}

	/**
	 * After this call getVideoConnectState reports 0 for whichever window is selected.
	 */
	public void resetError() {
		for (int i = 0; i < mRenderer.mVideo.length; i++) {
			mRenderer.mVideo[i].iserror = 0;
		}
	}

	public int getVideoHandler() {
		return mRenderer.mVideo[mRenderer.mCurrentIndex].mConectorhandle;
	}

	public int getBitrate() {
		return mRenderer.mVideo[mRenderer.mCurrentIndex].bitrate;
	}


	public void setRecord(boolean isRecord) {
		mRenderer.mVideo[mRenderer.mCurrentIndex].isRecord = isRecord;
	}

	public boolean getRecord() {
		return mRenderer.mVideo[mRenderer.mCurrentIndex].isRecord;
	}

	public int getVideoIndex() {
		return mRenderer.mCurrentIndex;
	}

	public int getVideoPagerCount() {
		return mRenderer.mPageCount;
	}

	public int getVideoCurrPager() {
		return mRenderer.mCurrentPage;
	}

	public void CaptureImage(String filename) {
		connector.P_CaptureImage(getVideoHandler(), filename);
	}

	public void RecordVideo(String filename) {
		connector.P_RecordVideo(getVideoHandler(), filename);
	}

	public void playAudio() {
		// The guard stops a second call from re-initialising the track or starting a second task.
		// The flag is set before the task starts because the loop exits as soon as it reads false.
		if (!isAudioPlay) {
			audioTrack.init();
			isAudioPlay = true;
			audioThread();
		}
	}

	public void stopAudio() {
		if (isAudioPlay) {
			audioTrack.stop();
			isAudioPlay = false;
			// The playback thread must leave its loop, and the track, before the track is released.
			try {
				// Blocks the caller until run() returns; if the task threw, the exception is
				// printed and the track is still released.
				audioTask.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			audioTrack.release();
		}
	}

	private void audioThread() {
		// The handle is read again on every pass, so if the selected window changes, the audio
		// source changes with it. A null or empty buffer sleeps 10 ms instead of spinning.
		audioTask = ThreadPoolService.instance().sumbit(new Runnable() {
			@Override
			public void run() {
				audioTrack.play();
				while (isAudioPlay) {
					int length = 0;
					byte[] audioData = connector
							.P_GetAudioBuffer(getVideoHandler());
					if (audioData != null)
						length = audioData.length;
					else
						length = 0;

					if (length != 0) {
						audioTrack.playAudioTrack(audioData, 0, length);
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Read-and-reset: finds the first channel with isaudia set, clears it and returns true. With
	 * flags {false, true, true}, two calls return true and a third returns false.
	 */
	public boolean getCheckAudiaIsPlay() {
		boolean result = false;
		for (int i = 0; i < mRenderer.mVideo.length; i++) {
			if (mRenderer.mVideo[i].isaudia) {
				result = true;
				mRenderer.mVideo[i].isaudia = false;
				break;
			}
		}
		return result;
	}

	public void setIsAudia(boolean isaudia) {
		mRenderer.mVideo[mRenderer.mCurrentIndex].isaudia = isaudia;
	}

	public boolean getVideoState() {
		return mRenderer.mVideo[mRenderer.mCurrentIndex].isPlay;
	}

	public void ptz(int pos) {
		if (pos != -1) {
			connector.ptzCtrl(getVideoHandler(), pos, 1);
		} else {
			connector.ptzCtrl(getVideoHandler(), pos, 0);
		}
	}

	/**
	 * Unlike getAllRecordStatue, this skips null slots in the renderer's array.
	 */
	public boolean checkAllVideoIsRecord() {
		boolean result = false;
		for (int i = 0; i < mRenderer.mVideo.length; i++) {
			if (mRenderer.mVideo[i] != null) {
				if (mRenderer.mVideo[i].isRecord) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 调用OPENGL方法，改变模式
	 * 
	 * @param mode
	 */
	public void setScreenMode(int mode) {
		// Only the seven layouts in S_SCREENCONFIG exist, so other values are ignored.
		if (mode < 0 || mode > 6)
			return;

		// Zoom is reset on every valid call, including the current mode, but the layout is resent
		// and redrawn only when the mode changes.
		mScale = 1.0f;
		mLastScale = 1.0f;

		mLastx = -1;
		mLasty = -1;

		if (mode != mCurrentMode) {
			mCurrentMode = mode;
			try {

				if (mScreenConfig == null) {
					mScreenConfig = new JSONArray(S_SCREENCONFIG);
				}
				JSONObject screen = mScreenConfig.getJSONObject(mCurrentMode);

				mRenderer.setScreenMode(screen);
				requestRender();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		for (int i = 0; i < mRenderer.mVideo.length; i++) {
			connector.P_StopVideo(mRenderer.mVideo[i].mConectorhandle);
		}
	}

	/**
	 * Only indices listed in the renderer's openList are reopened, so channels outside it stay
	 * stopped after pause.
	 */
	public void resume() {
		for (int i = 0; i < mRenderer.openList.size(); i++) {
			connector.P_OpenVideo(mRenderer.mVideo[mRenderer.openList.get(i)].mConectorhandle);
		}
	}

	private void SetSelected(float x, float y) {
		// Without a chosen layout, the four-window mode is applied first so that the tap has
		// windows to select from.
		if (mCurrentMode < 0)
			setScreenMode(1);

		int ix = 0;
		int iy = 0;
		// The layout grid is 12 by 12 units, matching the positions in S_SCREENCONFIG. The unit is
		// not truncated, so a tap inside the view gives a cell of 0..11; on a 1000 px wide view it
		// is 83.33.
		wunit = getWidth() / 12.0f;
		hunit = getHeight() / 12.0f;
		// On a 1000 by 800 view, a tap at (500, 410) gives units of 83.33 and 66.67 and therefore
		// cell (6, 6).
		ix = (int) (x / wunit);
		iy = (int) (y / hunit);
		mRenderer.SetSelected(ix, iy);
		Log.i(getClass().getName(), "onSingleTapUp-----" + ix + "," + iy);

		requestRender();
	}

	private float getabs(float v1, float v2) {
		float value = (v1 - v2);
		if (value < 0)
			value *= -1.0f;
		return value;
	}

	public boolean isCorrect = false;

	
	/**
	 * 触摸事件处理类
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(e.getAction()==MotionEvent.ACTION_UP){
			// Lifting the finger lets the fish-eye ease out and clears the scroll direction, so
			// the next drag picks a direction again.
			mRenderer.fishEye.isSlowMove = true;
			mRenderer.fishEye.isSpringing = true;
			mRenderer.fishEye.mMoveDirect = 0;
		}
		// In fish-eye mode gestures are always handled. Otherwise they are dropped while a page or
		// mode animation runs, and pinching works only in mode 0. Returning true keeps the rest of
		// the event stream arriving.
		if (mRenderer.isFishEye) {
			if (e.getPointerCount() == 1)
				mGesDetect.onTouchEvent(e);
			else
				//多点触控手势处理
				ScaleGesture.onTouchEvent(e);
		} else if (!mRenderer.mPageAnimation && !mRenderer.mScreenModeAnimation) {
			if (e.getPointerCount() == 1)
				mGesDetect.onTouchEvent(e);
			else if (mCurrentMode == 0){
				ScaleGesture.onTouchEvent(e);
			}
				
		}
		return true;
	}

	private void Init() {
		// Audio is 8000 Hz mono, 16-bit PCM.
		audioTrack = new VideoAudioTrack(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// GLSurfaceView needs the context version set before setRenderer, which starts the render
		// thread.
		setEGLContextClientVersion(2);
		setRenderer(mRenderer);
	}

	@SuppressWarnings("unused")
	private String getActionName(int action) {
		String name = "";
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			name = "ACTION_DOWN";
			break;

		case MotionEvent.ACTION_UP:
			name = "ACTION_UP";
			break;

		case MotionEvent.ACTION_MOVE:
			name = "ACTION_MOVE";
			break;

		default:
			break;
		}
		return name;
	}

	public void calcCenter() {
		// For example, a focus of (540, 960) on a 1080 by 1920 view becomes (0.5, 0.5), and on the
		// first pinch that point becomes the anchor.
		mCenterx /= getWidth();
		mCentery /= getHeight();

		if (mLastx < 0) {
			mLastx = mCenterx;
			mLasty = mCentery;
		} else {
			mRenderer.SetLastPosition();
			// On later pinches the focus offset is divided by the current zoom, because one screen
			// fraction covers 1/mScale of the frame.
			mLastx += mCenterx / mScale;
			mLasty += mCentery / mScale;
		}

	}

	/**
	 * Keeps the visible window, which is 1/mScale wide and tall, inside 0..1. With mScale 2,
	 * mCenterx 0.5 and mLastx 0.1, minx is -0.15, so mLastx is clamped to 0.25. All four bounds
	 * come from the values before clamping.
	 */
	public void checkmLast() {
		float scaleInv = 1.0f / mScale;

		float minx = mLastx - mCenterx * scaleInv;
		float maxx = minx + scaleInv;
		float miny = mLasty - mCentery * scaleInv;
		float maxy = miny + scaleInv;

		if (minx < 0)
			mLastx = mCenterx * scaleInv;
		if (maxx > 1)
			mLastx = 1 - scaleInv + mCenterx * scaleInv;
		if (miny < 0)
			mLasty = mCentery * scaleInv;
		if (maxy > 1)
			mLasty = 1 - scaleInv + mCentery * scaleInv;

	}

	public void PanVideo(float distanceX, float distanceY) {
		// Dividing by the view size and the zoom gives the same on-screen drag speed at any zoom:
		// 100 px on a 1000 px view at zoom 2 moves by 0.05.
		float dlastx = distanceX / getWidth() / mScale;
		float dlasty = distanceY / getHeight() / mScale;

		mLastx += dlastx;
		mLasty += dlasty;

		checkmLast();

		mLastXStep = dlastx;
		mLastYStep = dlasty;
	}

	public void setVideoChangeCallBack(OnVideoChange oc) {
		mRenderer.setCallBack(oc);
	}

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// In fish-eye loop mode a tap only stops the rotation; otherwise it selects a window
			// and notifies the listener.
			if (mRenderer.isFishEye && mRenderer.fishEye.mLoop) {
				mRenderer.fishEye.mAngle = 0.0f;

			}

			else {
				SetSelected(e.getX(), e.getY());
				if(clickTitaniumListener!=null){
					clickTitaniumListener.clickListener();
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (mRenderer.isFishEye
					&& mRenderer.fishEye.fishEyeModel == FishEye.wallModel) {
				// 0: no direction yet, 1: horizontal, 2: vertical
				if (mRenderer.fishEye.mMoveDirect == 0) {
					// Comparing squares avoids abs(). The direction stays fixed until ACTION_UP
					// resets it to 0.
					if (distanceX * distanceX > distanceY * distanceY) {
						mRenderer.fishEye.mMoveDirect = 1;
					} else {
						mRenderer.fishEye.mMoveDirect = 2;
					}
				}
				if (mRenderer.fishEye.mMoveDirect == 1) {
					mRenderer.fishEye.mAngle = (distanceX / 5.0f) * -1.0f;
				} else if (mRenderer.fishEye.mMoveDirect == 2) {
					mRenderer.fishEye.xAngle = (distanceY / 5.0f) * -1.0f;
				}
			} else if (mRenderer.isFishEye && mRenderer.fishEye.mLoop) {
				// Steps beyond ±50 px are clipped, so mAngle stays within -5..5; for example, 80
				// px becomes 50 and gives an angle of 5.
				if (distanceX / 5.0f > 10.0f) {
					distanceX = 50.0f;
				} else if (distanceX / 5.0f < -10.0f) {
					distanceX = -50.0f;
				}
				mRenderer.fishEye.mAngle = distanceX / 10.0f;
				// m_vey is static, so every FishEye instance shares this vertical offset.
				FishEye.m_vey += (-1.0f) * distanceY / 50.0f;
			} else if (mScale > 1) {
				PanVideo(distanceX, distanceY);
			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// When zoomed, the fling speed is only stored. At normal size, a one-finger swipe of
			// more than 200 px changes the page, passing true when the swipe moves right.
			if (mScale > 1) {
				mLastSpeedX = velocityX;
				mLastSpeedY = velocityY;
			} else {
				if (e1.getPointerCount() == 1) {
					if (getabs(e1.getX(), e2.getX()) > 200) {
						mRenderer.ChangePage(e2.getX() > e1.getX());
					}
				}
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mRenderer.isFishEye && mRenderer.fishEye.mScale > 1.0f) {// 鱼眼模式并且已经放大时
				mRenderer.fishEye.mScale = 1.0f;
				mRenderer.fishEye.onScale(1.0f);
			} else {
				// Selecting first makes the tapped window current before any switch to
				// single-window mode.
				SetSelected(e.getX(), e.getY());
				if (mScale > 1.0f) {
					mScale = 1.0f;
					mLastScale = 1.0f;
					mLastx = -1;
					mLasty = -1;
				} else {
					// In mode 0 with a saved earlier mode, that mode is animated back and the
					// saved value cleared; from any other mode, the mode is saved and mode 0 is
					// animated in.
					if (mCurrentMode == 0) {
						if (mOldMode > 0) {
							mRenderer.AnimationScreenMode(mOldMode);
							mOldMode = -1;
						}
					} else {
						mOldMode = mCurrentMode;
						mRenderer.AnimationScreenMode(0);
					}
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mRenderer.isFishEye && mRenderer.fishEye.mLoop) {
				mRenderer.fishEye.mAngle = 0.0f;
			}
		}
	}

	public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The wall model scales the fish-eye directly. Other fish-eye models set isCorrect and
			// scale only in loop mode. The flat view computes last scale times factor, floored at
			// 1, so mLastScale 2 with factor 0.4 gives 1.
			if (mRenderer.isFishEye
					&& mRenderer.fishEye.fishEyeModel == FishEye.wallModel) {
				mRenderer.fishEye.onScale(detector.getScaleFactor());
				return true;
			} else if (mRenderer.isFishEye) {
				isCorrect = true;
				if (mRenderer.fishEye.mLoop) {
					mRenderer.fishEye.onScale(detector.getScaleFactor());
				}
				return true;
			} else {

				if (mLastScale * detector.getScaleFactor() < 1.0f)
					mScale = 1.0f;
				else
					mScale = mLastScale * detector.getScaleFactor();

				// Returning false makes the detector keep the factor relative to the pinch start,
				// which is why it multiplies mLastScale.
				return false;
			}
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mCenterx = detector.getFocusX();
			mCentery = detector.getFocusY();
			calcCenter();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Commits the zoom so that the next pinch starts from it.
			mLastScale = mScale;
		}
	}

	/**
	 * Field initialisers run before constructor bodies whatever their position, so this detector
	 * exists before the first touch.
	 */
	private final ScaleGestureDetector ScaleGesture = new ScaleGestureDetector(
			getContext(), new ScaleGestureListener());

}
