/*
 * Keeps one textured-square program and one shared vertex buffer, and draws two textures through
 * them each frame. The constructor fills the buffer. onSurfaceCreated builds the program and turns
 * mBack and mAni into textures, so the bitmaps must be set before the surface is created.
 * onSurfaceChanged sets the aspect-correct projection the sweep uses. onDrawFrame builds the
 * sweep's matrix from mAngle, draws the background and then the sweep, and steps the angle.
 */
package com.dalvafen.EseeRadar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.nordatra.video.ToolsUtil;

/**
 * Draws the radar: the background colour, mBack over the whole view and mAni, a square as wide as
 * the view's shorter side, turned by mAngle degrees (clockwise) about the centre. Each frame
 * advances mAngle by mSpeed unless mStop. Either bitmap may be null; it is then not drawn.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer {

	private static final String VERTEX_SHADER =
			"uniform mat4 uMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = uMatrix * aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "uniform sampler2D uTexture;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
			+ "}\n";

	// x, y, s, t of a unit square; t runs downwards as the bitmap's rows do
	private static final float[] SQUARE = {
			-1f, 1f, 0f, 0f,
			-1f, -1f, 0f, 1f,
			1f, 1f, 1f, 0f,
			1f, -1f, 1f, 1f };

	public Bitmap mBack;
	public Bitmap mAni;
	public float rColor;
	public float gColor;
	public float bColor;
	public volatile float mSpeed;
	public volatile boolean mStop;
	public volatile float mAngle;

	private final FloatBuffer mSquare;
	private final float[] mProjection = new float[16];
	private final float[] mBackMatrix = new float[16];
	private final float[] mRotation = new float[16];
	private final float[] mAniMatrix = new float[16];
	private int mProgram;
	private int mBackTexture;
	private int mAniTexture;

	public MyGLRenderer(Context context) {
		// Four bytes per float; GL reads vertex data from a direct buffer in native byte order.
		mSquare = ByteBuffer.allocateDirect(SQUARE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mSquare.put(SQUARE).position(0);
		// With the identity matrix, the background's ±1 square lands straight on clip space, so it
		// covers the whole viewport, stretched to the viewport's shape.
		Matrix.setIdentityM(mBackMatrix, 0);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mProgram = ToolsUtil.createAndLinkProgram(
				ToolsUtil.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER),
				ToolsUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER),
				new String[] { "aPosition", "aTexCoord" });
		// A missing bitmap gives texture 0, which draw skips.
		mBackTexture = mBack == null ? 0 : ToolsUtil.loadTexture(mBack);
		mAniTexture = mAni == null ? 0 : ToolsUtil.loadTexture(mAni);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Blends by source alpha, so the sweep's transparent parts let the background show
		// through.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// The background's square is the whole view; the sweep's fills the shorter side.
		float w = width >= height ? (float) width / height : 1f;
		float h = width >= height ? 1f : (float) height / width;
		Matrix.orthoM(mProjection, 0, -w, w, -h, h, -1f, 1f);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(rColor, gColor, bColor, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// Read once, so the angle that is drawn and the angle that is stepped are the same value.
		float angle = mAngle;
		Matrix.setRotateM(mRotation, 0, angle, 0f, 0f, -1f);
		Matrix.multiplyMM(mAniMatrix, 0, mProjection, 0, mRotation, 0);
		draw(mBackTexture, mBackMatrix);
		draw(mAniTexture, mAniMatrix);

		if (!mStop) {
			mAngle = angle + mSpeed;
		}
	}

	private void draw(int texture, float[] matrix) {
		if (texture == 0) {
			return;
		}
		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMatrix"), 1, false, matrix, 0);
		mSquare.position(0);
		// A stride of 16 bytes is one x, y, s, t row. Locations 0 and 1 are where onSurfaceCreated
		// bound aPosition and aTexCoord.
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, mSquare);
		GLES20.glEnableVertexAttribArray(0);
		mSquare.position(2);
		GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, mSquare);
		GLES20.glEnableVertexAttribArray(1);
		// The four strip vertices make two triangles that together cover the square.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
