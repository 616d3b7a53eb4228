/*
 * Java side of a native video SDK: it loads the native libraries and declares native calls for
 * device connection, live view, PTZ control, playback, recorded-file search, capture, recording
 * and smart configuration. It also exposes methods that the native side calls back. Callers use
 * the shared instance or build their own around a VideoRender or RecordVideoRenderer, register
 * listeners, then drive the natives with int handles. Callbacks are forwarded to whichever
 * renderer or listener is stored on the receiving object. The vcon callback first turns its XML
 * bytes into JSON through XmlUtil.
 */
package com.nordatra.video;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class videoconnect {
	
	private static final String TAG;
	private static final videoconnect instance;
	/**
	 * Each renderer constructor sets one of these two fields and nulls the other, so an object
	 * built that way holds at most one renderer.
	 */
	private VideoRender mRender;
	private RecordVideoRenderer pRenderer;
	private boolean isInitSuccess = false;
	private boolean isConnectDevice = false;
	private boolean isLoginDevice = false;
	private byte[] framePacket = null;
	private RecvFrameListener listener = null;
	private RecvVconListener listener1 = null;
	private RecvRecFrameListener frameListener = null;
	
    public  int playBackP2phandle;
	public  String mDeviceId = "";
	public  String mUser = "";
	public  String mPwd = "";
	public  int mPort = 0;
	private NativeSearchListener searchListener = null;
	public interface RecvFrameListener
	{
		/**
		 * Arguments arrive height before width, the same order used by
		 * callBackByNativeOnRecvFrame.
		 */
		public void onRecvFrameListener(int p2p_handle, byte[] frame, int height,int width);
	}
	public interface RecvVconListener
	{
		/**
		 * Receives the JSON text built from a vcon XML message. The string comes first and the
		 * handle second, the reverse of the callback that produces it.
		 */
		public void onRecVconListener(String frame,int p2p_handle);
	}
	public interface RecvRecFrameListener
	{
		public void onRecvRecFrameListener(byte[] abAudio,int nLen,int audio_type,int pic_width,int pic_height,String encoder,int audio_bits, int audio_clock, int audio_channels
				,int nChannel, int nFrameIndex, int nTimeStamp);
	}
	public interface NativeSearchListener
	{
		/**
		 * Called once per search result, through RecNativeSearchResult.
		 */
		public void onNativeSearchListener(String eseeId,String ip,int port,int maxChannel,String deviceModel);
	}
	public static final int bStart = 0x01;
	public static final int bStop = 0x00;
	/**
	 * Command codes run from 0 to 26 without gaps, so JA_PTZ_CMD_CNT (27) is one past the last
	 * code and JA_PTZ_CMD_NULL (-1) lies outside the range.
	 */
	public  static final int JA_PTZ_CMD_NULL   = -1;
	public  static final int JA_PTZ_CMD_UP 			=0;      //上。
	public  static final int JA_PTZ_CMD_DOWN		=1;      //下。
	public  static final int JA_PTZ_CMD_LEFT		=2;      //左。
	public  static final int JA_PTZ_CMD_RIGHT		=3;      //右。
	public  static final int JA_PTZ_CMD_LEFT_UP		=4;      //左上。
	public  static final int JA_PTZ_CMD_RIGHT_UP	=5;      //右上。
	public  static final int JA_PTZ_CMD_LEFT_DOWN	=6;      //左下。
	public  static final int JA_PTZ_CMD_RIGHT_DOWN	=7;      //右下。
	public  static final int JA_PTZ_CMD_AUTOPAN		=8;      //自动左右。
	public  static final int JA_PTZ_CMD_IRIS_OPEN	=9;      //光圈加。
	public  static final int JA_PTZ_CMD_IRIS_CLOSE	=10;     //光圈减。
	public  static final int JA_PTZ_CMD_ZOOM_IN		=11;     //拉近。
	public  static final int JA_PTZ_CMD_ZOOM_OUT	=12;     //拉远。
	public  static final int JA_PTZ_CMD_FOCUS_FAR	=13;     //焦点进。
	public  static final int JA_PTZ_CMD_FOCUS_NEAR	=14;     //焦点远。
	public  static final int JA_PTZ_CMD_STOP		=15;     //停止。
	public  static final int JA_PTZ_CMD_WIPPER_ON	=16;     //雨刷开
	public  static final int JA_PTZ_CMD_WIPPER_OFF	=17;     //雨刷关。
	public  static final int JA_PTZ_CMD_LIGHT_ON	=18;     //灯光开。
	public  static final int JA_PTZ_CMD_LIGHT_OFF	=19;     //灯光关。
	public  static final int JA_PTZ_CMD_POWER_ON	=20;     //电源开。
	public  static final int JA_PTZ_CMD_POWER_OFF	=21;     //电源关。
	public  static final int JA_PTZ_CMD_GOTO_PRESET	=22;     //跳到预设路点。
	public  static final int JA_PTZ_CMD_SET_PRESET	=23;     //设置预设点。
	public  static final int JA_PTZ_CMD_CLEAR_PRESET=24;     //清除预设点。
	public  static final int JA_PTZ_CMD_TOUR		=25;     //Tour命令。
	public  static final int JA_PTZ_AUX				=26;     //辅助功能。
	//该定义用于指示当前所支持命令数目。
	public  static final int JA_PTZ_CMD_CNT				=27;     //命令总数 

	public  static final int param1 = 7;
	public  static final int param2 = 0;
	
	private int ja_handle;

	static {
		// Libraries load once, during class initialization and before TAG and instance are
		// assigned. As a result, the shared instance below, whose constructor calls the native
		// InitSDK, is created only after every library has been loaded.
		System.loadLibrary("avutil");
		System.loadLibrary("swresample");
		System.loadLibrary("swscale");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("jnnat");
		System.loadLibrary("eseevideo");
		System.loadLibrary("smartconfig");
		
		TAG = videoconnect.class.getSimpleName();
		instance = new videoconnect();
	}

	/**
	 * Returns the object built during class initialization. Each explicit constructor call creates
	 * a separate object and calls InitSDK again.
	 */
	public static videoconnect getInstance() {
		return instance;
	}

	public videoconnect() {
		InitSDK();
	}
	
	/**
	 * An object built here keeps no VideoRender, so PresentMsg, MediaMsg and PresentTexture
	 * forward nothing for it.
	 */
	public videoconnect(RecordVideoRenderer render){
		InitSDK();
		pRenderer = render;
		mRender = null;
	}
	
	public videoconnect(VideoRender render) {
		InitSDK();
		mRender = render;
        pRenderer = null;
	}
	
	
	public void setNativeSearchListener(NativeSearchListener l)
	{
		this.searchListener = l;
	}
	/**
	 * Forwards one search result when a listener is registered; otherwise the result is dropped.
	 */
	public void RecNativeSearchResult(String esee_id,String ip,int port ,int max_ch,String dev_model)
	{
		if (null != searchListener)
		{
			searchListener.onNativeSearchListener(esee_id, ip, port, max_ch, dev_model);
		}
	}

	// connect video with device id.
	public int P_ConnectVideo(String device_id, String user, String pwd,
			String server_code, int channel, int stream) {
		// Each P_ wrapper only forwards to a private synchronized native. The call therefore holds
		// this object's monitor for as long as the native call runs.
		return ConnectVideo(device_id, user, pwd, server_code, channel, stream);
	}

	// disconnect video with handle.
	public int P_DisconnectVideo(int handle) {
		return DisconnectVideo(handle);
	}

	// open video when connected .
	public int P_OpenVideo(int handle) {
		return OpenVideo(handle);
	}

	// stop video render
	public int P_StopVideo(int handle) {
		return StopVideo(handle);
	}

	// get video surface texture .
	public int P_GetTexture(int handle) {
		return GetTexture(handle);
	}

	// get audio buffer from c .
	public byte[] P_GetAudioBuffer(int handle) {
		return GetAudioBuffer(handle);
	}

	// release surfacetexture
	public int P_ReleaseTexture(int texture) {
		return ReleaseTexture(texture);
	}

	// capture from video and save to jpg.
	public int P_CaptureImage(int handle, String filename) {
		return CaptureImage(handle, filename);
	}

	// record video to file.
	public int P_RecordVideo(int handle, String filename) {
		return RecordVideo(handle, filename);
	}

	/**
	 * Accepts null, which detaches the renderer so that PresentMsg, MediaMsg and PresentTexture
	 * stop forwarding.
	 */
	public void setmRender(VideoRender render) {
		Log.d("VideoRenderer","................................set VideoRenderer");
		if(render == null)
		{
			Log.d("VideoRenderer","..............................set VideoRenderer is NULL");
		}
		mRender = render;
		if(mRender == null)
		{
			Log.d("VideoRenderer","..............................mRender is NULL");
		}
	}
	
	public void setpRenderer(RecordVideoRenderer render){
		Log.d("VideoRenderer","..............................set RecordVideoRenderer");
		if(render == null)
		{
			Log.d("VideoRenderer","..............................set RecordVideoRenderer is NULL");
		}
		pRenderer = render;
		if(pRenderer == null)
		{
			Log.d("VideoRenderer","..............................pRenderer is NULL");
		}
	}
	
	// c通知回调
	public void PresentMsg(int handle, int type, int errcode) {
		// The renderer receives the handle and errcode; type goes only to the log.
		Log.d("VideoConnect","PresentMsg...................................."+type+","+errcode);
		if (mRender != null) {
			mRender.SetVideoError(handle,errcode);
		}
	}
	public void MediaMsg(int handle, int type, int code) {

		Log.d("VideoConnect","MediaMsg...................................."+type+","+code);
		if(mRender!=null)
		{
			// The renderer call takes no arguments, so handle, type and code reach only the log.
			mRender.putToSystem();
		}
    }
	// surfacetexture回调
	public void PresentTexture(int handle, int texture) {
		if (mRender != null) {
			mRender.SetVideoTexture(handle,texture);
		}else{
			Log.d("VideoRenderer","..............................mRender is NULL");
		}
	}
	
	public void PPresentTexture(int handle, int texture) {
		pRenderer.SetVideoTexture();
	}

	public void setRecvFrameListener(RecvFrameListener listener)
	{
		this.listener = listener;
	}
	public void setRecVconListener(RecvVconListener listener)
	{
		this.listener1 = listener;
	}
	
	public void setRecvRecFrameListener(RecvRecFrameListener listener)
	{
		frameListener = listener;
	}
	
	//c回调，
	public synchronized void callBackByNativeOnRecvFrame(int p2p_handle, byte[] frame,int nHeight,int nWidth)
	{
		listener.onRecvFrameListener(p2p_handle,frame,nHeight,nWidth);	
	}
	//c回调
	public void callBackByNativeOnRecvVcon(int p2P_handle,byte[] vconData) throws IOException
	{
		// The whole vcon payload goes through the one-argument XmlUtil.xmlTojson. The listener
		// therefore gets "{}" when the payload lacks the "<juan" marker, and collected arrays when
		// known elements repeat.
		ByteArrayInputStream bis = new ByteArrayInputStream(vconData);
		listener1.onRecVconListener(XmlUtil.xmlTojson(bis),p2P_handle);
	}
	
	//c回调
	public void callBackByNativeRecvRecFrame(byte[] abAudio,int nLen,int audio_type,int pic_width,int pic_height,String encoder,int audio_bits, int audio_clock, int audio_channels
				,int nChannel, int nFrameIndex, int nTimeStamp)
	 {
		 // All twelve values are forwarded unchanged and in the same order; the receiving listener
		 // must be registered beforehand.
		 frameListener.onRecvRecFrameListener(abAudio, nLen, audio_type, pic_width, pic_height, encoder, audio_bits, audio_clock, audio_channels, nChannel, nFrameIndex, nTimeStamp);
	 }
	
	//native video lib function interface
	private native synchronized int InitSDK();

	private native synchronized int ConnectVideo(String device_id, String user,
			String pwd, String server_code, int channel, int stream);

	private native synchronized int DisconnectVideo(int p2p_handle);

	private native synchronized int OpenVideo(int p2p_handle);
	
	private native synchronized int StopVideo(int p2p_handle);

	private native synchronized int GetTexture(int p2p_handle);

	private native synchronized byte[] GetAudioBuffer(int p2p_handle);

	private native synchronized int ReleaseTexture(int p2p_handle);

	private native synchronized int CaptureImage(int p2p_handle,String file_path);

	private native synchronized int RecordVideo(int p2p_handle, String file_path);

	public static native int exitEseeSDK();
	public native int connectEseeDevice(String eseeID,int Channel);
	public native int initEseeSDK();
	public native int getChannelCount();
	public native int searchdevice();
	public native int ptzCtrl(int handle,int cmd,int param);
	//广播模式连接设备，需要后面加登录
	public native int createp2phandle();
	public synchronized native int VideoP2pHandle(int p2p_handle);
	public synchronized native int ConnectVideoByIp(String devIp, String user,
			String pwd, int nPort, int nChannel, int stream, String connectMode);
	public synchronized native int PRecordVideo(String file_path);
	public synchronized native int PCaptureImage(String file_path);
	/**
	 * The handle comes first here but last in loginDevice, so take care with argument order when
	 * moving between the two calls.
	 */
	public native int connectEseeDevice2(int handle, String deviceId, String verify);
	public native int loginDevice(String user, String pwd, int handle);
	public native int openChannel(int bEnableAudio, int bEnableIFrame,  int nRate, int nPrecession);
	public native void closeConnect(int handle);
	public native int SwitctFishEye(int loginNo);
	public native int GetTextureFishEye(int handle);
	public native int connectdevice3(int handle, String id, String ip, int port);
	public  synchronized native void InitPlaybackBuffer();
	public  synchronized native byte[] GetPlayBackAudioBuffer();
	public  synchronized native int GetPlaybackTexture();
	public  synchronized native int GetPlaybackTimestamp();
	public  synchronized native void ReleasePlaybackBuffer();
	public synchronized native int SwitchBitrate(int LoginID,int Rate);
	/**
	 * The channels are passed as a char array together with a separate count, nChn, and the time
	 * range is given as two long values.
	 */
	public native int playbackStart(int nLoginNo,char[] channel, int nChn, long iTime, long iTimeEnd, int videoFormat);
	public native int playbackStop(int nPlaybackID);
	public native int playbackPause(int  nPlayBackID);
	public native int playbackContinue(int  nPlayBackID);
	public native int findFileTaskStart(int nLoginNo, char[] channel,int nChcount, long iTime, long iTimeEnd,int recordType);
	public native int findFileTaskClose(int nFindFileID);
	/**
	 * Returns a plain Object whose concrete type is decided on the native side, so callers must
	 * cast the result.
	 */
	public native Object findFileNext(int nFindFileID);
	public native int findFileCount(int nFindFileID);
	
	
	public native int vconcreate(int handle,String smartId);
	public native int vcondestory(int handle);
	public native int vconsend(int handle,int length,byte[] data);
	
	
	/*smartlink*/

	/**
	 * 智能配置方法
	 */
	public native void smartLink(String budata);
	/**
	 * 智能配置过程中，退出本次配置
	 */
	public native void quitsmartLink();

}
