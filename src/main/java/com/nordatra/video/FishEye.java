/*
 * Draws a video texture onto a ball model through MatrixState in three viewing modes: furred, wall
 * and desk. Each mode has its own camera zoom, inertial spin and spring-back, which move a little
 * on every frame. init builds the ball and links its shader program; onChange then sets the
 * projection and gives the program to the ball; after that, onDrawFrame runs once per frame.
 * onDrawFrame advances the angle and camera fields, and reInit puts them back to their start
 * values. m_z, w_z, m_vey and m_vez are static, so every instance shares them.
 */
package com.nordatra.video;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.nordatra.fisheye.DrawBallTexture;
import com.nordatra.fisheye.MatrixState;

class FishEye {
	public static final int furredModel = 0; //毛皮球
	private static int mSampleTexId = 0;
	public static final int wallModel = 1; // 墙球
	public static final int deskModel = 2; //桌面球
	/**
	 * DownMin and UpMax bound m_vey during the furred and desk spring-back; a value outside [1, 5]
	 * moves back toward that range by 1 per frame.
	 */
	private static final float DownMin = 1.0F;
	private static final float UpMax = 5.0F;
	/**
	 * Selects the branch in onDrawFrame; any value other than the three model constants sets no
	 * camera and skips every animation block.
	 */
	public int fishEyeModel;
	public static float m_z = -3F;// *** 控制变焦
	public static float w_z = -3F;// 控制变焦
	public static float m_vey = 0F;
	public static float m_vez = 0F;
	public int mConectorhandle;
	public int p2pHandle;
	public boolean isFirst;
	public boolean isSlowMove;
	public boolean isSpringing;// 蹦床标志位
	public int mMoveDirect;
	public boolean mLoop;
	/**
	 * Rotation step in degrees, applied again on each frame until it changes; it is volatile, so a
	 * value written on another thread is seen by onDrawFrame.
	 */
	public volatile float mAngle;
	public float mScale;//*** 当前视角的缩放比例
	public float inAngle;//惯性第一部分Z轴的
	public float xAngle;//惯性第一部分X 轴的
	public float xiAngle;//惯性第二部分X 轴的
	public boolean isOverturn;
	private int seghandle;
	private int fraghandle;
	private float mratio;
	private long nowtime;
	private Context mContext;
	private int prghandle;
	public int texid;
	public int lastexid;
	/**
	 * Angle of the one-time z-axis flip that the wall mode applies; it is zeroed after use and set
	 * back to 180 by reInit.
	 */
	private float angleTure = 180;
	private long lastime = 0;
	private DrawBallTexture mBall;
	private VideoRender mRenderer;
	/**
	 * 空间坐标变换矩阵
	 */
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjMatrix = new float[16];
	private final float[] mVMatrix = new float[16];
	/**
	 * 旋转矩阵
	 */
	private final float[] mRotationMatrix = new float[16];

	public FishEye(Context context, VideoRender renderer) {
		this.fishEyeModel = furredModel;
		this.mConectorhandle = 0;
		this.isFirst = false;
		this.isSlowMove = false;
		this.mMoveDirect = 0;
		this.mLoop = false;
		this.mAngle = 0F;
		this.mScale = 1F;
		this.inAngle = 0F;
		this.xAngle = 0F;
		this.xiAngle = 0F;
		this.isOverturn = false;
		this.p2pHandle = 0;
		this.mContext = context;
		this.mRenderer = renderer;
	}

	/**
	 * Resets the shared camera values, angles and flags so the zoom-in and the wall flip run
	 * again, then rebuilds the MatrixState base with init2; mScale, fishEyeModel and the texture
	 * ids keep their values.
	 */
	public void reInit() {
		m_vey = 0F;
		m_vez = 0F;
		m_z = -3F;
		mAngle = 0F;
		mRenderer.mContainer.isCorrect = false;
		isSlowMove = false;
		mLoop = false;
		isSpringing = false;
		inAngle = 0F;
		xAngle = 0F;
		xiAngle = 0F;
		angleTure = 180F;
		w_z = -3F;
		isOverturn = false;

		init2();
	}

