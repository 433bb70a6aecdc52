/*
 * A popup strip that draws the characters of a string side by side, highlights the one at
 * selectIndex, and reports that character to OnSelectListener when touchUp is called. The
 * six-argument constructor takes the characters, the touch x position and an item height.
 * setMeasure then picks the item width and the starting selection; near the screen edges it moves
 * the middle character to the end nearest the touch and selects it there. onMeasure sizes the view
 * from itemWidth, the string length and the shared itemHeight, and setSelection changes the
 * highlight.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.valrevia.vericard.R;

public class SelectSlideView extends View {

    private String str = "ABC<";
    private int selectIndex = 0;
    private int itemWidth = 0;
    /**
     * Static, so every instance shares it, and it only grows: a constructor that gets 30 raises it
     * to 40, and a later one that gets 24 leaves it at 40.
     */
    private static int itemHeight;
    private float startX = 0;
    private float moveX = 0;
    private int textSize = 12;
    private OnSelectListener onSelectListener;
    private String tempStr;
    private View parent;

    public interface OnSelectListener {
        void onSelect(String s);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public SelectSlideView(Context context) {
        super(context);
    }

    public SelectSlideView(Context ctx, int textSize, String s, View p, float startX, int itemHeight) {
        super(ctx);
        str = s;
        tempStr = s;
        parent = p;
        this.startX = startX;
        this.textSize = textSize;
        // Integer arithmetic: 30 gives 40, and 31 gives 41.
        if (SelectSlideView.itemHeight < itemHeight * 4 / 3) SelectSlideView.itemHeight = itemHeight * 4 / 3;
        this.setBackgroundResource(R.drawable.feedback_background);
        this.setMeasure();
    }

    public SelectSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setMeasure() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int len = str.length();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3f);
        paint.setTextSize(textSize * 5 / 3);
        Rect rect = new Rect();
        // The width is measured on a run of full-width parentheses, one per character, so every
        // cell is sized for a wide glyph whatever characters are shown.
        StringBuffer tmpStr = new StringBuffer();
        for (int m = 0; m < len; m++) {
            tmpStr.append("（");
        }
        paint.getTextBounds(tmpStr.toString(), 0, str.length(), rect);
        // Cells take twice the measured width; if the total would pass the screen width, the
        // screen minus 60 px is split evenly. For example, 4 characters measuring 200 px on a 1080
        // px screen give 400 px in total, so itemWidth is 100.
        itemWidth = rect.width() * 2 > dm.widthPixels ? (dm.widthPixels - 60) / len : rect.width() * 2 / len;
        // One character selects index 0; otherwise the middle index len / 2 is selected, so "ABC<"
        // starts on "C".
        if (len - 1 == 0) {
            selectIndex = len - 1;
        } else {
            selectIndex = len / 2;
        }
        // Within 150 px of the left edge, the middle character moves to the front and is selected:
        // for "ABCD" the middle index (4 - 1) / 2 = 1 gives "B", making "BACD".
        if (startX - 150 < 0) {
            selectIndex = 0;
            String center = tempStr.substring((tempStr.length() - 1) / 2, (tempStr.length() - 1) / 2 + 1);
            str = center + tempStr.replace(center, "");
        }
        // This check runs after the left-edge check, so on a screen narrower than 300 px both
        // match and the right-edge layout wins.
        if (startX + 150 > dm.widthPixels) {
            selectIndex = len - 1;
            String center = tempStr.substring((tempStr.length() - 1) / 2, (tempStr.length() - 1) / 2 + 1);
            str = tempStr.replace(center, "") + center;
        }
        // When the strip is wider than half the screen, the left and right thirds of the screen
        // replace the 150 px margins, and these choices override the earlier ones.
        if (rect.width() * 2 > dm.widthPixels / 2) {
            if (startX <= dm.widthPixels / 3) {
                selectIndex = 0;
                String center = tempStr.substring((tempStr.length() - 1) / 2, (tempStr.length() - 1) / 2 + 1);
                str = center + tempStr.replace(center, "");
            }
            if (startX >= dm.widthPixels * 2 / 3) {
                selectIndex = len - 1;
                String center = tempStr.substring((tempStr.length() - 1) / 2, (tempStr.length() - 1) / 2 + 1);
                str = tempStr.replace(center, "") + center;
            }
        }

        // Calls onMeasure at once, so the measured size is known right after construction, before
        // the view is attached.
        measure(0, 0);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 4 cells of 100 px give a width of 410 px.
        setMeasuredDimension(itemWidth * str.length() + 10, itemHeight);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int len = str.length();
        //背景
        Paint paintAlpha = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAlpha.setColor(Color.WHITE);
        paintAlpha.setShadowLayer(5, 0, 0, Color.GRAY);
        //文字
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(6f);
        paint.setTextSize(textSize * 5 / 4f);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < len; i++) {
            String t = str.substring(i, i + 1);
            // Each character sits in its cell, inset by a sixth of itemWidth on both sides plus 5
            // px on the left, and by a quarter of itemHeight at the top and bottom.
            RectF rect = new RectF(itemWidth * i + (itemWidth / 6) + 5, itemHeight / 4, (itemWidth * (i + 1)) - itemWidth / 6, itemHeight - itemHeight / 4);
            if (i == selectIndex) {
                paint.setColor(getResources().getColor(R.color.candidate_active_color));
            } else {
                paint.setColor(Color.BLACK);
            }
            // 计算文字垂直居中的Baseline坐标
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // For example, with rect top 10, rect bottom 30, font top -20 and font bottom 5, the
            // baseline is (30 + 10 - 5 + 20) / 2 = 27.
            int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(t, rect.centerX(), baseline, paint);
        }

    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * An index outside the string is ignored and causes no redraw.
     */
    public void setSelection(int index) {
        if (index >= 0 && index < str.length()) {
            this.selectIndex = index;
            invalidate();
        }
    }

    /**
     * Does nothing without a listener. A one-character string is reported whole; otherwise the
     * character at selectIndex is reported, so "ABC<" at index 3 reports "<".
     */
    public void touchUp() {
        if (onSelectListener != null) {
            if (str.length() == 1) {
                onSelectListener.onSelect(str);
            } else {
                onSelectListener.onSelect(str.substring(selectIndex, selectIndex + 1));
            }
        }

    }

}
