/*
 * Lets the user set a new password for the phone number passed in the PHONE_NUMBER extra. Next
 * becomes active only when both fields hold exactly six characters after trimming. Pressing it
 * checks that the two entries match, shows a loading pop-up and sends the reset through
 * ServerData, whose reply reaches handler. Each password field has an eye icon whose tag, 0 or 1,
 * records whether the digits are shown, and the icon is visible only while its field has focus.
 */
package com.valrevia.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.base.Runtime;
import com.valrevia.controller.ServerData;
import com.valrevia.entity.MsgWhat;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.view.CommonPopWindow;
import com.valrevia.view.RippleButton;

public class ResetPasswordActivity extends BaseActivity implements RippleView.OnRippleCompleteListener, TextWatcher, View.OnFocusChangeListener, View.OnClickListener {

	/** 加载动画 */
	private CommonPopWindow dialogLoading;

	private RippleView rvClose;
	/**
	 * Disabled by clearing its listener; afterTextChanged and handler attach it again.
	 */
	private RippleButton rvNext;
	private EditText txtPassword;
	private EditText txtConfirmPassword;

	private String phoneNumber;
	private ImageView ivPassword;
	private ImageView ivConfirmPassword;
	public static final String PHONE_NUMBER = "phoneNumber";

	@Override
	public void initRoot() {
		super.initRoot();
		setContentView(R.layout.activity_reset_password);
		// getStringExtra gives null if the starting intent had no such extra; the value is sent
		// unchanged with the reset request.
		phoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		rvClose  = (RippleView) findViewById(R.id.rvClose);
		rvClose.setOnRippleCompleteListener(this);

		txtConfirmPassword = (EditText)findViewById(R.id.txtConfirmPassword);
		txtConfirmPassword.addTextChangedListener(this);
		txtConfirmPassword.setOnFocusChangeListener(this);


		txtPassword = (EditText)findViewById(R.id.txtPassword);
		txtPassword.addTextChangedListener(this);
		txtPassword.setOnFocusChangeListener(this);
		// Puts the cursor after any preset text.
		txtPassword.setSelection(txtPassword.getText().toString().length());

		rvNext = (RippleButton) findViewById(R.id.rvNext);

		ivConfirmPassword = (ImageView)findViewById(R.id.ivConfirmPassword);
		ivConfirmPassword.setOnClickListener(this);
		// Tag 0 means the digits are hidden; onClick switches it to 1 and back.
		ivConfirmPassword.setTag(0);

		ivPassword = (ImageView)findViewById(R.id.ivPassword);
		ivPassword.setOnClickListener(this);
		ivPassword.setTag(0);

	}


	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
			case R.id.rvClose:
				finish();
				break;
			case R.id.rvNext:
				// Compares the full texts. On a mismatch only a toast appears and Next stays
				// active.
				if(txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString())){

					CommonUtil.closeSoftInput(txtConfirmPassword);
					// Kept disabled until handler answers, which blocks duplicate requests.
					rvNext.setBgGrey();
					rvNext.setOnRippleCompleteListener(null);
					//加载动画
					View viewLoading = View.inflate(this, R.layout.view_loading, null);
					viewLoading.setBackgroundColor(0x00FFFFFF);
					getWindow().getDecorView().setAlpha(0.8f);
					dialogLoading = new CommonPopWindow.Builder(viewLoading, getWindow().getDecorView()).animationStyle(0).buildAndShowAndNotClear();
					ServerData.resetLoginPassword(this, handler,phoneNumber,txtPassword.getText().toString());
				}else{
					Toast.makeText(this,getResources().getString(R.string.passwordNotSame),Toast.LENGTH_LONG).show();
				}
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
		// Six characters in both fields is the only enabling condition. For example, five and six
		// digits keep Next grey.
		if(txtPassword.getText().toString().trim().length()== 6 &&
			 txtConfirmPassword.getText().toString().trim().length() == 6){
			rvNext.setBgRed();
			rvNext.setOnRippleCompleteListener(this);
		}else{
			rvNext.setBgGrey();
			rvNext.setOnRippleCompleteListener(null);
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, clears the loading pop-up and re-enables Next.
			closeLoadingDailog();
			rvNext.setBgRed();
			rvNext.setOnRippleCompleteListener(ResetPasswordActivity.this);
			switch (msg.what) {
				case MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED:
				case MsgWhat.SYNC_RESET_FAILED:
					Toast.makeText(ResetPasswordActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
					break;

				// Any what other than the two failure codes is treated as success: the login state
				// is cleared and the user is sent to sign in again.
				default:
					Runtime.clearLoginState();
					startActivityAndFininsh(Back2LoginActivity.class);
					break;
			}
		}
	};

	@Override
	public void onFocusChange( View v, boolean hasFocus ) {
		switch (v.getId()){
			case R.id.txtConfirmPassword:
				if(hasFocus){
					//选中
					ivConfirmPassword.setVisibility(View.VISIBLE);
					// The tag set in initWidget or onClick decides which eye image the newly
					// focused field shows.
					int visibility = Integer.valueOf(ivConfirmPassword.getTag().toString());
					if(visibility == 1){
						ivConfirmPassword.setImageResource(R.mipmap.btn_eye_open);
					}else{
						ivConfirmPassword.setImageResource(R.mipmap.btn_eye_close);
					}
				}else{
					ivConfirmPassword.setVisibility(View.GONE);
				}
				break;
			case R.id.txtPassword:
				if(hasFocus){
					ivPassword.setVisibility(View.VISIBLE);
					int visibility = Integer.valueOf(ivPassword.getTag().toString());
					if(visibility == 1){
						ivPassword.setImageResource(R.mipmap.btn_eye_open);
					}else{
						ivPassword.setImageResource(R.mipmap.btn_eye_close);
					}
				}else{
					ivPassword.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Override
	public void onClick( View v ) {
		// Toggles between plain number input (tag 1, open eye) and number-password input (tag 0,
		// closed eye). For example, tapping while the tag is 0 shows the digits.
		switch (v.getId()) {
			case R.id.ivConfirmPassword:
				int visibility = Integer.valueOf(ivConfirmPassword.getTag().toString());
				if (visibility != 1) {
					ivConfirmPassword.setImageResource(R.mipmap.btn_eye_open);
					ivConfirmPassword.setTag(1);
					txtConfirmPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else {
					ivConfirmPassword.setImageResource(R.mipmap.btn_eye_close);
					ivConfirmPassword.setTag(0);
					txtConfirmPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				}
				break;
			case R.id.ivPassword:
				int visibility1 = Integer.valueOf(ivPassword.getTag().toString());
				if(visibility1 != 1){
					ivPassword.setImageResource(R.mipmap.btn_eye_open);
					ivPassword.setTag(1);
					txtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
				}else{
					ivPassword.setImageResource(R.mipmap.btn_eye_close);
					ivPassword.setTag(0);
					txtPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				}
				break;
		}
	}

	/**
	 * 关闭加载对话框
	 */
	private void closeLoadingDailog() {
		if (dialogLoading != null && dialogLoading.isShowing()) {
			getWindow().getDecorView().setAlpha(1f);
			dialogLoading.dismiss();
		}
	}
}
