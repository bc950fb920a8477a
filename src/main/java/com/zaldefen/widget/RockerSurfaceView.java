/*
 * Draws a joystick knob over a circular background on a SurfaceView and turns touches into
 * direction and tap-count codes for a listener. surfaceCreated starts a thread that redraws about
 * every 50 ms from cursorLeft and cursorTop, and surfaceDestroyed stops and joins it. onTouchEvent
 * writes those fields on the UI thread and keeps the cursor inside a circle of radius fgR. Once a
 * press lasts 150 ms, it reports one of four directions, at most once per 600 ms. Short taps are
 * counted through delayed Handler messages, and single, double or triple is reported after taps
 * stop for 300 ms.
 */
package com.zaldefen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.R;

public class RockerSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Serves twice: as the longest gap from one release to the next press that still counts as a
     * combo, and as the delay before a tap count is reported.
     */
    private static final long COMBO_CLICKS_INTERVAL = 300L;
    private static final long DRAG_VALIDATE_INTERVAL = 600L;
    private static final int MSG_CLICK_TIMEOUT = 0;
    private static final int MSG_DOUBLE_CLICK = 2;
    private static final int MSG_SINGL_CLICK = 1;
    private static final int MSG_TRIPPLE_CLICK = 3;
    /**
     * A press shorter than this is a tap. A press held this long fires MSG_CLICK_TIMEOUT, which
     * enables direction reports.
     */
    private static final long VALIDATE_CLICK_INNER_TIME = 150L;
    private Bitmap bgBmp;
    private float cursorLeft = 0;
    private float cursorTop = 0;
    private Bitmap fgBmp;
    private float rockerDefaultLeft=0;
    private float rockerDefaultTop=0;
    private Bitmap cursorBmp;
    private Canvas mCanvas;
    HandleCallbackListener mHandleCbLtn;
    private SurfaceHolder mSurfaceHolder;
    Toast mToast;
    /**
     * Volatile so the draw thread sees surfaceDestroyed clear it and leaves its loop.
     */
    private volatile boolean mNeedRefresh;
    /**
     * Offset of the background inside the view, equal to cursorR - (bgR - fgR). It leaves room for
     * the cursor when it is pushed fgR from the centre.
     */
    private int circle_B_Left = 0;
    private int circle_B_Top = 0;
    /**
     * Background centre in view coordinates; touch angles, clamping and the dead zone are all
     * measured from it.
     */
    private float P_CENTER_X;
    private float P_CENTER_Y;
    private int bgR;
    private int cursorR;
    private int fgR;
    private Thread drawThread;

   

    public RockerSurfaceView(Context context) {
        super(context);
        dbg.v("MySurfaceView");
        init();
    }

    public RockerSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        dbg.v("MySurfaceView");
        init();
    }

    /**
     * Angle of the vector from p1 to p2, with screen y flipped, in -PI..PI and negative when p2 is
     * above p1. For p1=(0,0) and p2=(0,-10): x=0, y=10, acos(0)=PI/2, and it is negated to -PI/2.
     */
    public static double getRad(float px1, float py1, float px2, float py2) {
        float x = px2 - px1;
        float y = py1 - py2;
        float z = (float) Math.sqrt(Math.pow(x, 2.0d) + Math.pow(y, 2.0d));
        double radCos = (float) Math.acos(x / z);
        if (py2 < py1) {
            radCos = -radCos;
        }
        return radCos;
    }

    /**
     * Geometry example: bg 200, cursor 60 and fg 160 px wide give radii 100, 30 and 80.
     * circle_B_Left is 30-20=10 and the centre is 10+100=110. The cursor's default left is
     * (200-60)/2+10=80, which puts its centre at 110.
     */
    private void init() {
        setKeepScreenOn(true);
        this.mSurfaceHolder = getHolder();
        this.mSurfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        Resources res = getResources();
        this.bgBmp = BitmapFactory.decodeResource(res, R.drawable.rocker_bg);
        this.cursorBmp = BitmapFactory.decodeResource(res, R.drawable.rocker_cursor);
        this.fgBmp = BitmapFactory.decodeResource(res, R.drawable.rocker_fg);
        this.bgR = this.bgBmp.getWidth() / 2;
        this.cursorR = this.cursorBmp.getWidth() / 2;
        this.fgR = this.fgBmp.getWidth() / 2;
        this.circle_B_Left = this.cursorR - (this.bgR - this.fgR);
        this.circle_B_Top = this.circle_B_Left;
        this.rockerDefaultLeft = (this.bgBmp.getWidth() - this.cursorBmp.getWidth()) / 2 + this.circle_B_Left;
        this.rockerDefaultTop = (this.bgBmp.getHeight() - this.cursorBmp.getHeight()) / 2 + this.circle_B_Top;
        
        this.cursorLeft = this.rockerDefaultLeft;
        this.cursorTop = this.rockerDefaultTop;
        this.P_CENTER_X = this.circle_B_Left + (this.bgBmp.getWidth() / 2);
        this.P_CENTER_Y = this.circle_B_Top + (this.bgBmp.getHeight() / 2);
    }

    private int measureHeight(int measureSpec) {
        int result = 500;
        int specMode = android.view.View.MeasureSpec.getMode(measureSpec);
        int specSize = android.view.View.MeasureSpec.getSize(measureSpec);
        if (specMode == android.view.View.MeasureSpec.AT_MOST || specMode == android.view.View.MeasureSpec.EXACTLY) {
            return specSize;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int result = 500;
        int specMode = android.view.View.MeasureSpec.getMode(measureSpec);
        int specSize = android.view.View.MeasureSpec.getSize(measureSpec);
        if (specMode == android.view.View.MeasureSpec.AT_MOST || specMode == android.view.View.MeasureSpec.EXACTLY) {
            return specSize;
        }
        return result;
    }

    /**
     * Reuses one Toast and posts to the UI thread, so it can be called from any thread.
     */
    private void toast(final int resId) {
        post(new Runnable() {
            public void run() {
                if (RockerSurfaceView.this.mToast == null) {
                    RockerSurfaceView.this.mToast = Toast.makeText(RockerSurfaceView.this.getContext(), "", Toast.LENGTH_SHORT);
                }
                RockerSurfaceView.this.mToast.setText(resId);
                RockerSurfaceView.this.mToast.show();
            }
        });
    }

    /**
     * If lockCanvas returns null, drawColor throws and is logged, and the finally block skips
     * unlocking because mCanvas is null.
     */
    public void draw() {
        try {
            this.mCanvas = this.mSurfaceHolder.lockCanvas();
            this.mCanvas.drawColor(Color.WHITE);
            this.mCanvas.drawBitmap(this.bgBmp, this.circle_B_Left, this.circle_B_Top, null);
            this.mCanvas.drawBitmap(this.cursorBmp, this.cursorLeft, this.cursorTop, null);
        } catch (Exception e) {
            dbg.e(e);
        } finally {
            try {
                if (this.mCanvas != null) {
                    this.mSurfaceHolder.unlockCanvasAndPost(this.mCanvas);
                }
            } catch (Exception e) {
                dbg.e(e);
            }
        }
    }

    public boolean isEnabled() {
        return super.isEnabled();
    }

    @SuppressLint({"DrawAllocation"})
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the init example, 2*30 + 2*80 = 220. This centres the background at 110, and a
        // cursor clamped fgR away reaches exactly the view edge.
        int width = (this.cursorR * 2) + (this.fgR * 2);
        setMeasuredDimension(width, width);
        // fgBmp is read only for its width in init and is never drawn.
        this.fgBmp.recycle();
    }

    private long timeDown;
    private long timeUp;
    private long lastTimeUp;
    
    /**
     * Tap history shifted on every release: the two previous presses' tap flags and the previous
     * combo flag.
     */
    private boolean isLastLastClick=false;
    private boolean isLastCombo=false;
    
    private boolean isCombo=false;
    private boolean isLastTimeClick=false;
    private boolean isAClick=false;

    /**
     * Built with the no-argument constructor, so it runs on the thread that creates the view; tap
     * codes reach the listener there.
     */
    private Handler mHandler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_CLICK_TIMEOUT:
				// The press has lasted 150 ms without release, so moves now count as a drag.
				calcDisplacement= true;
				break;
			case MSG_SINGL_CLICK:
				if (mHandleCbLtn != null) {
					mHandleCbLtn.onHandleMoved(HandleCallbackListener.HANDLE_SINGLE_CLK);
				}
				
				break;
			case MSG_DOUBLE_CLICK:
				if (mHandleCbLtn != null) {
					mHandleCbLtn.onHandleMoved(HandleCallbackListener.HANDLE_DOUBLE_CLK);
				}
				
				break;
			case MSG_TRIPPLE_CLICK:
				if (mHandleCbLtn != null) {
					mHandleCbLtn.onHandleMoved(HandleCallbackListener.HANDLE_TRIPPLE_CLK);
				}
				
				break;
			default:
				break;
			}
		};
	};
    
	boolean calcDisplacement= false;
	/**
	 * Not reset on press, so the 600 ms throttle also spans separate gestures.
	 */
	private long timeCalcDisplaycement= 0;
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float angle = 0.0f;

        // Angle of the touch from the centre in screen terms: positive below the centre, negative
        // above, range -PI..PI. A touch 10 px straight above gives x=0, o=10, acos(0)=PI/2, so
        // angle=-PI/2. At the exact centre x/c1 is NaN, but every use below needs c to be at least
        // fgR/2.
        double c = Math.sqrt(Math.pow(((int) event.getX()) - this.P_CENTER_X, 2.0d) + Math.pow(((int) event.getY()) - this.P_CENTER_Y, 2.0d));
        float x = event.getX() - this.P_CENTER_X;
        float o = this.P_CENTER_Y - event.getY();
        float c1 = (float) Math.sqrt(Math.pow(x, 2.0d) + Math.pow(o, 2.0d));
        float radCos = (float) Math.acos(x / c1);
        if (o > 0.0f) {
            angle = -radCos;
        } else {
            angle = radCos;
        }
        float x1, o1;
        
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	calcDisplacement= false;
            	
            	timeDown= System.currentTimeMillis();
            	
            	// Cancels any pending tap-count message, so a quick next tap replaces the single
            	// or double report instead of adding to it.
            	mHandler.removeCallbacksAndMessages(null);
            	mHandler.sendEmptyMessageDelayed(MSG_CLICK_TIMEOUT, VALIDATE_CLICK_INNER_TIME);
            	
                break;
                
            case MotionEvent.ACTION_MOVE:
                // Outside the radius, the cursor is placed fgR from the centre along the touch
                // angle. Inside, it follows the finger.
                if (c >= this.fgR) {
                    x1 = this.P_CENTER_X + ((float) (this.fgR * Math.cos(angle)));
                    o1 = this.P_CENTER_Y + ((float) (this.fgR * Math.sin(angle)));
                    this.cursorLeft = x1 - this.cursorR;
                    this.cursorTop = o1 - this.cursorR;
                } else {
                    this.cursorLeft = ((int) event.getX()) - this.cursorR;
                    this.cursorTop = ((int) event.getY()) - this.cursorR;
                }
                
                // Requires the finger to be at least fgR/2 from the centre, so small wobbles near
                // the middle report nothing.
                if (calcDisplacement && System.currentTimeMillis() - timeCalcDisplaycement > DRAG_VALIDATE_INTERVAL
                		&& c >= this.fgR /2) {

                	this.timeCalcDisplaycement= System.currentTimeMillis();
                	
                    // 移动方向计算, radian转换成degrees(范围在180~-180)
                    double r= angle;
                    double d = 180  * r / Math.PI;
                    
                    // An exact diagonal, 10 px right and 10 px below, gives angle PI/4 = 45
                    // degrees. That is not under 45, so it falls through to the vertical branch
                    // and reports down.
                    if (Math.abs(d)<45 ) {	// right
                    	if (mHandleCbLtn != null) {	
                    		mHandleCbLtn.onHandleMoved(HandleCallbackListener.HANDLE_MOVE_RIGHT);
                    	}
                    }else if (Math.abs(d)>135  ) {	// left
                    	if (mHandleCbLtn != null) {	
                    		mHandleCbLtn.onHandleMoved(HandleCallbackListener.HANDLE_MOVE_LEFT);
                    	}
                    }else {
                    	if (r>0) {
                    		if (mHandleCbLtn != null) {	
                        		mHandleCbLtn.onHandleMoved(HandleCallbackListener.HANDLE_MOVE_DOWN);
                        	}
						}else {
							if (mHandleCbLtn != null) {	
                        		mHandleCbLtn.onHandleMoved(HandleCallbackListener.HANDLE_MOVE_UP);
                        	}
						}
                       
                    }
                    
                }
                
                
                break;
                
            case MotionEvent.ACTION_UP:
                
                this.cursorLeft = this.rockerDefaultLeft;
                this.cursorTop = this.rockerDefaultTop;
                
                calcDisplacement= false;
               
                // The first release leaves lastTimeUp at 0, so timeDown - lastTimeUp is huge and
                // the first tap is never a combo.
                this.lastTimeUp= timeUp;
                this.timeUp= System.currentTimeMillis();
                
                isLastLastClick= isLastTimeClick;
                isLastTimeClick= isAClick;
                
                // A press and release within 150 ms; longer presses are drags and schedule no tap
                // message.
                isAClick= timeUp- timeDown< VALIDATE_CLICK_INNER_TIME;
                
                if (isAClick) {
                	mHandler.removeMessages(MSG_CLICK_TIMEOUT);
                	
                	// combo timer diff
                	isLastCombo= isCombo;
                	// The combo gap runs from the previous release to this press, not between two
                	// releases.
                	isCombo= (timeDown- lastTimeUp<COMBO_CLICKS_INTERVAL)?true:false;
                	
	                // Fourth or later quick tap in a row (all presses, previous combo and this
	                // one): schedules a triple report, repeated for further taps.
	                if (isCombo && isLastCombo && isLastTimeClick && isLastLastClick) {
	                	mHandler.removeMessages(MSG_DOUBLE_CLICK);
						
						mHandler.sendEmptyMessageDelayed(MSG_TRIPPLE_CLICK, COMBO_CLICKS_INTERVAL);
						
						dbg.i("tom.touch: ====> triple click, do nothing");
						
					}else if(isCombo && isLastTimeClick && !isLastCombo){
						
						// Second quick tap after a non-combo tap. The ACTION_DOWN clear has
						// already dropped the pending single, so only the double survives if no
						// tap follows within 300 ms.
						mHandler.removeMessages(MSG_SINGL_CLICK);						
						mHandler.sendEmptyMessageDelayed(MSG_DOUBLE_CLICK, COMBO_CLICKS_INTERVAL);
						
					}else {
	                	// A first tap, or a tap after too long a gap; reported as single unless a
	                	// new press within 300 ms cancels it.
	                	mHandler.sendEmptyMessageDelayed(MSG_SINGL_CLICK, COMBO_CLICKS_INTERVAL);
					}
				}
                
                break;
                
                
	            // Other action codes, such as cancel or extra pointers, only stop direction
	            // reports. The cursor stays where it is.
	            default: 
	            	calcDisplacement= false;
	            	break;
		            
        }
        
        // Claiming every event keeps the whole gesture, up to ACTION_UP, coming to this view.
        return true;
    }

    /**
     * Drawing a recycled bitmap throws, so call this only after surfaceDestroyed has stopped the
     * draw thread; repeat calls are skipped by the isRecycled checks.
     */
    public void recycle() {
        if (this.bgBmp != null && !this.bgBmp.isRecycled()) {
            this.bgBmp.recycle();
        }
        if (this.cursorBmp != null && !this.cursorBmp.isRecycled()) {
            this.cursorBmp.recycle();
        }
    }

    /**
     * An exception in one frame is logged, and the loop goes on until mNeedRefresh is cleared.
     */
    public void run() {
        while (this.mNeedRefresh) {
            try {
                draw();
                Thread.sleep(50);
            } catch (Exception e) {
                dbg.e(e);
            }
        }
    }

    public void setHandleCallbackListener(HandleCallbackListener l) {
        this.mHandleCbLtn = l;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        dbg.v("surfaceChanged");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        dbg.d("surfaceCreated");
        this.drawThread = new Thread(this);
        // The flag must be true before start, or the loop in run would exit at once.
        this.mNeedRefresh = true;
        this.drawThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.mNeedRefresh = false;
        try {
            this.drawThread.join();	// no drawing on a destroyed surface, nor two threads on a new one
        } catch (InterruptedException e) {
            dbg.e(e);
        }
        dbg.v("surfaceDestroyed");
    }

    /**
     * Direction codes are 1 up, 2 left, 3 down and 4 right; tap counts are 5 single, 6 double and
     * 7 triple.
     */
    public interface HandleCallbackListener {
        public static final int HANDLE_MOVE_DOWN = 0x00000003;
        public static final int HANDLE_MOVE_LEFT = 0x00000002;
        public static final int HANDLE_MOVE_RIGHT = 0x00000004;
        public static final int HANDLE_MOVE_UP = 0x00000001;
        public static final int HANDLE_DOUBLE_CLK = 0x00000006;
        public static final int HANDLE_SINGLE_CLK = 0x00000005;
        public static final int HANDLE_TRIPPLE_CLK = 0x00000007;

        void onHandleMoved(int code);
    }

}
