/*
 * Renderer type that also accepts a display scale and new frame data.
 */
package com.zaldefen.ulife.ui;

import android.opengl.GLSurfaceView;

public abstract class VideoRenderBase implements GLSurfaceView.Renderer {
    public abstract void setScale(float scale);
    public abstract void update(byte[] data, int w, int h);
}
