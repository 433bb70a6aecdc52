/*
 * Configures the nine-key pinyin input method with WWMMI.SL_Chinese, InputMode.Chn_PY, key count 9
 * and label 拼音, turning on the composing, candidate-info and coinciding views.
 */
package com.valrevia.vericard.imPY9;

import com.valrevia.vericard.AbstractMyInputMethod;
import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.lang.InputMode;

public class PY9InputMethod extends AbstractMyInputMethod {
    public PY9InputMethod(AbstractMyKeyboard keyboard) {
        super(keyboard, WWMMI.SL_Chinese, InputMode.Chn_PY, 9, "拼音");
    }

    @Override
    public boolean hasComposingView() {
        return true;
    }

    @Override
    public boolean hasCandInfoView() {
        return true;
    }

    @Override
    public boolean hasCoincidingView() {
        return true;
    }
}
