/*
 * Constructs keyboard objects behind the AbstractMyKeyboard type, one method per layout:
 * handwriting, full and 9-key pinyin, 9-key number, edit, and 26- and 9-key letters. Each call
 * returns a fresh instance. The isSecurity overloads hand the flag to the keyboard's own
 * constructor; the others use the constructor without it.
 */
package com.valrevia.vericard;

import android.content.Context;

import com.valrevia.vericard.handwrite.HwKeyboard;
import com.valrevia.vericard.imAbc.Abc26Keyboard;
import com.valrevia.vericard.imAbc9.Abc9Keyboard;
import com.valrevia.vericard.imEdit.EditKeyboard;
import com.valrevia.vericard.imNumber.Number9Keyboard;
import com.valrevia.vericard.imPY.PYKeyboard;
import com.valrevia.vericard.imPY9.PY9Keyboard;

/**
 * 键盘工厂方法
 */
public class MyKeyboardFactory {

	public static AbstractMyKeyboard createHwKB(Context context) {
		return new HwKeyboard(context);
	}
	
	public static AbstractMyKeyboard createHwKB(Context context,boolean isSecurity) {
		// The flag is passed unchanged; what it changes lives in HwKeyboard's constructor.
		return new HwKeyboard(context,isSecurity);
	}


	public static AbstractMyKeyboard createSanKB(Context context) {
		return new PYKeyboard(context);
	}
	
	public static AbstractMyKeyboard createSanKB(Context context,boolean isSecurity) {
		return new PYKeyboard(context,isSecurity);
	}

	/************************ 三键键盘 *****************************/

	public static AbstractMyKeyboard createSan9KB(Context context) {
		// createSanIM pairs this keyboard with PY9InputMethod for any type other than 26.
		return new PY9Keyboard(context);
	}
	
	public static AbstractMyKeyboard createSan9KB(Context context,boolean isSecurity) {
		return new PY9Keyboard(context,isSecurity);
	}
	
	public static AbstractMyKeyboard createNumber9KB(Context context) {
		return new Number9Keyboard(context);
	}
	
	public static AbstractMyKeyboard createNumber9KB(Context context, boolean isSecurity) {
		// The same flag-forwarding pattern as the other secure overloads.
		return new Number9Keyboard(context, isSecurity);
	}
	
	public static AbstractMyKeyboard createEditKB(Context context) {
		// Edit has no secure overload here, so this keyboard is always built without the flag.
		return new EditKeyboard(context);
	}
	
	/*********************** 26键键盘 **************************/
	public static AbstractMyKeyboard createAbc26KB(Context context) {
		// Chosen by createAbcIM only when type is 26.
		return new Abc26Keyboard(context);
	}
	
	public static AbstractMyKeyboard createAbc26KB(Context context, boolean isSecurity) {
		return new Abc26Keyboard(context,isSecurity);
	}

	/*********************** 9键键盘 **************************/
	public static AbstractMyKeyboard createAbc9KB(Context context) {
		// Chosen by createAbcIM only when type is 9.
		return new Abc9Keyboard(context);
	}
	
	public static AbstractMyKeyboard createAbc9KB(Context context, boolean isSecurity) {
		return new Abc9Keyboard(context,isSecurity);
	}
}
