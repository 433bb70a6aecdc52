/*
 * Builds input method objects, each wrapping a new keyboard made by MyKeyboardFactory for the same
 * context. The overloads with an isSecurity flag differ only by passing that flag on to the
 * keyboard's factory method. For the pinyin and letter methods, an int type picks the 26-key or
 * the 9-key variant.
 */
package com.valrevia.vericard;

import android.content.Context;

import com.valrevia.vericard.handwrite.MixHandwriteIM;
import com.valrevia.vericard.imAbc.Abc26InputMethod;
import com.valrevia.vericard.imAbc9.Abc9InputMethod;
import com.valrevia.vericard.imEdit.EditInputMethod;
import com.valrevia.vericard.imNumber.Number9InputMethod;
import com.valrevia.vericard.imPY.PYInputMethod;
import com.valrevia.vericard.imPY9.PY9InputMethod;

/**
 * MyInputMethodFactory
 */
public class MyInputMethodFactory {

	public static AbstractMyInputMethod createBoxHandwrite(Context context) {
		// Each call creates a new keyboard, so no keyboard instance is shared between input
		// methods.
		return new MixHandwriteIM(
				MyKeyboardFactory
						.createHwKB(context));
	}
	
	public static AbstractMyInputMethod createBoxHandwrite(Context context,boolean isSecurity) {
		return new MixHandwriteIM(
				MyKeyboardFactory
						.createHwKB(context,isSecurity));
	}

	/************************ 三键输入法 *****************************/
	public static AbstractMyInputMethod createSanIM(Context context, int type) {
		// Only 26 gives the full pinyin method; any other value, not just 9, gives the 9-key one,
		// so type 12 also yields PY9InputMethod.
		if (type == 26) {
			return new PYInputMethod(
					MyKeyboardFactory.createSanKB(context));
		} else {
			return new PY9InputMethod(
					MyKeyboardFactory.createSan9KB(context));
		}
	}
	
	public static AbstractMyInputMethod createSanIM(Context context, int type,boolean isSecurity) {
		// Same type rule as the overload above; isSecurity goes only to the keyboard.
		if (type == 26) {
			return new PYInputMethod(
					MyKeyboardFactory.createSanKB(context,isSecurity));
		} else {
			return new PY9InputMethod(
					MyKeyboardFactory.createSan9KB(context,isSecurity));
		}
	}

	

	public static AbstractMyInputMethod createNumberIM(Context context, int type) {
		return new Number9InputMethod(
				MyKeyboardFactory.createNumber9KB(context));
	}
	
	public static AbstractMyInputMethod createNumberIM(Context context, int type, boolean isSecurity) {
		return new Number9InputMethod(
				MyKeyboardFactory.createNumber9KB(context,isSecurity));
	}
	
	public static AbstractMyInputMethod createEditIM(Context context) {
		return new EditInputMethod(
				MyKeyboardFactory.createEditKB(context));
	}
	
	/**
	 * 创建26键或9键的字母输入法
	 * 
	 * @param type 输入法类型
	 * @return AbstractMyInputMethod
	 */
	public static AbstractMyInputMethod createAbcIM(Context context,
			int type, boolean isSecurity) {
		// Unlike createSanIM, only 26 and 9 are matched; any other type returns null, so callers
		// must check the result.
		if (type == 26) {
			return new Abc26InputMethod(MyKeyboardFactory.createAbc26KB(context,isSecurity));
		} else if (type == 9) {
			return new Abc9InputMethod(MyKeyboardFactory.createAbc9KB(context,isSecurity));
		}
		return null;
	}

	public static AbstractMyInputMethod createAbcIM(Context context,
			int type) {
		// Same rule without the security flag: 26 or 9, otherwise null.
		if (type == 26) {
			return new Abc26InputMethod(MyKeyboardFactory.createAbc26KB(context));
		} else if (type == 9){
			return new Abc9InputMethod(MyKeyboardFactory.createAbc9KB(context));
		}
		return null;
	}
}
