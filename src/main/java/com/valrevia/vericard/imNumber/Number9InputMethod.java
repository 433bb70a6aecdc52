/*
 * Configures the nine-key number input method. The base class gets the keyboard, WWMMI.SL_English,
 * InputMode.Number, key count 9 and an empty label, and the composing, candidate-info and
 * coinciding views are all turned off.
 */
package com.valrevia.vericard.imNumber;

import com.valrevia.vericard.AbstractMyInputMethod;
import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.lang.InputMode;

public class Number9InputMethod extends AbstractMyInputMethod {

    public Number9InputMethod(AbstractMyKeyboard keyboard) {
        super(keyboard, WWMMI.SL_English, InputMode.Number, 9, "");
    }

    @Override
    public boolean hasComposingView() {
        return false;
    }

    @Override
    public boolean hasCandInfoView() {
        return false;
    }

    @Override
    public boolean hasCoincidingView() {
        return false;
    }
}
