/*
 * Base layout for nine-key keyboards on a fixed 5 by 4 grid. createKeyFromXml marks function keys
 * and reorders each key's output text. getKeyWidth narrows edge and function keys and widens the
 * rest, and getCoincidingRect sizes and caches a sub-key rectangle from the display metrics. Shift
 * state is copied into the labels of digit-coded keys, and physical keys are never mapped.
 */
package com.valrevia.vericard.imAbc9;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.NoSuchMyKeyException;
import com.valrevia.vericard.PunctPhyKeyException;
import com.valrevia.vericard.R;
import com.valrevia.vericard.engine.MyKey;
import com.valrevia.vericard.util.Log;

public abstract class Lt9Keyboard extends AbstractMyKeyboard
{
    private static final String TAG = "Lt9Keyboard";
    private Rect mCoincidingRect;

    public Lt9Keyboard(Context context, int xmlLayoutResId)
    {
        super(context, xmlLayoutResId, 9);
        mCoincidingRect = null;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser)
    {
        MyKeyBase key = (MyKeyBase) super.createKeyFromXml(res, parent, x, y, parser);
        // These four codes are flagged as function keys, and every other key keeps whatever flag
        // the superclass gave it.
        if (key.codes[0] == MyKey.KEY_MY26_HTC_123
                || key.codes[0] == MyKey.KEY_MY26_HTC_MM
                || key.codes[0] == MyKey.KEY_MY26_HTC_SYMB
                || key.codes[0] == MyKey.KEY_ENTER)
        {
            key.mIsFuncKey = true;
        }

        if (key.text != null)
        {
            // move the first character to the middle of the remaining text
            String str = key.text.toString().replace("`", "");
            String first = str.substring(0, 1);
            str = str.substring(1, str.length());
            // Backticks are dropped first. For "abc2" the first character is a, and the rest, bc2,
            // splits at 3 / 2 = 1, which gives "bac2".
            str = str.substring(0, str.length() / 2) + first + str.substring(str.length() / 2, str.length());
            key.setOutputText(str);
        }
        return key;
    }

    @Override
    protected int getKeyWidth(Resources res, MyKeyBase key, int baseWidth)
    {
        final int funcScale = 3;
        // With baseWidth 100, the separator width is 100 / 4 * 3 = 75, and ordinary keys get 100 +
        // 25 * 1 * 2 / 3 = 116 under integer division. Two 75-wide edge keys plus three 116-wide
        // keys total 498, close to the five-column 500.
        int sepCharKeyWidth = baseWidth / 4 * funcScale;
        baseWidth = baseWidth + baseWidth / 4 * (4 - funcScale) * 2 / 3;
        switch (key.codes[0])
        {
            case MyKey.KEY_MY26_HTC_SYMB:
                return sepCharKeyWidth;
            case MyKey.KEY_ENTER:
                return sepCharKeyWidth;

            case MyKey.KEY_ENCRYPT:
                return sepCharKeyWidth;
        }
        // Keys on either edge of a row also take the narrow width.
        if ((key.edgeFlags & Keyboard.EDGE_LEFT) != 0
                || (key.edgeFlags & Keyboard.EDGE_RIGHT) != 0)
        {
            baseWidth = sepCharKeyWidth;
        }
        return baseWidth;
    }

    @Override
    protected Rect getCoincidingRect(Resources res)
    {
        // The rectangle is computed on the first call and reused afterwards, so later changes to
        // the display metrics are not picked up.
        if (mCoincidingRect == null)
        {
            final int percent = 38;
            DisplayMetrics dm = res.getDisplayMetrics();
            // Width is three quarters of one column less the horizontal gap, and height is three
            // of the four rows within 38% of the screen height less the vertical gap. On a 1080 by
            // 1920 screen the width is 1080 / 5 / 4 * 3 = 162, and the height is 1920 * 38 / 100 =
            // 729, then 729 / 4 * 3 = 546, before the gaps are subtracted.
            int subKeyWidth = dm.widthPixels / getColCount(res) / 4 * 3
                    - res.getDimensionPixelSize(R.dimen.keyboard_key_xgap);
            int subKeyHeight = dm.heightPixels * percent / 100 / getRowCount(res) * (getRowCount(res) - 1)
                    - res.getDimensionPixelSize(R.dimen.keyboard_key_ygap);
            Rect subKey = new Rect();
            subKey.left = 0;
            subKey.right = subKey.left + subKeyWidth;
            subKey.top = 0;
            subKey.bottom = subKey.top + subKeyHeight;
            mCoincidingRect = subKey;
        }
        return mCoincidingRect;
    }

    @Override
    public int phyKeyToMyKey(int keyCode, KeyEvent event)
            throws NoSuchMyKeyException, PunctPhyKeyException
    {
        throw new NoSuchMyKeyException("keycode : " + keyCode + " doesn't have a defined MyKey");
    }

    @Override
    protected int getColCount(Resources res)
    {
        return 5;
    }

    @Override
    protected int getRowCount(Resources res)
    {
        return 4;
    }

    @Override
    public boolean setShifted(boolean shifted)
    {
        if (Log.DEBUG)
        {
            Log.d(TAG, "setShifted : " + shifted);
        }
        // Relabels each key that has a label and a digit code, then delegates to the superclass,
        // whose result is returned.
        for (Key key : getKeys())
        {
            int code = key.codes[0];

            // character codes '0' (48) to '9' (57)
            if (key.label != null && code >= MyKey.KEY_0 && code <= MyKey.KEY_9)
            {
                String str = key.label.toString();
                if (shifted)
                {
                    key.label = str.toUpperCase();
                }
                else
                {
                    key.label = str.toLowerCase();
                }
            }
        }
        return super.setShifted(shifted);
    }

    @Override
    protected boolean showPreview()
    {
        return false;
    }

    @Override
    protected boolean showLPreview()
    {
        return true;
    }
}
