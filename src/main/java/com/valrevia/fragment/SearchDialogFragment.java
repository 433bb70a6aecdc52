/*
 * Dialog that looks a user up by phone number. A valid number goes to ServerData.queryUser
 * together with a Handler. On what 0, the handler opens SearchFriendActivity with the result
 * object passed through StorageIntentCenter and closes the dialog; on what -1, it shows the object
 * as a message in a MessageDialogFragment. Invalid input only shows a toast.
 */
package com.valrevia.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valrevia.activity.SearchFriendActivity;
import com.valrevia.controller.ServerData;
import com.valrevia.imutils.StringUtils;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.StorageIntentCenter;

/**
 * 按手机号码查找好友，找到后打开 SearchFriendActivity
 */
public class SearchDialogFragment extends DialogFragment {

	private EditText editPhoneNumber;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply can arrive after the dialog has been detached; without an activity nothing
			// can be started or shown.
			if (getActivity() == null)
				return;
			switch (msg.what) {
				case 0:
					new StorageIntentCenter().putExtra(SearchFriendActivity.QUERY_USER, msg.obj).startActivity(getActivity(), SearchFriendActivity.class);
					dismiss();
					break;
				case -1:
					MessageDialogFragment dialog = new MessageDialogFragment();
					// String concatenation turns a null obj into the text null instead of
					// throwing.
					dialog.setMessage("" + msg.obj);
					dialog.show(getFragmentManager(), "msg");
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_search, container, false);
		editPhoneNumber = (EditText) view.findViewById(R.id.editPhoneNumber);
		view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so leading or trailing spaces do not fail the phone number check.
				String phoneNumber = editPhoneNumber.getText().toString().trim();
				if (StringUtils.isPhoneNumber(phoneNumber)) {
					ServerData.queryUser(phoneNumber, handler);
				} else {
					Toast.makeText(getActivity(), R.string.incorrect_phonenumber, Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}
}
