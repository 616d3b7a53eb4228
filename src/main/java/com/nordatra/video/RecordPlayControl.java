/*
 * Wraps a videoconnect to log into a device, search recordings in a time range, and start, pause,
 * resume or stop playback. AplConnect and AsearchRecord run on ThreadPoolService and report
 * through their listeners on that worker thread. A search shifts its times by the local UTC offset
 * and stores each record's start and end as strings in list. The search listener and
 * getTimeInfoList both hand out that same list object. Playback calls run on the caller's thread
 * and return the connector's results.
 */
package com.nordatra.video;

import android.content.Context;
import android.util.Log;

import com.nordatra.eseenet.model.FileRecord;
import com.nordatra.eseenet.model.RecordFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 关于录像的控制类
 * 封装一些录像所需要的方法
 */
public class RecordPlayControl {
	private static final boolean DEBUG = true ;
	/**
	 * Both constants are 60, so their product is 3600, used as seconds per hour, and with the 1000
	 * as milliseconds per hour.
	 */
	private static final long MINUTES_PER_HOUR = 60 ;//一个小时60分钟 60*60 =3600s
	private static final long SECONDS_PER_MINUTE = 60 ;//一个分钟60s
	
	private static RecordPlayControl pl ;
	private Context mContext ;
	private videoconnect mConnect ;
	private RecordVideoRenderer renderer ;
	
	//用来封装本地时差
	private long HOUR = 8 ;//默认因为中国和格林尼治时间差时间差8小时
	/**
	 * The same offset in seconds, added to the start and end of a search.
	 */
	private long TIME_OFF_SET = 0 ;//中国时间比格林尼治时间慢（快）HOUR小时
	
	//搜索句柄
	private int mSearchHandler ;
	//录像视频的开始时间
	private long mPlayBeginTime ;
	//录像视频的结束时间
	private long mPlayEndTime ;
	//录像时间列表
	private List<Map<String, String >> list = new ArrayList<Map<String,String>>();
	private int mPlaybackHandler ;
	private searchRecordListener mSearchRecordListener ;
	private loginRecordListener mLoginRecordListener ;
	
