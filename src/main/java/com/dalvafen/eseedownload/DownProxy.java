/*
 * Runs a download through DownLoadTask behind a Titanium view proxy. Progress shows in a custom
 * ongoing notification with progress text, a progress bar, and play/pause and delete buttons, and
 * the system installer opens on the downloaded file when the download finishes. handleCreationDict
 * reads labels and download parameters from the creation options. Creating the view resolves
 * resource ids by name, creates a fresh task and registers two broadcast receivers. start builds
 * the notification and starts the task, and the Listener methods then forward events to script
 * callbacks and update the notification. The view must exist before start. start must run before
 * progress, error or button events arrive, because those paths use remoteView, notification and
 * nManager without null checks.
 */
package com.dalvafen.eseedownload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.view.TiUIView;

@Kroll.proxy(creatableInModule = DownModuleModule.class)
public class DownProxy extends TiViewProxy implements DownLoadTask.Listener {
	// Standard Debugging variables
	private static final String LCAT = "DownProxy";
	private static final boolean DBG = TiConfig.LOGD;
	private NotificationManager nManager;
	private Notification notification;
	private RemoteViews remoteView;
	/**
	 * A fixed id, so every notify call replaces the same notification entry and cancel removes it.
	 */
	private int NOTIFYCATIONID = 1;
	private String url;
	/**
	 * Static fields, shared by all DownProxy instances. Each new DownView overwrites both, so
	 * every proxy works with the most recently created view's activity and task.
	 */
	private static Context context;
	private static DownLoadTask mTask = null;
	private String nameString;
	private String fileString;
	private String threadNum;
	/**
	 * Labels taken from the creation options. Each stays null when its option is absent;
	 * down_progress is the prefix of the progress text.
	 */
	private String down_progress;
	private String updating_eseecloud;
	private String pouse_to_update;
	private String cancel_to_update;
	private String start_to_update;
	private String instanll_success;

	private String packageName;
	private Resources resources;
	private TextView textView;
	/**
	 * Guards unregisterReceivers. Android throws IllegalArgumentException when a receiver that is
	 * not registered is unregistered, so this flag keeps a second stop or outApp from
	 * unregistering again.
	 */
	private boolean registered = false;// 通知栏和安装的广播是否已注册
	// ===================================
	private KrollFunction overCallback = null;
	private KrollFunction errorCallback = null;
	private KrollFunction successCallback = null;
	private KrollFunction stopCallback = null;
	private KrollFunction checkedOverCallback = null;
	//通知相关ID
	private int layoutid = -1, tvprocessid = -1, progressbarId = -1, btnPlayId = -1,
			btnDelId = -1, imgBtnPlayId = -1, imgBtnPsId = -1, imgBtnDelId = -1, imgIconId = -1,
			ivlogoId = -1;

	// 创建构造函数
	public DownProxy() {
		super();
	}

	/**
	 * Redraws progress in place. For doen = 37 the text becomes down_progress + " 37%" and the bar
	 * shows 37 of a maximum of 100. The views are then reattached and reposted under the same id.
	 */
	public void updateNotify(int doen) {
		// 更新进度
		remoteView.setTextViewText(tvprocessid, down_progress + " " + doen + "%");
		remoteView.setProgressBar(progressbarId, 100, doen, false);
		notification.contentView = remoteView;
		nManager.notify(NOTIFYCATIONID, notification);
	}

	/******************** 定义TiVIew View内部类 -> DownView ****************************/
	private class DownView extends TiUIView {

