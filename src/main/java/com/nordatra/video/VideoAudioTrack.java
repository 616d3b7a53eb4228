package com.nordatra.video;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays PCM audio written to it in pieces. The constructor takes AudioTrack's own values: the
 * sample rate, the channel configuration (2 is mono) and the encoding (2 is 16-bit PCM).
 * init makes a new track, so a released one can be set up again.
 */
public class VideoAudioTrack {
	private final int sampleRate;
	private final int channelConfig;
	private final int audioFormat;
	private AudioTrack audioTrack;

	public VideoAudioTrack(int sampleRate, int channelConfig, int audioFormat) {
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
	}

	public void init() {
		// getMinBufferSize returns a negative error code for values the device does not support;
		// taking at least 2048 bytes still hands the constructor a positive size.
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
				Math.max(bufferSize, 2048), AudioTrack.MODE_STREAM);
	}

	public void play() {
		audioTrack.play();
	}

	public int playAudioTrack(byte[] data, int offset, int length) {
		// Returns the number of bytes written or a negative AudioTrack error code. In stream mode
		// the call blocks until the data is queued.
		return audioTrack.write(data, offset, length);
	}

	public void stop() {
		audioTrack.stop();
	}

	public void release() {
		// After this the track must not be used until init makes a new one.
		audioTrack.release();
	}
}
