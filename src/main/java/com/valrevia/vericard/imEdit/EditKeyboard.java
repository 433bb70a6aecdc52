/*
 * Edit keyboard on a fixed 5 by 3 grid with previews, swipes and physical key mapping turned off.
 * While keys are parsed, the edit commands are marked as function keys and the select key is
 * remembered. UpdateSelectBtn can then switch its label between the done and select strings
 * according to TextEditor's selection flag.
 */
package com.valrevia.vericard.imEdit;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.KeyEvent;

import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.NoSuchMyKeyException;
import com.valrevia.vericard.R;
import com.valrevia.vericard.engine.MyKey;

public class EditKeyboard extends AbstractMyKeyboard
{
    /**
     * Set while the select key is parsed; it stays null when the layout has no select key, and
     * UpdateSelectBtn then does nothing.
     */
    private Key mSelectBtn;

    private String mDone;
    private String mSelect;

    public EditKeyboard(Context context)
    {
        super(context, R.xml.editkb_9, 9);
    }

    @Override
    protected int getColCount(Resources res)
    {
        return 5;
    }

    @Override
    protected int getRowCount(Resources res)
    {
        return 3;
    }

    @Override
    protected boolean showPreview()
    {
        return false;
    }

    @Override
    protected boolean enableSwipe()
    {
        return false;
    }

    @Override
    public int phyKeyToMyKey(int keyCode, KeyEvent event) throws NoSuchMyKeyException
    {
        throw new NoSuchMyKeyException("keycode : " + keyCode + " doesn't have a defined MyKey");
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser)
    {
        MyKeyBase key = (MyKeyBase) super.createKeyFromXml(res, parent, x, y, parser);
        if (key.codes[0] == MyKey.KEY_EDIT_CUT
                || key.codes[0] == MyKey.KEY_EDIT_COPY
                || key.codes[0] == MyKey.KEY_EDIT_PASTE
                || key.codes[0] == MyKey.KEY_EDIT_DEL
                || key.codes[0] == MyKey.KEY_EDIT_SELECT
                || key.codes[0] == MyKey.KEY_EDIT_SELALL
                || key.codes[0] == MyKey.KEY_EDIT_HOME
                || key.codes[0] == MyKey.KEY_EDIT_END)
        {
            key.mIsFuncKey = true;
        }
        if (key.codes[0] == MyKey.KEY_EDIT_SELECT)
        {
            // Both strings are loaded before the first UpdateSelectBtn call, so the initial label
            // is never null.
            mDone = res.getString(R.string.edit_done);
            mSelect = res.getString(R.string.edit_select);
            mSelectBtn = key;
            UpdateSelectBtn();
        }
        if (key.text != null)
        {
            // Unlike in Lt9Keyboard, the output text is kept exactly as the layout gives it.
            key.setOutputText(key.text.toString());
        }
        return key;
    }

    public void UpdateSelectBtn()
    {
        if (mSelectBtn != null)
        {
            if (TextEditor.isSelecting())
            {
                mSelectBtn.label = mDone;
            }
            else
            {
                mSelectBtn.label = mSelect;
            }
        }
    }

    /**
     * Resetting only re-syncs the select label with TextEditor's current flag.
     */
    @Override
    public void reset()
    {
        UpdateSelectBtn();
    }
}
