/*
 * Plays back recorded video from a remote device on a GL surface. Each constructor wires one
 * RecordVideoRenderer to the shared videoconnect instance and to a RecordPlayControl, which
 * carries out login and record search. Callers set device info, call Connect to get a p2p handle,
 * search, then call startPlay, which stores a second handle that resume, pause and stop act on.
 * Audio runs as a pooled task that pulls playback audio from the connector while isAudioPlay is
 * set. Touches with two pointers go to a pinch detector and all others to a gesture detector, and
 * both change zoom and pan fields on the renderer's video.
 */
package com.nordatra.video;

import android.content.Context;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.concurrent.Future;

public class RecordPlayer extends GLSurfaceView{

	public String deviceIdOrIp;
	public String name;
	public String pwd;
	public int port;
	public String verify="";
	/**
	 * One-element channel buffer: its length of 1 is the channel count that search and playback
	 * pass, and each setter overwrites element 0 with the channel number cast to char.
	 */
	public char[] channel=new char[1];
	public  RecordVideoRenderer renderer;
	private Context context;
	public videoconnect connector;
	public long startTime;
	public long endTime;
	private RecordPlayControl control;
	private GestureDetector mGesDetect;
	private ScaleGestureDetector ScaleGesture;
	/**
	 * Connection handle filled in by Connect and zero until then.
	 */
	public int p2pHandle;
	/**
	 * Playback handle from startPlay; zero means nothing is playing, and resume, pause and stop
	 * check for that before acting.
	 */
	public int playP2pHandle;
	private VideoAudioTrack audioTrack;
	/**
	 * Volatile because playAudio and stopAudio write it on the caller's thread while the pooled
	 * audio task reads it as its loop condition.
	 */
	private volatile boolean isAudioPlay=false;
	private Future<?> audioTask;
	private ClickTitaniumListener clickListener;
	public RealTimeListener realListener;
	
