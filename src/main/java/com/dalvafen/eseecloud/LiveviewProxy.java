/*
 * Wraps an EseeVideoContainer as a Titanium view. Creation options become a JSON device list and a
 * fisheye flag, which LiveviewView hands to the container when the view is built. Kroll methods
 * then forward to the container or its connector, passing the current video handle. Audio runs on
 * a pool thread that pulls buffers from the connector into a VideoAudioTrack, coordinated through
 * isAudio and track identity. Container callbacks are turned into doubleClick, sliding and
 * liveClick events, with the mode index mapped to a screen count.
 */
package com.dalvafen.eseecloud;

import android.app.Activity;
import android.media.AudioFormat;
import android.os.Environment;

import com.nordatra.video.ClickTitaniumListener;
import com.nordatra.video.EseeVideoContainer;
import com.nordatra.video.OnVideoChange;
import com.nordatra.video.ThreadPoolService;
import com.nordatra.video.VideoAudioTrack;

import java.io.File;
import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.view.TiUIView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Kroll.proxy(creatableInModule = TiEseeCloudModule.class)
public class LiveviewProxy extends TiViewProxy implements OnVideoChange, ClickTitaniumListener {

	// Standard Debugging variables
	private static final String LCAT = "VideoPlayerProxy";
	private static final boolean DBG = TiConfig.LOGD;
	/**
	 * Created only when createView builds LiveviewView; every Kroll method that uses it must be
	 * called after the view exists.
	 */
	private EseeVideoContainer mVideoContainer;
	private JSONArray videojson;
	private KrollFunction onChangePageCallback = null;
	/**
	 * Written by playAudio and stopAudio on the caller's thread and read by the audio worker loop,
	 * hence volatile.
	 */
	private volatile boolean isAudio = false;
	private boolean isFirst = false;

	/**
	 * Maps the renderer's mode index to the screen count reported in events, e.g. index 3 gives 8.
	 */
	private int[] mScreenCount = { 1, 4, 6, 8, 9, 13, 16 };
	/**
	 * stopAudio swaps in a fresh track, and the worker compares this field with the track it
	 * captured to tell that its run has ended.
	 */
	private volatile VideoAudioTrack mVideoAudio;
	private boolean willChangeFishEye = false;