	/**
	 * Must run before onChange and onDrawFrame, which use mBall and the linked program; it
	 * compiles GL shaders, so it needs the thread that holds the GL context.
	 */
	public void init() {
		mBall = new DrawBallTexture();
		String packName = this.mContext.getPackageName();
		Resources res = this.mContext.getResources();
		String segsrc = ToolsUtil.readTextFileFromRawResource(this.mContext,
				res.getIdentifier("ballseg", "raw", packName));
		String fragsrc = ToolsUtil.readTextFileFromRawResource(this.mContext,
				res.getIdentifier("ballfrag", "raw", packName));
		this.seghandle = ToolsUtil.compileShader(GLES20.GL_VERTEX_SHADER,
				segsrc);
		this.fraghandle = ToolsUtil.compileShader(
				GLES20.GL_FRAGMENT_SHADER, fragsrc);
		this.prghandle = ToolsUtil.createAndLinkProgram(this.seghandle,
				this.fraghandle, null);
	}

	/**
	 * Clears the MatrixState stack, puts the camera at the origin, copies the model-view matrix
	 * and turns the model 180 degrees about y; onDrawFrame builds its camera and rotations on this
	 * base.
	 */
	public void init2() {
		MatrixState.setInitStack();
		MatrixState.setCamera(0F, 0F, 0F, 0F, 0f, 0f, 0F, 1F, 0F);
		MatrixState.copyMVMatrix();
		MatrixState.rotate(180F, 0F, 1F, 0F);
	}

	public void pop() {
		MatrixState.popMatrix();
	}

	public void onChange(int width, int height) {
		// The int height is promoted to float, so a zero height does not throw; for example,
		// 1920x1080 gives about 1.78, and the ball gets 2.5 times that, about 4.44.
		float ratio = (float) width / height;
		this.mratio = ratio;
		MatrixState.setProjectFrustum(-ratio, ratio, -1.0F, 1.0F, 1.0F, 7.0F);
		this.mBall.setRatio(2.5F * ratio);
		this.mBall.setPrograme(this.prghandle);
	}

	/**
	 * Multiplies the running zoom by the gesture factor and clamps it to [1, 1.5]; for example,
	 * 1.2 times 1.5 gives 1.8, which is stored as 1.5. The clamped value replaces the 1.0 that
	 * onChange passes in the near position of the frustum.
	 */
	public void onScale(float scale) {
		this.mScale *= scale;
		if (this.mScale < 1.0F)
			this.mScale = 1F;
		if (this.mScale > 1.5)
			this.mScale = 1.5F;
		MatrixState.setProjectFrustum(-this.mratio, this.mratio, -1F, 1F,
				this.mScale, 7.0F);
	}


