/*
 * Bridges a Titanium JavaScript layer to native camera-device features: QR code creation and
 * scanning, Wi-Fi SSID lookup, UDP broadcast and multicast probes, a remote-control channel, LAN
 * device search and smart-link pairing. JavaScript calls the Kroll methods, and results return as
 * module events that fire only when a listener is registered. Probing runs on a new thread, and
 * LAN search and smart-link run on the ThreadPoolService pool. The videoconnect singleton sits
 * behind the remote, search and smart-link calls, and its callbacks land in onRecVconListener and
 * onNativeSearchListener. Fields such as createHandle and smartStart carry state from one
 * JavaScript call to later calls or background work.
 */
package com.dalvafen.eseecloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.nordatra.video.RecordPlayer;
import com.nordatra.video.ThreadPoolService;
import com.nordatra.video.XmlUtil;
import com.nordatra.video.videoconnect;
import com.dalvafen.qr.BarCodeActivity;
import com.dalvafen.qr.BarCodeResultHandler;
import com.dalvafen.qr.BarCodeResultListener;
import com.dalvafen.qr.EncodingUtil;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;
import org.json.JSONException;
import org.json.JSONObject;

@Kroll.module(name="TiEseeCloud", id="com.dalvafen.eseecloud")
public class TiEseeCloudModule extends KrollModule implements BarCodeResultListener,videoconnect.RecvVconListener,videoconnect.NativeSearchListener {

	// Standard Debugging variables
	private static final String LCAT = "TiEseeCloudModule";
	private static final boolean DBG = TiConfig.LOGD;
	
	private Activity activity;
	/**
	 * Set by SendMessage and read by the MulticastThread it starts, which creates its multicast
	 * locks from it.
	 */
	private WifiManager wifi;
	/**
	 * Filled by onAppCreate and read by getExternalFilesDir, so that hook must have run first.
	 */
	private static TiApplication m_app;
	private TimeBar timeBar = null;
	private RecordPlayer recordPlayer = null;
	private videoconnect connector;
	private int vocnP2pHandle ;
	/**
	 * Channel handle returned by vconcreate in initRomote; romote sends on it and releaseRomote
	 * destroys it.
	 */
	private int createHandle ;
	/**
	 * False while a LAN search runs and true once searchdevice has returned 0; each device event
	 * carries its current value.
	 */
	private boolean  searchEnding = false ;
	/**
	 * Volatile because endSmartLink clears it on the calling thread while the pool worker started
	 * by startSmartLink polls it.
	 */
	volatile boolean smartStart = false;	

	/**
	 * Static hook that stores the application for later use by instance methods.
	 */
	public static void onAppCreate(TiApplication app)
    {
        m_app = app;
        Log.d(LCAT, "inside onAppCreate");
    }


	
	@Override
    public void onDestroy(Activity activity)
    {
        super.onDestroy(activity);

    }
	
	@Kroll.method
	public void CreateBarcode(Object args[]){
		// args[0] must be a String; anything else throws ClassCastException here.
		String text = (String)args[0];
		Bitmap bitmap = EncodingUtil.createQRCodeImage(text);
		// The image file is written even when no listener waits for the CreateBarcode event.
		String path = EncodingUtil.createQRCodeFile(bitmap);
		if (hasListeners("CreateBarcode")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("file", path);
			map.put("format", "QRCode");
			fireEvent("CreateBarcode", map);
		}
	}

