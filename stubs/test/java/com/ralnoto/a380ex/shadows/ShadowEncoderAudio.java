/* Stand-in for the native library encoderaudio (not here): Pcm2G711 encodes 16-bit little-endian
 * PCM as G.711, one byte a sample, A-law when g711_codeid is 8 (RTP's PCMA), else mu-law (PCMU, 0). */
package com.ralnoto.a380ex.shadows;

import com.dalvafen.audio.EncoderAudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EncoderAudio.class)
public class ShadowEncoderAudio {
	private static final int ALAW = 8;

	/** Writes the encoded samples into outBuffer and returns it. */
	@Implementation
	protected static byte[] Pcm2G711(byte[] inBuffer, byte[] outBuffer, int g711_codeid) {
		for (int i = 0; i < inBuffer.length / 2; i++) {
			int pcm = (short) ((inBuffer[2 * i] & 0xff) | (inBuffer[2 * i + 1] << 8));
			outBuffer[i] = g711_codeid == ALAW ? alaw(pcm) : ulaw(pcm);
		}
		return outBuffer;
	}

	/** Segment (exponent) of a magnitude: the place of its highest set bit from 0x100 up, 0 to 7. */
	private static int segment(int magnitude) {
		int segment = 0;
		while (segment < 7 && magnitude >= (0x100 << segment)) {
			segment++;
		}
		return segment;
	}

	private static byte alaw(int pcm) {
		int sign = pcm >= 0 ? 0x80 : 0;
		int magnitude = pcm >= 0 ? pcm : -pcm - 1;
		int segment = segment(magnitude);
		int mantissa = (magnitude >> (segment == 0 ? 4 : segment + 3)) & 0x0f;
		return (byte) ((sign | (segment << 4) | mantissa) ^ 0x55);
	}

	private static byte ulaw(int pcm) {
		int sign = pcm < 0 ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(pcm), 32635) + 0x84;
		int segment = segment(magnitude);
		int mantissa = (magnitude >> (segment + 3)) & 0x0f;
		return (byte) ~(sign | (segment << 4) | mantissa);
	}
}
