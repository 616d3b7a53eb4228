package com.dalvafen.minimodem;

import android.media.AudioFormat;

import com.dalvafen.transfer.AudioTransfer;
import com.nordatra.video.VideoAudioTrack;

import java.util.HashMap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

/**
 * 声纹配网接口
 */
@Kroll.module(name="Minimodem", id="com.dalvafen.minimodem")
public class MinimodemModule extends KrollModule {
    private static final String LCAT = "MinimodemModule";
    private static final boolean DBG = TiConfig.LOGD;

    /**
     * 声纹解析缓存
     */
    private byte[] audioBuffer = new byte[2048000];
    /**
     * 声纹长度
     */
    private int audioLength = 0;
    /**
     * 声纹播放状态
     */
    private volatile boolean isAudioPlay = false;
    /**
     * 声音传输接口
     */
    private AudioTransfer mAudioTransfer = new AudioTransfer();
    /**
     * 声音播放接口
     * 声纹通过手机播放出来被正确捕捉
     */
    private VideoAudioTrack mVideoAudioTrack = new VideoAudioTrack(
            8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT
    );

    /**
     * 声纹配网通过手机播放的方式传递
     * 故需实例化播放对象
     */
    public MinimodemModule() {
        // Playback is set up once per module instance and stays open; each loop pass only writes
        // samples.
        mVideoAudioTrack.init();
        mVideoAudioTrack.play();
    }

    @Kroll.onAppCreate
    public static void onAppCreate(TiApplication app) {
        Log.d(LCAT, "inside onAppCreate");
    }

    /**
     * 启用声纹配网，循环播放生成的声纹
     * @param rec
     *          配网参数，包含 audioInfo
     */
    @Kroll.method
    public void startAudioTransfer(HashMap rec){
        String audioNews = "";
        if (rec.containsKey("audioInfo")) {
            audioNews = (String) rec.get("audioInfo");
        }
        // The native call fills audioBuffer and returns how many bytes of it to play; the lock
        // keeps it from rewriting the buffer while the loop plays it.
        synchronized (audioBuffer) {
            audioLength = mAudioTransfer.StartMinimodem(audioNews, audioBuffer);
        }
        // Only the first call starts a thread; a later call rewrites the shared buffer and its
        // length, which a running loop then plays.
        if (!isAudioPlay) {
            isAudioPlay = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while(isAudioPlay){
                        synchronized (audioBuffer) {
                            mVideoAudioTrack.playAudioTrack(audioBuffer, 0, audioLength);
                        }
                        try {
                            // The 500 ms gap separates repeats of the same signal.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 停止声纹播放
     */
    @Kroll.method
    public void stopAudioTransfer(){
        isAudioPlay = false;
    }
}
