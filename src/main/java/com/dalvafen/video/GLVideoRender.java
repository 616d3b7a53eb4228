/*
 * Drives a GLSurfaceView for video playback by handing nearly all work to a native manager whose
 * long handle is kept in mParametricManager. The handle is created in onSurfaceChanged (or by the
 * Java InitManager overload) and torn down in onDrawFrame after destory raises a flag, so
 * creation, drawing and destruction happen on the GL thread. Texture, OSD, connect and status
 * requests are queued onto that thread with queueEvent; the texture and OSD paths then block their
 * caller until the queued work has run. The remaining On* methods forward their arguments to
 * whichever listener field is set, and drop them when it is null.
 */
package com.dalvafen.video;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import com.dalvafen.listener.AudioDataListener;
import com.dalvafen.listener.CaptureImageListener;
import com.dalvafen.listener.ConnectStatusListener;
import com.dalvafen.listener.DestoryListener;
import com.dalvafen.listener.FrameDataComeListener;
import com.dalvafen.listener.GLVideoSurfaceCreateListener;
import com.dalvafen.listener.OSDTimeListener;
import com.dalvafen.listener.OnVideoTextureComeListener;
import com.dalvafen.listener.PlaybackUpdateTimeListener;
import com.dalvafen.listener.RecordVideoListener;
import com.dalvafen.listener.SearchDeviceListener;
import com.dalvafen.listener.SearchRecDataListener;
import com.dalvafen.listener.VconDataListener;
import com.dalvafen.util.ToolsUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Document：OpenGL的渲染器
 */

public class GLVideoRender implements GLSurfaceView.Renderer {

    /**
     * Time of the current drawn frame from SystemClock.uptimeMillis, compared against lastTime to
     * choose the record status texture.
     */
    private long nowTime;

    static {
        // Runs once at class initialization, before any native method here can be called; the
        // libraries load in this fixed order, and one that cannot be found makes class
        // initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("jnnat");
        System.loadLibrary("JAVideo");
    }

    private final Context mContext;
    private final GLVideoDisplay mView;

    /**
     * Only stores the context and display; the native handle and textures are set up later by the
     * renderer callbacks.
     */
    public GLVideoRender(Context context, GLVideoDisplay glVideoDisplay) {
        mContext = context;
        mView = glVideoDisplay;
        // Clears every first-frame flag so each index reports its first texture once through
        // mOnVideoTextureComeListener.
        for (int i = 0; i < comed.length; i++) {
            comed[i] = false;
        }
    }

    /**
     * Read only when a new native manager is created in onSurfaceChanged, so it must be set before
     * the first surface size change to take effect.
     */
    public void SetBundleid(String bid){
        this.bundleid = bid;
    }

    public ConnectStatusListener mConnectStatusListener;
    public OnVideoTextureComeListener mOnVideoTextureComeListener;

