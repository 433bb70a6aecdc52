/*
 * Draws a translucent guide overlay with curved white arrows pointing up at the top bar, a text
 * label at the tail of each drawn arrow, two white rings with transparent centers, and a rounded
 * R.string.iKnow button whose press is reported to a listener. init computes five-point geometry
 * for three arrows once from w, h and topBarHeight. onDraw draws the left and right arrows and
 * labels those two tails. drawButton records the button bounds in x0..y1 while drawing, and
 * onTouchEvent tests presses against them, so the button responds only after the first draw.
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

public class GuideView extends View {

	//通知bar高度
	private int topBarHeight=200;
	//箭头要指向的点(按钮或者图标),箭头上半部分的宽度
	private  int arrowTopWidth=50;
	/**
	 * Horizontal offset of a tail end from its tip; the left and middle tails use twice this
	 * value.
	 */
	private  int arrowTopBottomWidth =60;;
	//左边箭头从顶部弧形的顶点到底部弧形的顶点的高度（直线部分）
	private int leftArrowHeight=0 ;
	//中间箭头从顶部弧形的顶点到底部弧形的顶点的高度（直线部分）
	private int middleArrowHeight=0;
	/**
	 * Drop of the right arrow's tail; the left arrow's tail uses middleArrowHeight instead.
	 */
	private int rightArrowHeight=0;
	//底部弧形控制点与底部弧形顶点到的x轴距离
	private int quadWidth=20;
	//按钮
	int x0,y0,x1,y1;
	//箭头点的信息，每个箭头从上到下包含5个点，第一个点为左K线的起点，第二个点为顶点（箭头实际指向的目标点），第三个点为右直线的起点
	//第四个点为弧形部分底部的顶点，第五个点为弧形部分控制点
	private List<Vector<Integer>> leftPoints = new ArrayList<Vector<Integer>>();
	private List<Vector<Integer>> middelPoints = new ArrayList<Vector<Integer>>();
	/**
	 * Right arrow points in the same order: left side, tip, right side, tail end, curve control
	 * point.
	 */
	private List<Vector<Integer>> rightlPoints = new ArrayList<Vector<Integer>>();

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

	/**
	 * Stores the size and top bar height before init, because every arrow point is derived from
	 * them.
	 */
	public GuideView(Context context,int w,int h,int topBarHeight) {
		super(context);
		this.w=w;
		this.h=h;
		this.topBarHeight=topBarHeight;
		init();
	}

	/**
	 * Inflation constructor: uses the full display size and keeps the default topBarHeight of 200.
	 */
	public GuideView(Context context, AttributeSet attrs) {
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
		// With h = 1920 the right tail drops 384 px, while the left and middle tails drop 768 px.
		leftArrowHeight= rightArrowHeight =h/5;
		middleArrowHeight =h*4/10;
		// Horizontal unit; w = 1080 gives 28, placing the tips at x = 420, 434 and 588 for left,
		// middle and right.
		int screen_Unit = w/38;

		/**
		 * 左箭头
		 */
		Vector<Integer> topPoint=new Vector<>();//左边箭头顶点坐标
		topPoint.add(0, 15*screen_Unit);
		// Every tip sits 3 px below topBarHeight, so all arrows point up at the bar.
		topPoint.add(1, topBarHeight+3);

		Vector<Integer> topLeftPoint = new Vector<>();//左边箭头顶点左边点
		// The side offset is (int)(50·cos45°) = 35 px.
		topLeftPoint.add(0, (int) (topPoint.get(0) - arrowTopWidth*Math.cos(Math.PI/4)));
		// y = tipX + tipY − leftX = tipY + 35, so both side strokes slope down from the tip at
		// 45°.
		topLeftPoint.add(1, topPoint.get(0)+topPoint.get(1)-topLeftPoint.get(0));
		leftPoints.add(0,topLeftPoint);
		leftPoints.add(1, topPoint);

		Vector<Integer> topRightPoint = new Vector<>();//左边箭头顶点右边点
		topRightPoint.add(0, (int) (topPoint.get(0)+ arrowTopWidth *Math.cos(Math.PI/4)));
		topRightPoint.add(1, topLeftPoint.get(1));
		leftPoints.add(2, topRightPoint);

		Vector<Integer> bottomPoint = new Vector<>();//左边箭头顶点底部点
		// The tail ends 120 px left of the tip and 768 px below it when h = 1920. With the control
		// point 20 px right of the tip, the tail bows right and then sweeps left.
		bottomPoint.add(0, topPoint.get(0)-arrowTopBottomWidth*2);
		bottomPoint.add(1, topPoint.get(1)+ middleArrowHeight);
		leftPoints.add(3, bottomPoint);

		Vector<Integer> quadPoint = new Vector<>();//左边箭头底部贝塞尔曲线中间点
		quadPoint.add(0, topPoint.get(0)+quadWidth);
		quadPoint.add(1, bottomPoint.get(1));
		leftPoints.add(4, quadPoint);

		/**
		 * 中箭头
		 */
		Vector<Integer> topPoint2=new Vector<>();//中间箭头顶点坐标
		topPoint2.add(0, 12*screen_Unit +7*screen_Unit/2);
		topPoint2.add(1, topBarHeight+3);

		Vector<Integer> topLeftPoint2 = new Vector<>();//中间箭头顶点左边点
		topLeftPoint2.add(0, (int) (topPoint2.get(0) - arrowTopWidth *Math.cos(Math.PI/4)));
		topLeftPoint2.add(1, topPoint2.get(0)+topPoint2.get(1)-topLeftPoint2.get(0));
		middelPoints.add(0,topLeftPoint2);
		middelPoints.add(1, topPoint2);

		Vector<Integer> topRightPoint2 = new Vector<>();//中间箭头顶点右边点
		topRightPoint2.add(0, (int) (topPoint2.get(0)+ arrowTopWidth *Math.cos(Math.PI/4)));
		topRightPoint2.add(1, topLeftPoint2.get(1));
		middelPoints.add(2, topRightPoint2);

		Vector<Integer> bottomPoint2 = new Vector<>();//中间箭头顶点底部点
		// The middle tail has the same shape as the left one.
		bottomPoint2.add(0, topPoint2.get(0)-arrowTopBottomWidth*2);
		bottomPoint2.add(1, topPoint2.get(1)+middleArrowHeight);
		middelPoints.add(3, bottomPoint2);

		Vector<Integer> quadPoint2 = new Vector<>();//中间箭头底部贝塞尔曲线中间点
		quadPoint2.add(0, topPoint2.get(0)+quadWidth);
		quadPoint2.add(1, bottomPoint2.get(1));
		middelPoints.add(4, quadPoint2);
		/**
		 * 右箭头
		 */
		Vector<Integer> topPoint3=new Vector<>();//右边箭头顶点坐标
		// The right tip is placed at 21 units.
		topPoint3.add(0, 21*screen_Unit);
		topPoint3.add(1, topBarHeight+3);

		Vector<Integer> topLeftPoint3 = new Vector<>();//右边箭头顶点左边点
		topLeftPoint3.add(0, (int) (topPoint3.get(0) - arrowTopWidth *Math.cos(Math.PI/4)));
		topLeftPoint3.add(1, topPoint3.get(0)+topPoint3.get(1)-topLeftPoint3.get(0));
		rightlPoints.add(0,topLeftPoint3);
		rightlPoints.add(1, topPoint3);

		Vector<Integer> topRightPoint3 = new Vector<>();//右边箭头顶点右边点
		topRightPoint3.add(0, (int) (topPoint3.get(0)+ arrowTopWidth *Math.cos(Math.PI/4)));
		topRightPoint3.add(1, topLeftPoint3.get(1));
		rightlPoints.add(2, topRightPoint3);

		Vector<Integer> bottomPoint3 = new Vector<>();//右边箭头顶点底部点
		// The right tail ends 60 px right of the tip and h/5 below it; its control point, 20 px
		// left of the tip, bows it left.
		bottomPoint3.add(0, topPoint3.get(0)+arrowTopBottomWidth);
		bottomPoint3.add(1, topPoint3.get(1)+ rightArrowHeight);
		rightlPoints.add(3, bottomPoint3);

		Vector<Integer> quadPoint3 = new Vector<>();//右边箭头底部贝塞尔曲线中间点
		quadPoint3.add(0, topPoint3.get(0)-quadWidth);
		quadPoint3.add(1, bottomPoint3.get(1));
		rightlPoints.add(4, quadPoint3);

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
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		//绘制各个箭头
		drawArrow(canvas, 1);
		drawArrow(canvas, 3);

		//绘制按钮
		drawButton(canvas);

		//普通加密发送
		drawMyText(canvas, getResources().getString(R.string.clickButtonUnEncryptMessage), leftPoints.get(3));
		//密友加密发送
		drawMyText(canvas, getResources().getString(R.string.clickButtonSendEncryptMessage), rightlPoints.get(3));

		// Repeats init's unit so the rings line up with the tips: the first center is 15 units + 5
		// dp + 6 px from the left, and the second is topBarHeight − 10 px further right. Both use
		// center y topBarHeight/2 and radius topBarHeight/3.
		int screen_Unit = w/38;
		//绘制普通键盘切换按钮
		drawMyCircle(canvas, 12*screen_Unit+3*screen_Unit+CommonUtil.dip2px(getContext(), 5)+6,topBarHeight/2, topBarHeight/3);
		//绘制密友加密键盘切换按钮
		drawMyCircle(canvas, 12*screen_Unit+3*screen_Unit+CommonUtil.dip2px(getContext(), 5)+topBarHeight-4,topBarHeight/2, topBarHeight/3);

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
	 * 绘制箭头
	 * @param canvas
	 * @param i 左边的箭头用1，中间的箭头用2，右边的箭头用3
	 */
	private void drawArrow(Canvas canvas, int i) {
		Paint paint =new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);

		// 1 selects the left arrow, 2 the middle one, and any other value the right one.
		List<Vector<Integer>> paintPoints = i==1?leftPoints:i==2?middelPoints:rightlPoints;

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
		// The pill is sized from text measured at the full guide text size; the label is later
		// drawn at half that size.
		paint.setTextSize(AutoUtils.getPercentHeightSizeBigger(getResources().getDimensionPixelSize(R.dimen.guideTextSize)));
		Rect rect = new Rect();
		// Only characters 0 to 3 of the label are measured, so the string must hold at least four
		// characters.
		paint.getTextBounds(getResources().getString(R.string.iKnow), 0, 4, rect);
		x0 =w/2-rect.width()/2;
		y0 =h*4/5;

		// Moves the button up until its bottom is at most h − 30, the same as y0 = min(h*4/5, h −
		// 30 − textHeight).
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

		//文字左边超出屏幕边界处理
		int startX=startPoint.get(0) - w /5;
		// Only the left edge is clamped; a label is not pulled back from the right edge.
		startX=startX<0?0:startX;

		//根据顶点坐标设置文字显示位置
		int startY=startPoint.get(1);

		TextPaint textpaint = new TextPaint();
		textpaint.setARGB(255, 255, 255, 255);// 字体颜色
		textpaint.setTextSize(paint.getTextSize());
		textpaint.setAntiAlias(true);// 设置是否有抗锯齿效果

		StaticLayout staticlayout;
		//该提示文字使用更宽的显示区域
		int width = w*2/5;
		// A label whose content equals that resource string wraps in w*2/3 instead, which is 720
		// px rather than 432 when w = 1080.
		if(s.equals(getResources().getString(R.string.clickButtonSelectFriendEncryptMessage))) width = w*2/3;
        staticlayout = new StaticLayout(s, textpaint, width,
					Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
		// save and restore undo the translate so later drawing keeps the original origin.
		canvas.save();
		canvas.translate(startX, startY);
		staticlayout.draw(canvas);
		canvas.restore();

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
