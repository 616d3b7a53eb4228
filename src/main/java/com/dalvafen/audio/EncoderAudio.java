/*
 * Loading this class loads the native encoderaudio library that backs its static method.
 */
package com.dalvafen.audio;

public class EncoderAudio {
	static {
		System.loadLibrary("encoderaudio");
	}
	public static native byte[] Pcm2G711(byte[] inBuffer,byte[] outBuffer,int g711_codeid);
}
