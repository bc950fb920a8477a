/*
 * Renders incoming RGBA video frames with OpenGL ES 1.x: update() stores the latest frame and sets
 * imageReady, and onDrawFrame() uploads it into one texture and draws it on a quad that fills the
 * view. Whenever a surface size change or setReinit() sets shouldInit, the texture is reallocated
 * at power-of-two size and the nested Quad's texture coordinates are recomputed, so only the
 * frame's part of the padded texture is sampled. onDrawFrame sets no projection of its own and
 * relies on onSurfaceChanged() leaving a -1..1 orthographic projection with an identity modelview.
 * Lighting arrays and buffers are built by calling initLightData() and then initLightBuffer().
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.zaldefen.sdk.debug.dbg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class VideoRenderBak implements GLSurfaceView.Renderer
{
    /**
     * Format, type and internal format used for every upload; frames must hold 4 bytes per pixel,
     * the value of COLOR_SPACE_COUNT.
     */
    public static final int IMG_FMT = GL10.GL_RGBA; // pixel format
    public static final int IMG_TYPE = GL10.GL_UNSIGNED_BYTE; // data type
    public static final int IMG_INNER_FMT = GL10.GL_RGBA;
    public static final int COLOR_SPACE_COUNT = 4;
    public static final Bitmap.Config IMG_CFG_SAVED = Bitmap.Config.ARGB_8888;

    /**
     * Latest frame, held by reference and read as frameWidth*frameHeight*4 bytes at upload.
     */
    private byte[] image;

    private boolean shouldInit = false;

    private boolean imageReady = false;

    private int surfaceWidth;

    private int surfaceHeight;

    private int frameWidth;

    private int frameHeight;

    private Quad mQuad;

    private float[] lightAmbient;

    private float[] lightDiffuse;

    private float[] lightPosition;

    private FloatBuffer AmbientBuffer;

    private FloatBuffer diffuseBuffer;

    private FloatBuffer positionBuffer;

    private float zoomedScale;

    private int mTextureID;

    public VideoRenderBak(Context context)
    {

        super();
        mQuad = new Quad();
    }

    /**
     * Shifts left from 1 until the size is reached, giving the smallest power of two not below
     * size: 720 gives 1024 and 1280 gives 2048.
     */
    private int getAlignedSize(int size)
    {
        int s = 1;
        for (; s < size; s <<= 1)
            ;
        return s;
    }

    /**
     * Needs initLightData() first, or the arrays are null. Each buffer holds 6 times its array's
     * floats (4 bytes each, so 96 bytes for 4 floats), but only the first 4 are written. Each
     * position is reset to 0 so GL reads from the start.
     */
    private void initLightBuffer()
    {
        // 创建环境光光源数据缓冲
        ByteBuffer ambientBB = ByteBuffer.allocateDirect(lightAmbient.length * 4 * 6);
        ambientBB.order(ByteOrder.nativeOrder());
        AmbientBuffer = ambientBB.asFloatBuffer();
        AmbientBuffer.put(lightAmbient);
        AmbientBuffer.position(0);

        // 创建散射光光源数据缓冲
        ByteBuffer diffuseBB = ByteBuffer.allocateDirect(lightDiffuse.length * 4 * 6);
        diffuseBB.order(ByteOrder.nativeOrder());
        diffuseBuffer = diffuseBB.asFloatBuffer();
        diffuseBuffer.put(lightDiffuse);
        diffuseBuffer.position(0);

        // 创建光源位置数据缓冲
        ByteBuffer positionBB = ByteBuffer.allocateDirect(lightPosition.length * 4 * 6);
        positionBB.order(ByteOrder.nativeOrder());
        positionBuffer = positionBB.asFloatBuffer();
        positionBuffer.put(lightPosition);
        positionBuffer.position(0);
    }

    private void initLightData()
    {
        lightAmbient = new float[] { 0.5f, 0.5f, 0.5f, 1f };
        lightDiffuse = new float[] { 1f, 1f, 1f, 1f };
        // A fourth component of 1 makes this a positional light at (0, 0, 2).
        lightPosition = new float[] { 0f, 0, 2, 1f };
    }

    public float getZoomedScale()
    {
        return zoomedScale;
    }

    public void onDrawFrame(GL10 gl)
    {
        {

            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glMatrixMode(GL10.GL_MODELVIEW);

            gl.glLoadIdentity();

            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

            if (imageReady)
            {
                // Reallocation needs a new frame with a non-zero width; a 1280x720 frame gets a
                // zero-filled 2048x1024 RGBA texture.
                if (shouldInit && frameWidth != 0)
                {
                    final int tw = getAlignedSize(frameWidth);
                    final int th = getAlignedSize(frameHeight);

                    dbg.d("texture: " + tw + " " + tw);
                    ByteBuffer pixels = ByteBuffer.wrap(new byte[tw * th * COLOR_SPACE_COUNT]);
                    pixels.position(0);

                    gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, IMG_INNER_FMT, tw, th, 0, IMG_FMT, IMG_TYPE, pixels);

                    // The texture coordinates must follow the new padded size, or the quad would
                    // also sample the empty padding.
                    mQuad.computeTexCoord(tw, th, frameWidth, frameHeight);
                    // Re-runs the zoom math with the stored surface size now that the frame size
                    // is known; the size is unchanged, so shouldInit is not set again.
                    onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
                    shouldInit = false;
                }

                final ByteBuffer byteBuff = ByteBuffer.wrap(image);
                byteBuff.position(0);
                dbg.e(String.format("glTexSub..%sx%s", frameWidth, frameHeight));
                // Writes the frame at the texture origin; the padding keeps its zeros.
                gl.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, frameWidth, frameHeight, IMG_FMT, IMG_TYPE, byteBuff);

                gl.glEnable(GL11.GL_TEXTURE_2D);
                // Replaces the blend function set in onSurfaceCreated, and stays in effect for
                // later frames because GL state persists.
                gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                gl.glEnable(GL11.GL_BLEND);

                // This draws four vertices from mQuad's buffers, set here as mQuad.draw sets them.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mQuad.mFVertexBuffer);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mQuad.mTexBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

                // Cleared so later draws redraw the same texture without uploading it again.
                imageReady = false;
            }

            // Runs on every draw, so the last uploaded frame, or the 1x1 placeholder before any
            // frame arrives, is shown again.
            mQuad.draw(gl);
        }
    }

    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        dbg.d(String.format("Surface: %d, %d", w, h));
        gl.glViewport(0, 0, w, h);

        // True on the first call too, since both sizes start at 0.
        if (surfaceWidth != w || surfaceHeight != h)
        {
            shouldInit = true;
        }

        surfaceWidth = w;
        surfaceHeight = h;

        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();
        float ws = 1;
        float wf = (float) surfaceWidth / (float) surfaceHeight;
        // With a frame, ws and wf are the height and width ratios and the smaller is stored: a
        // 1080x1920 surface and a 1280x720 frame give ws of about 2.67 and wf = 0.84375, so
        // 0.84375 is stored.
        if (frameWidth * frameHeight > 0)
        {
            ws = (float) surfaceHeight / (float) frameHeight;
            wf = (float) surfaceWidth / frameWidth;
        }
        if (wf > ws)
        {
            this.setZoomedScale(ws);
        }
        else
        {
            this.setZoomedScale(wf);
        }
        gl.glOrthof(-1, 1, -1, 1, 0, 2); // origin at middle of Surface

        // Leaves the modelview matrix selected and reset, so onDrawFrame can draw straight away,
        // including when it calls this in the middle of a frame.
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {

        dbg.i("create surface: " + "");
        gl.glDisable(GL11.GL_DITHER);

        gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST);

        gl.glClearColor(0.25f, 0.25f, 0.25f, 1);
        gl.glShadeModel(GL11.GL_SMOOTH);

        gl.glDepthFunc(GL11.GL_LEQUAL);

        gl.glEnable(GL11.GL_TEXTURE_2D); // Enable Texture Mapping

        int[] mTexture = new int[1];
        gl.glGenTextures(1, mTexture, 0);
        mTextureID = mTexture[0];

        gl.glBindTexture(GL11.GL_TEXTURE_2D, mTextureID);

        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, (float) GL11.GL_NEAREST);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, (float) GL11.GL_LINEAR);

        // A 1x1 placeholder of COLOR_SPACE_COUNT zero bytes gives the texture storage before the
        // first frame.
        byte[] tmp = new byte[COLOR_SPACE_COUNT];
        ByteBuffer pixels = ByteBuffer.wrap(tmp);
        gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, IMG_INNER_FMT, 1, 1, 0, IMG_FMT, IMG_TYPE, pixels);

        gl.glEnable(GL11.GL_TEXTURE_2D);
        // With GL_ONE as the source factor, source colour is added unscaled; onDrawFrame switches
        // the source factor to GL_SRC_ALPHA once a frame arrives.
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL11.GL_BLEND);
    }

    public void setReinit()
    {
        this.shouldInit = true;
    }

    public void setZoomedScale(float scale)
    {
        zoomedScale = scale;
    }

    /**
     * Only stores the reference and size and sets the flag; nothing here requests a draw, so the
     * frame is picked up on the view's next draw.
     */
    public void update(byte[] image, int w, int h)
    {
        this.frameHeight = h;
        this.frameWidth = w;
        this.image = image;
        imageReady = true;
    }

    public void setOrientation(Orientation orientation)
    {
    }

    public enum Orientation
    {
        HORIZONTAL, VERTICAL,
    }

    /**
     * Quad that fills the view, whose texture coordinates select the filled part of a padded
     * texture; as a non-static inner class it needs an enclosing renderer.
     */
    class Quad
    {

        private static final int VERTS = 4;

        // Our mesh data stored in float buffers.
        private FloatBuffer mFVertexBuffer;
        /**
         * Holds indices 0 to 3 in order, drawn as one triangle strip.
         */
        private ShortBuffer mIndexBuffer;

        /** The texture buffer */
        private FloatBuffer mTexBuffer;

        public Quad()
        {
            // Sizes of 1 map the whole texture, which matches the 1x1 placeholder.
            computeTexCoord(1, 1, 1, 1);
        }

        /**
         * Builds new direct buffers in native byte order on each call: 12 vertex floats, 8 texture
         * floats and 4 shorts. rw and rh are the frame's share of the padded texture, so 640x480
         * in 1024x512 gives rw = 0.625 and rh = 0.9375.
         */
        public void computeTexCoord(int textureW, int textureH, int w, int h)
        {
            // 顶点坐标
            ByteBuffer vbb = ByteBuffer.allocateDirect(12 * 4);
            vbb.order(ByteOrder.nativeOrder());
            this.mFVertexBuffer = vbb.asFloatBuffer();

            // 纹理坐标
            ByteBuffer tbb = ByteBuffer.allocateDirect(32);
            tbb.order(ByteOrder.nativeOrder());
            mTexBuffer = tbb.asFloatBuffer();

            float rw = ((float) w) / ((float) textureW);
            float rh = ((float) h) / (float) textureH;

            // Bottom vertices get t = rh and top vertices get t = 0, so the first uploaded row
            // appears at the top of the view.
            float[] texCoordinates =
            { 0f, rh, rw, rh, 0f, 0f, rw, 0f };
            short[] indices = new short[]
            { 0, 1, 2, 3 };

            // The index buffer.
            ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
            ibb.order(ByteOrder.nativeOrder());
            this.mIndexBuffer = ibb.asShortBuffer();

            // In strip order the corners are bottom-left, bottom-right, top-left and top-right,
            // which gives two triangles covering the view. z = -1 lies inside the orthographic
            // near/far range of 0 to 2.
            float[] vertices =
            {
              -1.0f, -1.0f, -1.0f, // LRF
              1.0f, -1.0f, -1.0f, // RLF
              -1.0f, 1.0f, -1.0f, // LUF
              1.0f, 1.0f, -1.0f // RUF
            };

            this.mFVertexBuffer.put(vertices);
            this.mTexBuffer.put(texCoordinates);
            this.mIndexBuffer.put(indices);

            // The positions are reset so GL reads each buffer from its first element.
            this.mFVertexBuffer.position(0);
            this.mTexBuffer.position(0);
            this.mIndexBuffer.position(0);
        }

        public void draw(GL10 gl)
        {
            // Counter-clockwise winding.
            gl.glFrontFace(GL10.GL_CCW);

            // With culling off, the winding set above hides neither triangle.
            gl.glDisable(GL10.GL_CULL_FACE);

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
            gl.glEnable(GL10.GL_TEXTURE_2D);

            // 设置纹理UV坐标
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);

            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, VERTS, // number of vertices.
                    GL10.GL_UNSIGNED_SHORT, this.mIndexBuffer);
        }
    }
}
