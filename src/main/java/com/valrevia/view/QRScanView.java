/*
 * Draws a bar the full width of the view and rectHeight tall, moving it down the view over 4
 * seconds at constant speed and repeating without end. start() cancels any running animator and
 * builds a new one through init(). stop() cancels the animator and drops it. The distance the bar
 * travels is read from getHeight() when init runs, so it must run after layout; at height 0 the
 * bar stays at the top.
 */
package com.valrevia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.valrevia.vericard.R;
import com.zhy.autolayout.utils.AutoUtils;

public class QRScanView extends View {

    private int rectHeight = AutoUtils.getPercentHeightSize(5);
    private int startX = 0;
    private int startY = 0;
    private ValueAnimator animator;

    public QRScanView(Context context) {
        super(context);
    }

    public QRScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        animator = ValueAnimator.ofFloat(0, getHeight() * 1.0f).setDuration(4000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the bar's top edge in pixels, truncated to an int; for
                // example, 2 seconds into a 600 px tall view it is 300.
                float f = (float) animation.getAnimatedValue();
                startY = (int) f;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect mRect = new Rect();
        mRect.left = startX;
        mRect.right = startX + getWidth();
        // The bar spans from startY down to startY + rectHeight, so near the end of each pass its
        // lower part extends past the view's height.
        mRect.top = startY;
        mRect.bottom = startY + rectHeight;
        Paint mPainter = new Paint();
        mPainter.setColor(getContext().getResources().getColor(R.color.mainToolBarColor));
        canvas.drawRect(mRect, mPainter);
    }

    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        init();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
        // Clearing the reference lets a later start() skip the cancel and build a fresh animator.
        animator = null;
    }
}
