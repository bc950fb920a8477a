/*
 * Renders incoming video frames through a Quard as a GLSurfaceView renderer with flip, mirror,
 * zoom and pan. On the GL thread, onSurfaceCreated creates the Quard and resets scale,
 * onSurfaceChanged sets the viewport and projection, and onDrawFrame builds one matrix each frame
 * and hands it to Quard.draw. Other threads push frames with pushBuffer and change the view
 * through the setters. Panning is bounded by limits that setScale derives from the zoom level.
 */
package dordemex.net.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zaldefen.sdk.debug.dbg;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRender implements GLSurfaceView.Renderer{

	
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjMatrix = new float[16];
	private final float[] mVMatrix = new float[16];
	private final float[] mRotationMatrix = new float[16];
	private Quard mQuard;
	
	/**
	 * Written by the setters on other threads and read in onDrawFrame on the GL thread.
	 */
	private volatile float mAngle = 0.0f;
	private volatile float mScale = 1.0f;
	private volatile float mTransX = 0f;
	private volatile float mTransY = 0f;
	private volatile float mTransZ = 0f;
	private float mRatio = 0.75f;
	/**
	 * Pan bounds and step size, set by setScale and used by setTranslateXY and the trans methods.
	 */
	private float mMinTrans = 0, mMaxTrans = 0, mTransStep = 0;
	private boolean isMirror = false, isFlip = false;
	
	private int mScreenWidth, mSreenHeight;
	public VideoRender(int mScreenWidth, int mSreenHeight){
		super();
		this.mScreenWidth = mScreenWidth;
		this.mSreenHeight = mSreenHeight;
		
		dbg.i("视频渲染器: screen="+ this.mScreenWidth + ", " + this.mSreenHeight);
	}
	
	public void enableFlipMode(boolean enable){
		this.isFlip = enable;
	}
	
	public void enableMirrorMode(boolean enable){
		this.isMirror = enable;
	}
	
	public float getRatio(){
		return mRatio;
	}
	
	public float getRotate(){
		return mAngle;
	}
	
	public float getScale(){
		return mScale;
	}
	
	public float getTransX(){
		return mTransX;
	}
	
	public float getTransY(){
		return mTransY;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear (GLES20.GL_COLOR_BUFFER_BIT);
		
		// The eye sits at z=3 and looks toward -z, so the quad at z=0 is 3 units away; that equals
		// the frustum's near plane, whose -1..1 extent matches the quad's size.
		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 3.0f, 0f, 0f, -3.0f, 0f, 1.0f, 0.0f);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);
		if(isFlip){
			// A 180° turn about Y reverses X (left-right).
			Matrix.setRotateM(mRotationMatrix, 0, 180.0f, 0, 1.0f, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, mRotationMatrix, 0, mMVPMatrix, 0);
		}
		
		if(isMirror){
			// A 180° turn about X reverses Y (up-down).
			Matrix.setRotateM(mRotationMatrix, 0, 180.0f, 1.0f, 0, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, mRotationMatrix, 0, mMVPMatrix, 0);
		}
		
		Matrix.scaleM(mMVPMatrix, 0, mScale, mScale, 1.0f);
		// The vertex shader multiplies the position on the left, so the matrix is applied
		// transposed, and these fourth-column entries shift the vertex before the other
		// transforms.
		float matTrans[]  = { 
				1f, 0f, 0f, mTransX,
				0f, 1f, 0f, mTransY,
				0f, 0f, 1f, mTransZ,
				0f, 0f, 0f, 1f        
			};
		Matrix.multiplyMM(mMVPMatrix, 0, matTrans, 0, mMVPMatrix, 0);
		mQuard.draw(mMVPMatrix);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mQuard.resize(width, height);
		GLES20.glViewport(0, 0, width, height);
		
		// Near plane 3 and far plane 7 keep the quad at distance 3 inside the view volume.
		Matrix.frustumM(mProjMatrix, 0, -1, 1, -1, 1f, 3, 7);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		dbg.i("Render: 初始化scale=1.f, quard");
		// Scale 1 also zeroes the pan bounds and the offsets.
		setScale(1.0f);
		mQuard = new Quard();		
	}
	
	public void postTranslate(float x, float y){
		setTranslateXY(mTransX+x, mTransY+y);
	}
	
	public void pushBuffer(byte[] pixelBuffer, int width, int height){
		// Frames that arrive before onSurfaceCreated are dropped.
		if(mQuard == null){
			dbg.e("mQuard is not ready yet...");
			return;
		}
		mQuard.updateBuffer(pixelBuffer, width, height);
	}
	
	public void release(){
		if(mQuard != null){
			mQuard.release();
		}
	}
	
	public void setRatio(float ratio){
		mRatio = ratio;
	}
	
	public void setRotate(float angle){
		this.mAngle = angle;
	}
	
	public void setScale(float scale){
		this.mScale = scale;
		// The pan limit is (scale-1)/2 per axis. For example, scale 3 gives ±1 with a step of
		// 0.25. At scale 1 or less, panning is pinned to 0 and the picture centred.
		if(mScale <= 1.f){
			mMinTrans = mMaxTrans = mTransX = mTransY = 0;
		}else{
			mMaxTrans = (this.mScale-1)/2;
			mMinTrans = 0 - mMaxTrans;
			mTransStep = mMaxTrans / 4.f;
		}
	}
	
	public void setTranslateXY(float x, float y){
		// Clamps each axis to [mMinTrans, mMaxTrans]; at scale 3, an x of 1.4 becomes 1.
		if(x > mMaxTrans){
			x = mMaxTrans;
		}else if(x < mMinTrans){
			x = mMinTrans;
		}
		if(y > mMaxTrans){
			y = mMaxTrans;
		}else if(y < mMinTrans){
			y = mMinTrans;
		}
		
		dbg.i("render-setTranslateXY: x: "+this.mTransX+"=>"+x+", y: " + this.mTransY + "=>" + y);
		this.mTransX = x;
		this.mTransY = y;
	}
	
	public void toggleFlip(){
		enableFlipMode(!isFlip);
	}
	
	public void toggleMirror(){
		enableMirrorMode(!isMirror);
	}
	
	public boolean transDown(){
		// Pan is refused when mMaxTrans is 0 or one step would pass the bound; at scale 3 (step
		// 0.25), Y at 0.75 moves to 1.0, and Y at 1.0 returns false.
		if(mMaxTrans == 0 || mTransY+mTransStep > mMaxTrans){
			return false;
		}
		postTranslate(0, mTransStep);
		return true;
	}
	
	public boolean transLeft(){
		// transLeft adds one step to X and transRight subtracts one, each checked against the
		// bound it moves toward.
		if(mMaxTrans == 0 || mTransX+mTransStep > mMaxTrans){
			return false;
		}
		postTranslate(mTransStep, 0);
		return true;
	}
	
	public boolean transRight(){
		if(mMaxTrans == 0 || mTransX-mTransStep < mMinTrans){
			return false;
		}
		postTranslate(-mTransStep, 0);
		return true;
	}
	
	public boolean transUp(){
		if(mMaxTrans == 0 || mTransY-mTransStep < mMinTrans){
			return false;
		}
		postTranslate(0, -mTransStep);
		return true;
	}
}