    /**
     * Forwards the animation id to mEvent, and does nothing when no handler is set.
     */
    public void OnAnimationEnd(int id){
        if(mEvent != null){
            mEvent.AnimationEndEvent(id);
        }
    }
    /**
     * Hands one frame to the renderer held by mView on the GL thread and returns only after that
     * task has run; while destruction is pending the frame is dropped and nothing is queued. index
     * selects the runend and comed slots.
     */
    public void DoTextureAvaible(final int w, final int h, final byte[] texture, final int frame_len, final int frame_type, final int timestamp, final int index) {
        if(!isDestory.get() ){
            final AtomicBoolean done = new AtomicBoolean();
            // Cleared here and set by the queued task, so runend[index] is false while an upload
            // for this index is in flight.
            runend[index] = false;
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    // Runs on the GL thread and reads mParametricManager at that moment, so it
                    // uses whichever manager exists when the task runs, not when it was queued.
                    mView.mRender.TextureAvaible(mParametricManager, w, h, texture, frame_len, frame_type, timestamp, index);
                    runend[index] = true;
                    done.set(true);
                    // Fires only for the first completed upload of each index; comed stays true
                    // afterwards, so if index 2 receives three frames the listener is told once.
                    if (comed[index] == false && runend[index] == true && mOnVideoTextureComeListener != null) {
                        comed[index] = true;
                        mOnVideoTextureComeListener.OnVideoTextureCome(index);
                    }
                }
            });

            // Busy-wait with sleep(0) that yields but does not block, on this call's own atomic
            // flag, so the GL thread's write is seen and no other call can reset it.
            while (!done.get()) {
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same hand-off as DoTextureAvaible, each call waiting on its own flag, so concurrent callers
     * do not share one. Must not run on the GL thread or the wait never ends.
     */
    public void OnOSDTextureAvaible(final int width,final int height,final long texture,final int length) {
        // Dropped entirely while a destroy is pending, with nothing queued and no wait.
        if(!isDestory.get() ){
            final AtomicBoolean done = new AtomicBoolean();
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mView.mRender.OSDTextureAvaible(mParametricManager, texture, length, width, height);
                    done.set(true);
                }
            });
            while (!done.get()) {
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues the connection on the GL thread and returns at once, unlike the texture paths;
     * mParametricManager is read when the task runs.
     */
    public void ConnectPutOpenGLThread(final String connstr, final String verifystr, final int channel, final int ptz, final int index, final boolean streamType) {
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                ConnectVideo(mParametricManager, connstr, verifystr, channel, ptz, index, streamType);
            }
        });
    }

    public Context getmContext() {
        return mContext;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Opaque black, applied by the glClear at the start of each drawn frame.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        Log.d("JAVideo", ",,,,,,,,,,,,,,,,,,,,,,,,,,,,,,");
    }

    /**
     * 渲染一帧数据
     *
     * @param gl GL 对象
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // While rotating, nothing is drawn and every visible screen's decoder is paused again on
        // each frame; onSurfaceChanged clears isRotateScreen and resumes them.
        if (isRotateScreen) {
            for (int i = 0; i < GetScreenCount(mParametricManager); i++) {
                if (GetVisibility(mParametricManager, i)) {
                    DecoderPause(mParametricManager, i);
                }
            }
        } else if (!isPauseDraw) {
            nowTime = SystemClock.uptimeMillis();
            // Zero means the record status textures are not loaded yet, so they are loaded on the
            // first drawn frame; getIdentifier looks the images up by name in the app's own mipmap
            // resources.
            if (recordStatuTexId_1 == 0) {
                String pkName = mContext.getPackageName();
                Resources res = mContext.getResources();
                recordStatuTexId_1 = ToolsUtil.loadTexture(mContext, res.getIdentifier("rec_1", "mipmap", pkName));
                recordStatuTexId_2 = ToolsUtil.loadTexture(mContext, res.getIdentifier("rec_2", "mipmap", pkName));
                LoadRecordStatuTexture(mParametricManager, recordStatuTexId_1);
            }
            // lastTime is set only on the first drawn frame and never moved, so texture 1 is used
            // for the first 200 ms and texture 2 is loaded on every frame after that. Example: a
            // first frame at 5000 ms sets lastTime to 5000, a frame at 5150 keeps texture 1, and a
            // frame at 5201 loads texture 2.
            if (lastTime == 0) {
                lastTime = nowTime;
            } else if (nowTime - lastTime > 200) {
                LoadRecordStatuTexture(mParametricManager, recordStatuTexId_2);
            }
            // 重绘背景色
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Standard alpha blending, so pixels drawn with alpha below 1 mix with the colour
            // already beneath them.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // 根据 SurfaceView 的新高/宽
            // 设置视频绘制的窗口
            GLES20.glViewport(0, 0, mWidth, mHeight);
            // 渲染视频画面
            DrawParametric(mParametricManager);

            // Teardown runs after drawing, on the GL thread, and only on a frame that is neither
            // rotating nor paused, so destory takes no effect while isPauseDraw or isRotateScreen
            // is true.
            if (isDestory.get()) {
                DestroyManager(mParametricManager);
                // Zero marks that no manager exists, so the next onSurfaceChanged builds a new
                // one.
                mParametricManager = 0;
                // Clearing the flag lets the texture, OSD, audio and status paths run again.
                isDestory.set(false);
                if(mDestoryListener != null){
                    mDestoryListener.OnDestoryListener();
                }
            }
        }
    }

    /**
     * 当 SurfaceView 的尺寸发生变化的时候执行，比如横竖屏切换
     *
     * @param gl     GL 对象
     * @param width  新的宽
     * @param height 新的高
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Leaves rotation mode, so onDrawFrame draws again and the decoders it paused are resumed
        // below.
        isRotateScreen = false;
        mWidth = width;
        mHeight = height;
        // Float division, e.g. a 1080 by 1920 surface gives 0.5625; the same value is copied into
        // the public aspect field.
        mAspect = (float) width / height;
        aspect = mAspect;
        // An existing manager is resized in place; only the first change after creation or
        // teardown builds a new one with the data path and bundleid.
        if (mParametricManager != 0) {
            Log.d("aaaa0", "mAspect:" + mAspect + "width:" + width + "height:" + height);
            ReSizeSplite(mParametricManager, mAspect, mWidth, mHeight);
        } else {
            String path = getDataFileName();
            Log.d("onSurfaceChanged", "bundleId:" + bundleid);
            Log.d("aaaa1", "mAspect:" + mAspect + "width:" + width + "height:" + height);
            mParametricManager = InitManager(mAspect, mWidth, mHeight, path,bundleid);
            // Notified only when a new manager is created, not on later resizes.
            if (mGLVideoSurfaceCreateListener != null) {
                mGLVideoSurfaceCreateListener.onGLVideoSurfaceCreate();
            }
        }
        // Resumes visible decoders, undoing the pauses issued by onDrawFrame during rotation.
        for (int i = 0; i < GetScreenCount(mParametricManager); i++) {
            if (GetVisibility(mParametricManager, i)) {
                DecoderResume(mParametricManager, i);
            }
        }
    }

    /**
     * Creates the manager only when none exists, so a later onSurfaceChanged resizes it instead of
     * replacing it; it uses the bundleid argument, not the field set by SetBundleid, and runs on
     * the calling thread.
     */
    public void InitManager(float Aspect, int width, int height, String bundleid) {
        if (mParametricManager == 0) {
            String path = getDataFileName();
            mParametricManager = InitManager(Aspect, width, height, path,bundleid);
        }
    }

    /**
     * 获取资源文件的路径
     *
     * @return path
     */
    private String getDataFileName() {
        //私有目录
        String path = mContext.getApplicationContext().getExternalFilesDir(null).getPath();
        // The app-specific external files directory, passed to the native manager as its data
        // path.
        return path;
    }

    /**
     * Each forwarder from here on passes its arguments unchanged to one listener field and drops
     * them when that field is null.
     */
    public void OnPlaybackUpdateTime(int time, int index) {
        if (mPlaybackUpdateTimeListener != null) {
            mPlaybackUpdateTimeListener.OnPlaybackUpdateTimeListener(time, index);
        }
    }

    public void OnSearchRecData(int stime, int etime, int type, int count, int recType) {
        if (mSearchRecDataListener != null) {
            mSearchRecDataListener.OnSearchRecDataListener(stime, etime, type, count, recType);
        }
    }

    public void OnVconData(int fd, byte[] vcon, String id) {
        if (mVconDataListener != null) {
            mVconDataListener.OnVconDataListener(fd, vcon, id);
        }
    }


    public void OnFrameDataCome(int index) {
        if (mFrameDataComeListener != null) {
            mFrameDataComeListener.OnFrameDataComeListner(index);
        }
    }

    public void OnAudioData(byte[] audio) {
        // Audio is dropped while a destroy is pending, in addition to the listener null check.
        if(!isDestory.get() ){
            if(mAudioDataListener != null){
                mAudioDataListener.OnAudioDataListener(audio);
            }
        }
    }

    /**
     * The listener receives the raw status_code on the calling thread right away; the text shown
     * on screen is built later on the GL thread.
     */
    public void OnStatus(final long handle, final int status_code, final int content_code, final int index) {
        if(!isDestory.get() ) {
            if (mConnectStatusListener != null) {
                mConnectStatusListener.onStatus(status_code, index);
            }
            Log.e("text", "应该有文字打印出来");
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Only codes 0, 2, 3, 4, 6, 8, 10 and 11 have text; any other code leaves
                    // status null and DoStatus is skipped. The language is chosen by isZh when the
                    // task runs.
                    String status = null;
                    switch (status_code) {
                        case 0:
                            if (isZh()) {
                                //设备连接中...
                                status = "正在链接...";
                            } else {
                                status = "connecting...";
                            }
                            break;
                        case 2:
                            if (isZh()) {
                                //设备连接失败...
                                status = "链接失败...";
                            } else {
                                status = "connect fail...";
                            }
                            break;
                        case 3:
                            if (isZh()) {
                                //设备已连接...
                                status = "链接成功...";
                            } else {
                                status = "connected...";
                            }
                            break;
                        case 4:
                            if (isZh()) {
                                //设备登录中...
                                status = "正在登陆...";
                            } else {
                                status = "logining...";
                            }
                            break;
                        case 6:
                            if (isZh()) {
                                //设备加载中...
                                status = "正在加载...";
                            } else {
                                status = "loading...";
                            }
                            break;
                        case 8:
                            if (isZh()) {
                                //设备断开...
                                status = "设备已断开...";
                            } else {
                                status = "disconntcted...";
                            }
                            break;
                        case 10:
                            if (isZh()) {
                                //密码错误...
                                status = "密码错误...";
                            } else {
                                status = "pwd error...";
                            }
                            break;
                        case 11:
                            if (isZh()) {
                                //连接超时...
                                status = "设备超时...";
                            } else {
                                status = "timeout...";
                            }
                            break;
                    }
                    if (status != null) {
                        mView.mRender.DoStatus(handle, status, content_code, index);
                    }
                }
            });
        }
    }

    public boolean isZh() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        // getLanguage gives the language code alone, so both zh-CN and zh-TW give "zh" and return
        // true, while "en" returns false.
        String language = locale.getLanguage();
        return language.endsWith("zh");
    }

    public void OnPullAlarmmsgData(int type, int channel, long ticket, String src, String enc, int width, int height,
            int fps, int samplerate, int samplewidth, int audioChannle, float compress_ratio, int totalLen, int curLen,
            byte[] buffer) {

    }

    public void OnSearchDevice(String server, String wan, int lan, int port, String cgi) {
        if (mSearchDeviceListener != null) {
            mSearchDeviceListener.OnSearchDevice(server, wan, lan, port, cgi);
        }
    }

    public void OnRecordVideo(int flag, int index) {
        if (mRecordVideoListener != null) {
            mRecordVideoListener.OnRecordVideo(flag, index);
        }
    }

    public void OnCaptureImage(int flag, int index) {
        if (mCaptureImageListener != null) {
            mCaptureImageListener.OnCaptureImage(flag, index);
        }
    }

    public void OnOSDTxtTime(int flag, int index) {
        if (mOSDTimeListener != null) {
            mOSDTimeListener.onOSDTimeListener(flag, index);
        }
    }

    /**
     * Each call sets isDouble and flips isBlowUp, so the first call makes it true and the second
     * false again.
     */
    public void OnDouble() {
        isDouble = true;
        if (isBlowUp) {
            isBlowUp = false;
        } else {
            isBlowUp = true;
        }
    }

    /**
     * Only raises the flag; the manager is destroyed on the next frame drawn by onDrawFrame, which
     * then tells mDestoryListener. Until then the texture, OSD, audio and status paths drop their
     * work.
     */
    public void destory() {
        isDestory.set(true);
    }

    /**
     * Apart from DrawRequest and this method, each native entry point takes a long handle first,
     * and every call in this class passes mParametricManager; this one returns the handle that
     * onSurfaceChanged stores, with 0 treated as no manager.
     */
    public native long InitManager(float aspect, int width, int height, String path, String bundleid);

    public native void SetSplit(long handle, int id);

    public native void SetMode(long handle, int mode);

    public native int GetMode(long handle);

    public native void PausePlayback(long handle, int channel, int id);

    public native void StartPlayback(long handle, int connecthandle, int ptz, int id);

    public native void ResumePlayback(long handle, int channel, int id);

    public native void StopPlayback(long handle, int channel, int id);

    public native void SendData(long handle, byte[] data, int len, int id);

    public native void CloseVideo(long handle, int connecthandle, int ptz, int id);

    public native void OpenVideo(long handle, int connecthandle, int ptz, int id);

    public native void TransformObject(long handle, float[] data, int action, boolean transform, int id);

    public native void TransformVertex(long handle, int id, float[] data, boolean end, int action, int id2);

    public native void SetWindowWidthHeight(long handle, int width, int height);

    public native void ReSizeSplite(long handle, float aspect, int width, int height);

    public native float[] GetObjectPosition(long handle, int action, boolean start, int id);

    public native void ResetPosition(long handle, boolean zoom, int id);

    public native void Rotate(long handle, float cangel, float sx, float sy);

    public native void DoTapOrMouseWheel(long handle, int x, int y, int shift);

    public native void EnableAudio(long handle, boolean enable);

    public native void ActionDown(long handle, float x, float y);

    public native void ActionMove(long handle, float x, float y, int state, int multi);

    public native void ActionUp(long handle, float x, float y, int state);

    public native void ActionDouble(long handle, int x, int y, int pointer);

    public native void ActionScale(long handle, float distance, int index);

    public native void DisconnectVideo(long handle, int connecthandle, int ptz, int id);

    public native void ConnectVideo(long handle, String connstr, String verifystr, int channel, int ptz, int flag, boolean streamType);

    public native void TextureAvaible(long handle, int width, int height, byte[] data, int screenPos, int tranform, int bright, int color);

    public native void OSDTextureAvaible(long handle, long data, int txt_len, int height, int width);

    public native void IsForceWallMode(long handle, boolean enable);

    public native void DoDoubleTap(long handle);

    public native void DoTapOrMouseUp(long handle, int x, int y);

    public native void DoTapOrMouseMove(long handle, int x, int y);

    public native void DoTapOrMouseDown(long handle, int x, int y);

    public native void PullAlarmmsg(long handle, int channel, int start, long timestamp, int count);

    public native void StopPtz(long handle, int code, int channel);

    public native void StartPtz(long handle, int code, int speed, int channel);

    public native void CylinderUnwind(long handle);

    public native void HemisphereUnwind(long handle);

    public native void CylinderWind(long handle);

    public native void HemisphereWind(long handle);

    public native void UpdateAspect(long handle, float aspect);

    public native void UseDirectTexture(long handle, boolean use);

    public native void StopPlay(long handle);

    public native void ClearAnimation(long handle);

    public native float[] GetScale(long handle, boolean transform, int channel);

    public native void LivePause(long handle);

    public native void LiveResume(long handle);

    public native void SetVisible(long handle, boolean visible, int channel);

    public native void SwitchAudioIndex(long handle, int index);

    public native boolean GetVisibility(long handle, int channel);

    /**
     * Called once per drawn frame, after clearing, blending and viewport setup.
     */
    public native void DrawParametric(long handle);

    public native void DrawRequest();

    public native int GetScreenCount(long handle);

    public native void VRSensor(long handle, float[] rotate, float[] direction);

    public native void Playfile(long handle, String filename, boolean ffmpeg, boolean loop);

    public native int GetWallModelType(long handle);

    public native boolean StartRecord(long handle, String filename, int channel);

    public native void StopRecord(long handle, int channel);

    public native boolean CaptureImage(long handle, String filename, int width, int height);

    public native void DecoderPause(long handle, int channel);

    public native void DecoderResume(long handle, int channel);

    public native void SetSelected(long handle, int x, int y, int sx, int sy);

    public native void VrSensorLook(long handle, float x, float y, float z);

    public native void SwitchBitrate(long handle, int index, int ptz, int type);

    public native void LockScreen(long handle);

    public native void UnLockScreen(long handle);

    /**
     * Called only from onDrawFrame, which sets mParametricManager to 0 right afterwards so the old
     * handle is not passed again.
     */
    public native void DestroyManager(long handle);

    public native void SetAllPage(long handle, int page);

    public native int GetAllPage(long handle);

    public native void SetScreenPage(long handle, int page);

    public native int GetPage(long handle);

    public native int GetSplitMode(long handle);

    public native int GetChannelByIndex(long handle, int index);

    public native boolean GetRecordState(long handle, int channel);

    public native void DoStatus(long handle, String status, int content_code, int index );

    public native int GetNetWorkSpeed(long handle, int index);

    public native int GetAllNetWorkSpeed(long handle);

    public native int AudioCall(long handle, int channel, int sampleRate);

    public native long StartAnimation(long handle, float[] value, int type,  int duraion, boolean alpha, int interplator, boolean loop, int reCount, boolean fillAfter, int channel);

    public native void StopAnimation(long handle, long animationId);

    public native void SetSelectedByIndex(long handle, int index);

    public native int GetVideoIndex(long handle);

    public native void SearchRec(long handle, final int id, final int type, final int start, final int end);

    public native int SearchDevice(long handle);

    public native int HangUp(long handle, int channel);

    public native int SendAudioPacket(long handle,byte[] bytes, int index ,long timestamp , String codecname , int channels , int sampleRate , int bytesSample , float frametimebase ,int samplecount );

    public native void SetSingVideo(long handle,int fd,boolean show);

    public native int GetNowStreamNo(long handle,int fd);

    /**
     * onDrawFrame passes one of the two texture ids made by ToolsUtil.loadTexture.
     */
    public native void LoadRecordStatuTexture(long handle,int texture);

    public AudioDataListener mAudioDataListener;
    /**
     * Native manager handle; 0 means none exists, which makes onSurfaceChanged and the Java
     * InitManager overload create one. It is public, so it can be read and changed from outside.
     */
    public long mParametricManager = 0;
    private float mAspect = 1.0f;
    /**
     * Per-index flags for DoTextureAvaible's first-frame check; the size of 36 caps the usable
     * index at 35.
     */
    private boolean[] runend = new boolean[36];
    /**
     * Set once per index when its first texture task completes, and never cleared afterwards.
     */
    private boolean[] comed = new boolean[36];
    public AnimationEvent mEvent = null;
    /**
     * Last surface size, reapplied with glViewport on every drawn frame.
     */
    private int mWidth = 0, mHeight = 0;
    public SearchDeviceListener mSearchDeviceListener;
    public RecordVideoListener mRecordVideoListener;
    public CaptureImageListener mCaptureImageListener;
    public PlaybackUpdateTimeListener mPlaybackUpdateTimeListener;
    public GLVideoSurfaceCreateListener mGLVideoSurfaceCreateListener;
    public FrameDataComeListener mFrameDataComeListener;
    public OSDTimeListener mOSDTimeListener;
    public SearchRecDataListener mSearchRecDataListener;
    public VconDataListener mVconDataListener;
    public DestoryListener mDestoryListener;
    /**
     * Zero means not loaded; the first drawn frame fills both ids.
     */
    private int recordStatuTexId_1 = 0;
    private int recordStatuTexId_2 = 0;
    /**
     * Zero until the first drawn frame records its time.
     */
    private long lastTime = 0;
    private boolean isDouble = false;
    private boolean isBlowUp = false;
    private String bundleid = "";

    /**
     * Set from outside; while true onDrawFrame pauses visible decoders instead of drawing.
     */
    public boolean isRotateScreen = false;
    /**
     * While true nothing is drawn and a pending destruction waits.
     */
    public boolean isPauseDraw = false;
    /**
     * Set by destory, read by several entry points and cleared on the GL thread after teardown.
     */
    private AtomicBoolean isDestory = new AtomicBoolean();
    public float aspect;

}
