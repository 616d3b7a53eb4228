/* Stand-in for the native library audiotransfer (not here): StartMinimodem writes the text's bytes
 * as a frequency-shift-keyed modem signal, 16-bit little-endian PCM at 8 kHz, into the buffer. */
package com.ralnoto.a380ex.shadows;

import com.dalvafen.transfer.AudioTransfer;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioTransfer.class)
public class ShadowAudioTransfer {
	private static final int SAMPLE_RATE = 8000;
	private static final int SAMPLES_PER_BIT = 20;
	private static final int MARK_HZ = 1200;
	private static final int SPACE_HZ = 2000;
	private static final int AMPLITUDE = 16000;
	/** A start bit, eight data bits and a stop bit, two bytes a sample. */
	private static final int BYTES_PER_CHAR = 10 * SAMPLES_PER_BIT * 2;

	/** Returns the length of the signal in bytes; only whole characters that fit the buffer are sent. */
	@Implementation
	protected int StartMinimodem(String audioInfo, byte[] audioBuffer) {
		byte[] text = audioInfo.getBytes(StandardCharsets.UTF_8);
		int count = Math.min(text.length, audioBuffer.length / BYTES_PER_CHAR);
		int pos = 0;
		double phase = 0;
		for (int i = 0; i < count; i++) {
			// Start bit (space), data bits low first, stop bit (mark): 1 is mark, 0 is space.
			int frame = 0x200 | ((text[i] & 0xff) << 1);
			for (int bit = 0; bit < 10; bit++) {
				int hz = ((frame >> bit) & 1) == 1 ? MARK_HZ : SPACE_HZ;
				for (int s = 0; s < SAMPLES_PER_BIT; s++) {
					short sample = (short) Math.round(AMPLITUDE * Math.sin(phase));
					audioBuffer[pos++] = (byte) sample;
					audioBuffer[pos++] = (byte) (sample >> 8);
					phase += 2 * Math.PI * hz / SAMPLE_RATE;
				}
			}
		}
		return pos;
	}
}
