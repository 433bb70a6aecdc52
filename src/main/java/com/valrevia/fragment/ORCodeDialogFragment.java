/*
 * Dialog showing a QR code bitmap given beforehand through setOrCode. The bitmap is placed into
 * the image view only when the view is created, so later calls do not update an open dialog.
 */
package com.valrevia.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrevia.vericard.R;

/**
 * 显示自己的二维码
 */
public class ORCodeDialogFragment extends DialogFragment {

	private Bitmap orCode;

	public void setOrCode(Bitmap orCode) {
		this.orCode = orCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_orcode, container, false);
		((ImageView) view.findViewById(R.id.ivORCode)).setImageBitmap(orCode);
		return view;
	}
}
