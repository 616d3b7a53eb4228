/*
 * Each GL build step checks its status; on failure it logs the info log, deletes the object and
 * throws, so callers get a working handle or an exception. The drawable loader instead logs and
 * returns 0 when its resource is missing. Bitmaps made here are uploaded by loadTexture(Bitmap)
 * and recycled at once, while a caller's bitmap is left alone.
 */
package com.nordatra.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * GL helpers shared by the live and the playback renderers: shader sources from raw resources,
 * shaders and programs, and textures from drawables or from a line of text. All but
 * readTextFileFromRawResource must run on the GL thread.
 */
public class ToolsUtil {
	private static final String TAG = "ToolsUtil";

	public static String readTextFileFromRawResource(Context context, int resourceId) {
		// Rebuilds the text line by line, ending each line with '\n', so a last line without one
		// gains it. An IOException while reading gives null rather than partial text.
		StringBuilder body = new StringBuilder();
		try (InputStream in = context.getResources().openRawResource(resourceId);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append('\n');
			}
		} catch (IOException e) {
			return null;
		}
		return body.toString();
	}

	public static int compileShader(int shaderType, String shaderSource) {
		int shaderHandle = GLES20.glCreateShader(shaderType);
		// glCreateShader returns 0 on failure, which skips compiling and falls through to the
		// throw below.
		if (shaderHandle != 0) {
			GLES20.glShaderSource(shaderHandle, shaderSource);
			GLES20.glCompileShader(shaderHandle);
			int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			if (compileStatus[0] == 0) {
				Log.e(TAG, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderHandle));
				GLES20.glDeleteShader(shaderHandle);
				// Zeroing the handle sends a compile failure to the same exception as a creation
				// failure.
				shaderHandle = 0;
			}
		}
		if (shaderHandle == 0) {
			throw new RuntimeException("Error creating shader.");
		}
		return shaderHandle;
	}

	/**
	 * Links the two shaders; attributes, when given, are bound to locations 0, 1, ... in order.
	 */
	public static int createAndLinkProgram(int vertexShaderHandle, int fragmentShaderHandle, String[] attributes) {
		int programHandle = GLES20.glCreateProgram();
		if (programHandle != 0) {
			GLES20.glAttachShader(programHandle, vertexShaderHandle);
			GLES20.glAttachShader(programHandle, fragmentShaderHandle);
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++) {
					// Binding must come before glLinkProgram to take effect. Index i becomes the
					// location, so the array's order fixes the locations that callers pass to
					// glVertexAttribPointer.
					GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
				}
			}
			GLES20.glLinkProgram(programHandle);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] == 0) {
				Log.e(TAG, "Error compiling program: " + GLES20.glGetProgramInfoLog(programHandle));
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}
		if (programHandle == 0) {
			throw new RuntimeException("Error creating program.");
		}
		return programHandle;
	}

	/**
	 * A texture of the drawable; 0 when the resource is missing.
	 */
	public static int loadTexture(Context context, int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the drawable's own pixel size instead of scaling it to the screen density.
		options.inScaled = false;
		Bitmap bitmap = resourceId == 0 ? null
				: BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		if (bitmap == null) {
			Log.e(TAG, "Error loading texture " + resourceId);
			return 0;
		}
		int texture = loadTexture(bitmap);
		// The decoded bitmap belongs to this method, so it is freed once it is uploaded.
		bitmap.recycle();
		return texture;
	}

	/**
	 * A texture of the text, white on a transparent ground, for the video state messages.
	 */
	public static int loadTextureError(String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(32);
		String line = text == null ? "" : text;
		// Each side is at least one pixel, since an empty line measures 0 wide and a bitmap cannot
		// be 0 wide.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(line)));
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int height = Math.max(1, metrics.bottom - metrics.top);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The baseline sits at -top so the tallest glyphs start at the bitmap's top row; top is
		// negative.
		new Canvas(bitmap).drawText(line, 0, -metrics.top, paint);
		int texture = loadTexture(bitmap);
		bitmap.recycle();
		return texture;
	}

	/**
	 * A texture of the bitmap; the bitmap stays the caller's.
	 */
	public static int loadTexture(Bitmap bitmap) {
		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Clamping rather than repeating lets sizes that are not powers of two work in OpenGL ES
		// 2.0.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Uploads level 0 in the bitmap's own format; the new texture stays bound to
		// GL_TEXTURE_2D.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return textureHandle[0];
	}
}
