/*
 * Draws one textured quad with OpenGL ES 2.0 from an RGB byte frame that another thread supplies.
 * The constructor builds direct, native-order vertex and index buffers, loads the shader program
 * and creates the texture, so it needs a current GL context. A producer calls updateBuffer to copy
 * a frame and its size into the shared mPicBuffer. draw then uploads that buffer as the texture
 * and draws two triangles. Both methods take one lock, and the mReading and mWriting flags make a
 * write wait for a running draw and a draw wait for a running write.
 */
package dordemex.net.gl;

import android.opengl.GLES20;

import com.zaldefen.sdk.debug.dbg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class Quard {
	
	protected static final int FLOAT_SIZE_BYTES = 4;
	protected static final int VERTICES_DATA_POS_OFFSET = 0;
	protected static final int VERTICES_DATA_UV_OFFSET = 3;
	/**
	 * Each vertex is five floats (X, Y, Z, U, V), so the stride is 20 bytes; the offsets above
	 * count floats and are used as buffer positions, not byte offsets.
	 */
	protected static final int VERTICES_DATA_STRIDE_BYTES = (3+2) * FLOAT_SIZE_BYTES;
	protected static final int COORDS_PER_VERTEX = 3;
	
	protected int mSurfaceWidth, mSurfaceHeight;
	protected int mVideoWidth, mVideoHeight = 1;
	
	protected int mLastWidth = 0;
	protected int mLastHeight = 0;
	protected int mSreenWidth,mScreenHeight;
	
	private int mProgram;
	private int sH264TextureHandle;
	private int aPositionHandle;
	private int aTexCoordHandle;
	private int mMVPMatrixHandle;

	private int mTexture;
	
	private ByteBuffer mPicBuffer;
	
	private Lock mLock = new ReentrantLock();
	private final Condition mWriteCond = mLock.newCondition();  
	private final Condition mReadCond = mLock.newCondition();
	private boolean mReading = false, mWriting = false;
	
	private final String vShaderStr =  
			new StringBuffer()
			.append("uniform mat4 uMVPMatrix;")
			.append("attribute vec4 aPosition;") 
			.append("attribute vec2 aTexCoord;")   
			.append("varying vec2 vTexCoord;")    
			.append("void main() {")    
			.append("vTexCoord = aTexCoord;")        
			.append("gl_Position = aPosition * uMVPMatrix;")   
		    .append("}" )
			.toString();    
	
	private final String fShaderStr = 
			new StringBuffer()
			.append("precision mediump float;")   
			.append("varying vec2 vTexCoord;")   
			.append("uniform sampler2D sH264Texture;")   
			.append("void main(){")    
			.append("gl_FragColor = texture2D( sH264Texture, vTexCoord );")   
			.append("}" ) 
			.toString();    
		
	 
	/**
	 * Corners run top-left, bottom-left, bottom-right, top-right; V is 0 where Y is 1, so the
	 * first row of the frame lands at the top of the quad.
	 */
	private final float[] mVerticesData = { 
			// X, Y, Z, U, V  
			-1.f,  1.f, 0.0f, 0.f, 0.f,  
			-1.f, -1.f, 0.0f, 0.f, 1.f,  
			1.f, -1.f, 0.0f, 1.f, 1.f,  
			1.f, 1.f, 0.0f, 1.f, 0.f, 	
	};

	/**
	 * Triangles 0-1-2 and 0-2-3 share the 0-2 diagonal and together cover the quad.
	 */
	private final short[] mIndicesData =
	{ 0, 1, 2, 0, 2, 3 };
	
	private FloatBuffer mVertices;
	private ShortBuffer mIndices;
	private ByteBuffer mVerticesBB;
	private ByteBuffer mIndicesBB;
	
	public Quard(){		
		mVertices = ByteBuffer.allocateDirect(mVerticesData.length*FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertices.put(mVerticesData).position(0);
		// Short.SIZE/Byte.SIZE is 2 bytes per index, so the six indices take 12 bytes.
		mIndices = ByteBuffer.allocateDirect(mIndicesData.length * Short.SIZE/Byte.SIZE).order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndices.put(mIndicesData).position(0);
		mProgram = ESShader.loadProgram(vShaderStr, fShaderStr);
			
		int[] textures = new int[1];		
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		mTexture = textures[0];
		
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);   
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		
		try{
			// initial RGB frame buffer for 640x480
			mPicBuffer = ByteBuffer.allocateDirect(640 * 480 * 3);
			mPicBuffer.order(ByteOrder.nativeOrder());
			mPicBuffer.position ( 0 );
		}catch(Exception e){
			dbg.e(e.getMessage());
		}
	}

	public void draw(float[] mvpMatrix){
		mLock.lock();
		try{
			// await releases the lock while waiting, so a writer can finish and signal mReadCond.
			while(mWriting){
				mReadCond.await();
			}
			mReading = true;
			GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glUseProgram(mProgram);		
			aPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
			aTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
			// The buffer's position sets where the attribute pointer starts: position 0 gives XYZ,
			// and position 3 below gives UV, each stepping 20 bytes per vertex.
			mVertices.position(VERTICES_DATA_POS_OFFSET);  
			GLES20.glEnableVertexAttribArray(aPositionHandle);  
			GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, mVertices);  
			mVertices.position(VERTICES_DATA_UV_OFFSET);
			GLES20.glEnableVertexAttribArray(aTexCoordHandle);
			GLES20.glVertexAttribPointer(aTexCoordHandle, 2, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, mVertices);            
			sH264TextureHandle = GLES20.glGetUniformLocation(mProgram, "sH264Texture");
			mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
			GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0); 
			mPicBuffer.flip();				
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
			// The whole frame is re-uploaded on every draw with the current video size; GL_RGB
			// with unsigned bytes reads width * height * 3 bytes.
			GLES20.glTexImage2D ( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, mVideoWidth, mVideoHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, mPicBuffer );
			// Unit 0 here matches the sampler value of 0 set two lines below.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
			GLES20.glUniform1i(sH264TextureHandle, 0);		
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT,  mIndices );
			mReading = false;
			mReadCond.signalAll(); 
		}catch(Exception e){
			dbg.e("get drawing buffer err", e);
		}finally{
			mLock.unlock();
		}
	}
	
	public void release() {  
	}  
	
	public void resize(int w, int h){
		dbg.i("Render resize:" + w + "," + h);
		mSurfaceWidth = w;
		mSurfaceHeight = h;
	}
	
	public boolean updateBuffer(byte[] pixelBuffer, int width, int height){
		boolean rt = true;
		mLock.lock();
		try{
			// A writer first waits for any other writer, then for a draw in progress, before it
			// touches the buffer.
			while(mWriting){
				mWriteCond.await();
			}
			while(mReading){
				mReadCond.await();
			}	
			mWriting = true;
			this.mVideoWidth = width;
			this.mVideoHeight = height;
			// len is the larger of the array length and width * height * 3; for example, 1280x720
			// needs 2,764,800 bytes, which is above the initial capacity, so a new direct buffer
			// is allocated.
			int len = Math.max(pixelBuffer.length, width*height*3);
			mPicBuffer.clear();
			if(mPicBuffer.capacity() < len){
				dbg.e("copy buffer. clear... relocate to: " + len);
				mPicBuffer = ByteBuffer.allocateDirect(len).order(ByteOrder.nativeOrder());
			}
			mPicBuffer.rewind();
			// put copies the whole array, which fits because capacity is at least len, and len is
			// at least the array length.
			mPicBuffer.put ( pixelBuffer );
			// flip sets the limit to the bytes just written and moves the position back to 0.
			mPicBuffer.flip();
			rt = true;
			mWriting = false;
			// Wakes one waiting writer and one waiting draw.
			mWriteCond.signal();
			mReadCond.signal();
		}catch(Exception e){
			// Failure is reported only through the false return value.
			rt = false;
			dbg.e("write buffer err.................", e);
		}finally{
			mLock.unlock();
		}
		return rt;
	}	
}
