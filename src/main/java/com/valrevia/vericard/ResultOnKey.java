/*
 * Read-only pair of flags, set once in the constructor and exposed through two getters, named for
 * redrawing the input view and continuing.
 */
package com.valrevia.vericard;

public class ResultOnKey {
	private boolean needRefreshInputView;
	private boolean needContinue;

	public ResultOnKey(boolean needRefreshInputView, boolean needContinue) {
		this.needRefreshInputView = needRefreshInputView;
		this.needContinue = needContinue;
	}

	public boolean needRefreshInputView() {
		return this.needRefreshInputView;
	}

	public boolean needContinue() {
		return this.needContinue;
	}
}
