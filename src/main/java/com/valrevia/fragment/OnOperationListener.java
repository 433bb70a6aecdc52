package com.valrevia.fragment;

import com.valrevia.bean.Emojicon;

/**
 * What the emoji panel reports to its owner.
 */
public interface OnOperationListener {
	void send(String content);

	void selectedEmoji(Emojicon emojicon);

	void selectedFunction(int index);

	void selectedBackSpace(Emojicon back);
}