	public interface searchRecordListener{
		public void onSearchRecordListener(boolean isSuccess , long playBeginTime ,
				long playEndTime ,int searchHandler , List<Map<String, String >> list) ;
	}
	public interface loginRecordListener{
		public void onLogin(int p2pHandle,int status) ;
	}
	public RecordPlayControl(Context context , videoconnect connect , RecordVideoRenderer renderer) {
		this.mContext = context ;
		this.mConnect = connect ;
		this.renderer = renderer ;
	}
	/**
	 * A dot in deviceid means an IP login on the given port; otherwise it is P2P by id, with port
	 * 1 when devVerify is empty. A verified P2P connect reports its status and skips loginDevice.
	 * The other paths log in only when the connect returns 0, and report the login status or else
	 * the connect status. One onLogin call is made when a listener is set.
	 */
	private void plConnect(String deviceid, int p2pHandle, String user,
			String pwd,String devVerify,int port){
		int status = -1;
		boolean isIP = deviceid.contains(".");
		Log.d("Testplay", "isIP:" + isIP);
		if (isIP) {
			Log.d("TestPlay", "用户使用ip登陆");
			status = mConnect.connectdevice3(p2pHandle, null, deviceid, port);
		} else {
			// 使用P2P 登陆
			if (devVerify.length() == 0)
			{
				status = mConnect.connectdevice3(p2pHandle, deviceid, null, 1);
			}
			else
			{
				status = mConnect.connectEseeDevice2(p2pHandle, deviceid, devVerify);
				if (this.mLoginRecordListener != null) {
					this.mLoginRecordListener.onLogin(p2pHandle, status);
				}
				return;
					
			}
		}
		if (status == 0) {
			int loginStatus = mConnect.loginDevice(user, pwd, p2pHandle);
			if (this.mLoginRecordListener!=null) {
				this.mLoginRecordListener.onLogin(p2pHandle, loginStatus);
			}
		} else if (this.mLoginRecordListener != null) {
			this.mLoginRecordListener.onLogin(p2pHandle, status);
		}
	}
	/**
	 * Returns at once; the result arrives only through onLogin, on the pool thread.
	 */
	public void AplConnect(final String deviceid, final int p2pHandle, final String user,
			final String pwd,final String devVerify,final int port){
		ThreadPoolService.instance().sumbit(new Runnable() {
			@Override
			public void run() {
				plConnect(deviceid, p2pHandle, user, pwd,devVerify, port);
			}
		});
	}
	/**
	 * 查找录像
	 * @param P2phandler 通信句柄
	 * @param channel 通道号
	 * @param count 通道数
	 * @param start 开始时间
	 * @param end 结束时间
	 * @param recordtype 视频类型
	 * @return 是否搜索到录像
	 */
	private boolean searchRecord(int P2phandler,char[] channel,int count , long start , long end ,int recordtype){
		boolean retVale = false ;
		TimeZone tz = TimeZone.getDefault() ;
		//计算本地时差(单位是毫秒)
		HOUR = tz.getOffset(start*1000)/(MINUTES_PER_HOUR*SECONDS_PER_MINUTE*1000) ;
		TIME_OFF_SET = HOUR*MINUTES_PER_HOUR *SECONDS_PER_MINUTE;
		//本地时间和格林尼治时间之间相差HOUR小时
		long startrecordtime = start + TIME_OFF_SET;
    	long endrecordtime   = end + TIME_OFF_SET;
    	// A 0 handle means the task did not start, which is the only case that returns false.
    	mSearchHandler = mConnect.findFileTaskStart(P2phandler, channel, count, startrecordtime, endrecordtime, recordtype);
    	if (mSearchHandler == 0 ) {
    		if (DEBUG ) {
				Log.d(RecordPlayControl.class.getSimpleName()
						, "searchRecord faile");
			}
    		retVale =false ;
		}else{
			//搜索到录像记录
			if (DEBUG ) {
				Log.d(RecordPlayControl.class.getSimpleName()
						, "searchRecord success:"+mSearchHandler);
			}
			int recordTotal = mConnect.findFileCount(mSearchHandler) ;
            int cnt = 0, j = 0;
            Log.d("playback", "msg"+recordTotal);
			// The search ran: it succeeds with its records, none when the times hold none. After a
			// failed search the list keeps earlier results.
			retVale = true ;
			list.clear();
            if (recordTotal>0) {
				FileRecord[] fileRecords = new FileRecord[recordTotal] ;
				RecordFileInfo recordFileInfo ;
				int counter = 0 ;
				int recCount ;
				// Records come in batches; the loop runs until recordTotal records are taken, and a
				// batch that would pass recordTotal is cut so fileRecords never overflows.
				for (; cnt < recordTotal; cnt += recCount) {
					recordFileInfo = (RecordFileInfo)mConnect.findFileNext(mSearchHandler);
					Log.d("JIN", "有没有跳过来了");
					recCount = recordFileInfo.getRecordCount();
					counter += recCount;
	                if (recordTotal - counter < 0) {
	                    recCount = recCount + recordTotal - counter;
	                }	                
	                Log.d("recCount", "recCount:"+recCount +"counter:"+counter);
	                if (recCount > 0) {
	                	Object[] objects = recordFileInfo.getFileRecords() ;
	                	for (int i = 0; i < recCount; i++) {
	                		fileRecords[j] = (FileRecord)objects[i] ;
	                		j++ ;
	                		Log.d("Playback", j+";"+fileRecords[j-1].toString());
	                		Map<String, String> map = new HashMap<String, String>();
	                		//获得录像文件的开始时间
	                		long beginRec = fileRecords[j-1].getStartTime() ;
	                		//获得录像文件的结束时间
	                		long endRec = fileRecords[j-1].getEndTime() ;
	                		
	                		map.put("startTime", String.valueOf(beginRec));
	                		map.put("endTime", String.valueOf(endRec));
	                		// Each record is inserted at the front, so list ends up in the reverse
	                		// of the order received.
	                		list.add(0, map);
	                		
	                	}
	                }
				}
			}else{
	            Log.d("Testplay", "没有录像记录");
	        }
    	}
		// The task is closed whenever it opened, but mSearchHandler keeps its value and is still
		// passed to the listener.
		if (mSearchHandler!=0) {
			mConnect.findFileTaskClose(mSearchHandler);
			}
		return retVale ;
	}
	
