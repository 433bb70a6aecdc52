/*
 * Dialog with share and cancel buttons. Share sends the share_text string as a plain-text
 * ACTION_SEND through a chooser titled with the app name; either button then dismisses the dialog.
 */
package com.valrevia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevia.vericard.R;

/**
 * 把应用分享给好友
 */
public class ShareFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_share, container, false);
		view.findViewById(R.id.btnShare).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnShare) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
			// The chooser lets the user pick, on every share, any app that accepts plain text.
			startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
		}
		dismiss();
	}
}
