/*
 * Exposes download control to Titanium JavaScript and relays a shared DownLoadTask's events back
 * to script callbacks. onAppCreate builds the static task from the application context. downInfo
 * makes this module the task's listener, stores the callbacks and saves the download parameters.
 * start hands those saved parameters to the task, and stop and pouse forward to it. The task
 * reports through the Listener methods, which wrap values in a HashMap and call the matching
 * script function if one was registered. onAppCreate must run before downInfo, start or pouse,
 * because those three use mTask without a null check.
 */
package com.dalvafen.eseedownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.HashMap;

import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.util.TiConvert;

@Kroll.module(name="DownModule", id="com.dalvafen.eseedownload")
public class DownModuleModule extends KrollModule implements DownLoadTask.Listener{
	
	// Standard Debugging variables
	private static final String LCAT = "DownModuleModule";
	private static final boolean DBG = TiConfig.LOGD;
	
	private KrollFunction successCallback = null;
	private KrollFunction overCallback = null;
	private KrollFunction errorCallback = null;
	/**
	 * Static, so every instance of this module shares one task; it stays null until onAppCreate
	 * runs.
	 */
	private static DownLoadTask mTask = null;
	private static Context context;
	private Notification notification;
	private NotificationManager nManager;
	private RemoteViews remoteView;
	private int NOTIFYCATIONID = 1;
	private String nameString;
	private String fileString;
	private String threadNum;
	private String url;
	
	
    /**
     * Replaces the shared task each time it is called, so a listener registered earlier through
     * downInfo is not carried over to the new task.
     */
    public static void onAppCreate(TiApplication app) {
        Log.d(LCAT, "inside onAppCreate");
        context = app.getApplicationContext();
        mTask = new DownLoadTask(context);
    }
	
//实现回调
		public void registerCallback(HashMap args) {
			// callbacks object

			if (args.containsKey("downing")) {
				Object callback = args.get("downing");
				if (callback instanceof KrollFunction) {
					successCallback = (KrollFunction) callback;
				}
			}
			if (args.containsKey("endDown")) {
				Object callback = args.get("endDown");
				if (callback instanceof KrollFunction) {
					overCallback = (KrollFunction) callback;
				}
			}

			if (args.containsKey("error")) {
				Object callback = args.get("error");
				if (callback instanceof KrollFunction) {
					errorCallback = (KrollFunction) callback;
				}
			}
		}
	
	@Kroll.method
	public void downInfo(HashMap args){
		// Re-registers this module as the listener on every call, so the task reports to whichever
		// module instance called downInfo last.
		mTask.callback(this);
		registerCallback(args);
		// All four values are stored as strings, threadNum included, and kept until start. A later
		// downInfo call overwrites all four, even when a key is absent.
		url = TiConvert.toString(args.get("downUrl"));
		nameString = TiConvert.toString(args.get("name"));
		fileString = TiConvert.toString(args.get("file"));
		threadNum = TiConvert.toString(args.get("threadNum"));
	}
	
	@Kroll.method
	public void start(){
		// Uses the values from the most recent downInfo; if downInfo never ran, all four arguments
		// are null.
		mTask.startDown(url, nameString, fileString, threadNum);
	}
	
	@Kroll.method
	public void stop(){
		// The only control method here that checks for a missing task before using it.
		if(mTask!=null)
			mTask.stop();
		Log.i("Lee", "mTask.stop()");
	}
	
	@Kroll.method
	public void pouse(){
		mTask.pouse();
	}
	
	/**
	 * Progress report from the task. The "downing" callback receives {progress: per, isDownload},
	 * so per 42.5 arrives in script as progress 42.5. The log appends "%", which treats per as a 0
	 * to 100 value.
	 */
	@Override
	public void sendFin(float per, boolean isDownload) {
		// 检查回调是否存在
		if (successCallback != null) {

			HashMap event = new HashMap();
			event.put("progress", per);
			event.put("isDownload", isDownload);

			successCallback.call(getKrollObject(), event);
		}
		Log.d(LCAT, "完成："+per+"%");
	}

	/**
	 * Passes the finished file's path to the "endDown" callback under the key "message".
	 */
	@Override
	public void downloadOver(String path) {
		// 检查回调是否存在
		if (overCallback != null) {

			HashMap event = new HashMap();
			event.put("message", path);

			overCallback.call(getKrollObject(), event);
		}
		Log.d(LCAT, "下载完成");
	}

	/**
	 * Does nothing here; this module registers no callback for the already-downloaded case.
	 */
	@Override
	public void checkedDownOver(String path, int download) {
	}

	/**
	 * The "error" callback receives a fixed text message, not details of the failure.
	 */
	@Override
	public void dwonloadError() {
		// 检查回调是否存在
		if (errorCallback != null) {

			HashMap event = new HashMap();
			event.put("message", "下载异常，检查网络是否可用。");

			errorCallback.call(getKrollObject(), event);
		}
		Log.d(LCAT, "下载异常，检查网络是否可用。");
	}

	/**
	 * Cancellation is only logged; this module has no script callback for it.
	 */
	@Override
	public void stopListener() {
		Log.d(LCAT, "下载被取消");
	}

	// Methods
	@Kroll.method
	public String example() {
		Log.d(LCAT, "example called");
		return "hello world";
	}

	// Properties
	@Kroll.getProperty
	public String getExampleProp() {
		Log.d(LCAT, "get example property");
		return "hello world";
	}

	@Kroll.setProperty
	public void setExampleProp(String value) {
		Log.d(LCAT, "set example property: " + value);
	}

}