	public void onDrawFrame() {
		Matrix.setLookAtM(mVMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1f, 0.0f);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
		Matrix.setRotateM(mRotationMatrix, 0, 180F, 0F, 1F, 0F);
		switch (fishEyeModel) {
		case furredModel:
			MatrixState.setCamera(0.0F, 0.0F, m_z, 0.0F, m_vey, m_vez + 2.5F,
					0.0F, 1.0F, 0.0F);
			break;
		case wallModel:
			// Runs once after construction or reInit: it rotates by angleTure (180) about z, then
			// zeroes angleTure and sets isOverturn so later frames skip this step.
			if (!isOverturn) {
				MatrixState.rotate(angleTure, 0f, 0f, 1f);
				angleTure = 0f;
				isOverturn = true;
			}
			MatrixState.setCamera(0.0F, 0.0F, w_z, 0.0F, 0.0F, 0.0F, 0.0F,
					1.0F, 0.0F);
			break;
		case deskModel:
			MatrixState.setCamera(0.0F, 0.0F, m_z, 0.0F, -1.0F * m_vey, m_vez
					+ 2.5F, 0.0F, 1.0F, 0.0F);
			break;
		default:
			break;
		}
		MatrixState.copyMVMatrix();
		// Wall zoom: w_z rises by 0.1 per frame while it is below -0.01, so from -3 it reaches
		// about 0 after roughly 30 frames.
		if ((this.mRenderer.mContainer.isCorrect)
				&& (this.fishEyeModel == wallModel))
			if (w_z < -0.01)
				w_z += 0.1F;
		// 蹦床效果X 轴
		if ((this.isSpringing) && (this.fishEyeModel == wallModel)) {
			// While xiAngle is past ±45, each frame turns 1 degree back toward that range; the
			// range check runs after the step, so 46 becomes 45 and the spring ends on the same
			// frame.
			if (xiAngle > 45) {
				xAngle = -1f;
				xiAngle += xAngle;
				MatrixState.rotate(xAngle, 1.0F, 0.0F, 0f);
			}
			if (xiAngle < -45) {
				xAngle = 1f;
				xiAngle += xAngle;
				MatrixState.rotate(xAngle, 1.0F, 0.0F, 0f);
			}
			if (xiAngle >= -45 && xiAngle <= 45) {
				xAngle = 0f;
				isSpringing = false;
			}
			Log.d("honglee", "return xiAngle:" + xAngle + ",xiAngle:"
					+ xiAngle);
		}
		// 蹦床效果X 轴
		// 惯性缓动第一部分Z轴
		if ((this.isSlowMove) && (this.fishEyeModel == wallModel)) {
			if (inAngle > 45) {
				mAngle =-1f;
				inAngle += mAngle;
				MatrixState.rotate(mAngle, 0.0F, 1.0F, 0f);
			}
			if (inAngle < -45) {
				mAngle = 1f;
				inAngle += mAngle;
				MatrixState.rotate(mAngle, 0.0F, 1.0F, 0f);
			}
			if (inAngle >= -45 && inAngle <= 45) {
				mAngle = 0f;
				isSlowMove = false;
			}
			Log.d("honglee", "return mAngle:" + mAngle + ",inAngle:"
					+ inAngle);
		}
		// 惯性缓动第一部分Z轴
		if (mRenderer.mContainer.isCorrect
				&& (fishEyeModel == wallModel) && !isSlowMove) {
			// inAngle holds the total y-axis turn; a step that would pass ±90 is undone and mAngle
			// is zeroed, so 89.5 plus 1 stays at 89.5 and the spin stops.
			inAngle += mAngle;
			if(inAngle > 90 || inAngle < -90){
				Log.d("honglee", "mAngle:" + mAngle + ",inAngle:"
						+ inAngle);
				inAngle -= mAngle;
				mAngle = 0.0F;
			}
			MatrixState.rotate(mAngle, 0.0F, 1.0F, 0.0F);
		}
		if ((mRenderer.mContainer.isCorrect)
				&& (fishEyeModel == wallModel) && !isSpringing) {
			xiAngle += xAngle;
			if(xiAngle > 90 || xiAngle < -90){
				Log.d("honglee", "xiAngle:" + xAngle + ",xiAngle:"
						+ xiAngle);
				xiAngle -= xAngle;
				xAngle = 0.0F;
			}
			MatrixState.rotate(xAngle, 1.0F, 0.0F, 0.0F);
		}
		if ((this.isSlowMove)
				&& ((fishEyeModel == furredModel) || (fishEyeModel == deskModel))) {
			// Furred and desk inertia: mAngle moves 0.1 toward zero each frame, and once it is
			// within ±0.5 it is set to ±0.2 with its sign kept. For example, 1.0 reaches about 0.5
			// after five frames and is then set to 0.2, which leaves a slow spin.
			if (this.mAngle >= 0.0F) {
				if (this.mAngle > 0.0F)
					mAngle -= 0.1f;
			} else
				this.mAngle += 0.1f;
			if ((this.mAngle >= -0.5) && (this.mAngle <= 0.5)) {
				if (this.mAngle < 0.0F)
					this.mAngle = -0.2f;
				else if (this.mAngle > 0F)
					this.mAngle = 0.2f;
				this.isSlowMove = false;
			}
		}
		if ((this.isSpringing)
				&& (this.mRenderer.mContainer.isCorrect)
				&& (this.fishEyeModel == furredModel)) {
			if (this.m_vey > UpMax) {
				m_vey -= 1.0F;
			}
			if (this.m_vey < DownMin) {
				m_vey += 1.0F;
			}
			if ((this.m_vey <= UpMax) && (this.m_vey >= DownMin)) {
				this.isSpringing = false;
			}
		}
		if ((this.mRenderer.mContainer.isCorrect)
				&& (this.fishEyeModel == furredModel)) {
			// While m_z is below 0.01, each frame raises m_z by 0.05, m_vey by 0.05 and m_vez by
			// 0.01, so from -3 this takes 61 frames. The next frame sets mLoop, and only later
			// frames spin about z.
			if (this.m_z < 0.01) {
				m_z += 0.05F;
				m_vey += 0.05F;
				m_vez += 0.01F;
			} else if (!this.mLoop) {
				this.mLoop = true;
			} else
				MatrixState.rotate(this.mAngle, 0.0F, 0.0F, 1.0F);
		}
		if ((this.isSpringing)
				&& (this.mRenderer.mContainer.isCorrect)
				&& (this.fishEyeModel == deskModel)) {
			if (this.m_vey > UpMax) {
				m_vey -= 1.0F;
			}
			if (this.m_vey < DownMin) {
				m_vey += 1.0F;
			}
			if ((this.m_vey <= UpMax) && (this.m_vey >= DownMin)) {
				this.isSpringing = false;
			}
		}
		// Desk uses the same static fields and zoom steps as furred, but spins by -mAngle.
		if ((this.mRenderer.mContainer.isCorrect)
				&& (this.fishEyeModel == deskModel)) {
			if (this.m_z < 0.01) {
				m_z += 0.05F;
				m_vey += 0.05F;
				m_vez += 0.01F;
			} else if (!this.mLoop) {
				this.mLoop = true;
			} else
				MatrixState.rotate(-1.0F * this.mAngle, 0.0F, 0.0F, 1.0F);
		}
		nowtime = SystemClock.uptimeMillis();
		if (this.lastime == 0)
			this.lastime = SystemClock.uptimeMillis();
		// If the connector returns 0, the previous texture id is drawn again.
		this.lastexid = this.texid;
		// Only the first frame after isFirst is set fetches through GetTextureFishEye; every later
		// frame uses P_GetTexture.
		if (isFirst) {
			Log.d("conptr", "conptr3:" + this.mConectorhandle);
			texid = mRenderer.mContainer.connector
					.GetTextureFishEye(mConectorhandle);
			Log.d("conptr", "conptr4:" + this.mConectorhandle);
			isFirst = false;
		} else {
			Log.d("conptr", "conptr5:" + this.mConectorhandle);
			texid = mRenderer.mContainer.connector
					.P_GetTexture(mConectorhandle);
			Log.d("conptr", "conptr6:" + this.mConectorhandle);
		}
		if (this.texid == 0)
			this.texid = this.lastexid;
		// 限制帧间隔至少40毫秒
		if (nowtime - lastime > 40) {
			this.lastime = nowtime;
			mBall.drawSelf(this.texid, mMVPMatrix);
		} else {
			if (nowtime - lastime < 40)
			{
				try {
					Thread.sleep(40 - (nowtime - lastime));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			this.lastime = nowtime;
			this.mBall.drawSelf(this.texid, mMVPMatrix);
		}

	}
}