	@Kroll.method
	public void ScanBarcode(HashMap rec){
		String barHint=(String) rec.get("barHint");
		// barSize must arrive as an Integer; it is widened to float because it is stored as a
		// float extra.
		int size = ((Integer)rec.get("barSize")).intValue();
		float barSize = size;
		BarCodeResultHandler handler = BarCodeResultHandler.getInstance();
		// Registers this module on the shared handler so the decoded text comes back later through
		// result().
		handler.setListener(this);
		Activity activity = TiApplication.getAppCurrentActivity();
		Intent intent = new Intent(activity, BarCodeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("barHint", barHint);
		bundle.putFloat("barSize", barSize);
		intent.putExtras(bundle);
		activity.startActivity(intent);	
	}
	
	@Override
	public void result(String result) {
	    Log.d("ScanBarcode", "ScanBarcode: " + result);
	    if (hasListeners("ScanBarcode")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("text", result);
			Log.d("scanResult", "find js callback: " + result);
			fireEvent("ScanBarcode", map);
		}
	}
	
	@Kroll.method
    public String GetSSID(Object[] args) {
        WifiManager wifiManager = (WifiManager)TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.WIFI_SERVICE);
        String ssid = "NOT FOUND";
        // With Wi-Fi off the method returns NOT FOUND.
        if (wifiManager.isWifiEnabled()) {
            ssid = wifiManager.getConnectionInfo().getSSID();
            // Android reports a named network's SSID inside double quotes; dropping the first and
            // last character turns the quoted name MyNet into MyNet without quotes.
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
	}
	@Kroll.method
	public void SendMessage(Object[] message){
		// message[0] is an array of three Strings: the payload, a second value stored as intadd,
		// and the port as decimal text; a non-numeric port throws NumberFormatException before any
		// thread starts.
		Object[] msg = (Object[]) message[0];
		wifi = (WifiManager)TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.WIFI_SERVICE);
		Log.d("组播", "启动组播线程");
		MulticastThread multicastThread = new MulticastThread((String)msg[0],(String)msg[1],Integer.parseInt((String)msg[2]));
    	Thread thread = new Thread(multicastThread);
   		// Both probes run on this one thread, so the JavaScript call returns at once.
   		thread.start();
	}
	
