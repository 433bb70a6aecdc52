/*
 * Builds the nine-key number keyboard from an XML layout on a 5-column, 4-row grid. Each key
 * parsed from XML passes through createKeyFromXml, which flags Enter and punctuation-labelled keys
 * as function keys and copies the key text unchanged into its output text. No physical key code
 * maps to a key, long-press preview and swipe are on, and the ordinary preview is off.
 */
package com.valrevia.vericard.imNumber;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.KeyEvent;

import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.NoSuchMyKeyException;
import com.valrevia.vericard.PunctPhyKeyException;
import com.valrevia.vericard.R;
import com.valrevia.vericard.engine.MyKey;

public class Number9Keyboard extends AbstractMyKeyboard {

    public Number9Keyboard(Context context) {
        super(context, R.xml.number_9, 9);
    }

    /**
     * The flag's value is ignored; either value loads the number_9_safety layout instead of
     * number_9.
     */
    public Number9Keyboard(Context context, boolean flag) {
        super(context, R.xml.number_9_safety, 9);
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
    protected int getColCount(Resources res) {
        return 5;
    }

    @Override
    protected int getRowCount(Resources res) {
        return 4;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {
        MyKeyBase key = (MyKeyBase) super.createKeyFromXml(res, parent, x, y, parser);

        if(key.codes[0] == MyKey.KEY_ENTER) {
            key.mIsFuncKey = true;
        }

        if(key.label != null) {
            String str = key.label.toString();
            // A label that contains any of these six characters anywhere, such as "+" or "1:2",
            // marks the key as a function key.
            if(str.contains("+") || str.contains("-") || str.contains("/")
                    || str.contains(",") || str.contains(".") || str.contains(":")) {
                key.mIsFuncKey = true;
            }
        }

        if(key.text != null) {
            // 默认输出上屏的字符配置
            key.setOutputText(key.text.toString());
        }
        return key;
    }

    @Override
    public int phyKeyToMyKey(int key, KeyEvent event) throws NoSuchMyKeyException, PunctPhyKeyException {
        throw new NoSuchMyKeyException("keycode : " + key + " doesn't have a defined MyKey");
    }

    @Override
    protected boolean enableSwipe() {
        return true;
    }
}
