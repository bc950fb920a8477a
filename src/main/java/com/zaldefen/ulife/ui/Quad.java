/*
 * Renders a square spanning -1..1 in x and y at z = -1 as a textured triangle strip under OpenGL
 * ES 1.x. computeTexCoord rebuilds the native-order buffers, and draw hands them to GL.
 */
package com.zaldefen.ulife.ui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

class Quad {
	private FloatBuffer mFVertexBuffer;
	private FloatBuffer mTexBuffer;
	private ShortBuffer mIndexBuffer;
	private static final int VERTS = 4;

	public Quad() {
		computeTexCoord(1, 1, 1, 1);
	}

	public void computeTexCoord(int w, int h, int icw, int ich) {
		ByteBuffer byteBuffer = ByteBuffer
				.allocateDirect(4 /* float size */* (3 * VERTS));
		byteBuffer.order(ByteOrder.nativeOrder());
		mFVertexBuffer = byteBuffer.asFloatBuffer();

		ByteBuffer hbb = ByteBuffer.allocateDirect(4 * (VERTS * 2));
		hbb.order(ByteOrder.nativeOrder());
		mTexBuffer = hbb.asFloatBuffer();
		// This is the fraction of the texture that holds the image. For example, w=512 and icw=320
		// give scaleX=0.625.
		float scaleX = icw / (float) w;
		float scaleY = ich / (float) h;
		// Bottom vertices get t=scaleY and top vertices get t=0, so texture row 0 lands at the
		// top.
		float texCoords[] = new float[] { 0, scaleY, scaleX, scaleY, 0, 0,
				scaleX, 0 };
		short indices[] = { 0, 1, 2, 3 };
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();

		float vertices[] = new float[] { -1, -1, -1.0f, 1, -1, -1.0f, -1, 1,
				-1.0f, 1, 1, -1.0f };

		mFVertexBuffer.put(vertices);
		mTexBuffer.put(texCoords);
		mIndexBuffer.put(indices);
		// Rewinds each buffer so GL reads it from its first element.
		mFVertexBuffer.position(0);
		mTexBuffer.position(0);
		mIndexBuffer.position(0);

	}

	public void draw(GL10 gl) {
		// The arrays take effect only if the caller has enabled the vertex and texture-coordinate
		// client states and bound a texture.
		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
		// Enable the texture state
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);

		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT,
				mIndexBuffer);
	}
}
