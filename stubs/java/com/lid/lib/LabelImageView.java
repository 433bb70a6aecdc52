/*
 * Stand-in for LabelImageView (com.lid.lib, not served): an ImageView with a diagonal label band across
 * its top-right corner, the band's distance from the corner and its width (the label text size) set in
 * pixels.
 */
package com.lid.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LabelImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int labelTextSize = 20;
    private int labelDistance = 8;

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setLabelTextSize(int labelTextSize) {
        this.labelTextSize = labelTextSize;
        invalidate();
    }

    public void setLabelDistance(int labelDistance) {
        this.labelDistance = labelDistance;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int outer = labelDistance + labelTextSize;
        path.reset();
        path.moveTo(width - outer, 0);
        path.lineTo(width - labelDistance, 0);
        path.lineTo(width, labelDistance);
        path.lineTo(width, outer);
        path.close();
        canvas.drawPath(path, paint);
    }
}
