/*
 * Configures the full-keyboard pinyin input method with WWMMI.SL_Chinese, InputMode.Chn_PY, key
 * count 26 and the label 拼音, turning on the composing and candidate-info views but not the
 * coinciding view.
 */
package com.valrevia.vericard.imPY;

import android.view.inputmethod.InputConnection;

import com.valrevia.vericard.AbstractMyInputMethod;
import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.ResultOnKey;
import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.lang.InputMode;

public class PYInputMethod extends AbstractMyInputMethod {
    public PYInputMethod(AbstractMyKeyboard keyboard) {
        // The language, mode and label match PY9InputMethod; the key count of 26 instead of 9
        // tells the two apart.
        super(keyboard, WWMMI.SL_Chinese, InputMode.Chn_PY, 26, "拼音");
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
        return false;
    }

    /**
     * Returns ResultOnKey(false, true) for every key, whatever primaryCode, shifted and ic
     * are.
     */
    @Override
    public ResultOnKey finishOnKey(int primaryCode, boolean shifted,
                                   InputConnection ic) {
        return new ResultOnKey(false, true);
    }
}
