/*
 * Captures finger handwriting: each touch point is drawn into a smoothed path and sent to
 * MyDecoderService as a WRITE point, with a LIFT point on release. init must run before any touch,
 * and before color or width settings take effect, because it creates the path, paint, listener and
 * input connection. A stroke that starts outside the writing area while the view holds no ink is
 * refused, and dispatch stays off until a message 200 ms later turns it back on. On each lift the
 * listener is told a word is finished, and the composing text is committed two seconds later
 * unless another stroke begins first.
 */
package com.valrevia.vericard.handwrite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.valrevia.vericard.Listener.OnHandwriteActionListener;
import com.valrevia.vericard.Listener.OnHandwriteClickActionListener;
import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;
import com.valrevia.vericard.engine.MyDecoderService;
import com.valrevia.vericard.engine.MyHWPenAction;
import com.valrevia.vericard.util.Log;

public class FingerPaintView extends View {

	private static final String TAG = "FingerPaintView";

	private Paint mLinePaint = null;
	private Path mLinePath = null;  //路径对象用于封装一些复合路径几何（直线、椭圆等图形的组合）

	/**
	 * Moves shorter than this on both axes add no curve segment, though the point is still sent to
	 * the decoder.
	 */
	private static final float TOUCH_TOLERANCE = 2; //手指触发的允许误差范疇
	private static final float TOUCH_DISTANCE = 10; //手指从上次话笔到当前的举例
	private float mX, mY;  //用来记录， 当前手指触摸点前一次的位置

	private static final int MSG_FINISH = 0;
	private static final int MSG_OPERATE = 1;
	private static final int MSG_FINISH_UP = 2;
	
	private OnHandwriteActionListener mListener;  //(必选接口类）
	
	private InputConnection ic;
	
	/**
	 * While false, dispatchTouchEvent rejects every event; the handler sets it back to true on
	 * MSG_OPERATE or MSG_FINISH.
	 */
	private boolean mFingerOperateEvent = true;
	/**
	 * Set by the first handled touch and cleared only by reset, so the outside-area check applies
	 * only while the view holds no ink.
	 */
	private boolean mDrawing = false;
	
