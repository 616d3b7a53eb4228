package com.nordatra.fisheye;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The ball the fisheye picture is put on: a half ball opening toward +z, its pole at -z, with the
 * round picture laid over it from the pole (the picture's centre) to the rim (its edge). It is
 * RADIUS high and deep and as wide as setRatio says, and is drawn with MatrixState's matrices.
 */
public class DrawBallTexture {
	private static final float RADIUS = 2.5f;
	/** Degrees between the rings and between the meridians of the mesh. */
	private static final int STEP = 5;
	private int mProgram;
	private int vCount;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoorBuffer;

	public DrawBallTexture() {
		// Starts as a round ball, with its width equal to RADIUS.
		setRatio(RADIUS);
	}

	/** Rebuilds the mesh with the ball's width (its x radius). */
	public void setRatio(float ratio) {
		// 90 / 5 = 18 rings times 360 / 5 = 72 meridians times 6 vertices gives 7776 vertices.
		// STEP must divide both 90 and 360, or the loops below fill a different number of vertices
		// than the arrays hold.
		vCount = 90 / STEP * 360 / STEP * 6;
		float[] vertices = new float[vCount * 3];
		float[] texCoords = new float[vCount * 2];
		int v = 0;
		int t = 0;
		for (int lat = 0; lat < 90; lat += STEP) {
			for (int lon = 0; lon < 360; lon += STEP) {
				// Two triangles for each cell between two rings and two meridians.
				int[][] corners = { { lat, lon }, { lat + STEP, lon }, { lat + STEP, lon + STEP },
						{ lat, lon }, { lat + STEP, lon + STEP }, { lat, lon + STEP } };
				for (int[] corner : corners) {
					double theta = Math.toRadians(corner[0]);
					double phi = Math.toRadians(corner[1]);
					// Only x uses ratio; y and z keep RADIUS, so a ratio other than RADIUS
					// stretches the ball sideways.
					vertices[v++] = (float) (ratio * Math.sin(theta) * Math.cos(phi));
					vertices[v++] = (float) (RADIUS * Math.sin(theta) * Math.sin(phi));
					vertices[v++] = (float) (-RADIUS * Math.cos(theta));
					// The distance from the picture's centre grows in step with the angle from the
					// pole: 0 at the pole, 0.25 at 45 degrees, 0.5 at the rim.
					float r = corner[0] / 90f * 0.5f;
					texCoords[t++] = (float) (0.5 + r * Math.cos(phi));
					// Minus, because t runs down the picture while y runs up.
					texCoords[t++] = (float) (0.5 - r * Math.sin(phi));
				}
			}
		}
		mVertexBuffer = buffer(vertices);
		mTexCoorBuffer = buffer(texCoords);
	}

	public void setPrograme(int program) {
		mProgram = program;
	}

	/**
	 * Draws the ball with the texture. The matrix FishEye passes is its own and is not used: the
	 * camera and the turns are MatrixState's.
	 */
	public void drawSelf(int texId, float[] mvpMatrix) {
		GLES20.glUseProgram(mProgram);
		int matrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		int positionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		int texCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
		GLES20.glUniformMatrix4fv(matrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(texCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glEnableVertexAttribArray(texCoorHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "sTexture"), 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
		// Switched off again so later draws with other programs do not read these arrays.
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoorHandle);
	}

	private static FloatBuffer buffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
