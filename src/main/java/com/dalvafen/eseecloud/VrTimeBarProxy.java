/*
 * Wraps a TimeView timeline as a Titanium view. handleCreationDict reads creation options into the
 * color and size fields, and the view constructor later applies them to the TimeView it builds.
 * The script methods change that TimeView directly when called on the UI thread. From other
 * threads they post a numbered message to the main-looper handler and block until it finishes.
 * Record segments build up in list across drawExistRecordPart calls until reset clears it.
 * TimeView callbacks are passed on to script listeners as events.
 */
package com.dalvafen.eseecloud;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalvafen.ui.TimeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.AsyncResult;
import org.appcelerator.kroll.common.TiMessenger;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.view.TiUIView;

@Kroll.proxy(creatableInModule = TiEseeCloudModule.class)
public class VrTimeBarProxy extends TiViewProxy implements
		TimeView.OnLabelTimeViewClick, TimeView.PlayOnClickListener, TimeView.OnTimeBarSlide {

	/**
	 * Set only in the VrTimeBarView constructor, so every script method needs the view to exist
	 * first.
	 */
	private TimeView mTimeView;
	/**
	 * Written by setRecordDate before it posts message 0, so the handler reads the newest value.
	 */
	private Calendar recordDate;
	/**
	 * Each entry holds startTime and endTime in the seconds supplied by the script.
	 */
	private ArrayList<HashMap<String, Long>> list = new ArrayList<HashMap<String, Long>>();

	/**
	 * Each color field stays 0 unless its option is given. Color.rgb always yields an opaque
	 * value, so a set color is never 0.
	 */
	private int textColor;
	private int backColor;
	private int lineColor;
	private int recordColor;
	private int playButtonWidth;
	private int playButtonHeight;
	private int timeBarHeight;
	private int trigonColor;
	
	

	/**
	 * Each case makes the TimeView call of one script method: 0 setRecordDate, 1
	 * drawExistRecordPart, 2 showLoading, 3 hideLoading, 4 reset. Setting the AsyncResult is what
	 * lets the blocked sendBlockingMainMessage caller return.
	 */
	private Handler tiHandler = new Handler(TiMessenger.getMainMessenger()
			.getLooper(), new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			boolean handled = true;
			AsyncResult result;

			switch (msg.what) {
			case 0:
				mTimeView.setNowTime(recordDate);
				result = (AsyncResult) msg.obj;
				result.setResult(null);
				break;
			case 1:
				mTimeView.addFileInfoList(createFileInfo(list));
				result = (AsyncResult) msg.obj;
				result.setResult(null);
				break;
			case 2:
				mTimeView.showProgressBar();
				result = (AsyncResult) msg.obj;
				result.setResult(null);
				break;
			case 3:
				mTimeView.hideProgressBar();
				result = (AsyncResult) msg.obj;
				result.setResult(null);
				break;
			case 4:
				mTimeView.resetTimeBar();
				result = (AsyncResult) msg.obj;
				result.setResult(null);
				break;	
			default:
				// Unknown codes report the message as unhandled and leave its result unset.
				handled = false;
			}
			return handled;
		}
	});

	private class VrTimeBarView extends TiUIView {
		public VrTimeBarView(TiViewProxy proxy) {
			super(proxy);
			mTimeView = new TimeView(proxy.getActivity());
			mTimeView.setPlayOnClickListener(VrTimeBarProxy.this);
			mTimeView.setOnTimeBarSlide(VrTimeBarProxy.this);
			mTimeView.setOnLabelTimeViewClick(VrTimeBarProxy.this);
			// Unlike trigonColor, these four colors are applied even when their option was
			// missing, passing 0.
			mTimeView.setNowTimeTextColor(textColor);
			mTimeView.setBackgroundColor(backColor);
			mTimeView.setTimeBarLineColor(lineColor);
			mTimeView.setFileInFoColor(recordColor);
			// The size is applied only when both values are positive; otherwise TimeView keeps its
			// own.
			if (playButtonWidth > 0 && playButtonHeight > 0) {
				mTimeView.setPlayButtonHeightAndWidth(playButtonWidth,
						playButtonHeight);
			}
			if (timeBarHeight > 0) {
				mTimeView.setTimeBarHeight(timeBarHeight);
			}
			// Color.rgb is opaque, so 0 means no trigonColor was given and the bar keeps its own.
			if (trigonColor != 0) {
				mTimeView.setTrigonColor(trigonColor);
			}
			setNativeView(mTimeView);
		}

		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}
	}

	@Override
	public TiUIView createView(Activity activity) {
		TiUIView view = new VrTimeBarView(this);
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	// Handle creation options
	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);

		if (options.containsKey("textColor")) {
			// The option must be an array of three Integers; [255,0,0] becomes 0xFFFF0000.
			Object[] object = (Object[]) options.get("textColor");
			this.textColor = Color.rgb((Integer) object[0],
					(Integer) object[1], (Integer) object[2]);
		}
		if (options.containsKey("backColor")) {
			Object[] object = (Object[]) options.get("backColor");
			this.backColor = Color.rgb((Integer) object[0],
					(Integer) object[1], (Integer) object[2]);
		}
		// Width and height are read only as a pair; either one alone is ignored.
		if (options.containsKey("playButtonWidth")
				&& options.containsKey("playButtonHeight")) {
			this.playButtonWidth = (Integer) options.get("playButtonWidth");
			this.playButtonHeight = (Integer) options.get("playButtonHeight");
		}
		if (options.containsKey("lineColor")) {
			Object[] object = (Object[]) options.get("lineColor");
			this.lineColor = Color.rgb((Integer) object[0],
					(Integer) object[1], (Integer) object[2]);
		}
		if (options.containsKey("recordColor")) {
			Object[] object = (Object[]) options.get("recordColor");
			this.recordColor = Color.rgb((Integer) object[0],
					(Integer) object[1], (Integer) object[2]);
		}
		if (options.containsKey("timeBarHeight")) {
			this.timeBarHeight = (Integer) options.get("timeBarHeight");
		}
		if (options.containsKey("trigonColor")) {
			Object[] object = (Object[]) options.get("trigonColor");
			this.trigonColor = Color.rgb(
					(Integer) object[0], 
					(Integer) object[1], 
					(Integer) object[2]);
		}

	}

	@Kroll.method
	public void showLoading() {
		if (TiApplication.isUIThread()) {
			mTimeView.showProgressBar();
		} else {
			// This blocks the calling thread until the handler has run case 2.
			TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(2));
		}
	}

	@Kroll.method
	public void hideLoading() {
		if (TiApplication.isUIThread()) {
			mTimeView.hideProgressBar();
		} else {
			TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(3));
		}
	}

	@Kroll.method
	public void reset() {
		// The records drawn so far are forgotten, so the next drawExistRecordPart shows only its own.
		list.clear();
		if (TiApplication.isUIThread()) {
			mTimeView.resetTimeBar();
		} else {
			TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(4));
		}
	}

	@Kroll.method
	public void setRecordDate(HashMap rec) {
		long currentDate = 0;
		if (rec.containsKey("currentDate")) {

			// A missing currentDate leaves 0, which places the time bar at the epoch.
			currentDate = (Integer) rec.get("currentDate");

		}
		// currentDate is a long, so scaling seconds to milliseconds cannot overflow int; for
		// example 1000 s becomes 1,000,000 ms.
		currentDate = currentDate * 1000L;
		recordDate = Calendar.getInstance();
		recordDate.setTimeInMillis(currentDate);
		
		if (TiApplication.isUIThread()) {
			mTimeView.setNowTime(recordDate);
		} else {
			TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(0));
		}
	}

	@Kroll.method
	public void drawExistRecordPart(HashMap rec) {
		/**
		 * 绘制录像时间段数据
		 */
		Object[] timeList = null;

		// Without searchResult, the method logs and returns before any redraw.
		if (rec.containsKey("searchResult")) {

			timeList = (Object[]) rec.get("searchResult");
		}
		if (timeList == null) {
			Log.d("timeList", "searchResult is null");
			return;
		}

		for (int i = 0; i < timeList.length; i++) {
			HashMap map = (HashMap) timeList[i];
			HashMap<String, Long> hash = new HashMap<String, Long>();
			// Every entry must carry Integer fromTime and toTime, which are stored as Long
			// startTime and endTime.
			int fromTime = (Integer) map.get("fromTime");
			int toTime = (Integer) map.get("toTime");
			hash.put("startTime", new Long(fromTime));
			hash.put("endTime", new Long(toTime));
			list.add(hash);

		}
		// The whole accumulated list is redrawn, not just the entries this call added.
		if (TiApplication.isUIThread()) {
			mTimeView.addFileInfoList(createFileInfo(list));
		} else {
			TiMessenger.sendBlockingMainMessage(tiHandler.obtainMessage(1));
		}

	}

	/**
	 * listInfo子类以集合的形式存放显示录像信息
	 * 
	 * @param list
	 * @return listInfo
	 */
	private List<FileInfo> createFileInfo(ArrayList<HashMap<String, Long>> list) {
		// Each stored second count is turned into milliseconds, then shifted back by the local
		// zone plus daylight offset. With startTime 3600 and a +8 h zone: 3,600,000 − 28,800,000 =
		// −25,200,000 ms.
		List<FileInfo> listInfo = new ArrayList<FileInfo>();
		for (int i = 0; i < list.size(); i++) {
			Calendar c = Calendar.getInstance();
			// The offsets come from the current moment, not from each record's own date.
			long zone = c.get(Calendar.ZONE_OFFSET);
			long dst = c.get(Calendar.DST_OFFSET);
			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(list.get(i).get("startTime")
					* 1000L - (zone + dst));
			endCalendar.setTimeInMillis(list.get(i).get("endTime")
					* 1000L - (zone + dst));
			FileInfo info = new FileInfo(15,
					startCalendar, endCalendar);
			listInfo.add(info);
		}

		return listInfo;
	}

	/**
	 * 录像界面上的时间标签点击事件
	 * 
	 * @param view
	 */
	public void onLabeTimeViewClick(View view) {

		// The event carries no data and fires only when a listener is registered.
		if (this.hasListeners("labelClick")) {
			this.fireEvent("labelClick", null);
		}

	}

	/**
	 * 回放播放按钮点击事件
	 * 
	 * @param view
	 */
	public void playOnClick(View view) {

		if (this.hasListeners("playButton")) {
			this.fireEvent("playButton", null);
		}

	}

	/**
	 * time bar slide监听
	 * 
	 * @param slideTime
	 */
	public void onTimeBarSlide(long slideTime) {

		if (this.hasListeners("timeSliderTouchEnd")) {
			Calendar c = Calendar.getInstance(); 
			// The offsets are divided to seconds and added to slideTime, undoing the shift in
			// createFileInfo. With slideTime 1000 and a +1 h zone, newTime is 4600.
			long zone = c.get(Calendar.ZONE_OFFSET)/1000;
			long dst = c.get(Calendar.DST_OFFSET)/1000;  
			HashMap<String, Long> event = new HashMap<String, Long>();
			event.put("newTime", zone+dst+slideTime);
			this.fireEvent("timeSliderTouchEnd", event);
		}

	}

}
