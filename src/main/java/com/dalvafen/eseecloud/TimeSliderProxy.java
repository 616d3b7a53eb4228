/*
 * Exposes a TimeBar timeline to JavaScript as a Titanium view for recording playback. The proxy
 * takes colours from its creation options, builds the TimeBar when its view is created, and
 * creates a Handler there. Several JavaScript calls post messages to that handler, which applies
 * them to the bar on the handler's thread, while others call the bar directly. Recording times are
 * shifted by the device's zone offset on the way in. A picked time is shifted back before it
 * reaches JavaScript as a timeSliderTouchEnd event.
 */
package com.dalvafen.eseecloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.view.TiUIView;
import org.json.JSONArray;
import org.json.JSONObject;

@Kroll.proxy(creatableInModule = TiEseeCloudModule.class)
public class TimeSliderProxy extends TiViewProxy implements TimeBar.OnHandTouchCallback, TimeBar.OnActionMoveCallback,TimeBar.TimePickedCallBack {

	
	/**
	 * Zone offset in seconds, recomputed only when a view is built and 0 before that.
	 */
	private long TIME_OFF_SET;
    private static final long HOUR_OF_DAY = 24;
	private static final String LCAT = "TimebarProxy";
    private static final boolean DBG = TiConfig.LOGD;
    /**
     * File segment colour, black unless all three file colour options are given; read once when
     * the view is built.
     */
    private int fileRcolor;
    private int fileGcolor;
    private int fileBcolor;
    /**
     * Background colour, white by default; all three bg options must be present to change it.
     */
    private int bgRcolor = 255;
    private int bgGcolor = 255;
    private int bgBcolor = 255;
    private TimeBar mBar;
    private Context context;
    /**
     * Message codes for mHandler; each selects one update of the bar in initHandler.
     */
    private static final int FILELIST_WHAT = 10001;
    private static final int FILE_WHAT = 10002;
    private static final int CURRENTTIME_WHAT = 10003;
    private static final int RESET_WHAT = 10004 ;
    private Handler mHandler;
    /**
     * Accumulates segments from every setExistRecordPart call; nothing here clears it, so earlier
     * segments are added to the bar again with later ones.
     */
    ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
    
    
	private class TimeSliderView extends TiUIView{