	/**
	 * The listener, if set, is called even after a failed search, with the list object itself,
	 * which the next search clears and refills.
	 */
	public void AsearchRecord(final int P2pHandler,final char[] channel,final int count
			,final long start ,final long end ,final int videoType){
		ThreadPoolService.instance().sumbit(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = searchRecord(P2pHandler, channel, count, start, end, videoType) ;
				if (mSearchRecordListener != null && isSuccess && list.size() != 0) {
					// Begin time comes from the first list entry and end time from the last; both
					// are kept from the previous search when this one fails or finds none.
					mPlayBeginTime = Long.valueOf(list.get(0).get("startTime"));
					mPlayEndTime = Long.valueOf(list.get(list.size()-1).get("endTime"));
				}
				if (mSearchRecordListener != null) {
					mSearchRecordListener.onSearchRecordListener(isSuccess, 
							mPlayBeginTime, mPlayEndTime, mSearchHandler, 
							list) ;
				}
			}
		});
	}

	/**
	 * Plays one channel entry (count fixed at 1) over the span and returns the connector's handle,
	 * 0 on failure, which is also stored in mPlaybackHandler.
	 */
	public int startPlayback(int P2PHandler, char[] channel, long playBeginTime, long playEndTime, int videoFormat) {
		int playBackHandler ;
		playBackHandler =  mConnect.playbackStart(P2PHandler, channel, 1, playBeginTime, playEndTime, videoFormat);
		if (playBackHandler == 0) {
			if (DEBUG) {
				Log.d("Playback", "startplay faile");
			}
		}else{
			
			if (DEBUG ) {
				Log.d("Playback", "startplay success:" + playBackHandler);
			}
		}
		mPlaybackHandler = playBackHandler ;
		return mPlaybackHandler;
	}

	/**
	 * Pause, resume and stop each turn a connector result of 0 into true and anything else into
	 * false.
	 */
	public boolean pausePlayback(int playBackHandler) {
		boolean isPause = false ;
		int pause = mConnect.playbackPause(playBackHandler);
		if (pause ==0) {
			isPause =true ;
		}else{
			isPause =false ;
		}
		return isPause;
	}

	public boolean resumePlayback(int playBackHandler) {
		boolean isResume = false ;
		int resume = mConnect.playbackContinue(playBackHandler);
		if (resume ==0) {
			isResume =true ;
		}else{
			isResume =false ;
		}
		return isResume;
	}

	public boolean stopPlayback(int playBackHandler) {
		boolean isStop = false ;
		int stop = mConnect.playbackStop(playBackHandler);
		if (stop ==0) {
			isStop =true ;
		}else{
			isStop =false ;
		}
		return isStop;
	}


	/**
	 * Returns the field itself, so a search running on a pool thread can change the list while the
	 * caller is reading it.
	 */
	public List<Map<String, String>> getTimeInfoList() {
		return this.list;
	}

	/**
	 * Holds one listener at a time; a later call replaces it, and null turns callbacks off.
	 */
	public void setOnSearchRecordListener(searchRecordListener searchListener ){
		this.mSearchRecordListener = searchListener ;
	}
	public void setOnLoginListener(loginRecordListener loginListener){
		this.mLoginRecordListener =loginListener;
	}

}
