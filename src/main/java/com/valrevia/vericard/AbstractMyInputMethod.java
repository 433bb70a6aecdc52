/*
 * Base for input methods that binds one keyboard to a language, mode, keyboard type and short
 * name, all fixed at construction. Subclasses must say which views they use. beginOnKey and
 * finishOnKey default to a new ResultOnKey(false, true) and ignore their arguments, and
 * handwriting and auto-capitalisation default to off.
 */
package com.valrevia.vericard;

import android.view.inputmethod.InputConnection;

import com.valrevia.vericard.engine.WWMMI;

public abstract class AbstractMyInputMethod{
	private AbstractMyKeyboard mKeyBoard; // 当前键盘
	private int mLang; // 当前语言
	private int mMode; // 当前模式
	/**
	 * Protected, unlike the other fields, so subclasses can reassign it.
	 */
	protected String mShortName;
	private int mKbType;
	
	public AbstractMyInputMethod(AbstractMyKeyboard keyBoard, int lang,
			int mode, int kbType, String shortName) {
		this.mKeyBoard = keyBoard;
		this.mLang = lang;
		this.mMode = mode;
		this.mShortName = shortName;
		this.mKbType = kbType;
	}

	public AbstractMyKeyboard getMyKeyBoard() {
		return mKeyBoard;
	}

	public int getLanguage() {
		return mLang;
	}
	
	public boolean isChina() {
		// True only when the language equals WWMMI.SL_Chinese.
		return mLang == WWMMI.SL_Chinese;
	}

	public int getInputMode() {
		return mMode;
	}

	public int getKbType() {
		return mKbType;
	}

	public String getShortName() {
		return mShortName;
	}
	public abstract boolean hasCoincidingView();

	public abstract boolean hasComposingView();

	public abstract boolean hasCandInfoView();

	public ResultOnKey beginOnKey(int primaryCode, boolean shifted,
			InputConnection inputConnection) {
		return new ResultOnKey(false, true);
	}

	public ResultOnKey finishOnKey(int primaryCode, boolean shifted,
			InputConnection inputConnection) {
		return new ResultOnKey(false, true);
	}

	public boolean isHandwriteIM() {
		return false;
	}

	public boolean canAutoCap() {
		return false;
	}
	
	
}
