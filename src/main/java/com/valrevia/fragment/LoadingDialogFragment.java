/*
 * Dialog shown while waiting, built from the view_loading layout and made non-cancelable so that
 * back presses and outside taps cannot dismiss it; BaseActivity shows and closes it.
 */
package com.valrevia.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevia.vericard.R;

/**
 * 等待服务器返回时显示的加载框
 */
public class LoadingDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setCancelable(false);
		return inflater.inflate(R.layout.view_loading, container, false);
	}
}
