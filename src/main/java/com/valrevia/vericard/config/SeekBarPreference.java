/*
 * Holds an int preference set by dragging a horizontal slider with a range of 0 to 100. The XML
 * default is read as an int, and the initial value is either restored from storage or taken from
 * that default. Each view built for the row gets a new slider set to the current value. Every
 * accepted drag goes through setValue, which stores the value and calls notifyChanged so the row
 * is bound again.
 */
package com.valrevia.vericard.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference with a seek bar from 0 to 100, kept as an int under its key.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private int mValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the fallback is mValue, which is 0 unless something set it earlier.
		setValue(restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(100);
		// This progress change arrives with fromUser false, so onProgressChanged does not write
		// the value back.
		bar.setProgress(mValue);
		bar.setOnSeekBarChangeListener(this);
		ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		// The widget frame is normally hidden when the preference has no widget layout, so it is
		// made visible here to show the slider.
		frame.setVisibility(View.VISIBLE);
		// the title keeps its own width and the slider takes the rest of the row
		((View) view.findViewById(android.R.id.title).getParent()).setLayoutParams(
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A width of 0 with weight 1 gives the frame all the row width the title leaves free.
		frame.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		frame.addView(bar,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {
		mValue = value;
		persistInt(value);
		notifyChanged();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user count, and a change listener that returns false rejects the
		// value, so nothing is stored.
		if (fromUser && callChangeListener(progress)) {
			setValue(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
