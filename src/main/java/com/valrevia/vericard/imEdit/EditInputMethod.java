/*
 * Declares the text-editing mode with no coinciding, composing or candidate-info view, and reacts
 * to the select key after a key press.
 */
package com.valrevia.vericard.imEdit;

import android.view.inputmethod.InputConnection;

import com.valrevia.vericard.AbstractMyInputMethod;
import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.ResultOnKey;
import com.valrevia.vericard.engine.MyKey;
import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.lang.InputMode;

public class EditInputMethod extends AbstractMyInputMethod
{
    public EditInputMethod(AbstractMyKeyboard kb)
    {
        super(kb, WWMMI.SL_English, InputMode.Number, 9, "编辑");
    }

    @Override
    public boolean hasCoincidingView()
    {
        return false;
    }

    @Override
    public boolean hasComposingView()
    {
        return false;
    }

    @Override
    public boolean hasCandInfoView()
    {
        return false;
    }

    @Override
    public ResultOnKey finishOnKey(int key, boolean shifted, InputConnection ic)
    {
        // The select key refreshes the select button's label to match TextEditor's selection mode,
        // and this cast requires the active keyboard to be an EditKeyboard. Every key returns true
        // as the second flag, and only the select key also returns true as the first.
        if (key == MyKey.KEY_EDIT_SELECT)
        {
            ((EditKeyboard) getMyKeyBoard()).UpdateSelectBtn();
            return new ResultOnKey( true,
true);
        }
        else
        {
            return new ResultOnKey(false, true);
        }
    }
}
