/*
 * A TextView used as a digit key that draws a filled circle behind its text, with the circle's
 * opacity held in alpha. alpha starts at 0, so no circle shows until click() runs. click()
 * animates alpha from 255 to 0 over 700 ms and redraws on every frame. The text turns white at the
 * start and switches back to black once alpha falls below 200.
 */
package com.valrevia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrevia.vericard.R;

public class NumberView extends TextView {
    private float alpha = 0f;

    public NumberView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public NumberView(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int color = getContext().getResources().getColor(R.color.mainToolBarColor);
        paint.setColor(color);
        paint.setAlpha((int)alpha);
        // Integer division happens before the conversion to float: a 101 px wide view gives cx 50
        // and radius 45.
        float cx = getWidth() / 2;
        float cy = getHeight() / 2;
        float radius = getWidth() / 2 - 5;
        canvas.drawCircle(cx, cy, radius, paint);
        super.onDraw(canvas);
    }

    public void click() {
        setTextColor(Color.WHITE);
        // Each call creates a new animator, so rapid clicks run several animators at once, and all
        // of them write to the same alpha.
        ValueAnimator animator = ValueAnimator.ofFloat(255f, 0f).setDuration(700);
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (float) animation.getAnimatedValue();
                if (alpha < 200f) {
                    setTextColor(Color.BLACK);
                }
                invalidate();
            }
        });
        animator.start();
    }

}
