/*
 * Draws the playback view with OpenGL ES 2.0 and hands most of the drawing to a single Video
 * object. When the surface is created it builds a textured shader program and a flat-colour one,
 * loads the loading and record animation frames and a background texture, and creates the Video.
 * When the size changes it recomputes the shared layout constants from the player's size and sets
 * the projection. Each frame advances the two animation indices by elapsed time, draws the Video
 * and, while it plays, reports the connector's playback timestamp to the player's
 * RealTimeListener.
 */
package com.nordatra.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RecordVideoRenderer implements GLSurfaceView.Renderer{

	 /**
	  * Layout values in GL units; these starting values hold only until CalcCoords rewrites them
	  * from the view size, and being static they are shared by every renderer.
	  */
	 private static  float WIDTH_UNIT = 0.66325f;
	 private static  float HEIGHT_UNIT = 0.49575f;
	 private static  float POSITION_X = 1.32500f;
	 private static  float POSITION_Y = 0.992f;
	 private static  float VC_WIDTH = 2.65f;
	 private static  float VC_HEIGHT = 1.984f;
	
	
	
	private Context context;
	public int connectingTextureHandler;
	public int searchingTextureHandler;
	public int connectFailTextureHandler;
	public int loginingTextureHandler;
	public int loginFailTextureHandler;
	public int timeOutTextureHandler;
	public int loadingTextureHandler;
	public int searchFailTextureHandler;
	public int searchNullTextureHanlder;
	public int playFailTextureHandler;
	public int backgroundTextureHandle;
	public String attConnecting = null;
	public String attConnectFail = null;
	public String attLogining = null;
	public String attLoginFail = null;
	public String attTimeOut = null;
	public String attLoading = null;
	public String attSearching = null;
	public String attSearchFail = null;
	public String attSearchNull = null;
	public String attPlayFail = null;
	public int errortextHandle = 0;

	public ArrayList<Bitmap> loadingBitmap = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> recordBitmap = new ArrayList<Bitmap>();
	public ArrayList<Integer> loadingAnimationTextureHandles = new ArrayList<Integer>();
	public ArrayList<Integer> recordAnimationTextureHandles = new ArrayList<Integer>();
	public Video video;
	public RecordPlayer player;
	public int p2pHandler;
	public RecordPlayControl control;
	public long startTime;
	public long endTime;
	public char[] channel;
	public String deviceIdOrIp;

	public String name;
	public String pwd;

	public videoconnect connect;
	public String errortext = null;
	/**
	 * mProjMatrix is set in onSurfaceChanged and mVMatrix in every onDrawFrame; mMVPMatrix holds
	 * their product and is what Video.Draw receives.
	 */
	private float[] mProjMatrix = new float[16];
	private float[] mVMatrix = new float[16];
	private final float[] mMVPMatrix = new float[16];
	public long loadingAnimationTime;
	public long recordAnimationTime;
	/**
	 * Milliseconds per animation frame, one second divided by the frame count: 15 frames give 66
	 * ms and 2 frames give 500 ms.
	 */
	private int loadinganimationRate;
	private int recordanimationRate;
	public long startRecordTime;
	public long endRecordTime;
	public int loadinganimationIndex = 0;
	public int recordanimationIndex = 0;
	private static boolean isInitVideo = false;
	/**
	 * Flat-colour shaders, linked into mProgram1.
	 */
	private final String vertexShaderCode1 = "uniform mat4 uMVPMatrix;"
			+ "attribute vec4 vPosition;" + "void main() {"
			+ "  gl_Position = vPosition * uMVPMatrix;" + "}";
	private final String fragmentShaderCode1 = "precision mediump float;"
			+ "uniform vec4 vColor;" + "void main() {"
			+ "  gl_FragColor = vColor;" + "}";
	/**
	 * Textured shaders, linked into mProgram with a_TexCoordinate bound by name.
	 */
	private final String vertexShaderCode = "attribute vec2 a_TexCoordinate;"
			+ "varying vec2 v_TexCoordinate;" + "uniform mat4 uMVPMatrix;"
			+ "attribute vec4 vPosition;" + "void main() {"
			+ "  gl_Position = vPosition * uMVPMatrix;"
			+ "v_TexCoordinate = a_TexCoordinate;" + "}";
	private final String fragmentShaderCode = "precision mediump float;"
			+ "uniform vec4 vColor;" + "uniform sampler2D u_Texture;"
			+ "varying vec2 v_TexCoordinate;" + "void main() {"
			+ "gl_FragColor = (texture2D(u_Texture, v_TexCoordinate));"
			+ "}";
	
	public int mProgram;
	public int mProgram1;
	public String verify="";
	public int port=0;
	
	public RecordVideoRenderer(Context mcontent,RecordPlayer player) {
		this.context = mcontent;
		this.player=player;

	}
	
	public int recordIndex=0;
	/**
	 * Starts at 20; RecordPlayer.speed scales it.
	 */
	public float randererSpeed=20;
	
	public List<Map<String, String>> list=new ArrayList<Map<String,String>>();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Grey clear colour, plus blending with ONE and ONE_MINUS_SRC_ALPHA so textures with
		// transparency composite over what was drawn before them.
		GLES20.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		int vertexShaderhandle = ToolsUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		int fragmentShaderhandle = ToolsUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
		// Both program handles are copied onto the Video in InitVideo, so they must be linked
		// before it runs.
		mProgram = ToolsUtil
				.createAndLinkProgram(vertexShaderhandle, fragmentShaderhandle, new String[] { "a_TexCoordinate" });

		vertexShaderhandle = ToolsUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode1);
		fragmentShaderhandle = ToolsUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode1);
		mProgram1 = ToolsUtil.createAndLinkProgram(vertexShaderhandle, fragmentShaderhandle, null);
		String packName = context.getPackageName();
		Resources res = context.getResources();

		// Loads drawables loading1 through loading15, giving 15 frames, then rec_1 and rec_2. A new
		// surface has a new GL context, so the handles of the last one are dropped first.
		this.loadingAnimationTextureHandles.clear();
		this.recordAnimationTextureHandles.clear();
		for (int i = 1; i < 16; i++) {
			int loadingID = res.getIdentifier("loading" + i, "drawable", packName);
			int loadingtexturehandle = ToolsUtil.loadTexture(context, loadingID);
			this.loadingAnimationTextureHandles.add(loadingtexturehandle);
		}

		for (int i = 1; i < 3; i++) {
			int recordID = res.getIdentifier("rec_" + i, "drawable", packName);
			int recordtexturehandle = ToolsUtil.loadTexture(context, recordID);
			this.recordAnimationTextureHandles.add(recordtexturehandle);
		}
		int backgroundID = res.getIdentifier("no_video", "drawable", packName);
		backgroundTextureHandle = ToolsUtil.loadTexture(context, backgroundID);

		this.loadingAnimationTime = SystemClock.uptimeMillis();
		this.recordAnimationTime = SystemClock.uptimeMillis();
		// The loops above always add 15 and 2 entries, so neither divisor is zero.
		loadinganimationRate = 1000 / this.loadingAnimationTextureHandles.size();
		recordanimationRate = 1000 / this.recordAnimationTextureHandles.size();

		// Runs on every surface creation, so each new surface gets a fresh Video with the new
		// program handles, and state set on the old Video, such as zoom, is not carried over.
		InitVideo();

	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);

		// Example: a 1280x720 surface gives a ratio of about 1.78.
		float ratio = (float) width / height;
		// CalcCoords reads the player's getWidth and getHeight rather than the width and height
		// passed here.
		CalcCoords();
		float startX = POSITION_X;
		float startY = POSITION_Y;

		// unitW is a third of WIDTH_UNIT, so 12 unitW equals VC_WIDTH; the frame starts at
		// POSITION_X minus VC_WIDTH, which is minus half the width, and spans the full width, and
		// the same holds for height.
		float unitW = WIDTH_UNIT / 3.0f;
		float unitH = HEIGHT_UNIT / 3.0f;

		video.setFrame(startX - 12.0f * unitW, startY - 12.0f * unitH, 12.0f * unitW, 12.0f * unitH);

		// The frustum is -ratio to ratio wide and -1 to 1 tall at the near distance of 3, with the
		// far plane at 7.
		Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1, 1, 3, 7);

		Log.d("onSurfaceChanged", "width:" + width + ",height:" + height);
	}
	
	public void setErrortext(String errortext) {
		this.errortext = errortext;
		// Stores the text and its texture handle and clears video.isloading; video exists only
		// after onSurfaceCreated has run.
		errortextHandle = ToolsUtil.loadTextureError(errortext);
		video.isloading = false;
	}
	
	public void CalcCoords() {
		int lwidth = player.getWidth();
		int lheight = player.getHeight();
		// Height is fixed at 2 units and width follows the aspect: a 1280x720 view gives VC_WIDTH
		// 3.556, POSITION_X 1.778, POSITION_Y 1, WIDTH_UNIT 0.889 and HEIGHT_UNIT 0.5.
		VC_HEIGHT = 2.0f;
		VC_WIDTH = VC_HEIGHT * ((float) lwidth / lheight);

		POSITION_X = VC_WIDTH / 2.0f;
		POSITION_Y = VC_HEIGHT / 2.0f;

		WIDTH_UNIT = VC_WIDTH / 4;
		HEIGHT_UNIT = VC_HEIGHT / 4;

	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Eye at z -3 looking at the origin with y up; it is rebuilt each frame with the same
		// values.
		Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, -3.0f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
		// Steps one frame only after more than the per-frame rate has passed, and wraps to 0 at
		// the list size, so 15 frames cycle through indices 0 to 14 about once a second.
		if (SystemClock.uptimeMillis() - this.loadingAnimationTime > this.loadinganimationRate) {
			this.loadingAnimationTime = SystemClock.uptimeMillis();
			this.loadinganimationIndex++;
			if (this.loadinganimationIndex == this.loadingAnimationTextureHandles.size()) {
				this.loadinganimationIndex = 0;
			}
		}

		// The two record frames alternate every 500 ms or so.
		if (SystemClock.uptimeMillis() - this.recordAnimationTime > recordanimationRate) {
			this.recordAnimationTime = SystemClock.uptimeMillis();
			this.recordanimationIndex++;
			if (this.recordanimationIndex == this.recordAnimationTextureHandles.size()) {
				this.recordanimationIndex = 0;
			}
		}

		video.Draw(mMVPMatrix);
		// Runs on the GL thread for every drawn frame while playing, so the listener is called at
		// the render rate and not on the UI thread.
		if(video.isplay==true && player.realListener!=null){
			player.realListener.realTime(connect.GetPlaybackTimestamp());
		}

	}

	public void InitVideo() {
		
		float startX = POSITION_X;
		float startY = POSITION_Y;
		// The first frame sits one unit in from the corner; onSurfaceChanged, which follows every
		// surface creation, then resets it with setFrame.
		video = new Video(startX - WIDTH_UNIT, startY - HEIGHT_UNIT, WIDTH_UNIT, HEIGHT_UNIT, context, this);
		video.mProgram = mProgram;
		video.mProgram1 = mProgram1;
		


	}
	
	public void SetVideoTexture() {
		Log.d("SetVideoTexture", "SetVideoTexture");
		// Lets Video take frames, ends the loading state and resets the error code to 0.
		video.cangetvideo = true;
		video.isloading = false;
		video.error = 0;
	}
}
