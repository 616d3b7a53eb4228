package com.nordatra.fisheye;

import android.opengl.Matrix;

/**
 * The fisheye view's matrices, shared by FishEye and DrawBallTexture: the projection, the camera,
 * and the ball's turns, which add up from frame to frame until setInitStack starts them again.
 */
public class MatrixState {
	/**
	 * Every field is static, so all fisheye drawing in the process shares one projection, one
	 * camera and one set of turns.
	 */
	private static final float[] mProjMatrix = new float[16];
	private static final float[] mVMatrix = new float[16];
	private static final float[] mMVMatrix = new float[16];
	private static final float[] currMatrix = new float[16];
	private static final float[] savedMatrix = new float[16];
	private static final float[] mMVPMatrix = new float[16];

	/** Starts the turns again from none. */
	public static void setInitStack() {
		Matrix.setIdentityM(currMatrix, 0);
		Matrix.setIdentityM(savedMatrix, 0);
	}

	public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
			float upx, float upy, float upz) {
		Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
	}

	public static void setProjectFrustum(float left, float right, float bottom, float top,
			float near, float far) {
		Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
	}

	/** Copies the model-view matrix (camera times turns) and keeps the turns for popMatrix. */
	public static void copyMVMatrix() {
		Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, currMatrix, 0);
		// Keeps the current turns so popMatrix can return to them.
		System.arraycopy(currMatrix, 0, savedMatrix, 0, 16);
	}

	/** Brings the turns back to where the last copyMVMatrix found them. */
	public static void popMatrix() {
		System.arraycopy(savedMatrix, 0, currMatrix, 0, 16);
	}

	public static void rotate(float angle, float x, float y, float z) {
		// rotateM multiplies on the right, so each new turn is about the ball's own, already
		// turned axes.
		Matrix.rotateM(currMatrix, 0, angle, x, y, z);
	}

	/** Projection times camera times turns, for the ball's vertices. */
	public static float[] getFinalMatrix() {
		// Recomputed on every call, so turns made since copyMVMatrix are included.
		Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, currMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
		return mMVPMatrix;
	}
}
