/*
 * Defines the Chinese handwriting input method: Chinese language, HandWrite_CN mode, 26 and the
 * label "HW". It reports itself as handwriting and shows only the candidate info view, not the
 * composing or coinciding views.
 */
package com.valrevia.vericard.handwrite;

import com.valrevia.vericard.AbstractMyInputMethod;
import com.valrevia.vericard.AbstractMyKeyboard;
import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.lang.InputMode;

public class MixHandwriteIM extends AbstractMyInputMethod {
	public MixHandwriteIM(AbstractMyKeyboard keyboard) {
		super(keyboard,WWMMI.SL_Chinese,InputMode.HandWrite_CN,26,"HW");
	}

	@Override
	public boolean isHandwriteIM() {
		return true;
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
		return true;
	}

}
