/*
 * Builds the nine-key pinyin keyboard from an XML layout on a 5-column, 4-row grid, with
 * long-press preview on, plain preview off and a reset that does nothing. getKeyWidth sizes keys
 * in quarters of the default width. createKeyFromXml flags mode-switch and Enter keys as function
 * keys and moves each key's output character to the middle of its text. getCoincidingRect computes
 * an area from the screen size and the same column and row counts on first use, then reuses it.
 */
package com.valrevia.vericard.imPY9;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.valrevia.vericard.R;
import com.valrevia.vericard.Xf26Keyboard;
import com.valrevia.vericard.engine.MyKey;

public class PY9Keyboard extends Xf26Keyboard {
    /**
     * Filled by getCoincidingRect on its first call and never recomputed, so later changes to the
     * display size are not picked up.
     */
    private Rect mCoincidingRect = null;
    public PY9Keyboard(Context context) {
        super(context, R.xml.py_9, 9);
    }
    
    public PY9Keyboard(Context context,boolean flag) {
        super(context, R.xml.py_9_safety, 9);
    }
    
    @Override
    protected boolean showLPreview() {
        return true;
    }

    @Override
    protected boolean showPreview() {
        return false;
    }

    @Override
    public void reset() {
    }
    
    @Override
    protected int getColCount(Resources res) {
        return 5;
    }
    
    @Override
    protected int getRowCount(Resources res) {
        return 4;
    }

    @Override
    protected int getKeyWidth(Resources res, MyKeyBase key, int defaultWidth) {
        // With a default width of 100, quarter is 25, bannerWidth is 75 and keyWidth is 100 + 50 /
        // 3 = 116, all integer division.
        int quarter = defaultWidth / 4;
        int bannerWidth = quarter * 3;
        int keyWidth = defaultWidth + quarter * 2 / 3;
        switch (key.codes[0]) {
            case MyKey.KEY_MY26_HTC_SYMB:
            case MyKey.KEY_ENTER:
            case MyKey.KEY_ENCRYPT:
                return bannerWidth;
        }
        // Keys flagged as being on the left or right edge of a row also get the narrower banner
        // width.
        if((key.edgeFlags & EDGE_RIGHT) != 0 || (key.edgeFlags & EDGE_LEFT) != 0) {
            return bannerWidth;
        }
        return keyWidth;
    }
    
    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        MyKeyBase key = (MyKeyBase) super.createKeyFromXml(res, parent, x, y, parser);
        switch (key.codes[0]) {
            case MyKey.KEY_MY26_HTC_123:
            case MyKey.KEY_MY26_HTC_MM123:
            case MyKey.KEY_MY26_HTC_ENG:
            case MyKey.KEY_MY26_HTC_SYMB:
            case MyKey.KEY_ENTER:
                key.mIsFuncKey = true;
                break;
        }
        if(key.text != null) {
            if(key.codes[0] == MyKey.KEY_0) {
                // 符号键第二个字符为输出上屏的字符，放到其余字符的中间
                String str = key.text.toString().replace("`", "");
                // For "abcde" the output is "b"; replace removes every "b" to give "acde", and the
                // result is "ac" + "b" + "de" = "acbde".
                String output = str.substring(1,2);
                str = str.replace(output, "");
                key.setOutputText(str.substring(0, str.length()/ 2) +
                        output + str.substring(str.length() / 2));
            } else {
                // 第一个字符为输出上屏的字符，放到其余字符的中间
                String str = key.text.toString().replace("`", "");
                String left = str.substring(0, 1);
                String right = str.substring(1, str.length());
                key.setOutputText(right.substring(0, right.length() / 2) + left +
                        right.substring(right.length() / 2));
            }
        }
        return key;
    }
    @Override
    protected Rect getCoincidingRect(Resources res) {
        if(mCoincidingRect == null) {
            DisplayMetrics dm = res.getDisplayMetrics();
            // Width is three quarters of one column minus the horizontal gap, e.g. 1080 / 5 / 4 *
            // 3 = 162 pixels before the gap.
            int w = dm.widthPixels / getColCount(res) / 4 * 3
                    - res.getDimensionPixelSize(R.dimen.keyboard_key_xgap);
            // Height takes 38 percent of the screen, splits it into rows and keeps all but one,
            // e.g. 2000 * 38 / 100 = 760, / 4 = 190, * 3 = 570 before the gap.
            int h = dm.heightPixels * 38 / 100 / getRowCount(res)
                    * (getRowCount(res) - 1)
                    - res.getDimensionPixelSize(R.dimen.keyboard_key_ygap);
            Rect rect = new Rect();
            rect.left = 0;
            rect.right = rect.left + w;
            rect.top = 0;
            rect.bottom = rect.top + h;
            mCoincidingRect = rect;
        }
        return mCoincidingRect;
    }
}