	public LiveviewProxy() {
		super();
		// 8000 Hz mono 16-bit PCM, the same format stopAudio uses for each replacement track.
		mVideoAudio = new VideoAudioTrack(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		isFirst = true;
	}

	@Override
	public TiUIView createView(Activity activity) {
		TiUIView view = new LiveviewView(this);
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);
		// Only the value 1 turns fisheye switching on, and any other value leaves it false; the
		// cast expects the option to arrive as an integer.
		if (options.containsKey("willChangeFishEye")) {
			int will = (int) options.get("willChangeFishEye");
			if (will == 1) {
				willChangeFishEye = true;
			}
		}
		if (options.containsKey("infoArray")) {

			Log.d("OpenglVideoPlayerProxy", options.get("infoArray") + "");
			// Each element is cast to a map, and only its six connection keys are copied into a
			// new JSON object.
			Object[] object = (Object[]) options.get("infoArray");
			JSONArray allarray = new JSONArray();
			// A JSONException ends the loop early, but the objects already added are still stored
			// in videojson.
			try {
				for (int i = 0; i < object.length; i++) {
					HashMap map = (HashMap) object[i];
					JSONObject o = new JSONObject();
					o.put("devid", map.get("devid"));
					o.put("user", map.get("user"));
					o.put("pwd", map.get("pwd"));
					o.put("channel", map.get("channel"));
					o.put("verify", map.get("verify"));
					o.put("port", map.get("port"));
					allarray.put(o);
					Log.d("allarry", allarray.toString());

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The list is stored rather than sent to the container, which doesn't exist yet;
			// LiveviewView copies it in when the view is created.
			videojson = allarray;

		}

	}

	@Kroll.method
	public boolean getAllRecordStatus() {
		return mVideoContainer.getAllRecordStatue();
	}

	@Kroll.method
	public int getConnectStatus() {
		return mVideoContainer.getVideoConnectState();
	}

	@Kroll.method
	public boolean getVideoStatus() {
		return mVideoContainer.getVideoState();
	}
	
	@Kroll.method
	public  int getVideoIndex()
	{
		return mVideoContainer.getVideoIndex();
	}
	
	
	@Kroll.method
	public boolean getIsRecord() {
		return mVideoContainer.getRecord();
	}

	@Kroll.method
	public void setIsRecord(boolean isRecord) {
		mVideoContainer.setRecord(isRecord);
	}

	@Kroll.method
	public int getVideoHandle() {
		return mVideoContainer.getVideoHandler();
	}

	@Override
	@Kroll.method
	public void release() {
		// stopAudio clears isAudio so the worker leaves its loop on its next check; after that all
		// video is disconnected and the base release runs.
		stopAudio();
		mVideoContainer.mRenderer.DisconnectAllVideo();
		super.release();
	}

	@Kroll.method
	public void pause() {
		mVideoContainer.pause();
	}

	@Kroll.method
	public void resume() {
		mVideoContainer.resume();
	}

	@Kroll.method
	public void screenShot(HashMap rec) {
		// The target path is external storage, then packname, then filename, e.g. packname app and
		// filename a.jpg give <storage>/app/a.jpg.
		String filename = null;
		String packname = null;
		if (rec.containsKey("filename")) {
			filename = (String) rec.get("filename");
		}
		if (rec.containsKey("packname")) {
			packname = (String) rec.get("packname");
		}
		String floderpath = genfolder(packname);

		mVideoContainer.connector.P_CaptureImage(mVideoContainer.getVideoHandler(), floderpath + "/" + filename);
	}

	@Kroll.method
	public void SwitchFishEye() {
		mVideoContainer.SwitchEyeModel();
	}

	@Kroll.method
	public void SwitchFishEyeModel(HashMap rec) {
		int model = 0;
		// The model stays 0 when the key is absent.
		if (rec.containsKey("FishEyeModel")) {
			model = (int) rec.get("FishEyeModel");
			Log.d("FishEyeModule", "this fishEyeModel is:" + model);
		}

		mVideoContainer.SwitchFishEyeModel(model);

	}

	@Kroll.method
	public void record(HashMap rec) {
		String filename = null;
		String packname = null;
		// The container's record flag is flipped before the connector call, so successive calls
		// alternate the flag.
		if (mVideoContainer.getRecord()) {
			mVideoContainer.setRecord(false);
		} else {
			mVideoContainer.setRecord(true);
		}

		if (rec.containsKey("filename")) {
			filename = (String) rec.get("filename");
		}
		if (rec.containsKey("packname")) {
			packname = (String) rec.get("packname");
		}
		String floderpath = genfolder(packname);

		// Uses the same path form as screenShot, on the current video handle.
		mVideoContainer.connector.P_RecordVideo(mVideoContainer.getVideoHandler(), floderpath + "/"
				+ filename);
	}

	/**
	 * Joins the external storage root and packname, creates that single directory level when it is
	 * absent, and returns the path in every case.
	 */
	public String genfolder(String packname) {
		String sdpath = Environment.getExternalStorageDirectory().toString();
		String floderpath = sdpath + "/" + packname;
		File floder = new File(floderpath);
		if (!floder.exists()) {
			floder.mkdir();
		}

		return floderpath;
	}

	@Kroll.method
	public void switchBitrate(HashMap rec) {
		// The value is cast directly, so BITRATE must arrive as an integer; the connector switch
		// is sent before the container stores the new value.
		int bitrate = (int) rec.get("BITRATE");
		mVideoContainer.connector.SwitchBitrate(mVideoContainer.getVideoHandler(), bitrate);
		mVideoContainer.setBitrate(bitrate);
	}

	@Kroll.method
	public void stopAudio() {
		// Has no effect when audio is not playing, so repeated calls do nothing more.
		if (isAudio) {
			mVideoAudio.stop();
			isAudio = false;
			// The next run plays on a track of its own, so this run's worker releases only this one.
			mVideoAudio = new VideoAudioTrack(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		}
	}

	@Kroll.method
	public int getPageCount() {
		return mVideoContainer.getVideoPagerCount();
	}

	@Kroll.method
	public int getCurrPageIndex() {
		return mVideoContainer.getVideoCurrPager();
	}

	@Kroll.method
	public void ptz(HashMap rec) {
		// act stays 0 when PTZ_CONTROL is missing; the value arrives as a numeric string.
		int act = 0;
		if (rec.containsKey("PTZ_CONTROL")) {
			String ptzAction = (String) rec.get("PTZ_CONTROL");
			act = Integer.parseInt(ptzAction);
		}

		// A value of -1 sends action 1 with last argument 0, and any other value is sent as the
		// action with last argument 1.
		if (act != -1) {
			mVideoContainer.connector.ptzCtrl(mVideoContainer.getVideoHandler(), act, 1);
		} else
			mVideoContainer.connector.ptzCtrl(mVideoContainer.getVideoHandler(), 1, 0);
	}

	@Kroll.method
	public int getBitrate() {
		return mVideoContainer.getBitrate();
	}

	@Kroll.method
	public void playAudio() {
		// The guard keeps a second worker from starting while a run is active.
		if (!isAudio) {
			isAudio = true;
			// Captured so that the worker keeps using and then releases this run's track even
			// after stopAudio installs a new one.
			final VideoAudioTrack track = mVideoAudio;
			mVideoAudio.init();
			mVideoAudio.play();
			ThreadPoolService.instance().sumbit(new Runnable() {

				@Override
				public void run() {
					// Polls the connector for audio until stopAudio clears isAudio and hands the
					// next run a new track, then releases this run's track on this worker thread.
					while (isAudio && mVideoAudio == track) {
						byte[] audio = null;
						// When the container or its renderer is absent, this pass gets no audio
						// and the loop goes straight to its next check.
						if (null != mVideoContainer) {
							if (null != mVideoContainer.mRenderer)
								audio = mVideoContainer.connector.P_GetAudioBuffer(mVideoContainer.getVideoHandler());
						}
						if (audio != null) {
							track.playAudioTrack(audio, 0, audio.length);
						}
					}
					track.release();
				}
			});
		}
	}

	private class LiveviewView extends TiUIView {
		public LiveviewView(TiViewProxy proxy) {
			super(proxy);
			// The container needs the activity, so it is built here rather than in the proxy
			// constructor; it receives the stored device list and this proxy as both callbacks.
			mVideoContainer = new EseeVideoContainer(proxy.getActivity());
			mVideoContainer.mVideoList = videojson;
			mVideoContainer.setClickTitaniumListener(LiveviewProxy.this);
			mVideoContainer.setVideoChangeCallBack(LiveviewProxy.this);
			if (willChangeFishEye) {
				mVideoContainer.willChangeFishEye();
			}
			setNativeView(mVideoContainer);
		}

		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}

	}

	@Override
	public void onVideoPage(int pageCount, int currPageIndex, int mode) {
		// The event map is built only when a listener is registered, and mode is translated
		// through mScreenCount.
		if (hasListeners("doubleClick")) {
			HashMap<String, Integer> event = new HashMap<String, Integer>();
			event.put("pageCount", pageCount);
			event.put("currPageIndex", currPageIndex);
			event.put("mode", mScreenCount[mode]);
			fireEvent("doubleClick", event);
		}
	}
	@Override
	public void onPageMove(int direction, int pageCount, int currPageIndex, int mode) {

		if (hasListeners("sliding")) {
			HashMap<String, Integer> event = new HashMap<String, Integer>();
			event.put("pageCount", pageCount);
			event.put("currPageIndex", currPageIndex);
			event.put("mode", mScreenCount[mode]);
			fireEvent("sliding", event);
		}
	}

	@Kroll.method
	public void setScreenMode(HashMap rec) {
		// The script passes a 1-based screen mode, and the renderer receives it minus one, e.g. 4
		// becomes 3.
		int mode = (Integer) rec.get("screenMode");
		mVideoContainer.mRenderer.AnimationScreenMode(--mode);
	}

	@Override
	public void clickListener() {
		if (hasListeners("liveClick")) {
			fireEvent("liveClick", "click");
		}
	}

	@Kroll.method
	public void Disconnect() {
		mVideoContainer.DisConnectVideo();
	}

	@Kroll.method
	public boolean getConnectingState() {
		// Returns false on every call and does not consult the container.
		return false;

	}

}
