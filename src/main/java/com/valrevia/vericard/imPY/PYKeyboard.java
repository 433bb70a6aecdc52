/*
 * Builds the 26-key pinyin keyboard from an XML layout with four rows, no shift and no swipe.
 * getKeyWidth widens function keys and space and narrows code-0 keys relative to the default
 * width. createKeyFromXml flags mode-switch and Enter keys as function keys and moves the first
 * character of each key's text to the middle of its output text.
 */
package com.valrevia.vericard.imPY;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.valrevia.vericard.R;
import com.valrevia.vericard.Xf26Keyboard;
import com.valrevia.vericard.engine.MyKey;

public class PYKeyboard extends Xf26Keyboard {

    public PYKeyboard(Context context) {
        super(context, R.xml.py_26, 26);
    }

    public PYKeyboard(Context context, boolean flag) {
        super(context, R.xml.py_26_safety, 26);
    }

    @Override
    protected boolean canShift() {
        return false;
    }

    @Override
    protected boolean enableSwipe() {
        return false;
    }

    @Override
    protected int getRowCount(Resources res) {
        return 4;
    }

    @Override
    protected int getKeyWidth(Resources res, MyKeyBase key, int defaultWidth) {
        // With a default width of 100, the listed function keys and KEY_ENCRYPT get 150, a key
        // with code 0 gets 50, space gets 200, and any other key keeps the base class width.
        switch (key.codes[0]) {
            case MyKey.KEY_ENTER:
            case MyKey.KEY_BACK:
            case MyKey.KEY_CAP:
            case MyKey.KEY_SEPARATOR:
            case MyKey.KEY_MY26_HTC_SYMB:
            case MyKey.KEY_MY26_HTC_123:
            case MyKey.KEY_MY26_HTC_ENG:
                return defaultWidth + defaultWidth / 2;
            case MyKey.KEY_ENCRYPT:
                return defaultWidth + defaultWidth / 2;
            case 0:
                return defaultWidth / 2;
            case MyKey.KEY_SPACE:
                return defaultWidth * 2;
            default:
                return super.getKeyWidth(res, key, defaultWidth);
        }
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {
        MyKeyBase key = (MyKeyBase) super.createKeyFromXml(res, parent, x, y, parser);
        switch (key.codes[0]) {
            case MyKey.KEY_MY26_HTC_ENG:
            case MyKey.KEY_MY26_HTC_123:
            case MyKey.KEY_MY26_HTC_SYMB:
            case MyKey.KEY_ENTER:
                key.mIsFuncKey = true;
                break;
        }
        if(key.text != null) {
            // 第一个字符为输出上屏的字符，放到其余字符的中间
            String str = key.text.toString().replace("`", "");
            String left = str.substring(0, 1);
            String right = str.substring(1, str.length());
            key.setOutputText(right.substring(0, right.length()/ 2) + left + right.substring(right.length() / 2));
        }
        return key;
    }
}
