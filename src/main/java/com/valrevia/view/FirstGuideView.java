/*
 * Draws a full-view guide overlay: a translucent black layer, curved white arrows with text
 * labels, white rings whose centers are erased to transparent, and a rounded R.string.iKnow button
 * whose press is reported to a listener. init computes the arrow geometry once from w, h and
 * topBarHeight into the point lists, and onDraw reads those lists through drawArrow and
 * drawMyText. drawButton records the button bounds in x0..y1 while drawing, and onTouchEvent tests
 * presses against the same bounds, so the button responds only after the first draw. showSwicth
 * decides whether the middle arrow, its label and its ring are drawn.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrevia.vericard.R;
import com.valrevia.vericard.util.CommonUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FirstGuideView extends View {

	//通知bar高度
	private int topBarHeight=200;
	//箭头要指向的点(按钮或者图标),箭头上半部分的宽度
	private  int arrowTopWidth=40;
	/**
	 * Horizontal offset from an arrow's tip to the end point of its curved tail.
	 */
	private  int arrowTopBottomWidth =60;;
	//左边箭头从顶部弧形的顶点到底部弧形的顶点的高度（直线部分）
	private int leftArrowHeight=0 ;
	//中间箭头从顶部弧形的顶点到底部弧形的顶点的高度（直线部分）
	private int middleArrowHeight=0;
	//底部弧形控制点与底部弧形顶点到的x轴距离
	private int quadWidth=20;

	//按钮
	int x0,y0,x1,y1;
	//箭头点的信息，每个箭头从上到下包含5个点，第一个点为左K线的起点，第二个点为顶点（箭头实际指向的目标点），第三个点为右直线的起点
	//第四个点为弧形部分底部的顶点，第五个点为弧形部分控制点
	private List<Vector<Integer>> leftPoints = new ArrayList<Vector<Integer>>();
	/**
	 * Same five-point order as leftPoints, for the middle arrow; its fourth entry is also matched
	 * by reference in drawMyText.
	 */
	private List<Vector<Integer>> middelPoints = new ArrayList<Vector<Integer>>();

	private OnClickOKListenner onClickOKListenner;
	/**
	 * Padded button bounds saved by the most recent drawButton call.
	 */
	private RectF rectF;
	/**
	 * Pixel size used by all layout math; it comes from the constructor or the display metrics,
	 * not from the view's measured size.
	 */
	private int w;
	private int h;
	//长按图标时出现论切换引导图
	private boolean showSwicth=true;

	/**
	 * Stores the size, top bar height and flag before init, because every arrow point is derived
	 * from them.
	 */
	public FirstGuideView(Context context,int w,int h,int topBarHeight,boolean showSwicth) {
		super(context);
		this.showSwicth=showSwicth;
		this.w=w;
		this.h=h;
		this.topBarHeight=topBarHeight;
		init();
	}

	/**
	 * Inflation constructor: uses the full display size and keeps the defaults topBarHeight 200
	 * and showSwicth true.
	 */
	public FirstGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);

		DisplayMetrics displayMetrics=new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		w= displayMetrics.widthPixels;
		h= displayMetrics.heightPixels;
		init();
	}

	public void setOnClickOKListenner(OnClickOKListenner onClickOKListenner){
		this.onClickOKListenner = onClickOKListenner;
	}

	/**
	 * 初始化各个点的坐标
	 */
	private void init() {
		measure(w, h);
		leftArrowHeight =h/5;
		middleArrowHeight =h/5;
		// Horizontal unit of one thirty-eighth of the width; with w = 1080 it is 28, which puts
		// the left tip at x = 5*28/2 = 70.
		int screen_Unit = w/38;

		/**
		 * 左箭头
		 */
		Vector<Integer> topPoint=new Vector<>();//左边箭头顶点坐标
		topPoint.add(0, 5*screen_Unit/2);
		topPoint.add(1, topBarHeight+3);

		Vector<Integer> topLeftPoint = new Vector<>();//左边箭头顶点左边点
		// Side points sit d = (int)(40·cos45°) = 28 px from the tip horizontally.
		topLeftPoint.add(0, (int) (topPoint.get(0) - arrowTopWidth*Math.cos(Math.PI/4)));
		// y = tipX + tipY − leftX = tipY + 28, so the side strokes run 45° down from the tip and
		// the arrow points up.
		topLeftPoint.add(1, topPoint.get(0)+topPoint.get(1)-topLeftPoint.get(0));
		leftPoints.add(0,topLeftPoint);
		leftPoints.add(1, topPoint);

		Vector<Integer> topRightPoint = new Vector<>();//左边箭头顶点右边点
		topRightPoint.add(0, (int) (topPoint.get(0)+ arrowTopWidth *Math.cos(Math.PI/4)));
		topRightPoint.add(1, topLeftPoint.get(1));
		leftPoints.add(2, topRightPoint);

		Vector<Integer> bottomPoint = new Vector<>();//左边箭头顶点底部点
		// Tail end lies 60 px right of the tip and h/5 below it.
		bottomPoint.add(0, topPoint.get(0)+ arrowTopBottomWidth);
		bottomPoint.add(1, topPoint.get(1)+leftArrowHeight);
		leftPoints.add(3, bottomPoint);

		Vector<Integer> quadPoint = new Vector<>();//左边箭头底部贝塞尔曲线中间点
		// The control point, 20 px left of the tip at the tail's height, bows the tail to the
		// left.
		quadPoint.add(0, topPoint.get(0)-quadWidth);
		quadPoint.add(1, bottomPoint.get(1));
		leftPoints.add(4, quadPoint);

		/**
		 * 中箭头
		 */
		Vector<Integer> topPoint2=new Vector<>();//中间箭头顶点坐标
		// With w = 1080, h = 1920 and topBarHeight 200 the middle tip is (810, 1920 − 1720/4) =
		// (810, 1490).
		topPoint2.add(0, w*9/12);
		topPoint2.add(1, h-((h-topBarHeight)/4));

		Vector<Integer> topLeftPoint2 = new Vector<>();//中间箭头顶点左边点
		topLeftPoint2.add(0, (int) (topPoint2.get(0) - arrowTopWidth *Math.cos(Math.PI/4)));
		// Here y = tipY − tipX + leftX = tipY − 28, so the side points sit above the tip and this
		// arrow points down.
		topLeftPoint2.add(1, topPoint2.get(1) - topPoint2.get(0)+topLeftPoint2.get(0));
		middelPoints.add(0,topLeftPoint2);
		middelPoints.add(1, topPoint2);

		Vector<Integer> topRightPoint2 = new Vector<>();//中间箭头顶点右边点
		topRightPoint2.add(0, (int) (topPoint2.get(0)+ arrowTopWidth *Math.cos(Math.PI/4)));
		topRightPoint2.add(1, topLeftPoint2.get(1));
		middelPoints.add(2, topRightPoint2);

		Vector<Integer> bottomPoint2 = new Vector<>();//中间箭头顶点底部点
		bottomPoint2.add(0, topPoint2.get(0)-arrowTopBottomWidth);
		// The tail runs upward, 60 px left of and h/5 above the tip, and is bowed right by the
		// control point 20 px right of the tip.
		bottomPoint2.add(1, topPoint2.get(1)-middleArrowHeight);
		middelPoints.add(3, bottomPoint2);

		Vector<Integer> quadPoint2 = new Vector<>();//中间间箭头底部贝塞尔曲线中间点
		quadPoint2.add(0, topPoint2.get(0)+quadWidth);
		quadPoint2.add(1, bottomPoint2.get(1));
		middelPoints.add(4, quadPoint2);

	}

	/**
	 * Draws back to front after switching to a software layer; the rings come after the dim layer
	 * so their CLEAR pass erases it and leaves see-through holes.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//关闭硬件加速
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		//绘制透明图层
		Paint paint =new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		// Alpha 178 of 255 leaves the black layer about 70% opaque.
		paint.setAlpha(178);
		// Covers the view's actual size, unlike the arrow math, which uses w and h.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		//绘制各个箭头
		drawArrow(canvas, 1);
		// When false, only the left arrow, its label, its ring and the button are drawn.
		if(showSwicth){
			drawArrow(canvas, 2);
			
			//长按切换
			drawMyText(canvas, getResources().getString(R.string.longClickSwitchIME), middelPoints.get(3));
			//绘制切换按钮
			drawMyCircle(canvas, w *3/4+CommonUtil.dip2px(getContext(), 8), h-topBarHeight*3/5, topBarHeight/2);
			
		}

		//绘制按钮
		drawButton(canvas);
		//切换键盘
		drawMyText(canvas, getResources().getString(R.string.switchEncryptMode),leftPoints.get(3));

		//绘制键盘切换按钮
		drawMyCircle(canvas, 5*(w/38)/2-4,topBarHeight/2, topBarHeight/3);
	

	}


	/**
	 * 绘制箭头
	 * @param canvas
	 * @param i 左边的箭头用1，中间的箭头用2
	 */
	private void drawArrow(Canvas canvas, int i) {
		Paint paint =new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);

		// Any value other than 1 selects the middle arrow.
		List<Vector<Integer>> paintPoints = i==1?leftPoints:middelPoints;

		//顶点坐标设置
		int topX=paintPoints.get(1).get(0);
		int topY=paintPoints.get(1).get(1);
		int topLeftX=paintPoints.get(0).get(0);
		int topLeftY=paintPoints.get(0).get(1);
		int topRightX=paintPoints.get(2).get(0);
		int topRightY=paintPoints.get(2).get(1);
		int bottomX=paintPoints.get(3).get(0);
		int bottomY=paintPoints.get(3).get(1);
		int quadX=paintPoints.get(4).get(0);
		int quadY=paintPoints.get(4).get(1);

		//画箭头
		canvas.drawLine(topX, topY, topLeftX, topLeftY, paint);
		canvas.drawLine(topX, topY, topRightX, topRightY, paint);

		//画箭头底部
		Path  mPath =new Path();
		mPath.moveTo(topX, topY);
		// The tail is a quadratic Bézier from the tip to point 3, pulled toward control point 4.
		mPath.quadTo(quadX, quadY, bottomX, bottomY);
		// Stroke style keeps the curve from being filled as a closed shape.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(mPath, paint);

	}

	/**
	 * 绘制我知道按钮
	 * @param canvas
	 */
	private void drawButton(Canvas canvas) {
		Paint paint = new Paint();
		//抗锯齿
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeWidth(3);
		// The pill is sized from text measured at the full guide text size; the label itself is
		// later drawn at half that size.
		paint.setTextSize(AutoUtils.getPercentHeightSizeBigger(getResources().getDimensionPixelSize(R.dimen.guideTextSize)));
		Rect rect = new Rect();
		// Only characters 0 to 3 of the label are measured, so the string must hold at least four
		// characters.
		paint.getTextBounds(getResources().getString(R.string.iKnow), 0, 4, rect);
		x0 =w/2-rect.width()/2;
		y0 =h*4/5;

		// Moves the button up until its bottom is at most h − 30, the same as y0 = min(h*4/5, h −
		// 30 − textHeight); with h = 1920 and a 60 px text height nothing moves.
		while(y0+rect.height()>h-30){
			y0--;
		}

		x1 =w/2+rect.width()/2;
		y1 =y0+rect.height();
		// Pads 15 px horizontally and 10 px vertically; onTouchEvent repeats these offsets, so
		// both places must change together.
		RectF rectF = new RectF(x0-15, y0-10, x1 +15, y1 +10);
		this.rectF =rectF;
		//绘制圆角矩形
		canvas.drawRoundRect(rectF, rectF.height()/2, rectF.height()/2,paint);
		//文字
		paint.setTextSize(paint.getTextSize()/2);
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// Baseline (top + bottom − fm.top − fm.bottom)/2 centers the font's line box vertically
		// inside the pill.
		int baseLine=(int) ((rectF.bottom+rectF.top-fontMetricsInt.bottom - fontMetricsInt.top)/2);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(getResources().getString(R.string.iKnow), rectF.centerX(), baseLine, paint);
	}

	/**
	 * 绘制文字
	 * @param canvas
	 * @param s
	 * @param startPoint
	 */
	public void drawMyText(Canvas canvas,String s,Vector<Integer> startPoint){
		Paint paint =new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);
		paint.setTextSize(AutoUtils.getPercentHeightSizeBigger(getResources().getDimensionPixelSize(R.dimen.guideTextSize))/2);
		Rect bounds= new Rect();
		paint.getTextBounds(s, 0, s.length(), bounds);

		//文字超出屏幕左右边界处理
		int startX=startPoint.get(0) - w /5;
		// A negative x becomes 0, and a label whose measured single-line width would reach the
		// right edge is shifted to end 10 px inside it.
		startX=startX<0?0:(bounds.width()+startX>=w?w-bounds.width()-10:startX);

		//根据顶点坐标设置文字显示位置，中间箭头的文字显示在箭头底部点上方
		int startY=startPoint.get(1);
		// Reference comparison: only the exact middle-arrow tail vector lifts the label by its
		// height plus 5 px, so it sits above that upward tail.
		if(startPoint==middelPoints.get(3)) startY=startY-bounds.height()-5;

		TextPaint textpaint = new TextPaint();
		textpaint.setARGB(255, 255, 255, 255);// 字体颜色
		textpaint.setTextSize(paint.getTextSize());
		textpaint.setAntiAlias(true);// 设置是否有抗锯齿效果

		StaticLayout staticlayout;
        // Wraps the text centered within w/2, so an unclamped block is centered at pointX + w/20.
        staticlayout = new StaticLayout(s, textpaint, w/2,
				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
		// save and restore undo the translate so later drawing keeps the original origin.
		canvas.save();
		canvas.translate(startX, startY);
		staticlayout.draw(canvas);
		canvas.restore();

	}


	/**
	 * 绘制圆形图标（键盘切换时的图标）
	 * @param canvas
	 * @param centerX
	 * @param centerY
	 * @param radius
	 */
	private void drawMyCircle(Canvas canvas,int centerX,int centerY,int radius){
		Paint paint =new Paint();
		Path path=new Path();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		//绘制外圆，3pixel宽度的圆圈
		canvas.drawCircle(centerX,centerY, radius+3,paint);

		//镂空内圆
		path.addCircle(centerX, centerY, radius, Path.Direction.CW);
		// CLEAR zeroes every pixel inside radius, leaving a 3 px white ring around a transparent
		// center.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPath(path, paint);

	}

	/**
	 * 处理控件的点击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		// Release is ignored; the button fires on the press.
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			float x=event.getX();
			float y=event.getY();
			// Matches the padded pill drawn by drawButton; before the first draw x0..y1 are 0, so
			// only a small box around the origin responds.
			if((x>=x0-15 && x<=x1 +15) && (y>=y0-10&&y<=y1 +10)){
				if(onClickOKListenner!=null){
					onClickOKListenner.onClickOk();
				}
			}
			break;
		}
		// Returns true for every event, so the overlay consumes all touches.
		return true;
	}

	

	
	/**
	 * Callback invoked when a press lands inside the button.
	 */
	public interface OnClickOKListenner{

		public void onClickOk();
	}
}
