/*
 * Dialog showing one message with an OK button that dismisses it. setMessage must be called before
 * the view is created, since the text is copied in onCreateView; a null message leaves the text
 * view empty.
 */
package com.valrevia.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevia.vericard.R;

/**
 * 显示一条提示信息
 */
public class MessageDialogFragment extends DialogFragment {

	private String message;

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_message, container, false);
		((TextView) view.findViewById(R.id.tvMessage)).setText(message);
		view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
