package dordemex.net.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 * The live picture: a GLSurfaceView whose VideoRender draws the decoded RGB frames. Two fingers
 * zoom (1x to 4x); a drag pans the zoomed picture one step, and where it can pan no further (or
 * is not zoomed) it asks the listener to turn the camera: 0 up, 1 down, 2 left, 3 right (the
 * picture pulled down, up, right, left).
 */
public class VideoSurface extends GLSurfaceView {

	public interface OnTranslationRequestListener {
		void onTranslationRequest(int xy);
	}

	private static final float DRAG_STEP = 40f;
	private final VideoRender mRender;
	private OnTranslationRequestListener mListener;
	private float mDownX, mDownY, mStartDist, mStartScale;

	public VideoSurface(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mRender = new VideoRender(dm.widthPixels, dm.heightPixels);
		setEGLContextClientVersion(2);
		setRenderer(mRender);
	}

	/** What the decoder draws into. */
	public VideoRender getSurface() {
		return mRender;
	}

	public void pushBuffer(byte[] pixelBuffer, int width, int height) {
		mRender.pushBuffer(pixelBuffer, width, height);
	}

	public void setRatio(float ratio) {
		mRender.setRatio(ratio);
	}

	public void release() {
		mRender.release();
	}

	public void setOnTranslationRequestListener(OnTranslationRequestListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartDist = distance(e);
			mStartScale = mRender.getScale();
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() > 1) {
				if (mStartDist > 0)
					mRender.setScale(Math.max(1f, Math.min(4f, mStartScale * distance(e) / mStartDist)));
				break;
			}
			float dx = e.getX() - mDownX, dy = e.getY() - mDownY;
			if (Math.max(Math.abs(dx), Math.abs(dy)) < DRAG_STEP)
				break;
			// as the player's fling: pulling the picture down looks up, pulling it right looks left
			int xy = Math.abs(dy) > Math.abs(dx) ? (dy > 0 ? 0 : 1) : (dx > 0 ? 2 : 3);
			boolean panned = xy == 0 ? mRender.transUp() : xy == 1 ? mRender.transDown()
					: xy == 2 ? mRender.transLeft() : mRender.transRight();
			if (!panned && mListener != null)
				mListener.onTranslationRequest(xy);
			mDownX = e.getX();
			mDownY = e.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mStartDist = 0;
			mDownX = e.getX(e.getActionIndex() == 0 ? 1 : 0);
			mDownY = e.getY(e.getActionIndex() == 0 ? 1 : 0);
			break;
		default:
			break;
		}
		return true;
	}

	private static float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}
}
