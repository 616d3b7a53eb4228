/*
 * Hosts a RecordPlayer with a hint TextView over it as a Titanium view. It lets scripts set device
 * details, connect, search and play recordings, and fires loginResult, searchResult, genTime and
 * recordViewTapCallback events back. Player callbacks and the playback poller run off the main
 * thread. They pass UI work to tiHandler on the main looper through blocking messages, sharing
 * hintError, strGentime and list as fields. The view must be created first, because RecordViewView
 * builds the player. setDeviceInfo must come before connectAndLogin so callbacks reach this proxy,
 * and Storage's TimeBar must be set before connecting or searching.
 */
package com.dalvafen.eseecloud;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordatra.video.ClickTitaniumListener;
import com.nordatra.video.RealTimeListener;
import com.nordatra.video.RecordPlayControl;
import com.nordatra.video.RecordPlayer;
import com.nordatra.video.ThreadPoolService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.AsyncResult;
import org.appcelerator.kroll.common.TiMessenger;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.view.TiUIView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Kroll.proxy(creatableInModule = TiEseeCloudModule.class)
public class RecordViewProxy extends TiViewProxy implements
        RealTimeListener, ClickTitaniumListener,
        RecordPlayControl.loginRecordListener,
        RecordPlayControl.searchRecordListener {
	private static final String LCAT = "EseeCloudViewProxy";
	private static final boolean DBG = TiConfig.LOGD;
	private RecordPlayer player;
	private String strGentime;
	private static final long HOUR_OF_DAY = 24;
	/**
	 * Zero until RecordViewView is built, so times converted before then are not shifted by the
	 * zone.
	 */
	private long TIME_OFF_SET;
	/**
	 * Last non-empty search result; each map holds "startTime" and "endTime" as decimal second
	 * strings, read on the main thread by handler case 2.
	 */
	private List<Map<String, String>> list;
	private TextView hintText;
	/**
	 * Written just before each blocking message 3 so the handler has text to show.
	 */
	private String hintError;
	private int recordHandle = 0;
	/**
	 * Ten hint texts indexed as initErrorText maps them; slots whose key was not given stay null.
	 */
	private String[] errorStr = new String[10];
	private volatile boolean isGenTime = false;
	/**
	 * The poller currently allowed to run; an older poller exits once this points elsewhere.
	 */
	private volatile Runnable genTimePoller;
	/**
	 * True until the first openAudio call on this proxy.
	 */
	private boolean isFirst = false;
	public RecordViewProxy() {
		isFirst = true;

	}

	/**
	 * Called by the player on a tap; nothing is fired when no script listens.
	 */
	@Override
	public void clickListener() {
		if (hasListeners("recordViewTapCallback")) {

			HashMap<String, String> event = new HashMap<String, String>();
			event.put("event", "click");

			fireEvent("recordViewTapCallback", event);
		}

	}

	/**
	 * The loginResult event carries the raw player code unchanged.
	 */
	@Override
	public void onLogin(int P2pHandle, int LoginError) {
		if (hasListeners("loginResult")) {

			HashMap<String, Integer> event = new HashMap<String, Integer>();
			event.put("loginResult", LoginError);

			fireEvent("loginResult", event);
		}
		// The media buffer is set up on every successful login, whether or not a script listens.
		if (LoginError == 0) {
			player.initMediaBuffer();
		}
		// Login code 1 shows the timeOut text, 2 (a refused login) the loginFail text, and any other
		// nonzero code the connectFail text.
		switch (LoginError) {
		case 0:
			break;

		case 1:
			hintError = errorStr[4];
			// The blocking send makes this callback thread wait until the main thread has handled
			// the message.
			TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(3));
			break;
		case 2:
			hintError = errorStr[3];
			TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(3));
			break;
		default:
			hintError = errorStr[1];
			TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(3));
			break;
		}
	}

	private Message MakeMessage(int what, Object object) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = object;
		return msg;
	}

	/**
	 * Shifts each record's second timestamps by the zone offset into Calendars, e.g. startTime
	 * "1700000000" at UTC+8 (28800) gives 1700000000000 - 28800000 = 1699971200000 ms. A
	 * non-numeric string throws NumberFormatException.
	 */
	private List<FileInfo> createFileInfo(List<Map<String, String>> list) {
		List<FileInfo> listInfo = new ArrayList<FileInfo>();
		for (int i = 0; i < list.size(); i++) {
			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();

			startCalendar.setTimeInMillis(Long.valueOf(list.get(i).get(
					"startTime")) * 1000 - TIME_OFF_SET * 1000);
			endCalendar.setTimeInMillis(Long.valueOf(list.get(i)
					.get("endTime")) * 1000 - TIME_OFF_SET * 1000);
			FileInfo info = new FileInfo(15, startCalendar,
					endCalendar);
			listInfo.add(info);

		}
		return listInfo;
	}

	/**
	 * Reports searchSuccess 1 with the records as JSON, 2 for an empty result, or 0 for a failed
	 * search, after updating the bar or hint.
	 */
	@Override
	public void onSearchRecordListener(boolean isSearchSuccess,
			long startRecordTime, long endRecordTime, int SearchP2pHandler,
			List<Map<String, String>> list) {

		if (isSearchSuccess) {
			if (list.size() != 0) {
				// Stored before message 2 because the handler reads this field to draw the
				// records.
				this.list = list;
				TiMessenger.sendBlockingMainMessage(tiHandler
						.obtainMessage(2));
				// Moves the bar to the first record's shifted start, e.g. 1700000000 at UTC+8
				// becomes "1699971200000".
				long temptime = Long.valueOf(list.get(0).get("startTime"));
				temptime = temptime * 1000 - TIME_OFF_SET * 1000;
				strGentime = "" + temptime;
				TiMessenger.sendBlockingMainMessage(tiHandler
						.obtainMessage(1));
				JSONArray array = new JSONArray();
				try {
					for (int i = 0; i < list.size(); i++) {
						JSONObject object = new JSONObject();
						long tempstartTime = Long.valueOf(list.get(i).get(
								"startTime"));
						long tempendTime = Long.valueOf(list.get(i).get(
								"endTime"));
						// The JSON keeps the unshifted device seconds, unlike the bar.
						object.put("fromTime", tempstartTime);
						object.put("toTime", tempendTime);
						array.put(object);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (hasListeners("searchResult")) {

					HashMap event = new HashMap();
					Log.d("searchResult", array.toString());
					event.put("searchResult", array.toString());
					event.put("searchSuccess", 1);
					fireEvent("searchResult", event);
				}
			} else {
				hintError = errorStr[7];
				TiMessenger.sendBlockingMainMessage(tiHandler
						.obtainMessage(3));
				if (hasListeners("searchResult")) {

					HashMap event = new HashMap();
					event.put("searchSuccess", 2);
					fireEvent("searchResult", event);
				}

			}
		} else {
			hintError = errorStr[8];
			TiMessenger.sendBlockingMainMessage(tiHandler
					.obtainMessage(3));
			if (hasListeners("searchResult")) {

				HashMap event = new HashMap();
				event.put("searchSuccess", 0);
				fireEvent("searchResult", event);
			}

		}

	}

	// 1: move the time bar to strGentime, 2: show the searched records, 3: show hintError
	private Handler tiHandler = new Handler(TiMessenger.getMainMessenger()
			.getLooper(), new Handler.Callback() {
		// Each message arrives through sendBlockingMainMessage with an AsyncResult in obj, and the
		// sender waits until setResult is called.
		@Override
		public boolean handleMessage(Message msg) {
			TimeBar timeBar = Storage.getInstance().mTimeBar;
			switch (msg.what) {
			case 1: {
				// Reads the shared strGentime written by the search, the play poller and
				// searchRecord, so the value shown is whichever wrote last before this message
				// ran; null (a touch on the bar since) leaves the bar where it is.
				String gentime = strGentime;
				if (timeBar != null && gentime != null) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(Long.valueOf(gentime));
					timeBar.setCurrentTime(c);
				}
				AsyncResult asyncResult = (AsyncResult) msg.obj;
				asyncResult.setResult(null);
				return true;
			}
			case 2: {
				// Clears the bar's old files before adding the new ones, then positions them.
				timeBar.reset();
				timeBar.addFileInfoList(createFileInfo(list));
				timeBar.updateFileListPos();
				AsyncResult asyncResult = (AsyncResult) msg.obj;
				asyncResult.setResult(null);
				return true;
			}
			case 3: {
				AsyncResult results = (AsyncResult) msg.obj;
				results.setResult(null);
				hintText.setText(hintError);
				return true;
			}
			}
			// Codes other than 1 to 3 are left unhandled.
			return false;
		}
	});

	/**
	 * Building RecordViewView also creates the player, so player methods only work after this.
	 */
	@Override
	public TiUIView createView(Activity activity) {

		TiUIView view = new RecordViewView(this);
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	// Handle creation options
	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);
		this.initErrorText(options);

		if (options.containsKey("message")) {
			Log.d(LCAT, "example created with message: "
					+ options.get("message"));
		}
	}
	/**
	 * The handle is both kept for getrecordHandle and passed to the player.
	 */
	@Kroll.method
	public void setrecordHandler(int handle) {
		this.recordHandle = handle;
		player.setrecordHandler(handle);
	}

	/**
	 * Copies each known key into its fixed slot, overwriting only keys that are present.
	 */
	private void initErrorText(KrollDict rec) {
		if (rec.containsKey("connecting")) {
			errorStr[0] = (String) rec.get("connecting");
		}
		if (rec.containsKey("connectFail")) {
			errorStr[1] = (String) rec.get("connectFail");
		}
		if (rec.containsKey("logining")) {
			errorStr[2] = (String) rec.get("logining");
		}
		if (rec.containsKey("loginFail")) {
			errorStr[3] = (String) rec.get("loginFail");
		}
		if (rec.containsKey("timeOut")) {
			errorStr[4] = (String) rec.get("timeOut");
		}
		if (rec.containsKey("loading")) {
			errorStr[5] = (String) rec.get("loading");
		}
		if (rec.containsKey("searching")) {
			errorStr[6] = (String) rec.get("searching");
		}
		if (rec.containsKey("searchNull")) {
			errorStr[7] = (String) rec.get("searchNull");
		}
		if (rec.containsKey("searchFail")) {
			errorStr[8] = (String) rec.get("searchFail");
		}
		if (rec.containsKey("playFail")) {
			errorStr[9] = (String) rec.get("playFail");
		}
	}

	@Kroll.method
	public int getrecordHandle() {
		return recordHandle;
	}

	@Kroll.method
	public void setVideoScale(float scale, boolean animated) {

	}

	/**
	 * Stacks the player and the hint text in a FrameLayout; the text is added second, so it draws
	 * over the video.
	 */
	private class RecordViewView extends TiUIView {

		public RecordViewView(TiViewProxy proxy) {
			super(proxy);

			TimeZone tz = TimeZone.getDefault();

			// The zone's offset now in seconds, daylight saving and half hours included, e.g.
			// 28800 at UTC+8 and 19800 at UTC+5:30; device seconds minus this, times 1000, become
			// the millis the time bar shows.
			TIME_OFF_SET = tz.getOffset(System.currentTimeMillis()) / 1000;

			player = new RecordPlayer(proxy.getActivity());

			player.setClickTitaniumListener(RecordViewProxy.this);
			
			hintText = new TextView(proxy.getActivity());
			
			FrameLayout frameLayout = new FrameLayout(proxy.getActivity());

			frameLayout.addView(player);
			hintText.setTextColor(Color.WHITE);
			hintText.setTextSize(18);
			frameLayout.addView(hintText);
			setNativeView(frameLayout);
		}

		// Process properties;
		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}
	}

	/**
	 * Absent keys pass null, or 0 for channel and port; channel and port are cast through Integer,
	 * so other number types throw ClassCastException.
	 */
	@Kroll.method
	public void setDeviceInfo(HashMap rec) {
		String deviceId = null;
		String pwd = null;
		String userName = null;
		int channel = 0;
		String verify = null;
		int port = 0;
		if (rec.containsKey("deviceID")) {
			deviceId = (String) rec.get("deviceID");
			Log.d("deviceId", "deviceId" + deviceId);
		}

		if (rec.containsKey("passwords")) {
			pwd = (String) rec.get("passwords");
		}
		if (rec.containsKey("userName")) {
			userName = (String) rec.get("userName");
			Log.d("userName", "userName" + userName);
		}

		if (rec.containsKey("channel")) {
			channel = (int) rec.get("channel");
			Log.d("channel", "channel" + channel);
		}
		if (rec.containsKey("verify")) {
			verify = (String) rec.get("verify");
			Log.d("verify", "verify" + verify);
		}
		if (rec.containsKey("port")) {
			port = (int) rec.get("port");
			Log.d("port", "port" + port);
		}

		player.setConnectDeviceInfo(deviceId, userName, pwd, channel, port,
				verify);
		// Listeners are registered here, so login and search callbacks reach this proxy only after
		// this call.
		player.setRealTimeListener(this);
		player.setOnLoginListener(this);
		player.setOnSearchRecirdListener(this);

	}

	@Kroll.method
	public void connectAndLogin() {
		player.Connect();

		if (TiApplication.isUIThread()) {
			hintText.setText(errorStr[0]);
		} else {
			hintError = errorStr[0];
			TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(3));
		}
		
		TimeBar timeBar = Storage.getInstance().mTimeBar;
		timeBar.setOnHandTouchCallback(onTouchCallback);

	}

	TimeBar.OnHandTouchCallback onTouchCallback = new TimeBar.OnHandTouchCallback() {

		@Override
		public void onHandTouchTimebar(MotionEvent e) {
			switch (e.getAction()) {
			// A touch stops the poller and makes pending moves leave the bar alone (their
			// senders still get their results), so playback time no longer overrides where the
			// user drags the bar.
			case MotionEvent.ACTION_DOWN: // 手指触摸放大镜或者时间轴
				isGenTime = false;
				strGentime = null;

				break;
			}
		}
	};

	/**
	 * fromTime and toTime are device seconds cast through Integer. Unlike search results, the bar
	 * is moved to the unshifted start, e.g. fromTime 1700000000 gives strGentime "1700000000000".
	 */
	@Kroll.method
	public void searchRecord(HashMap rec) {
		long startTime = 0;
		long endTime = 0;
		if (rec.containsKey("fromTime")) {
			startTime = (int) rec.get("fromTime");
		}

		if (rec.containsKey("toTime")) {
			endTime = (int) rec.get("toTime");
		}
		player.SearchRecFile(startTime, endTime);
		player.setIsLoading(true);
		hintError = errorStr[6];
		TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(3));
		long tempTime = startTime * 1000;
		strGentime = "" + tempTime;
		TiMessenger.sendBlockingMainMessage(tiHandler
				.obtainMessage(1));
	}

	@Kroll.method
	public void playRecord(HashMap rec) {
		long startTime = 0;
		long endTime = 0;

		if (rec.containsKey("fromTime")) {
			startTime = (int) rec.get("fromTime");
			endTime = (int) rec.get("toTime");
		}
		player.startPlay(startTime, endTime);
		time = startTime;
		if (!isGenTime) {
			isGenTime = true;
			getGenTime();
		}
		player.setIsLoading(false);
		hintError = "";
		TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(3));

	}

	private long time;

	@Kroll.method
	public void stopRecord() {
		player.stop();
	}

	@Kroll.method
	public void DisConnect() {
		player.DisConnect();
	}

	@Kroll.method
	public void recordPause() {
		player.pause();

	}

	@Kroll.method
	public void recordContinue() {
		player.resume();
	}

	@Kroll.method
	public void openAudio() {
		if(isFirst){
			isFirst = false;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		player.playAudio();
	}

	@Kroll.method
	public void closeAudio() {
		player.stopAudio();
	}

	@Override
	public void realTime(long time) {
		if (hasListeners("genTime")) {

			HashMap<String, Long> event = new HashMap<String, Long>();
			event.put("genTime", time);

			fireEvent("genTime", event);
		}

	}

	@Kroll.method
	public void recordChangePlayMultiple(HashMap rec) {
		if (rec.containsKey("playMultiple")) {
			String speed = (String) rec.get("playMultiple");
			player.speed(Float.valueOf(speed));
		}
	}

	@Kroll.method
	public void captureImg(HashMap rec) {
		String filename = null;
		String packname = null;
		if (rec.containsKey("filename")) {
			filename = (String) rec.get("filename");
		}

		if (rec.containsKey("packname")) {
			packname = (String) rec.get("packname");
		}
		String floderpath = genfolder(packname);
		player.captureImg(floderpath + "/" + filename);

	}

	@Kroll.method
	public void recordVideo(HashMap rec) {
		String filename = null;
		String packname = null;
		if (rec.containsKey("filename")) {
			filename = (String) rec.get("filename");
		}

		if (rec.containsKey("packname")) {
			packname = (String) rec.get("packname");
		}
		String floderpath = genfolder(packname);
		player.recordVideo(floderpath + "/" + filename);

	}

	/**
	 * mkdir creates only the last folder level, and its result is ignored; the path is returned
	 * either way.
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

	private void getGenTime() {
		// genTimePoller is assigned before submission, so the new runnable sees itself as current,
		// and any earlier poller stops.
		ThreadPoolService.instance().sumbit(genTimePoller = new Runnable() {

			@Override
			public void run() {
				// Polls once a second until isGenTime is cleared or a newer poller takes over; a
				// zero timestamp means no frame yet and is skipped.
				while (isGenTime && genTimePoller == this) {
					long genTime = player.getTimeStamp();
					if (genTime != 0) {
						 // Same shift as search results, e.g. 1700000000 at UTC+8 gives
						 // 1699971200000 ms.
						 genTime = genTime * 1000 - TIME_OFF_SET * 1000;
						strGentime = "" + genTime;
						TiMessenger.sendBlockingMainMessage(tiHandler
								.obtainMessage(1));
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

}
