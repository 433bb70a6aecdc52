/*
 * Configures the English letter input method over a given keyboard, with English language,
 * Character mode, 26 and the label "字母". Auto-capitalization and the composing, coinciding and
 * candidate-info views are all turned off.
 */
package com.valrevia.vericard.imAbc;

import com.valrevia.vericard.AbstractMyInputMethod;
import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.lang.InputMode;

public class Abc26InputMethod extends AbstractMyInputMethod {
	public Abc26InputMethod(AbstractMyKeyboard kb) {
		super(kb, WWMMI.SL_English, InputMode.Character, 26, "字母");
	}

	@Override
	public boolean canAutoCap() {
		return false;
	}

	@Override
	public boolean hasComposingView() {
		return false;
	}

	@Override
	public boolean hasCoincidingView() {
		return false;
	}

	@Override
	public boolean hasCandInfoView() {
		return false;
	}
}