	public RecordPlayer(Context context) {
		super(context);
		setEGLContextClientVersion(2); 
		this.context=context;
		renderer=new RecordVideoRenderer(context,this);
		ScaleGesture=new ScaleGestureDetector(getContext(), new ScaleGestureListener());
		mGesDetect = new GestureDetector(getContext(), new MyOnGestureListener());
		// 8000 Hz mono 16-bit PCM; the track is made once here, each playAudio calls init before
		// play, and the audio task releases it when its loop ends.
		audioTrack=new VideoAudioTrack(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		this.setRenderer(renderer);
		// The connector is a process-wide singleton, so a later RecordPlayer calls setpRenderer on
		// this same instance with its own renderer.
		connector=videoconnect.getInstance();
		connector.setpRenderer(renderer);
		renderer.connect=connector;
		control=new RecordPlayControl(context,connector,renderer);
	}
	
	/**
	 * Used when inflating from layout XML; it repeats the first constructor's wiring step by step,
	 * so a change to one must be made in both.
	 */
	public RecordPlayer(Context context,AttributeSet attrs) {
		super(context,attrs);
		setEGLContextClientVersion(2); 
		this.context=context;
		renderer=new RecordVideoRenderer(context,this);
		ScaleGesture=new ScaleGestureDetector(getContext(), new ScaleGestureListener());
		mGesDetect = new GestureDetector(getContext(), new MyOnGestureListener());
		audioTrack=new VideoAudioTrack(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		this.setRenderer(renderer);
		connector=videoconnect.getInstance();
		connector.setpRenderer(renderer);
		renderer.connect=connector;
		control=new RecordPlayControl(context,connector,renderer);
	}
	
	/** 登录状态监听*/
	public void setOnLoginListener(RecordPlayControl.loginRecordListener loginRecordlistener){
		control.setOnLoginListener(loginRecordlistener);
	}
	
	/** 录像搜索监听*/
	public void setOnSearchRecirdListener(RecordPlayControl.searchRecordListener searchRecordlistener){
		control.setOnSearchRecordListener(searchRecordlistener);
	}
	
	/** 单击屏幕*/
	public void setClickTitaniumListener(ClickTitaniumListener clicklistener){
		this.clickListener=clicklistener;
	}
	
	public void setRealTimeListener(RealTimeListener real){
		this.realListener=real;
	}
	
	/**设置渲染器的p2p句柄*/
	public void setrecordHandler(int recordHandler){
		// Sets only the renderer's field; the player's own p2pHandle, which Connect, search and
		// startPlay use, is left unchanged.
		renderer.p2pHandler=recordHandler;
	}
	
	
	/**设置基本信息*/
	public void setConnectDeviceInfo(String deviceIdOrIp,String name,String pwd,int channel,int port){
		this.deviceIdOrIp=deviceIdOrIp;
		this.name=name;
		this.pwd=pwd;
		this.port=port;
		// The char cast keeps the low 16 bits, so channel numbers are expected to lie in 0 to
		// 65535.
		this.channel[0]=(char) channel;
	}
	
	/**设置基本信息*/
	public void setConnectDeviceInfo(String deviceIdOrIp,String name,String pwd,int channel,int port,String deviceP2pId){
		this.deviceIdOrIp=deviceIdOrIp;
		this.name=name;
		this.pwd=pwd;
		this.port=port;
		this.channel[0]=(char) channel;
		// verify starts as an empty string, and this overload is the only one that sets it;
		// Connect passes it to AplConnect.
		this.verify=deviceP2pId;
	}
		
	
	
	/**初始化回放缓冲区*/
	public void initMediaBuffer(){
		 connector.InitPlaybackBuffer();
	}
	
	/**释放回放缓冲区*/
	public void releaseMediaBuffer(){
		 connector.ReleasePlaybackBuffer();
	}
	
	/**connect device by devicid*/
	public void Connect(){
		// Opens a fresh handle on every call; the previous p2pHandle is closed first.
		if(p2pHandle!=0){
			connector.closeConnect(p2pHandle);
		}
		// The new handle is stored before AplConnect runs, so SearchRecFile, startPlay and
		// DisConnect all use it.
		p2pHandle=connector.createp2phandle();
		control.AplConnect(deviceIdOrIp, p2pHandle, name, pwd,verify,port);
	}
	
	/**设置是否显示加载动画*/
	public void setIsLoading(boolean isloading){
		renderer.video.isloading=isloading;
	}
	

	public void SearchRecFile(long startTime,long endTime,int recvchannel){
		this.startTime=startTime;
		this.endTime=endTime;
		// Example: SearchRecFile(s, e, 3) stores channel 3 in element 0, and a later call to the
		// two-argument overload or to startPlay reuses it.
		this.channel[0]=(char) recvchannel;
		control.AsearchRecord(p2pHandle, this.channel, this.channel.length, this.startTime, this.endTime, 15);
	}
	
	/**
	 * Keeps whatever channel the last setConnectDeviceInfo or SearchRecFile call stored.
	 */
	public void SearchRecFile(long startTime,long endTime){
		this.startTime=startTime;
		this.endTime=endTime;
		control.AsearchRecord(p2pHandle, channel, channel.length, this.startTime, this.endTime, 15);
	}
	
	public void startPlay(long starttime,long endtime){
		// Each call replaces playP2pHandle with the handle the connector returns; a zero return
		// leaves resume, pause and stop doing nothing.
		playP2pHandle=connector.playbackStart(p2pHandle, channel, channel.length, starttime, endtime, 15);
	}
	
	public void resume(){
		if(playP2pHandle!=0){
			connector.playbackContinue(playP2pHandle);
			// Continuous mode restarts per-frame drawing, which pause switches to
			// RENDERMODE_WHEN_DIRTY so the held frame is not redrawn until requested.
			this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
	}
	
	public void stop(){
		if(playP2pHandle!=0){
			connector.playbackStop(playP2pHandle);
			// Zeroing the handle turns later resume, pause and stop calls into no-ops until
			// startPlay runs again.
			playP2pHandle=0;
		}
	}
	
	public void pause(){
		if(playP2pHandle!=0){
			connector.playbackPause(playP2pHandle);
			this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}
	
	public void captureImg(String path){
		connector.PCaptureImage(path);
	}
	
	public void recordVideo(String path){
		// Flips renderer.video.isrecord, so calls alternate between true and false; PRecordVideo
		// gets the path on every call, starting and stopping alike.
		if(renderer.video.isrecord==false){
			renderer.video.isrecord=true;
		}else{
			renderer.video.isrecord=false;
		}
		connector.PRecordVideo(path);
	}
	
	public void playAudio(){
		// The flag guard keeps a second call from starting another track and task while one is
		// running.
		if(isAudioPlay==false){
			isAudioPlay=true;
			audioTrack.init();
			audioTrack.play();
			audioThread();
		}
	}
	
	public void stopAudio(){
		if(isAudioPlay==true){
			// Clears the flag and waits for the audio thread to leave its loop and release the
			// track, so a playAudio that follows starts a fresh track with one thread.
			audioTrack.stop();
			isAudioPlay=false;
			try {
				// get blocks until the task ends; the loop may sleep up to 10 ms before it sees
				// the cleared flag, and any exception from the wait is only printed.
				audioTask.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void speed(float num){
		// randererSpeed starts at 20; a num above 1 divides it and a num between 0 and 1
		// multiplies it, so speed(2) gives 10 and then speed(0.5) gives 5; a num of 1, zero or
		// below changes nothing.
		if(num>1){
			renderer.randererSpeed = renderer.randererSpeed / num;
		}
		if(num<1&&num>0){
			renderer.randererSpeed = renderer.randererSpeed * num;
		}
	}
	
	public void setErrorTexture(String errortext){
		renderer.setErrortext(errortext);
	}
	
	public int getTimeStamp(){
		// renderer.connect was set by the constructor to the same videoconnect instance as
		// connector.
		return renderer.connect.GetPlaybackTimestamp();
	}

	
	public void DisConnect(){
		// p2pHandle keeps its value, so a later Connect sees it as non-zero and passes it to
		// closeConnect before creating a new one.
		connector.closeConnect(p2pHandle);
		connector.ReleasePlaybackBuffer();
	}
	
	public void audioThread() {
		audioTask=ThreadPoolService.instance().sumbit(new Runnable() {
			public void run() {
				// Polls the connector: a null or empty buffer waits 10 ms, otherwise the whole PCM
				// buffer is written; the loop ends only once isAudioPlay is false.
				while (isAudioPlay) {
					byte[] audio = renderer.connect.GetPlayBackAudioBuffer();
					if (audio == null || audio.length == 0) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						audioTrack.playAudioTrack(audio, 0, audio.length);
					}
				}
				// Released on the pool thread after the loop, so stopAudio's wait on audioTask
				// also covers the release.
				audioTrack.release();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("scale","scale...........................................");
		 // 获取多点触摸的数量  
        int pointerCount = event.getPointerCount();
		// Exactly two pointers go to pinch zoom; one, three or more go to the tap, scroll and
		// fling detector.
		if(pointerCount==2){
			ScaleGesture.onTouchEvent(event);
		}else{
			mGesDetect.onTouchEvent(event);
		}
		
		// Returning true claims the whole gesture, so the move and up events that follow keep
		// arriving here.
		return true;
	}
	
	public class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Fling speeds are stored and scrolls pan only while nscaleRate is above 1; at the
			// base zoom both are ignored.
			if (renderer.video.nscaleRate > 1) {
				renderer.video.mLastSpeedX = velocityX;
				renderer.video.mLastSpeedY = velocityY;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (renderer.video.nscaleRate > 1) {
				renderer.video.panVideo(distanceX, distanceY, getWidth(), getHeight());
			}
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(clickListener!=null){
				clickListener.clickListener();
			}
			return true;
		}
	}
	
	public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			Log.d("scale","scale...........................................");
			// lscaleRate is the zoom committed when the last pinch ended; for example 2 times a
			// factor of 0.4 gives 0.8, which is clamped to 1, and 2 times 1.5 gives 3.
			if (renderer.video.lscaleRate * detector.getScaleFactor() < 1) {
				renderer.video.nscaleRate = 1f;

			}else{
				renderer.video.nscaleRate = renderer.video.lscaleRate * detector.getScaleFactor();
			}

			// Returning false keeps the detector from resetting, so getScaleFactor keeps measuring
			// from the start of the pinch; that is why it multiplies lscaleRate and not
			// nscaleRate.
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Log.d("scale","begin...........................................");
			// The focus point is in view pixels, and setScaleCenter is given the view size to work
			// from it.
			renderer.video.centerX = detector.getFocusX();
			renderer.video.centerY = detector.getFocusY();
			renderer.video.setScaleCenter(getWidth(),getHeight());
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			Log.d("scale","scaleend...........................................");
			// Committing nscaleRate here makes it the base that the next pinch multiplies.
			renderer.video.lscaleRate = renderer.video.nscaleRate;
		}
		
	}
	

}
