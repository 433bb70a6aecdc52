package com.valrevia.vericard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import com.valrevia.vericard.engine.MyKey;

/**
 * The keyboard's key area: the platform KeyboardView with the input method's name on the space key.
 */
public class KeyboardView extends android.inputmethodservice.KeyboardView {

	private SwitchingIMContainer mSwitchingIMContainer;
	private boolean mSwipeEnabled;
	private int mOrientation;

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwitchingIMContainer(SwitchingIMContainer container) {
		mSwitchingIMContainer = container;
	}

	/**
	 * Shows the name ("拼音", "字母" ...) on the space key; an empty name leaves the key as it is.
	 */
	public void setKeyboardName(String name) {
		if (name == null || name.length() == 0) {
			return;
		}
		for (Keyboard.Key key : getKeyboard().getKeys()) {
			if (key.codes[0] == MyKey.KEY_SPACE) {
				key.label = name;
			}
		}
		invalidateAllKeys();
	}

	public void setPreviewEnabled(boolean preview, boolean longPressPreview) {
		setPreviewEnabled(preview);
	}

	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}
}
