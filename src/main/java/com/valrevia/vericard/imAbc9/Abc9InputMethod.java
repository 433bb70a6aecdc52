/*
 * Declares the nine-key letter input mode: English, character input, with a coinciding view but no
 * composing view, candidate-info view or automatic capitalization, all fixed by the overrides
 * below.
 */
package com.valrevia.vericard.imAbc9;

import com.valrevia.vericard.AbstractMyInputMethod;
import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.lang.InputMode;

public class Abc9InputMethod extends AbstractMyInputMethod
{
    public Abc9InputMethod(AbstractMyKeyboard kb)
    {
        super(kb, WWMMI.SL_English, InputMode.Character, 9, "字母");
    }

    @Override
    public boolean hasCoincidingView()
    {
        return true;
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
    public boolean canAutoCap()
    {
        return false;
    }
}