	/**
	 * Bounds of the writing area, set in onMeasure; a down at x greater than mKBWidth or y greater
	 * than mKBHeight falls outside it.
	 */
	private float mKBHeight = 0;
	private float mKBWidth = 0;
	
public void setHWColor(int color){
	if(mLinePaint!=null){
		mLinePaint.setColor(color);
	}
}
public void setHWWidth(int  width){
	if(mLinePaint!=null){
		// The requested width is scaled by the one_pixel dimension, so a width of 3 with one_pixel
		// at 2 px gives a 6 px stroke.
		mLinePaint.setStrokeWidth(width*getResources().getDimensionPixelSize(R.dimen.one_pixel));
	}
}
	//构造方法
	public FingerPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(Log.DEBUG){
			Log.d("FingerPaintView", "public");
		}
		if(mLinePath!=null){
			canvas.drawPath(mLinePath, mLinePaint); //利用路径绘制
		}
	}

	@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int  [] wh=new  int [2];

		getBoxSize(wh);
		mKBHeight = MySettings.getKbHeightPixels(null)*3/4;
		
		// The writing area takes 85% of the measured width, truncated: a 1000 px box gives 850.
		mKBWidth = (int)(wh[0]*8.5/10);
		Log.e(TAG, "onMeasure...mKBHeight="+mKBHeight+"; mKBWidth="+mKBWidth);
		setMeasuredDimension(wh[0], wh[1]);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Log.e(TAG, "dispatchTouchEvent event.getAction()=" + event.getAction());
			float x = event.getX();
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN &&
					(x > mKBWidth || y > mKBHeight) && !mDrawing) {
				Log.e(TAG, "onTouchEvent..onMeasure." + "x=" + x + "; y=" + y);
				mFingerOperateEvent = false;
				mHandler.removeMessages(MSG_OPERATE);
				mHandler.sendEmptyMessageDelayed(MSG_OPERATE, 200);
			}
		if (mFingerOperateEvent) {
			return super.dispatchTouchEvent(event);
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();   //touch坐标
		float y = event.getY();
		
		mDrawing = true;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels a pending commit so that the strokes of one word keep composing together.
			mHandler.removeMessages(MSG_FINISH_UP);
			mListener.onHwWriting();
			touch_start(x, y);
			MyDecoderService.sendKey((int)x, (int)y, MyHWPenAction.WRITE);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			// The raw point goes to the decoder even when touch_move skipped it as too small.
			MyDecoderService.sendKey((int)x, (int)y, MyHWPenAction.WRITE);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			MyDecoderService.sendKey((int)x, (int)y, MyHWPenAction.LIFT);
			// MSG_FINISH runs on the next handler turn, while MSG_FINISH_UP waits 2000 ms and is
			// cancelled by the next down.
			mHandler.sendEmptyMessage(MSG_FINISH);
			mHandler.sendEmptyMessageDelayed(MSG_FINISH_UP, 2000);
			invalidate();
			break;
		}
		
		return true;
	}

	private void getBoxSize(int [] xywh){
		Resources res = getContext().getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		int kw = 0;
		int kh;
		// The base height is a fifth of 38% of the screen height when the screen is taller than
		// wide, otherwise a fifth of 58%; a 2000 px tall screen gives 760/5 = 152, which portrait
		// then scales by 4.2 to 638.
		if(dm.heightPixels>dm.widthPixels){
			kh = (dm.heightPixels*38/100)/5;
		}else{
			kh = (dm.heightPixels*58/100)/5;
		}
		switch(res.getConfiguration().orientation){
		case Configuration.ORIENTATION_LANDSCAPE:  //横屏
			// Landscape keeps 80% of the width minus the separation line, and multiplies the fifth
			// back up: a 1080 px height gives 626/5 = 125, times 5 = 625.
			kw = (dm.widthPixels/10)*8  - res.getDimensionPixelSize(R.dimen.seperation_line_height);
			kh*=5;
			break;
			
		case Configuration.ORIENTATION_PORTRAIT:  //竖屏
			kh = (int)(kh*4.2);
			kw = dm.widthPixels;
			break;
		// Any other orientation yields a 0 x 0 box.
		default:
			kh = 0;
			break;
		}
		xywh[0]=kw;
		xywh[1]=kh;
	}
	public void init(OnHandwriteActionListener listener, OnHandwriteClickActionListener clickListener,InputConnection inputConnection ){  //初始化
		if(Log.DEBUG){
			Log.d(TAG, "init()");
		}
		ic = inputConnection;
		mListener = listener;
		mLinePath = new Path(); //路径初始化
		mLinePaint = new Paint(); //画笔初始化
		
		mLinePaint.setAntiAlias(true); //抗锯齿
		mLinePaint.setDither(true);   //防抖动
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeJoin(Paint.Join.ROUND);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	private void touch_start(float x, float y) {
		//path移动到触摸位置
		mLinePath.moveTo(x, y);
		mX = x;    
		mY = y;
	}

	private boolean touch_move(float x, float y) {
		if(Log.DEBUG){
			Log.d(TAG, "touch_move, x=" + x + ", y=" + y);
		}
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		boolean bNormalMove = true;
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			//该方法的作用是添加一个贝塞尔曲线，
			//参数：控制点的x y  和终止点的x y坐标
			mLinePath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			
			mX = x;
			mY = y;
			bNormalMove = true;
		}else{
			bNormalMove = false;
		}
		return bNormalMove;
	}

	private void touch_up() {
		// Closes the gap from the last midpoint to the last accepted point.
		mLinePath.lineTo(mX, mY);
	}

	public void reset() {
		if(Log.DEBUG){
			Log.d(TAG, "reset");
		}
		mDrawing = false;
		Log.e(TAG, "reset");
		if(mLinePath!=null){
			mLinePath.reset();
		}
		invalidate();
	}
	
	/**
	 * Bound to the looper of the thread that creates the view, so the flag changes and the commit
	 * run on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH:
				mListener.onHwFinishWord();
				mFingerOperateEvent = true;
				FingerPaintView.this.postInvalidate();
				break;
			case MSG_OPERATE:
				mFingerOperateEvent = true;
				FingerPaintView.this.postInvalidate();
				break;
			case MSG_FINISH_UP:
				ic.finishComposingText();
				break;
			}
		};
	};
}
