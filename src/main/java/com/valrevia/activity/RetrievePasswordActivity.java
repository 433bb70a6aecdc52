/*
 * Collects the phone number for password recovery and passes it to SMSVerificationActivity under
 * the "phoneNumber" extra. afterTextChanged enables Next whenever the field holds non-blank text.
 * The number's format is only checked with StringUtils.isPhoneNumber when Next is pressed.
 */
package com.valrevia.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.base.Runtime;
import com.valrevia.imutils.StringUtils;
import com.valrevia.vericard.R;
import com.valrevia.view.RippleButton;

public class RetrievePasswordActivity extends BaseActivity implements RippleView.OnRippleCompleteListener, View.OnClickListener, TextWatcher {

	private RippleView rvClose;
	private RippleButton rvNext;
	private EditText txtPhoneNumber;
	private ImageView ivClear;

	@Override
	public void initRoot() {
		super.initRoot();
		setContentView(R.layout.activity_retrieve_password);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		rvClose  = (RippleView) findViewById(R.id.rvClose);
		rvClose.setOnRippleCompleteListener(this);

		ivClear = (ImageView)findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);

		rvNext = (RippleButton) findViewById(R.id.rvNext);
		// Starts inactive until afterTextChanged enables it.
		rvNext.setOnRippleCompleteListener(null);
		rvNext.setEnabled(false);

		txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
		if(Runtime.PERSONAL_PHONE_NUMBER !=null){
			txtPhoneNumber.setText(Runtime.PERSONAL_PHONE_NUMBER);
			// Called by hand because the watcher is only added on the next line, so setText does
			// not trigger it. The method never reads its argument, so passing null works.
			afterTextChanged(null);
		}
		txtPhoneNumber.addTextChangedListener(this);
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
			case R.id.rvClose:
				finish();
				break;
			case R.id.rvNext:
				String phoneNumber = txtPhoneNumber.getText().toString();
				if(!StringUtils.isPhoneNumber(phoneNumber)){
					Toast.makeText(this, getResources().getString(R.string.incorrect_phonenumber), Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(this,SMSVerificationActivity.class);
					intent.putExtra("phoneNumber",phoneNumber);
					startActivity(intent);
					// Finishing means the back key from verification skips this screen.
					finish();
				}
				break;
		}
	}

	@Override
	public void onClick( View v ) {
		switch (v.getId()){
			case R.id.ivClear:
				// Clearing the text fires afterTextChanged, which disables Next again.
				txtPhoneNumber.setText("");
				break;
		}
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {

	}

	@Override
	public void afterTextChanged( Editable s ) {
		// Only blank text disables Next; for example, "   " keeps it disabled, while the format is
		// checked later in onComplete.
		if(txtPhoneNumber.getText().toString().trim().length()>0){
			rvNext.setBgRed();
			rvNext.setEnabled(true);
			rvNext.setOnRippleCompleteListener(this);
		}else{
			rvNext.setBgGrey();
			rvNext.setEnabled(false);
			rvNext.setOnRippleCompleteListener(null);
		}
	}
}
