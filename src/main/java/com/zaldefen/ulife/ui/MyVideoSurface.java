/*
 * Renders raw video frames onto a SurfaceView, scaled to fit the view while keeping the frame's
 * aspect ratio and centered on a black background. setView supplies the view size, and resetMatrix
 * turns it into a scale matrix plus the drawn rectangle (start/stop coordinates and mScale). draw
 * rebuilds that matrix when the frame size changes or configureChanged is set. It also keeps the
 * latest unscaled frame as the snapshot bitmap.
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class MyVideoSurface extends SurfaceView{
	private  SurfaceHolder holder;
	private Bitmap snapshotBitmap;
	private Matrix matrix;
	private int start_x;
	private int start_y;
	private int stop_x;
	private int stop_y;
	private int viewWidth;
	private int viewHeight;
	private float mScale;
	/**
	 * Starts true so the first draw builds the matrix; setting it true later forces a rebuild
	 * before the next frame is drawn.
	 */
	private Boolean configureChanged = true;
	private int videoWidth=640;
	private int videoHeight=480;
	public MyVideoSurface(Context context) {
		super(context);
		holder = getHolder();
	}
	

	public void draw(byte[] data, int frame_w,int frame_h){
		// Rebuild the scale when the incoming frame size differs from the previous one or a
		// reconfiguration was requested.
		if(frame_w != videoWidth || frame_h != videoHeight || configureChanged){
			setVideoResoulution(frame_w,frame_h);
			resetMatrix();
			configureChanged = false;
		}
		ByteBuffer buffer = ByteBuffer.wrap(data, 0, frame_w*frame_h*3);
		Bitmap bitmap = Bitmap.createBitmap(frame_w,frame_h, Bitmap.Config.RGB_565);
		
		// The snapshot is replaced by the unscaled bitmap of each new frame.
		this.setSnapshotBitmap(bitmap);
		
		bitmap.copyPixelsFromBuffer(buffer);
		// Loops while configureChanged is true after posting, so a change requested during drawing
		// is applied by redrawing the same frame at once.
		do{
			if(configureChanged){
				resetMatrix();
				configureChanged = false;
			}
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap,0,0, frame_w,frame_h, matrix, true);
			// lockCanvas gives null when the surface is not available, and the frame is then
			// dropped.
			Canvas canvas = holder.lockCanvas();
			if (null == canvas) {
				return;
			}
			canvas.drawColor(Color.BLACK);//清空背景，不然会重影
			canvas.drawBitmap(scaledBitmap, start_x,start_y, null);
			holder.unlockCanvasAndPost(canvas);
		}while(configureChanged);
	}
	
	public Boolean getConfigureChanged() {
		return configureChanged;
	}
	
	public float getScale(){
		return this.mScale;
	}
	
	public Bitmap getSnapshotBitmap() {
		return snapshotBitmap;
	}

	//根据surfaceView的宽度及视频的比例，获取画图的左上角x坐标及左上角y坐标。
	public int getStartX(){
		return this.start_x;
	}
	//根据surfaceView的高度及视频的比例，获取画图的左上角y坐标及左上角y坐标。
	public int getStartY(){
		return this.start_y;
	}
	public int getStopX() {
		return stop_x;
	}

	public int getStopY() {
		return stop_y;
	}
	
	public int getViewHeight(){
		return this.viewHeight;
	}
	
	public int getViewWidth(){
		return this.viewWidth;
	}
	

	/**
	 * Picks the smaller of the width and height ratios so the whole frame fits. A zero video
	 * dimension falls back to 640x480.
	 */
	public void resetMatrix(){
		if(matrix == null)
			matrix = new Matrix();
		matrix.reset();
		if(videoWidth == 0 || videoHeight == 0){
			videoWidth = 640;
			videoHeight = 480;
		}
		float scaleX = (float) viewWidth / videoWidth;
		float scaleY = (float) viewHeight / videoHeight;
		// Example: view 1280x720 and video 640x480 give scaleX 2 and scaleY 1.5, so the else
		// branch uses 1.5, start_x (1280-960)/2 = 160, stop_x 1120, start_y 0, stop_y 720.
		if (scaleX < scaleY) {
			this.start_x = 0;
			this.start_y = (int) (((float) viewHeight - ((float) videoHeight * scaleX)) / 2);
			this.stop_x = viewWidth;
			this.stop_y = (int) ((float) start_y + ((float) videoHeight * scaleX));
			this.mScale = scaleX;
		} else {
			scaleX = scaleY;
			this.start_x = (int) (((float) viewWidth - ((float) videoWidth * scaleX)) / 2);
			this.start_y = 0;
			this.stop_x = (int) ((float) start_x + ((float) videoWidth * scaleX));
			this.stop_y = viewHeight;
			this.mScale = scaleY;
		}
		// The same factor on both axes keeps the aspect ratio.
		matrix.postScale(scaleX, scaleX);
	
	}
	public void setConfigureChanged(Boolean configureChanged) {
		this.configureChanged = configureChanged;
		Log.v("MyVideoSurface","viewWidth = "+viewWidth+" viewHeight"+viewHeight);
	}

	public void setSnapshotBitmap(Bitmap snapshotBitmap) {
		this.snapshotBitmap = snapshotBitmap;
	}
	public void setVideoResoulution(int frame_w,int frame_h){
		videoHeight = frame_h;
		videoWidth = frame_w;
	}
	/**
	 * Only stores the size; it is used at the next resetMatrix, for example after
	 * setConfigureChanged(true).
	 */
	public void setView(int viewWidth, int viewHeight) {
		this.viewHeight = viewHeight;
		this.viewWidth = viewWidth;

	}
	
}