		public DownView(TiViewProxy proxy) {
			super(proxy);

			// Uses the hosting activity, not the application context. The receivers below are
			// registered on this activity, and Instanll starts the installer from it.
			packageName = proxy.getActivity().getPackageName();
			resources = proxy.getActivity().getResources();
			context = proxy.getActivity();
			
			// Looks up layout, view and drawable ids by name in the app's own package, so those
			// resources must exist in the app that embeds this module.
			layoutid = resources.getIdentifier("notifycation", "layout", packageName);
			tvprocessid = resources.getIdentifier("tvProcess", "id", packageName);
			progressbarId = resources.getIdentifier("pbDownload", "id", packageName);
			btnPlayId = resources.getIdentifier("btn_play", "id", packageName);
			btnDelId = resources.getIdentifier("btn_del", "id", packageName);
			imgBtnPlayId = resources.getIdentifier("play", "drawable", packageName);
			imgBtnPsId = resources.getIdentifier("pouse", "drawable", packageName);
			imgBtnDelId = resources.getIdentifier("del", "drawable", packageName);
			ivlogoId = resources.getIdentifier("ivLogo", "id", packageName);
			try {
				 // The app's launcher icon serves as both the notification logo and the small
				 // icon; if the lookup fails, imgIconId stays -1.
				 ApplicationInfo app_info= context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
				 imgIconId = app_info.icon;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
 
			// A new task for each view, replacing the static mTask, with this proxy as its
			// listener.
			mTask = new DownLoadTask(context);
			mTask.callback(DownProxy.this);
			// Listens for the two actions that the notification buttons broadcast.
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_BUTTON_POP);
			filter.addAction(ACTION_BUTTON_DEL);
			context.registerReceiver(mReceiver, filter);
			IntentFilter apkIntentFilter = new IntentFilter();
			// Package-replaced broadcasts carry a package: URI, and an IntentFilter with no data
			// scheme does not match intents that carry data, so the "package" scheme is required
			// here.
			apkIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);    
			apkIntentFilter.addDataScheme("package");      
			context.registerReceiver(apkInstallReceiver, apkIntentFilter);  
			registered = true;
		}

		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}
	}

	// ===================================
	@Override
	public TiUIView createView(Activity activity) {
		TiUIView view = new DownView(this);
		// Makes the view fill its parent in both directions.
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	@Override
	public void handleCreationDict(KrollDict options) {
		// Each option is copied only when present. Missing options keep their previous value,
		// which is null for a fresh proxy.
		super.handleCreationDict(options);
		
		if (options.containsKey("down_progress")) {
			down_progress = options.getString("down_progress");
		}
		if (options.containsKey("updating_eseecloud")) {
			updating_eseecloud = options.getString("updating_eseecloud");
		}
		if (options.containsKey("pouse_to_update")) {
			pouse_to_update = options.getString("pouse_to_update");
		}
		if (options.containsKey("cancel_to_update")) {
			cancel_to_update = options.getString("cancel_to_update");
		}
		if (options.containsKey("start_to_update")) {
			start_to_update = options.getString("start_to_update");
		}
		if (options.containsKey("instanll_success")) {
			instanll_success = options.getString("instanll_success");
		}
		if (options.containsKey("name")) {
			nameString = options.getString("name");
		}
		if (options.containsKey("threadNum")) {
			threadNum = options.getString("threadNum");
		}
		if (options.containsKey("file")) {
			fileString = options.getString("file");
		}
		if (options.containsKey("downUrl")) {
			url = options.getString("downUrl");
		}
	}

	// ============================初始化============
	@Kroll.method
	public void downInfo(HashMap args) {
		// Unlike the module's downInfo, this one only registers callbacks; the download parameters
		// come from the creation options.
		registerCallback(args);
	}
	
	@Kroll.method
	public void start() {
		// 初始化自定义通知
		openNotifycation();
		 
		mTask.startDown(url, nameString, fileString, threadNum);
	}

	@Kroll.method
	public void stop() {
		// The notification is cancelled and the receivers unregistered only when a task exists.
		// Without a task, stop does nothing at all.
		if (mTask != null) {
			mTask.stop();
			if (nManager != null)
				nManager.cancel(NOTIFYCATIONID);
			unregisterReceivers();
		}
	}

	// 注销通知栏和安装的广播（只注销一次）
	private void unregisterReceivers() {
		if (registered) {
			// Cleared before unregistering, so even if the first unregister throws, this method
			// will not try again.
			registered = false;
			context.unregisterReceiver(mReceiver);
			context.unregisterReceiver(apkInstallReceiver);
		}
	}

	@Kroll.method
	public void pouse() {
		mTask.pouse();
	}

	/**
	 * Leaving the app pauses the download rather than stopping it, then removes the notification
	 * and the receivers. The task itself is kept.
	 */
	@Kroll.method
	public void outApp() {
		//关闭通知
		if(!mTask.isPouse)
			mTask.pouse();
		if(nManager!=null)
			nManager.cancel(NOTIFYCATIONID);
		unregisterReceivers();
	}
	
	@Override
	public void sendFin(float per, boolean isDownload) {
		// 检查回调是否存在
		if (successCallback != null) {

			HashMap event = new HashMap();
			event.put("progress", per);
			event.put("isDownload", isDownload);

			successCallback.call(getKrollObject(), event);
		}
		Log.d(LCAT, "完成：" + per + "%");
		// The (int) cast truncates, so 57.9 is shown as 57%. The notification is refreshed only
		// while the task is not paused, so the play image set when pausing stays visible.
		if(!mTask.isPouse)
			updateNotify((int) per);
	}

	/**
	 * Set only in checkedDownOver, and read by apkInstallReceiver to decide which file to delete
	 * after installation; downloadOver does not set it.
	 */
	private String apkPath = null;
	@Override
	public void downloadOver(String path) {
		// 检查回调是否存在
		if (overCallback != null) {
			HashMap event = new HashMap();
			event.put("message", path);
			overCallback.call(getKrollObject(), event);
		}
		Log.d(LCAT, "下载完成,开始安装 path="+path);
		
		// Removes the progress notification before the installer is launched on the finished file.
		nManager.cancel(NOTIFYCATIONID);
		Instanll(path);
	}

	@Override
	public void checkedDownOver(String path, int download) {
		// 检查回调是否存在
		if (checkedOverCallback != null) {

			HashMap event = new HashMap();
			event.put("message", "不要重复下载喔");
			event.put("path", path);
			event.put("param", download);

			checkedOverCallback.call(getKrollObject(), event);
		}
		apkPath = path;
		if(download ==1)
			nManager.cancel(NOTIFYCATIONID);
	}
	
	@Override
	public void dwonloadError() {
		// 检查回调是否存在
		if (errorCallback != null) {

			HashMap event = new HashMap();
			event.put("message", "歇菜了，赶紧检查网络。");

			errorCallback.call(getKrollObject(), event);
		}
		Log.d(LCAT, "下载异常，检查网络是否可用。");
		
		// Switches the notification to the paused state: the pouse_to_update text and the play
		// image on the play/pause button, reposted under the same id.
		remoteView .setTextViewText(tvprocessid, pouse_to_update);
		remoteView .setImageViewResource(btnPlayId, imgBtnPlayId);
		notification.tickerText = pouse_to_update;
		notification.contentView = remoteView; 
		nManager.notify(NOTIFYCATIONID, notification);
	}

	@Override
	public void stopListener() {
		// 检查回调是否存在
		if (stopCallback != null) {

			HashMap event = new HashMap();
			event.put("message", "真的不想更新了吗？？");

			stopCallback.call(getKrollObject(), event);
		}
		Log.d(LCAT, "下载被取消");
	}

	/**
	 * These strings serve both as the receiver's filter actions and as the actions of the button
	 * PendingIntents. Matching values are what route a button press to mReceiver.
	 */
	public final String ACTION_BUTTON_POP = "1001";
	public final String ACTION_BUTTON_DEL = "1002";

	// 通知栏按钮广播
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (remoteView != null) {
				if (intent.getAction().equals(ACTION_BUTTON_POP)) {
					Log.i("Lee", "广播的Action是+ACTION_BUTTON_POP");
					if (mTask.isPouse){
						 mTask.startDown(url, nameString, fileString, threadNum);
							remoteView .setImageViewResource(btnPlayId,imgBtnPsId);
					}else {
						mTask.pouse();  
						remoteView .setImageViewResource(btnPlayId, imgBtnPlayId);
					}
					notification.contentView = remoteView;
					nManager.notify(NOTIFYCATIONID, notification);
				}

				if (intent.getAction().equals(ACTION_BUTTON_DEL)) {
					Log.i("Lee", "广播的Action是+ACTION_BUTTON_DEL");
					stop();
				}
			}
		}
	};
	
	// 监听APK安装状态的广播
	BroadcastReceiver apkInstallReceiver = new BroadcastReceiver(){   
		@Override   
		public void onReceive(Context context, Intent intent) {   
		    // Runs only after checkedDownOver has recorded apkPath. The package name is read from
		    // that archive and compared with the replaced package from the intent's URI. The file
		    // is deleted only on a match, and the method returns early if the archive cannot be
		    // parsed.
		    if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) && apkPath != null){   
				// 只在下载的APK本身被安装后删除它
				PackageInfo apkInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
				if (apkInfo == null || !apkInfo.packageName.equals(intent.getData().getSchemeSpecificPart()))
					return;
				File  file = new File(apkPath);
				if(file.exists()){
					file.delete();
				}
		    }   
		}   
	};  

	@SuppressWarnings("deprecation")
	public void openNotifycation() {
		// Builds the custom notification. RemoteViews inflates layoutid from this app's package.
		// The play and delete buttons each get a broadcast PendingIntent, and FLAG_UPDATE_CURRENT
		// makes a repeated call update any matching existing PendingIntent instead of creating a
		// new one.
		nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		remoteView = new RemoteViews(context.getPackageName(), layoutid);
		remoteView.setImageViewResource(ivlogoId, imgIconId);
		remoteView.setTextViewText(tvprocessid, down_progress);
		// 一个自定义的广播
		Intent buttonIntentPop = new Intent(ACTION_BUTTON_POP);
		Intent buttonIntentDel = new Intent(ACTION_BUTTON_DEL);
		// 暂停开始按钮
		PendingIntent intent_play = PendingIntent.getBroadcast(context, 1,
				buttonIntentPop, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(btnPlayId, intent_play);
		// 删除按钮
		PendingIntent intent_del = PendingIntent.getBroadcast(context, 2,
				buttonIntentDel, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(btnDelId, intent_del);
		// A tap on the notification body opens the app's launcher activity as a new task, or
		// brings an existing task forward.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(context,1, intent, 2);
		
		mBuilder.setContent(remoteView).setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis()).setTicker(updating_eseecloud)
				.setOngoing(true).setSmallIcon(imgIconId);
		notification= mBuilder.build();
		// Plain assignment replaces the flags the builder set, leaving only FLAG_ONGOING_EVENT,
		// which keeps the notification from being swiped away.
		notification.flags=Notification.FLAG_ONGOING_EVENT;
		nManager.notify(NOTIFYCATIONID, notification);
	}

	// 实现回调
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
		if (args.containsKey("cancel")) {
			Object callback = args.get("cancel");
			if (callback instanceof KrollFunction) {
				stopCallback = (KrollFunction) callback;
			}
		}
		if (args.containsKey("downover")) {
			Object callback = args.get("downover");
			if (callback instanceof KrollFunction) {
				checkedOverCallback = (KrollFunction) callback;
			}
		}
	}

	@Kroll.method
	public void hideNotification() {
		if(nManager!=null)
		  nManager.cancel(NOTIFYCATIONID);
	}

	@Kroll.method
	public void showNotification() {
		// Reposts the last built notification. Before start has run there is nothing to show, so
		// the call does nothing.
		if(nManager!=null && notification!=null)
		  nManager.notify(NOTIFYCATIONID, notification);
	}
	
	// 调用系统安装APP的方法
		private void Instanll(String Path) {
			Log.i("Lee", "Instanll......Path = " + Path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(Path)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}

	// Methods
	@Kroll.method
	public void printMessage(String message) {
		Log.d(LCAT, "printing message: " + message);
	}

	// Properties
	@Kroll.getProperty
	public String getMessage() {
		return "Hello World from my module";
	}

	@Kroll.setProperty
	public void setMessage(String message) {
		Log.d(LCAT, "Tried setting module message to: " + message);
	}

}
