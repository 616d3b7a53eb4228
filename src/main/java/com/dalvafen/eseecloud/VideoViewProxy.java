/*
 * Connects a Titanium JavaScript view to a GLVideoDisplay. createView builds the native view, and
 * the view's constructor registers this proxy as every listener the display takes. Script calls
 * are passed on to the display after their HashMap arguments are unpacked, with defaults for keys
 * that are absent. Native callbacks become named Titanium events, and each one fires only when a
 * script listener exists. Record searches and playback time reach scripts through a Handler made
 * in createView. Talk-back audio runs on two threads that share a queue: one records microphone
 * PCM and encodes it as A-law, and the other sends the packets.
 */
package com.dalvafen.eseecloud;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ScaleGestureDetector;

import com.dalvafen.audio.BytesTransUtil;
import com.dalvafen.audio.PCMA;
import com.dalvafen.listener.AnimationEndListener;
import com.dalvafen.listener.CaptureImageListener;
import com.dalvafen.listener.ConnectStatusListener;
import com.dalvafen.listener.DestoryListener;
import com.dalvafen.listener.GLVideoSurfaceCreateListener;
import com.dalvafen.listener.GestureListener;
import com.dalvafen.listener.OSDTimeListener;
import com.dalvafen.listener.OnVideoTextureComeListener;
import com.dalvafen.listener.PlaybackUpdateTimeListener;
import com.dalvafen.listener.RecordVideoListener;
import com.dalvafen.listener.SearchRecDataListener;
import com.dalvafen.listener.SensorListener;
import com.dalvafen.listener.VconDataListener;
import com.dalvafen.video.GLVideoDisplay;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.view.TiUIView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class VideoViewProxy extends TiViewProxy implements PlaybackUpdateTimeListener, VconDataListener, SearchRecDataListener, GestureListener, RecordVideoListener, CaptureImageListener, ConnectStatusListener, GLVideoSurfaceCreateListener, OSDTimeListener, OnVideoTextureComeListener, SensorListener, DestoryListener, AnimationEndListener {
	// Standard Debugging variables
	private static final boolean DBG = TiConfig.LOGD;
	/**
	 * Message codes for MainUiThreadHandle; MockButton is handled as a no-op.
	 */
	private static final int SearchRecResult = 0;
	private static final int UpdateRecTime = 1;
	private static final int MockButton = 2;
	/**
	 * Created in the VideoViewView constructor and set to null in its remove, so almost every
	 * method here needs the view to exist and still be attached.
	 */
	private GLVideoDisplay mGLVideoDisplay = null;
	private MainUiThreadHandle mainUiThreadHandle;
	/**
	 * Kept so that onGLVideoSurfaceCreate can re-apply the mode after a surface is recreated.
	 */
	private int PanoramaMode;
	/**
	 * Written on the callback thread and read later on the handler's thread; only the latest value
	 * is kept, so two quick updates can report the same time twice.
	 */
	private int RecTime;
	/**
	 * Holds one JSON object per opened window, filled from the creation dict's infoArray and added
	 * to by openCamInWin; onStatus reads it by position.
	 */
	private JSONArray allArray = new JSONArray();
	/**
	 * Volatile so the network speed thread sees closeNetWorkSpeed clear the flag.
	 */
	private volatile boolean isGetingNetWorkSpeed = false;
	/**
	 * Collects the segments of the current record search; null means none have arrived since the
	 * last result was reported.
	 */
	private JSONArray searchArray = null;
	private String bundleId = " ";
	
	/**
	 * Copied into the display only when the view is built, so later changes to this field do not
	 * reach the display.
	 */
	private String vrHint="your phone don't support VR";
	/**
	 * 音频相关
	 * */
	private ConcurrentLinkedQueue<byte[]> audioQueue = new ConcurrentLinkedQueue<byte[]>();
	/**
	 * Also used as the lock that endTalking and the recording loop share, so the flag cannot
	 * change while a read is in progress.
	 */
	private AtomicBoolean isStartRecord = new AtomicBoolean();
	/**
	 * Keeps the send loop running; it is set only when AudioCall returns 0.
	 */
	private AtomicBoolean isSendAudio = new AtomicBoolean();
	/**
	 * Set by the handler after a non-empty search result, and read and cleared by the polling
	 * thread in checkSearchCallBack.
	 */
	private AtomicBoolean isSearchCome = new AtomicBoolean();
	/**
	 * Set once in onDestroy so that the checkSearchCallBack thread ends.
	 */
	private AtomicBoolean isCheckEnd = new AtomicBoolean();
	private int mRecorder_BufferSize;
	private AudioRecord mRecorder;
	/**
	 * At 8000 Hz with 16-bit mono samples, 320 bytes hold 160 samples, which is 20 ms of audio per
	 * read.
	 */
	private byte[] pcm;
	/**
	 * Earliest segment start seen during the current search; 0 means none yet, so a segment that
	 * starts at 0 does not count as the earliest.
	 */
	private int minStartTime = 0;
	/**
	 * The channel from the last searchRecord, used when playback starts automatically after the
	 * search finishes.
	 */
	private int searchChannel;
	@Override
	public TiUIView createView(Activity activity) {
		// Building the view also builds the display and registers the listeners.
		TiUIView view = new VideoViewView(this);         
        view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		// Each proxy's handler is created here. Callbacks that post to it depend on a view
		// having been created first.
		mainUiThreadHandle = new MainUiThreadHandle();
		return view;
	}

	/**
	 * Each infoArray entry must be a HashMap. With org.json, a key that is absent gives a null
	 * value, and put removes that key, so later getString or getInt calls on it throw
	 * JSONException. allArray is replaced only after the whole loop succeeds.
	 */
	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);
		if (options.containsKey("infoArray")) {
			Object[] object =  (Object[]) options.get("infoArray");
			JSONArray array = new JSONArray();
			try {
				for(int i=0;i<object.length;i++){
					HashMap	rec = (HashMap) object[i];
					JSONObject o = new JSONObject();
					o.put("devid", rec.get("devid"));
					o.put("user", rec.get("user"));
					o.put("pwd", rec.get("pwd"));
					o.put("channel", rec.get("channel"));
					o.put("verify", rec.get("verify"));
					o.put("port", rec.get("port"));
					o.put("isVideo", rec.get("isVideo"));
					o.put("window", rec.get("window"));
					o.put("bitrate", rec.get("bitrate"));
					array.put(o);
				}
				allArray = array;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("check","mode:"+"PanoramaMode");
		if (options.containsKey("panoramaMode")) {
			// The value must arrive boxed as an Integer, or the cast throws ClassCastException.
			PanoramaMode = (Integer) options.get("panoramaMode");
			Log.d("check","mode:"+PanoramaMode);
		}
		
		Log.d("check","mode:"+"bundleId");
		if (options.containsKey("bundleId")) {
			 bundleId = options.getString("bundleId");
			 Log.d("check","mode:"+"bundleId:"+bundleId);
		}
		if(options.containsKey("vrHint")){
			vrHint = options.getString("vrHint");
		}
		
		
	}
	
	@Override
	public void OnAnimationEnd(int msg) {
		if (hasListeners("animationEnd")) {
			HashMap evt = new HashMap();
			evt.put("msg", msg);
			fireEvent("animationEnd", evt);
		}
	}

	@Override
	public void OnDestoryListener() {
		if (hasListeners("destorySuccess")) {
			fireEvent("destorySuccess",null);
		}
	}
	@Override
	public void noSensorSupport() {
		if(hasListeners("vrNotSupport")) {
			fireEvent("vrNotSupport",null);
		}
	}



	@Override
	public void onSensorShake() {
		if (hasListeners("sensorShake")) {
			fireEvent("sensorShake",null);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		// Setting this flag lets the search-polling thread leave its loop; talking and the
		// network speed polling end too, and the microphone recorder is released.
		isCheckEnd.set(true);
		endTalking();
		closeNetWorkSpeed();
		if (mGLVideoDisplay != null) {
			mGLVideoDisplay.DestroyManager();
		}
		
	}
	
	@Override
	public void OnVideoTextureCome(int index) {
		if (hasListeners("videoCome")) {
			HashMap event = new HashMap();
	    	event.put("window", index);
			fireEvent("videoCome",event);
		}
	}
	
	@Override
	public void onOSDTimeListener(int OSDTime,int index) {
		if (hasListeners("liveGenTime")) {
			HashMap evt = new HashMap();
			evt.put("liveGenTime", OSDTime);
			evt.put("window", index);
			fireEvent("liveGenTime", evt);
		}
	}
	
	@Override
	public void onGLVideoSurfaceCreate() {
		if (hasListeners("videoSurfaceCreate")) {
			fireEvent("videoSurfaceCreate", null);
		}
		// This re-applies the mode chosen at creation or last set through switchPanoramaMode.
		mGLVideoDisplay.SwitchPanoramaMode(PanoramaMode);
	}
	

	@Override
	public void onStatus(int status,int index) {
		if (hasListeners("openCamInWinCallBack")) {
			String devid = null;
			int channel = 0;
			try {
				JSONObject o = allArray.getJSONObject(index);
				devid = o.getString("devid");
				channel = o.getInt("channel");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HashMap evt = new HashMap();
			evt.put("window", index);
			evt.put("status", status);
			evt.put("devid", devid);
			evt.put("channel", channel);
			fireEvent("openCamInWinCallBack", evt);
		}
	}
	
	@Override
	public void OnRecordVideo(int status, int channel) {
		Log.e("Record...", "录像的回调");
		if (hasListeners("recordState")) {
			HashMap event = new HashMap();
	    	event.put("recordSuccess", status);
			fireEvent("recordState",event);
		}
	}

	@Override
	public void OnCaptureImage(int status, int channel) {
		if (hasListeners("screenShotState")) {
			HashMap event = new HashMap();
	    	event.put("screenShotSuccess", status);
	    	event.put("window", channel);
			fireEvent("screenShotState",event);
		}
	}

	@Override
	public void OnPlaybackUpdateTimeListener(int playbackUpdateTime,int channel) {
		RecTime = playbackUpdateTime;
		mainUiThreadHandle.sendEmptyMessage(UpdateRecTime);
	}

	@Override
	public void OnVconDataListener(int len, byte[] data,String dev) {
		String json = null;
		try {
			json = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (hasListeners("reqInfoCallback")) {
			HashMap evt = new HashMap();
			evt.put("info", json);
			evt.put("dev", dev);
			fireEvent("reqInfoCallback", evt);
		}
	}

	@Override
	public void onSingleClick(int page, int pageCount, int screenMode, boolean bRecord,int bitrate,int windows) {
		if (hasListeners("singleTaps")) {
			HashMap evt = new HashMap();
			evt.put("pageCount", page);
			evt.put("currentPage", pageCount);
			evt.put("screenMode", screenMode);
			evt.put("isRecording", (bRecord ? 1: 0));
			evt.put("bitrate", bitrate);
			evt.put("currentWinIndex",windows);
			fireEvent("singleTaps", evt);
		}
	}

	@Override
	public void onDoubleClick(int page, int pageCount, int screenMode, boolean bRecord,int bitrate,int windows) {
		if (hasListeners("doubleTaps")) {
			HashMap evt = new HashMap();
			evt.put("pageCount", page);
			evt.put("currentPage", pageCount);
			evt.put("screenMode", screenMode);
			evt.put("isRecording", (bRecord ? 1: 0));
			evt.put("bitrate", bitrate);
			evt.put("currentWinIndex",windows);
			fireEvent("doubleTaps", evt);
		}
	}

	@Override
	public void onPageChange(int page, int pageCount,int screenMode, boolean bRecord,int bitrate,int windows) {
		if (hasListeners("swipes")) {
			HashMap evt = new HashMap();
			evt.put("pageCount", page);
			evt.put("currentPage", pageCount);
			evt.put("screenMode", screenMode);
			evt.put("isRecording", (bRecord ? 1: 0));
			evt.put("bitrate", bitrate);
			evt.put("currentWinIndex",windows);
			fireEvent("swipes", evt);
		}
	}
	
	@Override
	public void onScale(ScaleGestureDetector scaleGestureDetector) {
		if (hasListeners("doubleSwipes")) {
			fireEvent("doubleSwipes", null);
		}
	}

	@Override
	public void onScroll() {
		if (hasListeners("onScroll")) {
			fireEvent("onScroll", null);
		}
	}

	@Override
	public void OnSearchRecDataListener(int startTime, int endTime,int recType, int hascallback, int finish) {
		if (finish == 1) {
			// The result event is built on the UI thread from searchArray. The handler sets
			// searchArray back to null after reporting it, so whether segments came is read first.
			boolean found = searchArray != null;
			mainUiThreadHandle.sendEmptyMessage(SearchRecResult);
			if (found){
				// Playback begins on searchChannel from the earliest start. minStartTime is reset
				// only here, so a search that returned no segments keeps any earlier value.
				mGLVideoDisplay.StartPlayback(minStartTime, searchChannel, hascallback);
				minStartTime = 0;
			}
		} else {
			if (minStartTime == 0){
				minStartTime = startTime;
			} else if(minStartTime > startTime){
				minStartTime = startTime;
			}
			if (searchArray == null) {
				searchArray = new JSONArray();
			}
			JSONObject o = new JSONObject();
			try {
				o.put("fromTime", startTime);
				o.put("toTime", endTime);
				searchArray.put(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 音频
	 * */
	private void initRecorder() {
		mRecorder_BufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		pcm = new byte[320];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecorder_BufferSize);
	}

	private void recordThread() {
		// The recorder is created and started only when none exists. If startRecording fails, a
		// "runTimeException" event fires and the thread ends without reading.
		new Thread(new Runnable() {
			@Override
			public void run() {
				isStartRecord.set(true);
				if (mRecorder == null) {
					initRecorder();
					try {
						mRecorder.startRecording();
					} catch (RuntimeException e) {
						if (hasListeners("runTimeException")) {
							fireEvent("runTimeException", "");
						}
						return;
					}
				}
				// Clearing the queue keeps audio left from an earlier session out of this one.
				audioQueue.clear();
				while (isStartRecord.get()) {
					int size;
					// endTalking clears the flag under this lock, so no read runs on a stopped or
					// released recorder.
					synchronized (isStartRecord) {
						if (!isStartRecord.get()) {
							break;
						}
						size = mRecorder.read(pcm, 0, pcm.length);
					}
					// A negative size is an error code from read and is skipped.
					if (size >= 0) {
						// A-law uses one byte for each 16-bit sample, so 320 bytes read give 160
						// bytes of output.
						byte[] data = new byte[size / 2];
						if (size > 0) {
							data = PCMA.linear2alaw(BytesTransUtil.Bytes2Shorts(pcm), 0, data, size);
							if (data.length > 0) {
								audioQueue.add(data);
							}
						}
					}
				}
			}
		}).start();
	}

	private void sendAudioThread() {
		// The call is opened first. If AudioCall does not return 0, the loop never runs and the
		// thread goes straight to HangUp.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = mGLVideoDisplay.AudioCall(0, 0);
				if (result == 0) {
					isSendAudio.set(true);
				}
				while (isSendAudio.get()) {
					byte[] data = audioQueue.poll();
					if (null != data) {
						// The rate of 8000 passed here matches the rate the recorder captures at.
						mGLVideoDisplay.SendAudioPacket(data, data.length, 20L, "G711A", 8000, 16, 1, 2.0f, 0);
					}
					// After endTalking sets mRecorder to null, the loop keeps sending until the
					// queue is empty, then hangs up.
					if (mRecorder == null && audioQueue.size() == 0) {
						break;
					}
				}
				isSendAudio.set(false);
				mGLVideoDisplay.HangUp(0);
				audioQueue.clear();
			}
		}).start();
	}

	/**
	 * Starts the recorder and sender threads together without waiting; the sender may poll an
	 * empty queue until the first frame is ready.
	 */
	public void startTalking() {
		recordThread();
		sendAudioThread();
	}

	public void endTalking() {
		// Clearing the flag under the same lock as the read loop lets the recorder be stopped
		// without a read running at the same time.
		synchronized (isStartRecord) {
			isStartRecord.set(false);
		}
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				mRecorder.release();
			} catch (RuntimeException e) {
				if (hasListeners("runTimeException")) {
					fireEvent("runTimeException", "");
				}
				mRecorder.release();
				mGLVideoDisplay.HangUp(0);
				mRecorder = null;
				isSendAudio.set(false);
				return ;
			}
		}
		// Setting mRecorder to null lets the sender thread finish once the queue is empty, and
		// lets the next recordThread create a new recorder.
		mRecorder = null;
	}
	/**
	 * 开启一个播放窗口
	 * */
	public void openCamInWin(HashMap rec) {
		String devid = "";
		int port = 0;
		String user = "";
		String pwd = "";
		String verify = "";
		int channel = 0;
		int window = 0;
		int bitrate = 0;
		boolean isVideo = false;
		Log.d("windows","rec:"+rec.toString());
		if (rec.containsKey("devid")) {
			devid = (String) rec.get("devid");
			port = (Integer)rec.get("port");
			user = (String) rec.get("user");
			pwd = (String) rec.get("pwd");
			channel = (Integer) rec.get("channel");
			verify = (String) rec.get("verify");
			window = (Integer) rec.get("window");
			bitrate = (Integer) rec.get("bitrate");
			isVideo = (Boolean) rec.get("isVideo");
			JSONObject o = new JSONObject();
			try {
				o.put("devid", devid);
				o.put("user", user);
				o.put("pwd", pwd);
				o.put("channel", channel);
				o.put("verify", verify);
				o.put("port", port);
				o.put("isVideo", isVideo);
				o.put("window", window);
				o.put("bitrate", bitrate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Added so that onStatus can find the devid and channel later.
			allArray.put(o);
		}
		if (verify.length() > 0) {
			if (!devid.contains(".")) {
				Log.d("windows","rec:1");
				mGLVideoDisplay.ConnectVideo(devid, verify, channel, bitrate, window,isVideo);
			} else {
				Log.d("windows","rec:2");
				mGLVideoDisplay.ConnectVideo(devid + ":" + port, verify, channel, bitrate, window,isVideo);
			}
		} else {
			if (!devid.contains(".")) {
				Log.d("windows","rec:3");
				mGLVideoDisplay.ConnectVideo(devid, user + ":" + pwd, channel, bitrate, window,isVideo);
			} else {
				Log.d("windows","rec:4");
				mGLVideoDisplay.ConnectVideo(devid + ":" + port, user + ":" + pwd, channel, bitrate, window,isVideo);
			}
		}
	}

	/**
	 * 从暂停状态恢复播放
	 * */
	public void playCamInWin(HashMap rec) {
		// bitrate and channel are read only when "window" is present; otherwise the window,
		// bitrate and channel defaults 0, 1 and 0 are used.
		int window = 0;
		int bitrate = 1;
		int channel = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
			bitrate = (Integer) rec.get("bitrate");
			channel = (Integer) rec.get("channel");
		}
		mGLVideoDisplay.OpenVideo(bitrate, channel, window);
	}

	/**
	 * 暂停播放
	 * */
	public void pauseCamInWin(HashMap rec) {
		int window = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		mGLVideoDisplay.CloseVideo(window);
	}

	public void resumeCamInWin(HashMap rec) { 
		// Unlike playCamInWin, this uses the two-argument OpenVideo with no channel.
		int bitrate = 1;
		int window = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
			bitrate = (Integer) rec.get("bitrate");
		}
		mGLVideoDisplay.OpenVideo(bitrate, window);
	}

	/**
	 * 关闭播放窗口
	 * */
	public void closeCamInWin(HashMap rec) { 
		// The channel and bitrate passed to DisConnectVideo are read back from the display for
		// that window, not taken from the arguments.
		int window = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		mGLVideoDisplay.DisConnectVideo(mGLVideoDisplay.GetChannelByIndex(window),mGLVideoDisplay.GetBitrate(window),window);
	}

	public void startAudioRecord() {
		recordThread();
		sendAudioThread();
	}

	/**
	 * mkdir creates only the last folder level. The path is returned whether or not the folder
	 * could be created.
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

	public void switchPanoramaMode(HashMap rec) { //切换视频模式 0:平面 1:半球 2：柱面
		int panramaMode = 0;
		if (rec.containsKey("panoramaMode")) {
			panramaMode = (Integer) rec.get("panoramaMode");
		}
		// Stored as well as applied, so a recreated surface uses the same mode.
		PanoramaMode = panramaMode;
		mGLVideoDisplay.SwitchPanoramaMode(panramaMode);
	}
	
	public void switchBitrate(HashMap rec){
		// Only the bitrate is passed to SwitchBitrate.
		int bitrate = 1;
		int window = 0;
		if (rec.containsKey("bitrate")) {
			bitrate = (Integer) rec.get("bitrate");
		}
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		mGLVideoDisplay.SwitchBitrate(bitrate);
	}
	
	public int getBitrate() {
		return mGLVideoDisplay.GetBitrate();
	}
	
	public int getBitrate(HashMap rec) {
		int window = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		return mGLVideoDisplay.GetBitrate(window);
	}
	
	public boolean screenShot(HashMap rec) { //截图
		// fileUrl stays null when absent, and type and window default to 0.
		String fileUrl = null;
		int type = 0;
		int window = 0;
		if (rec.containsKey("type")) {
			type = (Integer) rec.get("type");
		}
		if (rec.containsKey("fileUrl")) {
			fileUrl = (String) rec.get("fileUrl");
		}
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		return mGLVideoDisplay.CaptureImage(fileUrl, type, window);
	}

	public boolean startRecording(HashMap rec) { //开启录像
		// window is read only together with fileUrl; without fileUrl, StartRecord gets a null url
		// and window 0.
		String url = null;
		int window = 0;
		if (rec.containsKey("fileUrl")) {
			url = (String) rec.get("fileUrl");
			window = (Integer) rec.get("window");
		}
		return mGLVideoDisplay.StartRecord(url,window);
	}
	
	public void stopRecording(HashMap rec) {
		int window = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		mGLVideoDisplay.StopRecord(window);
	}
	
	public boolean getIsRecording() {
		return mGLVideoDisplay.GetRecordState();
	}
	
	public int getVideoIndex(){
		return mGLVideoDisplay.getVideoIndex();
	}
	
	public void setVideoIndex(int index){
		mGLVideoDisplay.SetVideoSelectIndex(index);
	}

	public void setPageIndex(int page) {
		mGLVideoDisplay.SetPageIndex(page);
	}

	public int getPageCount() {
		return mGLVideoDisplay.getVideoPagerCount();
	}

	public int getCurrPageIndex() {
		return mGLVideoDisplay.getVideoCurrPager();
	}
	
	public void playAudio() {
		mGLVideoDisplay.PlayAudio();
	}
	
	public void stopAudio() {
		mGLVideoDisplay.StopAudio();
	}
	
	public boolean getAudioPlayState() {
		return mGLVideoDisplay.GetAudioPlayState();
	}
	
	public void startPtz(HashMap rec) {
		int command = -1;
		if (rec.containsKey("ptzAction")) {
			command = (Integer) rec.get("ptzAction");
		}
		mGLVideoDisplay.StartPtz(command);
	}
	
	public void stopPtz() {
		mGLVideoDisplay.StopPtz();
	}
	
	public void setScreen(HashMap rec) { //设置屏幕
		int mode = 0;
		if (rec.containsKey("screenMode")) {
			mode = (Integer) rec.get("screenMode");
		}
		mGLVideoDisplay.SetSplit(mode);
	}
	
	public int getScreenMode(HashMap rec) { //获取当前分割
		// The split mode is read straight from the renderer's parametric manager.
		return mGLVideoDisplay.mRender.GetSplitMode(mGLVideoDisplay.mRender.mParametricManager);	
	}

	public void pause() {
		mGLVideoDisplay.LivePause();
	}

	public void resume() {
		mGLVideoDisplay.LiveResume();
	}
	
	public void searchRecord(HashMap rec) {
		// The channel is stored for the automatic playback that OnSearchRecDataListener starts
		// when the search finishes.
		int startTime = 0;
		int endTime = 0;
		int channel = -1;
		int window = -1;
		if (rec.containsKey("fromTime")) {
			startTime = (Integer) rec.get("fromTime");
		}
		if (rec.containsKey("toTime")) {
			endTime = (Integer) rec.get("toTime");
		}
		if (rec.containsKey("channel")) {
			channel = (Integer) rec.get("channel");
		}
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		searchChannel = channel;
		mGLVideoDisplay.SearchRec(startTime, endTime, channel, window);
	}
	
	public void playRecordInWin(HashMap rec) {
		int startTime = 0;
		int channel = -1;
		int window = -1;
		if (rec.containsKey("fromTime")) {
			startTime = (Integer) rec.get("fromTime");
		}
		if (rec.containsKey("channel")) {
			channel = (Integer) rec.get("channel");
		}
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		mGLVideoDisplay.StartPlayback(startTime, channel, window);
	}
	
	public void stopRecordInWin(HashMap rec) {
		int channel = -1;
		int window = -1;
		if (rec.containsKey("channel")) {
			channel = (Integer) rec.get("channel");
		}
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		mGLVideoDisplay.StopPlayback(channel,window);
	}

	public void pauseRecord(HashMap rec) {
		int channel = -1;
		int window = -1;
		if (rec.containsKey("channel")) {
			channel = (Integer) rec.get("channel");
		}
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		mGLVideoDisplay.PausePlayback(channel,window);
	}
	
	public void resumeRecord(HashMap rec) {
		int channel = -1;
		int window = -1;
		if (rec.containsKey("channel")) {
			channel = (Integer) rec.get("channel");
		}
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		mGLVideoDisplay.ResumePlayback(channel,window);
	}
	
	public void openNetWorkSpeed() {
		// Each call starts a new polling thread, so a second call while the first is running
		// leaves two threads firing "netSpeed".
		isGetingNetWorkSpeed = true;
		PushNetWorkThread();
	}
	
	public void closeNetWorkSpeed() { //关闭实时获取网速
		isGetingNetWorkSpeed = false;
	}
	
	private void PushNetWorkThread() { //开启实时获取网速
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// Polls the total speed about once a second until closeNetWorkSpeed or onDestroy
				// clears the flag.
				while(isGetingNetWorkSpeed){
					int netSpeed = mGLVideoDisplay.GetAllNetWorkSpeed();
					if (hasListeners("netSpeed")) {
						HashMap evt = new HashMap();
						evt.put("netSpeed",netSpeed);
						fireEvent("netSpeed", evt);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public int getWinConState(HashMap rec) {
		int window = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		return 0;
	}
	public void sendMessage(HashMap rec){
		// "message" is required, because cmd is dereferenced. Its bytes use the platform default
		// charset and are sent to the currently selected video index.
		String cmd =null;
		int markingCode = 0;
		if(rec.containsKey("message")){
			cmd = (String) rec.get("message");
		}
		if(rec.containsKey("markingCode")){
			markingCode = (Integer) rec.get("markingCode");
		}
		mGLVideoDisplay.SendData(cmd.getBytes(),cmd.getBytes().length,mGLVideoDisplay.getVideoIndex());
	}

	public void playFile(HashMap rec){
		// All three keys are required; a missing one throws when it is unboxed.
		String name = (String)rec.get("fileName");
		boolean  isFish = (Boolean)rec.get("isFish");
		boolean  isImage = (Boolean)rec.get("isImage");
		mGLVideoDisplay.PlayFile(name, isImage, isFish);
	}
	
	public void stopPlayFile(){
		mGLVideoDisplay.StopPlayFile();
	}

	public void unwind() { //展开
		// Mode 1 unwinds the hemisphere view and mode 2 unwinds the cylinder view; any other mode
		// is left unchanged.
		switch (mGLVideoDisplay.GetMode()) {
		case 1:
			mGLVideoDisplay.mRender.HemisphereUnwind(mGLVideoDisplay.mRender.mParametricManager);
			break;
		case 2:
			mGLVideoDisplay.mRender.CylinderUnwind(mGLVideoDisplay.mRender.mParametricManager);
			break;
		default:
			break;
		}
	}
	
	public void wind() {
		// The reverse of unwind for the same two modes.
		switch (mGLVideoDisplay.GetMode()) {
		case 1:
			mGLVideoDisplay.mRender.HemisphereWind(mGLVideoDisplay.mRender.mParametricManager);
			break;
		case 2:
			mGLVideoDisplay.mRender.CylinderWind(mGLVideoDisplay.mRender.mParametricManager);
			break;
		default:
			break;
		}
	}
	
	public int GetWallModelType() { //获取壁挂模式类型
		return mGLVideoDisplay.GetWallModelType();
	}
	
	public int getAllPage() { //多少个大的综合窗口
		return mGLVideoDisplay.GetAllPage();
	}
	
	public int getPage() { //获取当前获取第几个大的综合窗口
		return mGLVideoDisplay.GetPage();
	}
	
	public int getScreenMode() {
		return mGLVideoDisplay.GetSplitMode();
	}

	public int getMode() { //获取当前是 球体还是柱体
		return mGLVideoDisplay.GetMode();
	}
	
	public int getWindows() { //获取当前分屏模式下哪个窗口是选中的
		return mGLVideoDisplay.mRender.GetVideoIndex(mGLVideoDisplay.mRender.mParametricManager);
	}

	public boolean getRecord() { 
		return mGLVideoDisplay.GetRecord();
	}

	public void updateAspect(int width, int height) {
		Log.e("videoView", "width:" + width + ",height:" + height);
		mGLVideoDisplay.UpdateAspect(width, height);
	}

	public void unLockScreen() {
		mGLVideoDisplay.UnLockScreen();
	}

	public void lockScreen() {
		mGLVideoDisplay.LockScreen();
	}
	
	/**
	 * The "type" is required; the other fields default to -1 when absent. The "ticket" value must
	 * be boxed as a Long for the cast to succeed.
	 */
	public void pullAlarmmsg(HashMap rec) {
		int type = -1;
		int window = -1;
		long ticket = -1;
		int channel = -1;
		if (rec.containsKey("type")) {
			type = (Integer) rec.get("type");
		}
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		if (rec.containsKey("ticket")) {
			ticket = (Long) rec.get("ticket");
		}
		if (rec.containsKey("channel")) {
			channel = (Integer) rec.get("channel");
		}
		// A missing type is refused rather than passed on.
		if (type == -1) {
			throw new IllegalArgumentException("input error");
		}
		mGLVideoDisplay.PullAlarmmsg(type, channel, ticket, window);
	}

	public void setAllPage(int page) {
		mGLVideoDisplay.SetAllPage(page);
	}
	
	public boolean isSupportVR() {
		return  mGLVideoDisplay.isSupportVR();
	}

	/**
	 * A Handler made with no arguments is bound to the Looper of the thread that created it, here
	 * the one running createView, so events fired from handleMessage run on that thread.
	 */
	class MainUiThreadHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// With no segments, searchSuccess is 0 and the result is an empty string. Otherwise
			// the segments go out as a JSON array string, the polling flag is set, and searchArray
			// is cleared for the next search.
			case SearchRecResult:
				if (searchArray == null) {
					if (hasListeners("searchResult")) {
						HashMap evt = new HashMap();
						evt.put("searchResult", "");
						evt.put("searchSuccess", 0);
						fireEvent("searchResult", evt);
					}
				} else {
					if (hasListeners("searchResult")) {
						HashMap evt = new HashMap();
						evt.put("searchResult", searchArray.toString());
						evt.put("searchSuccess", 1);
						fireEvent("searchResult", evt);
					}
					isSearchCome.set(true);
					searchArray = null;
				}
				break;
			case UpdateRecTime:
				if (hasListeners("getPlayTime")) {
					HashMap evt = new HashMap();
					evt.put("genTime", RecTime);
					fireEvent("getPlayTime", evt);
				}
				break;
			case MockButton:
				break;
			}
		}
	}

	private class VideoViewView extends TiUIView {
		/**
		 * Sets up the display in full before any script call: the activity, vrHint, bundle id, the
		 * stored panorama mode, and this proxy as every listener.
		 */
		public VideoViewView(TiViewProxy proxy) {
			super(proxy);
			mGLVideoDisplay = new GLVideoDisplay(proxy.getActivity());
			mGLVideoDisplay.vrHint = vrHint;
			mGLVideoDisplay.SetBundleid(bundleId);
			setNativeView(mGLVideoDisplay);
			mGLVideoDisplay.SwitchPanoramaMode(PanoramaMode);
			mGLVideoDisplay.SetPlaybackUpdateTimeListener(VideoViewProxy.this);
			mGLVideoDisplay.SetSearchRecDataListener(VideoViewProxy.this);
			mGLVideoDisplay.SetVconDataListener(VideoViewProxy.this);
			mGLVideoDisplay.SetGestureListener(VideoViewProxy.this);
			mGLVideoDisplay.SetCaptureImageListener(VideoViewProxy.this);
			mGLVideoDisplay.SetRecordVideoListener(VideoViewProxy.this);
			mGLVideoDisplay.SetConnectStatusListener(VideoViewProxy.this);
			mGLVideoDisplay.SetGLVideoSurfaceCreateListener(VideoViewProxy.this);
			mGLVideoDisplay.SetOSDTimeListener(VideoViewProxy.this);
			mGLVideoDisplay.SetOnVideoTextureComeListener(VideoViewProxy.this);
			mGLVideoDisplay.SetDestoryListener(VideoViewProxy.this);
			mGLVideoDisplay.mAnimationEndListener = VideoViewProxy.this;
			mGLVideoDisplay.mSensorListener = VideoViewProxy.this;
		}
		@Override
		public void processProperties(KrollDict properties) {
			super.processProperties(properties);
		}
		@Override
		public void remove(TiUIView child) {
			super.remove(child);
			// Once this runs, calls that use mGLVideoDisplay throw NullPointerException until a
			// new view is built.
			mGLVideoDisplay = null;
			System.gc();
		}
	}
	private void checkSearchCallBack() {
		// Checks the flag every 20 ms and fires "getSearchResult" once for each result the handler
		// reports. It ends on the pass after onDestroy sets isCheckEnd.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true){
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isSearchCome.get()) {
						if (hasListeners("getSearchResult")) {
							HashMap evt = new HashMap();
							evt.put("searchCome", searchArray.toString());
							fireEvent("getSearchResult","");
						}
						isSearchCome.set(false);
					}
					if(isCheckEnd.get()) {
						break;
					}
				}
			}
		}).start();
	}

	public void transformVertex(HashMap rec){
		// coordY and coordZ are read only when coordX is present, and window only when texture is
		// present. screenMode defaults to 1.
		int coordX = 0;
		int coordY = 0;
		int coordZ = 0;
		int mode = 1;
		int vertexType = 0;
		boolean isTexture = false;
		int index = 0;
		if (rec.containsKey("coordX")) {
			coordX = (Integer) rec.get("coordX");
			coordY = (Integer) rec.get("coordY");
			coordZ = (Integer) rec.get("coordZ");
		}
		if (rec.containsKey("screenMode")) {
			mode = (Integer) rec.get("screenMode");
		}
		if (rec.containsKey("vertexType")) {
			vertexType = (Integer) rec.get("vertexType");
		}
		if (rec.containsKey("texture")) {
			isTexture = (Boolean) rec.get("texture");
			index = (Integer) rec.get("window");
		}
		float[] coord = {coordX,coordY,coordZ};
		mGLVideoDisplay.TransformVertex(mode, coord, isTexture, vertexType, index);
	}

	public HashMap getObjectPosition(HashMap rec){
		// This reads the index under the key "index", while transformVertex uses "window". The
		// returned map holds the position's x, y and z as floats.
		int vertextType = 0;
		boolean isTexture = false;
		int index = 0;
		HashMap evt = new HashMap();		
		if (rec.containsKey("vertexType")) {
			vertextType = (Integer) rec.get("vertexType");
			isTexture = (Boolean) rec.get("texture");
			index = (Integer) rec.get("index");
		}
		float[] coord = mGLVideoDisplay.mRender.GetObjectPosition(mGLVideoDisplay.mRender.mParametricManager, vertextType, isTexture, index);
		evt.put("x", coord[0]);
		evt.put("y", coord[1]);
		evt.put("z", coord[2]);
		return evt;	
	}

	public void resetPosition(){
		// Resets the renderer position with false and 0 as fixed arguments.
		mGLVideoDisplay.mRender.ResetPosition(mGLVideoDisplay.mRender.mParametricManager,false,0);
	}
	
	public void destroyManager(){
		if (mGLVideoDisplay != null) {
			mGLVideoDisplay.DestroyManager();
		}
	}
		
	public void cleanAnimation(){
		mGLVideoDisplay.ClearAnimation();
	}
	
	public void startAnimation(HashMap rec) {
		// Coordinates must arrive as strings and are parsed with Float.parseFloat; every other key
		// is required and must have the type its cast expects.
		float[] pend = new float[3];
		float x =Float.parseFloat((String) rec.get("coordX"));
		float y =Float.parseFloat((String) rec.get("coordY"));
		float z =Float.parseFloat((String) rec.get("coordZ"));
		pend[0] = x;
		pend[1] = y;
		pend[2] = z;
		int step = (Integer) rec.get("step");
		int duration = (Integer) rec.get("duration");
		boolean isloop = (Boolean) rec.get("isloop");
		int vertextType = (Integer) rec.get("vertexType");
		boolean isTexture = (Boolean) rec.get("texture");
		int index = (Integer) rec.get("index");
		boolean isInertia = (Boolean) rec.get("inertia");
		int endmsg = (Integer) rec.get("endmsg");
		mGLVideoDisplay.StartAnimation(pend,step,duration,isloop,vertextType,isTexture,index,isInertia,endmsg);
	}
	
	public void setIsForceWallMode(boolean isForceWallMode){
		mGLVideoDisplay.IsForceWallMode(isForceWallMode);
	}
	/**
	 * Passes the flag straight to the display.
	 */
	public void viewRotate(boolean viewRotate) {mGLVideoDisplay.ViewRotate(viewRotate);}
}