	/**
	 * Sends one UDP payload as a broadcast and then as a multicast on the given port, relaying
	 * each reply to JavaScript as a SendMessage event.
	 */
	class MulticastThread implements Runnable{	
		private String sendmsg,intadd;
		private int port;
		MulticastThread(String sendmsg,String intadd,int port){
			this.sendmsg = sendmsg;
			this.intadd = intadd;
			this.port = port;
			
		}
		public void run(){
			// Multicast starts only after Broadcast's receive loop has ended.
			Broadcast();
			Multicast();
		}
		public void Multicast(){
			// getBytes uses the platform's default charset.
			byte[] sendmsgToByte = sendmsg.getBytes();
			WifiManager.MulticastLock locker = wifi.createMulticastLock("EseeNetCordovaPlugin");//设置组播锁，防止被系统回收
			locker.acquire();
			try (MulticastSocket mSocket = new MulticastSocket(port)) {	//初始化socket,并绑定端口
				// Passing true asks to disable local loopback, so this device's own probe should
				// not come back as a reply.
				mSocket.setLoopbackMode(true);
				// The system property eseecloud.probeAddress, when set, takes the place of both probes'
				// addresses (a run points them at this machine); only a multicast address is joined.
				InetAddress address = InetAddress.getByName(System.getProperty("eseecloud.probeAddress", "224.2.3.4"));//组播地址
				if (address.isMulticastAddress()) mSocket.joinGroup(address);
				
				DatagramPacket sendpacket = new DatagramPacket(sendmsgToByte, sendmsgToByte.length,address,port);//初始化发送用的packet

				mSocket.send(sendpacket);															//发送组播请求
				Log.d("组播", "组播包已经发了");
				
				// Each receive blocks for at most one second. If nothing arrives, the
				// SocketTimeoutException goes to the IOException catch, and that ends the loop;
				// the socket is closed either way.
				mSocket.setSoTimeout(1000);
				long startTime;
				startTime=System.currentTimeMillis();
				while(true)
				{
					byte[] resultMessage = new byte[2048];
					DatagramPacket receivepacket = new DatagramPacket(resultMessage,resultMessage.length);//准备接收组播回复
					Log.d("组播", "正在接受组播包等待一秒");
					mSocket.receive(receivepacket);
					Log.d("组播", "接受完组播包");
					StringBuilder sb = new StringBuilder();
					// Each received byte becomes one char, and only the first getLength() bytes
					// are read; the rest of the 2048-byte buffer is ignored.
					for (int i = 0; i < receivepacket.getLength(); i++) 
					{
						sb.append((char)resultMessage[i]);
					}
					Log.d("组播", "回调到js:"+sb.toString());
					// The reply is dropped, not queued, when no SendMessage listener is
					// registered.
					if (hasListeners("SendMessage")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("data", sb.toString());
						Log.d("jsListener", "ok i get this js listener");
						fireEvent("SendMessage", map);
					}
					 // A reply that arrives one second or more after startTime is still relayed
					 // before this check ends the loop; with replies at 0.4 s and 1.2 s, both fire
					 // events and the loop stops after the second.
					 if(System.currentTimeMillis() - startTime >=1*1000)
			                {
			                    break;
			                }
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after a normal exit and after a caught IOException, so a timeout also frees
			// the lock.
			locker.release();//release the multicast lock
			
		}
		public void Broadcast(){
			byte[] sendmsgToByte = sendmsg.getBytes();
			WifiManager.MulticastLock locker = wifi.createMulticastLock("EseeNetCordovaPlugin");//设置组播锁，防止被系统回收
			locker.acquire();
			// The unbound socket gets an ephemeral local port, and replies are read on that port
			// rather than on the target port.
			try (DatagramSocket mSocket = new DatagramSocket()) {
				mSocket.setBroadcast(true);
				InetAddress address = InetAddress.getByName(System.getProperty("eseecloud.probeAddress", "255.255.255.255"));//广播地址
				DatagramPacket sendpacket = new DatagramPacket(sendmsgToByte, sendmsgToByte.length, address, port);	
				mSocket.send(sendpacket);															//发送广播请求
				Log.d("广播", "广播包已经发了");
				
				mSocket.setBroadcast(true);
				// This uses the same one-second receive limit as the multicast pass. A timeout
				// exits through the catch, closing the socket.
				mSocket.setSoTimeout(1000);
				long startTime;
				startTime=System.currentTimeMillis();
				while(true)
				{
					byte[] resultMessage = new byte[2048];
					DatagramPacket receivepacket = new DatagramPacket(resultMessage,resultMessage.length);//准备接收广播回复
					Log.d("广播", "正在接受广播包等待一秒");
					mSocket.receive(receivepacket);
					Log.d("广播", "接收到一个设备回复的广播包");
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < receivepacket.getLength(); i++) 
					{
						sb.append((char)resultMessage[i]);
					}
					Log.d("广播", "回调到js:"+sb.toString());
					if (hasListeners("SendMessage")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("data", sb.toString());
						Log.d("jsListener", "ok i get this js listener");
						fireEvent("SendMessage", map);
					}
					 if(System.currentTimeMillis() - startTime >=1*1000)
			                {
			                    break;
			                }
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			locker.release();//release the multicast lock
		}
	}
	
	@Kroll.method
	/**
	 * 获取宿主手机的SD卡目录
	 */
	public String getExternalFilesDir(){
		// Uses the application captured by onAppCreate; the directory is created when absent
		// before its path is returned.
		File file = m_app.getExternalFilesDir(null);
		if(!file.exists()){
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
	@Kroll.method
	/** 远程呼叫 */
	public void initRomote(HashMap rec){
		int p2pHandle=0;
		// A missing key leaves p2pHandle at 0, which is rejected the same as an explicit 0.
		if(rec.containsKey("p2pHandle")){
			p2pHandle=(Integer)rec.get("p2pHandle");
		}
	   if(p2pHandle==0)  throw new IllegalArgumentException("p2pHandle is 0");
       // The returned handle is kept for romote and releaseRomote.
       connector =  videoconnect.getInstance();
       createHandle =connector.vconcreate(p2pHandle,"spook");
       Log.d("createHandle","createHandler"+createHandle);
       // Replies on the channel arrive later through onRecVconListener.
       connector.setRecVconListener(this);
	}
	
	@Kroll.method
	public void romote(HashMap rec){
		String romoteXml=null;
		if(rec.containsKey("romoteXml")){
			romoteXml=(String)rec.get("romoteXml");
		}
		// romoteXml is required. XmlUtil turns it into the bytes sent on the channel, and
		// initRomote must have run first to set connector and createHandle.
		if(romoteXml==null)  throw new IllegalArgumentException("romoteXml can not null");
		byte[] rXmlbyte=XmlUtil.xmlParserhttp(romoteXml);
		connector.vconsend(createHandle, rXmlbyte.length,rXmlbyte);
	}
	
	@Kroll.method
	public void releaseRomote(){
		// Destroys the channel from the latest initRomote call.
		connector.vcondestory(createHandle);
		
	}
	
	
	@Override
	public void onRecVconListener(String recv, int handle) {
		Log.d("xml", recv);
		Log.d("p2pHandle", handle+"");
		// Empty text and an empty JSON object are dropped without an event.
		if(recv.equals("")||recv.equals("{}")) return;
		JSONObject jsonObj = null;
        try {
			// If parsing fails the exception is printed and the event still fires, carrying a null
			// romoteResult.
			jsonObj =new JSONObject(recv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        if(hasListeners("romoteResult")){
        	HashMap<String,Object> rec= new HashMap<String, Object>();
        	rec.put("romoteResult",jsonObj);
        	fireEvent("romoteResult", rec);
        }
	}
	
	@Kroll.method
	public void lanSearchAllDev(){
		// Registers for per-device callbacks before the search starts and resets searchEnding, so
		// those callbacks report false until the search finishes.
		connector =  videoconnect.getInstance();
		connector.setNativeSearchListener(this);
		searchEnding = false;
		ThreadPoolService.instance().sumbit(new Runnable() {
			
			@Override
			public void run() {
				// A return of 0 fires one final event with searchEnding true and no deviceInfo;
				// any other return fires nothing.
				int ret  =  connector.searchdevice();
				if(ret == 0) {
					searchEnding = true;
					if(hasListeners("lanSearchAllDev")){
						HashMap<String,Object> rec= new HashMap<String, Object>();
						rec.put("searchEnding", searchEnding);//true
						fireEvent("lanSearchAllDev", rec);
					}
				}	
		}});
	}
	
	@Override
	public void onNativeSearchListener(String id, String ip, int port,
			int chancount, String devtype) {
		// Called once per device found. Its fields go into JSON keys that differ from the
		// parameter names (chancount becomes maxChlCount, devtype devType), and the object is sent
		// as a string in deviceInfo.
		JSONObject device = new JSONObject();
		try {
			device.put("id", id);
			device.put("ip", ip);
			device.put("maxChlCount", chancount);
			device.put("devType", devtype);
			device.put("port", port);
		}catch (JSONException e) {
			e.printStackTrace();
		}	
		
		if(hasListeners("lanSearchAllDev")){
			HashMap<String,Object> rec= new HashMap<String, Object>();
			rec.put("searchEnding", searchEnding);
			rec.put("deviceInfo", device.toString());
			fireEvent("lanSearchAllDev", rec);
		}
	}
	
	@Kroll.method
	public void setErrorTextDict(HashMap rec){
		// Copies ten message texts into the shared Storage singleton; a missing key stores null.
		Storage storage = Storage.getInstance();
		storage.connecting = (String)rec.get("connecting");
		storage.connectFail = (String)rec.get("connectFail");
		storage.logining  = (String)rec.get("logining");
		storage.loginFail = (String)rec.get("loginFail");
		storage.timeOut = (String)rec.get("timeOut");
		storage.loading = (String)rec.get("loading");
		storage.searching = (String)rec.get("searching");
		storage.searchNull = (String)rec.get("searchNull");
		storage.searchFail = (String)rec.get("searchFail");
		storage.playFail = (String)rec.get("playFail");
     }
	
	@Kroll.method
	public void startSmartLink(HashMap rec){
		
		String message = (String)rec.get("smartLinkMsg");
		int time = ((Integer)rec.get("smartLinkTime")).intValue();
		final int sleep = ((Integer)rec.get("sleepTime")).intValue();
		// A one-element array serves as a mutable counter because the anonymous Runnable can only
		// capture effectively final locals.
		final int[] remainingTime = new int[1];
		remainingTime[0] = time;
		connector =  videoconnect.getInstance();
	    smartStart = true;
		ThreadPoolService.instance().sumbit(new Runnable() {
			@Override
			public void run() {
				// Each pass sends one smart-link message, sleeps, then subtracts the sleep from
				// the budget. With smartLinkTime 5000 and sleepTime 1000, the fifth pass reaches
				// 0, clears the flag and quits. A sleepTime of 0 never lowers the budget, so only
				// endSmartLink stops the loop.
				while(smartStart){
				connector.smartLink(message);
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				remainingTime[0] = remainingTime[0] - sleep;
				if(remainingTime[0] == 0|| remainingTime[0]<0) {
					smartStart = false;
					connector.quitsmartLink();
				}
			}
		}});
	}
	
	@Kroll.method
	public void endSmartLink(){
		// Clearing the flag ends the worker loop after its current sleep; quitsmartLink is also
		// called here at once.
		smartStart = false;
        connector =  videoconnect.getInstance();		
		connector.quitsmartLink();
	}
	
	
}
