/*
 * Holds the keyboard area's child views and forwards keyboard settings and calls to the
 * KeyboardView. init looks up the keyboard view, switching container, handwriting pad and
 * coinciding container among the children. It colours the coinciding container by whether
 * MySettings reports encryption, then links the keyboard view to the switching container.
 * setKeyboard loads a keyboard and its input method's short name into the keyboard view. Most
 * other methods forward to that view or return the looked-up children.
 */
package com.valrevia.vericard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrevia.vericard.handwrite.FingerPaintView;
import com.valrevia.vericard.widget.CoincidingContainerV;

/**
 * 键盘容器
 */
public class KeyboardContainer extends LinearLayout {

	private KeyboardView mKeyboardView;
	private SwitchingIMContainer mSwitchingView;
	private FingerPaintView mHwFingerView;
	private CoincidingContainerV mCoincidingView;
	/**
	 * Package-private; only setKeyboard assigns it.
	 */
	AbstractMyInputMethod mCurrentInputMethod;

	public CoincidingContainerV getmCoincidingView() {
		return mCoincidingView;
	}

	/**
	 * Only replaces the stored reference; it does not add the view to this layout.
	 */
	public void setmCoincidingView(CoincidingContainerV mCoincidingView) {
		this.mCoincidingView = mCoincidingView;
	}

	public KeyboardContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run after the children are inflated and before setKeyboard or any forwarding method,
	 * all of which use the fields set here.
	 */
	public void init() {
		this.mKeyboardView = (KeyboardView) findViewById(R.id.keyboard);
		this.mSwitchingView = (SwitchingIMContainer) findViewById(R.id.switchingContainer);
		this.mHwFingerView = (FingerPaintView) findViewById(R.id.hwFingerPaint);
		this.mCoincidingView = (CoincidingContainerV) findViewById(R.id.coinciding_container);
		// The colour is chosen once, when init runs, from the setting's value at that moment.
		if (MySettings.isEncrypt(this.getContext())) {
			mCoincidingView.setBackgroundResource(R.color.keyboard_safety_color);
		} else {
			mCoincidingView.setBackgroundResource(R.color.keyboard_normal_color);
		}
		this.mKeyboardView.setSwitchingIMContainer(mSwitchingView);
	}

	public void setKeyboard(AbstractMyInputMethod currentInputMethod,
			AbstractMyKeyboard currentKeyboard) {
		// The keyboard is set first, then its name, preview, swipe and orientation flags; the view
		// is measured last, after all of them.
		this.mCurrentInputMethod = currentInputMethod;
		String shortName = currentInputMethod.getShortName();

		mKeyboardView.setKeyboard(currentKeyboard);

		mKeyboardView.setKeyboardName(shortName);

		// Preview and swipe flags come from the keyboard object, so they change with each keyboard
		// passed in.
		mKeyboardView.setPreviewEnabled(currentKeyboard.showPreview(),
				currentKeyboard.showLPreview());

		mKeyboardView.setSwipeEnabled(currentKeyboard.enableSwipe());

		// Orientation is read from the current configuration on each call.
		mKeyboardView.setOrientation(getResources().getConfiguration().orientation);

		mKeyboardView.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOnKeyboardActionListener(
			KeyboardView.OnKeyboardActionListener listener) {
		mKeyboardView.setOnKeyboardActionListener(listener);
	}

	public void adjustCursor(int cursor) {
	}

	public void closing() {
		mKeyboardView.closing();
	}

	public boolean setShifted(boolean shifted) {
		return mKeyboardView.setShifted(shifted);
	}

	public boolean isShifted() {
		return mKeyboardView.isShifted();
	}

	public KeyboardView getKeyboardView() {
		return mKeyboardView;
	}

	public SwitchingIMContainer getSwitchingView() {
		return mSwitchingView;
	}

	public FingerPaintView getHwFingerView() {
		return mHwFingerView;
	}

	public CoincidingContainerV getCoincidingView() {
		return mCoincidingView;
	}

}
