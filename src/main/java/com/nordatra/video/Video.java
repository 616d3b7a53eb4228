/*
 * Draws one video view with OpenGL ES 2.0: a textured rectangle showing either the renderer's
 * background texture or the latest playback texture, with optional loading and recording overlays
 * on top. Zoom and pan happen only in texture space. setScaleCenter, panVideo and the inertial
 * DelayMove move lcenterX/lcenterY, checkmLast keeps them inside the image, and GenScalecorrds
 * turns them each frame into a texture window 1/nscaleRate wide. setFrame (run by the constructor)
 * must build the buffers before Draw reads them, and the caller must set mProgram to a program
 * exposing vPosition, a_TexCoordinate, vColor, u_Texture and uMVPMatrix. The vertex arrays are
 * static, so every instance writes the same arrays and keeps its own buffer copy.
 */
package com.nordatra.video;

import android.content.Context;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

//视频绘制
class Video {
    /**
     * Direct, native-order copies of the coordinate arrays, built by setFrame, because
     * glVertexAttribPointer needs data in native memory rather than a Java array.
     */
    private FloatBuffer vertexsquarBuffer;
    private FloatBuffer loadinganimationBuffer;
    private FloatBuffer texturecoordBuffer;
    private FloatBuffer errmsgBuffer;
    private FloatBuffer recordanimationBuffer;
    private ShortBuffer drawOrderBuffer;
    private Context context;
    private int mPositionHandle;    //vPositon，点坐标句柄
    private int mColorHandle;        //vColor，顶点颜色句柄
    /**
     * Set by the caller; Draw activates it and looks up every attribute and uniform location from
     * it by name on each call rather than caching them.
     */
    public int mProgram;            //opengl程式句柄
    public int mProgram1;
    private int mMVPMatrixHandle;   //uMVPMatrix句柄
    static final int COORDS_PER_VERTEX = 3; //顶点坐标数据结构数
    //顶点坐标
    static float squareCoords[] = {
            -1.0f, 1.0f, 0.0f,   // top left
            -1.0f, -1.0f, 0.0f,   // bottom left
            1.0f, -1.0f, 0.0f,   // bottom right
            1.0f, 1.0f, 0.0f}; // top right
    //loading时动画坐标
    static float loadinganimation[] = {
            -0.3f, 0.3f, 0.0f,   // top left
            -0.3f, -0.3f, 0.0f,   // bottom left
            0.3f, -0.3f, 0.0f,   // bottom right
            0.3f, 0.3f, 0.0f,
            -0.3f, 0.3f, 0.0f,
            0.3f, 0.3f, 0.0f,
            0.3f, -0.3f, 0.0f,   // bottom right
            -0.3f, -0.3f, 0.0f
    };
    /**
     * Like loadinganimation, only vertices 0 to 3 are ever drawn because drawOrder never indexes
     * past 3; setFrame overwrites those four with the top-right badge rectangle.
     */
    static float recordanimation[] = {
            -0.5f, 0.5f, 0.0f,   // top left
            -0.5f, -0.5f, 0.0f,   // bottom left
            0.5f, -0.5f, 0.0f,   // bottom right
            0.5f, 0.5f, 0.0f,
            -0.5f, 0.5f, 0.0f,
            0.5f, 0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,   // bottom right
            -0.5f, -0.5f, 0.0f
    };
    /**
     * setFrame fills this with the same rectangle as recordanimation and copies it into
     * errmsgBuffer.
     */
    static float errmsg[] = {
            -0.5f, 0.5f, 0.0f,   // top left
            -0.5f, -0.5f, 0.0f,   // bottom left
            0.5f, -0.5f, 0.0f,   // bottom right
            0.5f, 0.5f, 0.0f,
            -0.5f, 0.5f, 0.0f,
            0.5f, 0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,   // bottom right
            -0.5f, -0.5f, 0.0f
    };
    //视频纹理坐标
    static float texturecoord[] = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f};

    /**
     * Two triangles, 0-1-2 and 0-2-3, cover the quad; any vertex array drawn with this list uses
     * only its first four vertices.
     */
    private final short drawOrder[] = {0, 1, 2, 0, 2, 3};   //顶点绘制顺序
    /**
     * 3 floats × 4 bytes gives 12 bytes from one vertex to the next.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4; //顶点步长（字节）
    private final float color[] = {1.0f, 1.0f, 1.0f, 1.0f}; //顶点颜色

    /**
     * The caller stores pixels here, and setScaleCenter divides them by the view size. After that
     * the value is the pinch point's fraction of the view, which is also the share of the zoom
     * window lying left of (or above) lcenterX (lcenterY).
     */
    public float centerX;   //缩放中心,正常坐标系，从左上角开始算0，范围0-1
    public float centerY;
    private RecordVideoRenderer renderer;

    public boolean cangetvideo = false; //是否可以进行绘制视频
    public boolean isloading = true;    //是否显示loading动画
    public int error = 0;               //播放失败错误ID
    public boolean isplay = false;      //视频正在播放
    public boolean isrecord = false;    //是否需要显示录像动画
    public float nscaleRate = 1;        //缩放倍数
    public float lscaleRate = 1;        //用于缩放时保存上一次放大比率
    /**
     * -1 means no zoom centre yet; setScaleCenter tests only lcenterX < 0 to decide.
     */
    public float lcenterX = -1;         //缩放时快速滑动的中心点x
    public float lcenterY = -1;         //缩放时快速滑动的中心点y
    public float mLastXStep = 0;        //放大时上次滑动x距离（按宽度与缩放倍数归一化）
    public float mLastYStep = 0;        //放大时上次滑动y距离（按高度与缩放倍数归一化）
    /**
     * Fling speeds; DelayMove scales the last step by |speed|/10000 and divides these by 1.05 each
     * frame.
     */
    public float mLastSpeedX = 0;
    public float mLastSpeedY = 0;
    public static final int PlayFailStatus = 1;     //播放失败
    public static final int SearchNullStatus = 2;   //搜索返回为空
    public static final int SearchFailStatus = 3;   //搜索失败
    public static final int SearchingStatus = 4;    //搜索中
    public static final int LoadingStatus = 5;      //加载中
    public static final int TimeOutStatus = 6;      //超时
    public static final int LoginFailStatus = 7;    //登录失败
    public static final int LoginingStatus = 8;     //登录中
    public static final int ConnectFailStatus = 9;  //连接失败
    public static final int ConnectingStatus = 10;  //连接中

    //惯性滑动，速度逐帧衰减
    private void DelayMove() {
        // Example: a speed of -2000 gives 0.2, so with mLastXStep 0.01 the centre moves 0.002 this
        // frame; only the magnitude is used, and the direction comes from the saved step's sign.
        float lspeedx = mLastSpeedX / 10000;    //x方向速度换算倍率
        float lspeedy = mLastSpeedY / 10000;    //y方向速度换算倍率
        if (lspeedx < 0) {
            lspeedx *= -1;
        }
        if (lspeedy < 0) {
            lspeedy *= -1;
        }
        lcenterX += mLastXStep * lspeedx;
        lcenterY += mLastYStep * lspeedy;

        // Clamp before decaying, so the glide cannot carry the window past an image edge.
        checkmLast();
        // Dividing by 1.05 each frame roughly halves the speed every 14 frames.
        mLastSpeedX /= 1.05f;
        mLastSpeedY /= 1.05f;
    }

    //从手指缩放中心坐标转换为缩放框缩放中心坐标
    public void setScaleCenter(int width, int height) {
        // Expects centerX/centerY still in pixels; a second call without resetting them would
        // divide the fractions again.
        centerX /= width;
        centerY /= height;
        // First zoom: at scale 1 the texture point under the finger equals its screen fraction.
        if (lcenterX < 0) {
            lcenterX = centerX;
            lcenterY = centerY;
        } else {
            // Later zooms start from the current window's left/top edge and add the finger's
            // offset inside the window, e.g. left 0.25, centerX 0.5 and nscaleRate 2 give lcenterX
            // 0.5.
            setLastPosition();
            lcenterX += centerX / nscaleRate;
            lcenterY += centerY / nscaleRate;
        }
    }

    //设置上一次的缩放中心
    public void setLastPosition() {
        // Indices 6 and 7 hold the left and top edges written by GenScalecorrds; after
        // ResetScalecoord they are 0 and 0.
        lcenterX = scaletexturecoord[6];
        lcenterY = scaletexturecoord[7];
    }

    //滑动改变缩放框位置
    public void panVideo(float marginx, float margint, int width, int height) {
        // The pixel drag becomes a fraction of the view, then is divided by the zoom so the image
        // follows the finger; 100 px on a 1000 px wide view at 2x gives 0.05.
        float lw = marginx / width;
        float lh = margint / height;
        lw /= nscaleRate;
        lh /= nscaleRate;
        lcenterX += lw;
        lcenterY += lh;
        checkmLast();
        // The requested step is stored, not the clamped one, and DelayMove repeats it during the
        // fling.
        mLastXStep = lw;
        mLastYStep = lh;
    }

    //保证缩放框不会跑出图像外
    public void checkmLast() {
        // The window is 1/nscaleRate wide, and its left edge is lcenterX minus the part of the
        // window left of the pinch point. Example: scale 2, centerX 0.5 and lcenterX 0.1 give left
        // -0.15, so lcenterX becomes 0.25 and the left edge lands on 0.
        float lscale = 1 / nscaleRate;
        float leftx = lcenterX - centerX * lscale;
        float rightx = leftx + lscale;
        float topy = lcenterY - centerY * lscale;
        float bty = topy + lscale;
        if (leftx < 0) {
            lcenterX = centerX * lscale;
        }
        // Moves lcenterX so the right edge sits on 1; this check runs after the left one, so when
        // both fire (window wider than the image) this one wins.
        if (rightx > 1) {
            lcenterX = 1 - lscale + centerX * lscale;
        }
        if (topy < 0) {
            lcenterY = centerY * lscale;
        }
        if (bty > 1) {
            lcenterY = 1 - lscale + centerY * lscale;
        }
    }

    //使用x,y,width,height构建视频绘制所需的buffer
    public Video(float x, float y, float width, float height, Context context, RecordVideoRenderer renderer) {
        // setFrame builds every buffer here, so Draw can run right after construction once
        // mProgram is set.
        this.renderer = renderer;
        setFrame(x, y, width, height);
    }

    //改变大小重新构造buffer
    public void setFrame(float x, float y, float width, float height) {
        // Frame corners in GL coordinates with (x, y) as bottom-left, ordered top-left,
        // bottom-left, bottom-right, top-right to match drawOrder and texturecoord.
        squareCoords[0] = x;
        squareCoords[1] = y + height;
        squareCoords[2] = 0.0f;
        squareCoords[3] = x;
        squareCoords[4] = y;
        squareCoords[5] = 0.0f;
        squareCoords[6] = x + width;
        squareCoords[7] = y;
        squareCoords[5] = 0.0f;
        squareCoords[9] = x + width;
        squareCoords[10] = y + height;
        squareCoords[11] = 0.0f;

        float loadx = x - 0.15f;
        float loady = y + (height / 2 - 0.04f);
        float loadwidth = width / 2 - 0.25f;
        float loadheight = height / 2 - 0.04f;

        // Badge 0.4 wide and 0.2 high, flush with the frame's top-right corner; for a full-screen
        // frame (-1, -1, 2, 2) it spans x 0.6 to 1.0 and y 0.8 to 1.0.
        float rx = x + (width - 0.4f);
        float ry = y + (height - 0.2f);
        float rwidth = 0.4f;
        float rheight = 0.2f;

        recordanimation[0] = rx;
        recordanimation[0 + 1] = ry + rheight;
        recordanimation[0 + 2] = 0.0f;
        recordanimation[3] = rx;
        recordanimation[3 + 1] = ry;
        recordanimation[3 + 2] = 0.0f;
        recordanimation[6] = rx + rwidth;
        recordanimation[6 + 1] = ry;
        recordanimation[5] = 0.0f;
        recordanimation[9] = rx + rwidth;
        recordanimation[9 + 1] = ry + rheight;
        recordanimation[9 + 2] = 0.0f;

        // errmsg gets the same rectangle as the record badge.
        errmsg[0] = rx;
        errmsg[0 + 1] = ry + rheight;
        errmsg[0 + 2] = 0.0f;
        errmsg[3] = rx;
        errmsg[3 + 1] = ry;
        errmsg[3 + 2] = 0.0f;
        errmsg[6] = rx + rwidth;
        errmsg[6 + 1] = ry;
        errmsg[5] = 0.0f;
        errmsg[9] = rx + rwidth;
        errmsg[9 + 1] = ry + rheight;
        errmsg[9 + 2] = 0.0f;

        // Each array is copied into a new direct buffer at 4 bytes per float. Because the arrays
        // are static, this copies whatever the latest setFrame of any instance wrote, and later
        // array changes reach GL only after setFrame runs again.
        ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexsquarBuffer = bb.asFloatBuffer();
        vertexsquarBuffer.put(squareCoords);
        vertexsquarBuffer.position(0);


        ByteBuffer cc = ByteBuffer.allocateDirect(errmsg.length * 4);
        cc.order(ByteOrder.nativeOrder());
        errmsgBuffer = cc.asFloatBuffer();
        errmsgBuffer.put(errmsg);
        errmsgBuffer.position(0);

        ByteBuffer xx = ByteBuffer.allocateDirect(loadinganimation.length * 4);
        xx.order(ByteOrder.nativeOrder());
        loadinganimationBuffer = xx.asFloatBuffer();
        loadinganimationBuffer.put(loadinganimation);
        loadinganimationBuffer.position(0);

        ByteBuffer ff = ByteBuffer.allocateDirect(recordanimation.length * 4);
        ff.order(ByteOrder.nativeOrder());
        recordanimationBuffer = ff.asFloatBuffer();
        recordanimationBuffer.put(recordanimation);
        recordanimationBuffer.position(0);

        ByteBuffer bb1 = ByteBuffer.allocateDirect(texturecoord.length * 4);
        bb1.order(ByteOrder.nativeOrder());
        texturecoordBuffer = bb1.asFloatBuffer();
        texturecoordBuffer.put(texturecoord);
        texturecoordBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        // 2 bytes per index, matching the GL_UNSIGNED_SHORT type passed to glDrawElements.
        dlb.order(ByteOrder.nativeOrder());
        drawOrderBuffer = dlb.asShortBuffer();
        drawOrderBuffer.put(drawOrder);
        drawOrderBuffer.position(0);
    }

    //根据缩放倍数生成视频缩放纹理坐标
    private void GenScalecorrds() {
        // Unlike checkmLast, this clamps only the window and leaves lcenterX/lcenterY unchanged.
        // Example: scale 2, centerX 0.5 and lcenterX 0.5 give left 0.25 and right 0.75.
        float lscale = 1 / nscaleRate;
        float leftx = lcenterX - centerX * lscale;
        float rightx = leftx + lscale;
        float topy = lcenterY - centerY * lscale;
        float bty = topy + lscale;
        if (leftx < 0) {
            leftx = 0;
            rightx = lscale;
        }
        if (rightx > 1) {
            rightx = 1;
            leftx = 1 - lscale;
        }
        if (topy < 0) {
            topy = 0;
            bty = lscale;
        }
        if (bty > 1) {
            bty = 1;
            topy = 1 - lscale;
        }

        // Same corner order as texturecoord, (right, top), (right, bottom), (left, bottom), (left,
        // top); at scale 1 with a centred window this reproduces (1,0),(1,1),(0,1),(0,0).
        scaletexturecoord[0] = rightx;
        scaletexturecoord[1] = topy;
        scaletexturecoord[2] = rightx;
        scaletexturecoord[3] = bty;
        scaletexturecoord[4] = leftx;
        scaletexturecoord[5] = bty;
        scaletexturecoord[6] = leftx;
        scaletexturecoord[7] = topy;
        // A new direct buffer is allocated on every call, so on every frame while zoomed.
        ByteBuffer bb1 = ByteBuffer.allocateDirect(scaletexturecoord.length * 4);
        bb1.order(ByteOrder.nativeOrder());
        ScaletexturecoordBuffer = bb1.asFloatBuffer();
        ScaletexturecoordBuffer.put(scaletexturecoord);
        ScaletexturecoordBuffer.position(0);
    }

    //恢复默认视频纹理坐标
    private void ResetScalecoord() {
        // Restores the eight defaults so setLastPosition reads 0, 0 once zoom drops to 1 or below;
        // no buffer is rebuilt because Draw then uses texturecoordBuffer.
        for (int i = 0; i < 8; i++) {
            scaletexturecoord[i] = texturecoord[i];
        }
    }

    /**
     * Current zoom window in texture space; setLastPosition reads it back as the start of the next
     * zoom.
     */
    public float[] scaletexturecoord = {1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f};

    /**
     * Null until GenScalecorrds first runs.
     */
    private FloatBuffer ScaletexturecoordBuffer;

    private int mTextureUniformHandle;
    private int mTextureCoordinateHandle;
    /**
     * Uptime in ms of the last playback texture fetch.
     */
    private long videolastTime = 0;
    /**
     * Last handle from GetPlaybackTexture; 0 means no frame, and frames between fetches reuse it.
     */
    private int videoTextureHandle = 0;

    //绘制视频
    public void Draw(float[] mvpMatrix) {
        // Inertial sliding runs only while both speeds are above 10 either way. Since DelayMove
        // divides each speed by 1.05 every frame, the glide always ends after a finite number of
        // frames.
        if (Math.abs(mLastSpeedX) > 10 && Math.abs(mLastSpeedY) > 10) {
            DelayMove();
        }
        // Rebuilt every frame so pans, flings and zoom changes since the last frame take effect.
        if (nscaleRate > 1) {
            GenScalecorrds();
        } else {
            ResetScalecoord();
        }

        GLES20.glUseProgram(mProgram);

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, vertexsquarBuffer);

        // get handle to fragment shader's vColor member
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");

        // One vec4: opaque white.
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);


        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // This bind is repeated below; the next if makes the final choice of texture.
        if (!cangetvideo) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.backgroundTextureHandle);//绑定背景纹理
        } else {//按renderer.randererSpeed间隔获取一次视频纹理
            // Throttle: fetch a new texture only when more than randererSpeed ms have passed since
            // the last fetch.
            if (SystemClock.uptimeMillis() - videolastTime > renderer.randererSpeed) {
                videolastTime = SystemClock.uptimeMillis();
                videoTextureHandle = renderer.connect.GetPlaybackTexture();
            }
        }
        // Handle 0 means no video frame is available yet, so the background is shown. This also
        // happens while cangetvideo is true; while it is false, the last video frame is not shown.
        if (!cangetvideo || videoTextureHandle == 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.backgroundTextureHandle);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoTextureHandle);
            // Once a video frame has been bound this stays true, since nothing in this class
            // resets it; it gates the record badge.
            isplay = true;
        }
        // The sampler reads texture unit 0, activated above.
        GLES20.glUniform1i(mTextureUniformHandle, 0);

        if (nscaleRate > 1) {
            // Builds the buffer if it was never created; GenScalecorrds above normally creates it
            // earlier in this call.
            if (ScaletexturecoordBuffer == null) {
                Log.d("ScaletexturecoordBuffer", "ScaletexturecoordBuffer is null");
                GenScalecorrds();
            }
            // Rewind so GL reads from the first coordinate.
            ScaletexturecoordBuffer.position(0);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle,
                    2,
                    GLES20.GL_FLOAT,
                    false,
                    0,
                    ScaletexturecoordBuffer);
        } else {
            texturecoordBuffer.position(0);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle,
                    2,
                    GLES20.GL_FLOAT,
                    false,
                    0,
                    texturecoordBuffer);
        }
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);


        // get handle to shape's transformation matrix
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");


        // Pass the projection and view transformation to the shader
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Draw the triangles
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, drawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);

        // Loading overlay: same program, index list and MVP matrix, but the centred 0.6 × 0.6
        // quad, full default texture coordinates and the renderer's current loading animation
        // frame.
        if (isloading) {
            mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

            GLES20.glEnableVertexAttribArray(mPositionHandle);

            GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                    GLES20.GL_FLOAT, false,
                    vertexStride, loadinganimationBuffer);
            mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
            mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

            //绘制加载动画
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.loadingAnimationTextureHandles.get(renderer.loadinganimationIndex));
            GLES20.glUniform1i(mTextureUniformHandle, 0);

            texturecoordBuffer.position(0);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle,
                    2,
                    GLES20.GL_FLOAT,
                    false,
                    0,
                    texturecoordBuffer);
            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

            // Draw the triangles
            GLES20.glDrawElements(
                    GLES20.GL_TRIANGLES, drawOrder.length,
                    GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);

            // Disable vertex array
            GLES20.glDisableVertexAttribArray(mPositionHandle);
        }

        // Record badge, shown only after playback has bound a frame; it uses the top-right
        // rectangle from setFrame and the current record animation frame.
        if (isrecord && isplay) {//绘制录像动画
            mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

            GLES20.glEnableVertexAttribArray(mPositionHandle);

            GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                    GLES20.GL_FLOAT, false,
                    vertexStride, recordanimationBuffer);
            mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
            mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

            //绘制录像动画帧
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.recordAnimationTextureHandles.get(renderer.recordanimationIndex));
            GLES20.glUniform1i(mTextureUniformHandle, 0);

            texturecoordBuffer.position(0);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle,
                    2,
                    GLES20.GL_FLOAT,
                    false,
                    0,
                    texturecoordBuffer);
            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

            // Draw the triangles
            GLES20.glDrawElements(
                    GLES20.GL_TRIANGLES, drawOrder.length,
                    GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);

            // Disable vertex array
            GLES20.glDisableVertexAttribArray(mPositionHandle);

        }

    }
}
