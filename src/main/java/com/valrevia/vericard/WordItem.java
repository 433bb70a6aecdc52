package com.valrevia.vericard;

/**
 * One candidate of the engine: its index in the engine's candidate list and its text.
 */
public class WordItem {
	private int mIndex;
	private String mText;

	public WordItem(int index, String text) {
		mIndex = index;
		mText = text;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getText() {
		return mText;
	}
}