		public TimeSliderView(TiViewProxy proxy) {
			super(proxy);
			TimeZone timeZone = TimeZone.getDefault();
			// The zone's offset now in seconds, daylight saving and half hours included. For
			// example, +5:30 gives TIME_OFF_SET = 19800 seconds.
	    	TIME_OFF_SET = timeZone.getOffset(System.currentTimeMillis()) / 1000;
	    	context = proxy.getActivity();
	    	mBar = new TimeBar(context);
	    	mBar.setFileInfoColor(Color.rgb(fileRcolor, fileGcolor, fileBcolor));
	    	mBar.setBackgroundColor(Color.rgb(bgRcolor, bgGcolor, bgBcolor));
	    	mBar.setTimeBarCallback(TimeSliderProxy.this);
	    	// Publishes the bar through the Storage singleton.
	    	Storage.getInstance().mTimeBar= mBar;
	    	// The handler is created here, so methods that post to mHandler need the view to exist
	    	// first.
	    	initHandler();
			setNativeView(mBar);
		}		
		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}


	}
    @Override
	public TiUIView createView(Activity activity) {
    	TiUIView view = new TimeSliderView(this);
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}
	@Override
    public void handleCreationDict(KrollDict options) {
        super.handleCreationDict(options);
        // Colours apply only when all three components are supplied; a partial set is ignored.
        if(options.containsKey("fileRcolor")&&options.containsKey("fileGcolor")
        		&&options.containsKey("fileBcolor")){
        	fileRcolor = options.getInt("fileRcolor");
            fileGcolor = options.getInt("fileGcolor");
            fileBcolor = options.getInt("fileBcolor");
        }
        if(options.containsKey("bgRcolor")&&options.containsKey("bgGcolor")
        		&&options.containsKey("bgBcolor")){
        	bgRcolor = options.getInt("bgRcolor");
        	bgGcolor = options.getInt("bgGcolor");
        	bgBcolor = options.getInt("bgBcolor");
        }    
    }
    
    
    
    @Kroll.method
    public void updateMiddleLineTime(HashMap rec){
    	if(rec.containsKey("offset")){
    	   // The offset may come in as any number (Integer, Long or Double).
    	   long offsetLong = ((Number)rec.get("offset")).longValue();
    	   // Calls the bar directly on the calling thread, not through mHandler.
    	   mBar.updateMiddleLineTime(offsetLong);
    	}
    }
    @Kroll.method
    public void updateScalePos(){
    	mBar.updateScalePos();
    }
    
    @Kroll.method
    public void setExistRecordPart(HashMap rec){
        if(rec.containsKey("searchResult")){
        	String searchResult = (String)rec.get("searchResult");
        	showLog("视频段："+searchResult);
    		try {
				JSONArray timeArray = new JSONArray(searchResult);
				for(int i = 0; i<timeArray.length();i++){
					JSONObject timeObject = timeArray.getJSONObject(i);
					// The casts need int-sized values. A larger value parses as Long and throws
					// ClassCastException, which is caught below; the loop stops and earlier
					// entries stay in the list.
					long tempstartTime =((Integer) timeObject.get("startTime")).longValue();
					long tempstopTime = ((Integer) timeObject.get("endTime")).longValue();
					// Incoming times are local wall-clock seconds, and subtracting the offset
					// gives epoch milliseconds. With an offset of 3600 s, startTime 36000 becomes
					// (36000 - 3600) * 1000 = 32400000 ms.
					long startTime = tempstartTime*1000-TIME_OFF_SET*1000;
					long stopTime = tempstopTime*1000-TIME_OFF_SET*1000;
					Calendar start = Calendar.getInstance();
					start.setTimeInMillis(startTime);
					Calendar end = Calendar.getInstance();
					end.setTimeInMillis(stopTime);	
					FileInfo mfileInfo = new FileInfo(15,start, end);
					fileInfoList.add(mfileInfo);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
    	}
        // Posted even when searchResult is missing or fails to parse, so the bar is redrawn from
        // whatever the list holds.
        mHandler.obtainMessage(FILELIST_WHAT).sendToTarget();
        Log.d("HashMap", "rec"+rec.toString());
    }
    
    @Kroll.method
    public void addFileInfo(HashMap rec){
    	if(rec.containsKey("calendar")){
    		// The value is passed on untouched; the handler parses its text form as a JSON array.
    		mHandler.obtainMessage(FILE_WHAT, rec.get("calendar")).sendToTarget();
    	}
    }
    
    @Kroll.method
    public void reset(){
    	mHandler.obtainMessage(RESET_WHAT).sendToTarget();
    }
    
    /**
     * 视频回放情况下更改时间轴滑块时间
     * */
    @Kroll.method
    public void changeTimeSliderTime(HashMap rec){
    	if(rec.containsKey("newTime")){
    		// newTime must be an Integer count of seconds; the handler turns it into milliseconds
    		// without applying the offset.
    		mHandler.obtainMessage(CURRENTTIME_WHAT, rec.get("newTime")).sendToTarget();
    	}	
    }
    
    
    /** 时间轴选定时间后通知js */
	@Override
	public void onTimePickedCallback(Long timeInSeconds) {
		// Adds the offset back, undoing the shift in setExistRecordPart: a picked 32400 s with an
		// offset of 3600 reaches JavaScript as 36000.
		if (hasListeners("timeSliderTouchEnd")) {
			HashMap<String, Long> map = new HashMap<String , Long>();
			map.put("newTime", timeInSeconds+TIME_OFF_SET);
			fireEvent("timeSliderTouchEnd", map);
		}
		showLog("time-------------:"+timeInSeconds);
	}
	
	@Override
	public void onActionMove(MotionEvent event, long centerTime, long leftTime, long rightTime) {
	}
	

	@Override
	public void onHandTouchTimebar(MotionEvent event) {
	}
	
    public void initHandler(){
    	   // Handler(Callback) attaches to the looper of the thread running this code, the view
    	   // constructor's thread. Every update below runs there, one message at a time.
    	   mHandler = new Handler(new Handler.Callback() {

   			@Override
   			public boolean handleMessage(Message msg) {
   				if(msg.what ==FILELIST_WHAT){
   					mBar.reset();
   					mBar.addFileInfoList(fileInfoList);
   				}
   				if(msg.what==CURRENTTIME_WHAT){
   		    		long current;
   		    		long newTime = ((Integer)msg.obj).intValue();
   		    		Log.d("newTime","newTime"+newTime);
   		    		current = newTime*1000;
   		    		Log.d("current","current"+current);
   		    	    Calendar calendar = Calendar.getInstance();
   			    	calendar.setTimeInMillis(current);
   			    	mBar.setCurrentTime(calendar);
   		    	}
   				if(msg.what == FILE_WHAT ){
   					JSONArray jsonArray;
					try {
						// Unlike setExistRecordPart, these startTime and endTime values are used
						// as milliseconds as given, with no offset. Each entry is passed with its
						// array index.
						jsonArray = new JSONArray(msg.obj.toString());
						for(int i = 0 ;i<jsonArray.length();i++){
						    JSONObject info =	jsonArray.getJSONObject(i);
						    long starttime = info.getLong("startTime");
						    long endtime = info.getLong("endTime");
						    Calendar startCalendar = Calendar.getInstance();
						    Calendar endCalendar = Calendar.getInstance();
						    startCalendar.setTimeInMillis(starttime);
						    endCalendar.setTimeInMillis(endtime);
						    mBar.addFileInfo(i, startCalendar, endCalendar);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
   				}
   				if(msg.what == RESET_WHAT){
   					mBar.reset();
   				}
					// Returning false lets the Handler also run its own handleMessage, which does
					// nothing for a plain Handler.
					return false;
   			}

   		});
    }
    @Kroll.method
    public void updateFileRect(){
    	mBar.updateFileListPos();
    }
    
    
    public void showLog(String str){
    	Log.i("ABC", "--" + str);
    }
    
}
