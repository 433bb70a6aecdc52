/*
 * Draws four dots in a row and highlights the one at currentIndex in its own fixed colour, drawing
 * the rest in the mainCutOffLineColor resource. setIndex stores a new index and schedules a
 * redraw, which repaints all four dots.
 */
package com.valrevia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valrevia.vericard.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 显示当前页的四个小圆点
 *
 */
public class DotView extends View {
    private int currentIndex=0;
    /**
     * The 15 is replaced in the constructor by a size scaled from 8 through AutoUtils.
     */
    private int radius=15;
    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = AutoUtils.getPercentHeightSize(8);
    }

    @SuppressLint("NewApi")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        int dotColor = getResources().getColor(R.color.mainToolBarColor);
        int otherDotColor=getResources().getColor(R.color.mainCutOffLineColor);
        int width = getWidth();
        int height = getHeight();
        int halfHeight=height/2;
        // Splits the width into four equal cells with a dot centred in each. For width 400,
        // xPadding is 100 and the centres fall at 50, 150, 250 and 350, all on the vertical
        // middle.
        int xPadding = width / 4;
        int x1=xPadding/2;
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        // An index outside 0 to 3 leaves every dot in the inactive colour.
        if(currentIndex==0)
            paint.setColor(Color.parseColor("#3889df"));
        else
            paint.setColor(otherDotColor);
        canvas.drawCircle(x1, halfHeight, radius, paint);
        if(currentIndex==1)
            paint.setColor(Color.parseColor("#ff5757"));
        else
            paint.setColor(otherDotColor);
        canvas.drawCircle(x1+xPadding, halfHeight, radius, paint);
        if(currentIndex==2)
            paint.setColor(Color.parseColor("#ffd339"));
        else
            paint.setColor(otherDotColor);
        canvas.drawCircle(x1 + 2 * xPadding, halfHeight, radius, paint);
        if(currentIndex==3)
            paint.setColor(Color.parseColor("#54B1BC"));
        else
            paint.setColor(otherDotColor);
        canvas.drawCircle(x1+3*xPadding, halfHeight, radius, paint);
    }

    public void setIndex(int index){
        currentIndex = index;
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }
}
