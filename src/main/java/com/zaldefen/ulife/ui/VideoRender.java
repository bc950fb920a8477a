/*
 * Renders incoming RGB video frames with OpenGL ES 1.x by uploading each frame into one texture
 * and drawing it on a quad inside a -1..1 orthographic view. update() stores the latest frame and
 * its size, sets imageReady and asks the view to draw; onDrawFrame() then uploads the frame on the
 * GL thread and clears the flag. The texture is reallocated at power-of-two size whenever
 * shouldInit is set, which a surface size change or setReinit() does. update() and onDrawFrame()
 * are synchronized on the renderer, so a frame's array and size are read as one set.
 */
package com.zaldefen.ulife.ui;

import android.opengl.GLSurfaceView;

import com.zaldefen.sdk.debug.dbg;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class VideoRender extends VideoRenderBase
{

    /**
     * Latest frame, held by reference and read as frameWidth*frameHeight RGB bytes (three per
     * pixel) at upload time on the GL thread.
     */
    private byte[] image;

    /**
     * Asks for texture reallocation, but it is only acted on in a draw that also has a new frame
     * with a non-zero width.
     */
    private boolean shouldInit = false;

    private boolean imageReady = false;

    private int surfaceWidth;

    private int surfaceHeight;

    private int frameWidth;

    private int frameHeight;

    private float xScale = 1;

    private float yScale = 1;

    private float zScale = 1;

    private float zoomedScale;

    private int mTextureID;

    private Quad mQuad;

    private GLSurfaceView surface;

    public VideoRender(GLSurfaceView surface){
        this.surface = surface;
        mQuad = new Quad();
    }

    /**
     * Doubles from 1 until the size is reached, giving the smallest power of two not below size:
     * 640 gives 1024, 480 gives 512, and 0 or 1 gives 1.
     */
    private int getAlignedSize(int size) {
        int s = 1;
        for (; s < size; s *= 2);
        return s;
    }


    public float getZoomedScale() {
        return zoomedScale;
    }

    public synchronized void onDrawFrame(GL10 gl)
    {
        dbg.d("----------------------------------");
        dbg.d(String.format("new frame: %dx%d, ready=%s", frameWidth, frameHeight, imageReady));

        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-1, 1, -1, 1, 0, 2); // origin at middle of Surface

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // setScale() sets only x and y, so z stays 1 and the quad's depth is unchanged.
        gl.glScalef(xScale, yScale, zScale);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        if (imageReady)
        {
            // The padded texture must exist before the sub-image write below, which needs storage
            // of at least frameWidth x frameHeight; a 640x480 frame gets a 1024x512 texture filled
            // with zero bytes.
            if (shouldInit && frameWidth != 0)
            {
                final int tw = getAlignedSize(frameWidth);
                final int th = getAlignedSize(frameHeight);

                dbg.e(String.format("surface-size: %dx%d", surfaceWidth, surfaceHeight));
                dbg.e(String.format("frame-size: %dx%d", frameWidth, frameHeight));
                dbg.e(String.format("texture-size: %dx%d", tw, tw));

                byte[] pix = new byte[tw * th * 3];
                ByteBuffer pixels = ByteBuffer.wrap(pix);
                pixels.position(0);

                gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB,
                        tw, th, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixels);

                mQuad.computeTexCoord(tw, th, frameWidth, frameHeight);
                // Re-runs the viewport and zoom math with the stored surface size now that the
                // frame size is known; the size is unchanged, so this does not set shouldInit
                // again.
                onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
                shouldInit = false;
            }

            final ByteBuffer byteBuff = ByteBuffer.wrap(image);
            byteBuff.position(0);

            dbg.i("byteBuff.size=" + (byteBuff == null ? "" : byteBuff.capacity()));
            dbg.i(String.format("size=%dx%d", frameWidth, frameHeight));

            // Writes the frame at the texture origin; the rest of the padded texture keeps the
            // zeros from allocation.
            gl.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, frameWidth, frameHeight,
                    GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, byteBuff);
            // Cleared so later draws with no new update() redraw the same texture without
            // uploading it again.
            imageReady = false;

        }

        mQuad.draw(gl);
    }

    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        dbg.d(String.format("Surface: %d, %d", w, h));
        gl.glViewport(0, 0, w, h);

        // Also true on the first call, since both sizes start at 0.
        if (surfaceWidth != w || surfaceHeight != h)
        {
            shouldInit = true;
        }

        surfaceWidth = w;
        surfaceHeight = h;

        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();

        float ws = 1;
        // With no frame yet, ws stays 1 and wf is the surface aspect ratio, so a 1080x1920 surface
        // stores 0.5625.
        float wf = (float) surfaceWidth / ((float) surfaceHeight);
        if (frameWidth * frameHeight > 0)
        {
            ws = (float) surfaceHeight / ((float) frameHeight);
            wf = (float) surfaceWidth / frameWidth;
        }

        // Keeps the smaller ratio, the one at which the whole frame fits in the surface: a
        // 1080x1920 surface and a 640x480 frame give ws = 4 and wf = 1.6875, so 1.6875 is stored.
        if (wf > ws)
        {
            this.setZoomedScale(ws);
        }
        else
        {
            this.setZoomedScale(wf);
        }
        gl.glOrthof(-1, 1, -1, 1, 0, 2); // origin at middle of Surface

    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        gl.glDisable(GL11.GL_DITHER);
        gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST);

        gl.glClearColor(0.25f, 0.25f, 0.25f, 1);
        gl.glShadeModel(GL11.GL_SMOOTH);

        gl.glEnable(GL11.GL_TEXTURE_2D); // Enable Texture Mapping

        // Creates the single texture used for every frame; it stays bound, because no other
        // texture is bound here.
        int[] mTexture = new int[1];
        gl.glGenTextures(1, mTexture, 0);
        mTextureID = mTexture[0];

        gl.glBindTexture(GL11.GL_TEXTURE_2D, mTextureID);

        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                (float) GL11.GL_NEAREST);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
                (float) GL11.GL_LINEAR);
        // Clamping keeps linear filtering at the quad's edges from pulling in texels from the
        // opposite side.
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
                (float) GL11.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
                (float) GL11.GL_CLAMP_TO_EDGE);

        // onDrawFrame sets GL_MODULATE at the start of every frame, so this mode holds only until
        // the first draw.
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,
                (float) GL11.GL_REPLACE);

        // A 1x1 RGB placeholder of zero bytes gives the texture defined storage before the first
        // frame arrives.
        byte[] pix = new byte[3];
        ByteBuffer pixels = ByteBuffer.wrap(pix);
        gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, 1, 1, 0,
                GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixels);
    }

    public void setReinit()
    {
        this.shouldInit = true;
    }

    public void setZoomedScale(float scale)
    {
        zoomedScale = scale;
    }

    @Override
    public void setScale(float scale)
    {
        xScale = scale * 1;
        yScale = scale * 1;
    }

    public void setOrientation(Orientation orientation) {

    }

    @Override
    public synchronized void update(byte[] image, int w, int h) {
        dbg.e(String.format("update: %dx%d", w, h));
        this.frameHeight = h;
        this.frameWidth = w;
        this.image = image;
        // If several updates come before one draw, only the last array is uploaded.
        imageReady = true;

        // Without a surface, a stored frame is only picked up when the view draws on its own.
        if(this.surface != null) {
            this.surface.requestRender();
        }
    }

    public enum Orientation
    {
        HORIZONTAL, VERTICAL,
    }
}
