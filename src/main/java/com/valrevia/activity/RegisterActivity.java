/*
 * Drives new-user sign-up. The form fields and the agreement checkbox decide whether the register
 * button is active. The code button asks the server to text a verification code, and the register
 * button submits the name, phone number and password. Server replies arrive on mHandler, which
 * stores the sent code, reports a failure, or on success opens the login screen and registers the
 * number with JPush. The code button's countdown is shared through MyApplication.seconds and
 * EventBus: sending a code posts a StartTimer event, and Code events update the button's label and
 * state. A register request goes out only after checkUIInput passes, which includes matching the
 * stored code for the same phone number.
 */
package com.valrevia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.base.MyApplication;
import com.valrevia.base.Runtime;
import com.valrevia.controller.ServerData;
import com.valrevia.entity.MsgWhat;
import com.valrevia.imutils.StringUtils;
import com.valrevia.push.JPush;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.vericard.util.Log;
import com.valrevia.view.CommonPopWindow;
import com.valrevia.view.RippleButton;

import de.greenrobot.event.EventBus;

import java.util.Timer;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener , TextWatcher, CompoundButton.OnCheckedChangeListener {
	private final static String TAG = "--RegisterActivity--";

	/** 新用户电话号码 */
	private String phoneNumber = null;

	/** 服务器验证码 */
	private String mServerVerifyCode = null;

	/** 使用说明 */
	private TextView cbUseImeNeedKnow;

	private RippleButton mBtnGetCode;
	/**
	 * Clearing its listener is how this button is disabled. The listener is attached only when
	 * every field is filled and cbAgree is checked, and it is removed while a request is pending.
	 */
	private RippleButton mBtnRegister;

	/** user name */
	private EditText mEditUserName;

	/** phone number */
	private EditText mEditPhoneNumber;

	/** verification code */
	private EditText mEditCode;

	/** password */
	private EditText mEditPassword;

	/** repeat password */
	private EditText mEditRepeetPassword;

	private RippleView rvClose;
	private RippleView rvLogin;
	private CheckBox cbAgree;

	/** 加载动画 */
	private CommonPopWindow dialogLoading;

	/**
	 * Undoes the EventBus registration made in initRoot, so no more events reach this screen after
	 * it is destroyed, and cancels timer if one is set.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void initRoot() {
		super.initRoot();
		setContentView(R.layout.activity_register);
		// Both onEventMainThread handlers need this registration to receive Code and LoginSuccess
		// events.
		EventBus.getDefault().register(this);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		rvClose  = (RippleView) findViewById(R.id.rvClose);
		rvClose.setOnRippleCompleteListener(this);

		rvLogin= (RippleView) findViewById(R.id.rvLogin);
		rvLogin.setOnRippleCompleteListener(this);

		cbUseImeNeedKnow = (TextView) findViewById(R.id.cbUseImeNeedKnow);
		// Underlines the agreement link text; tapping it is handled in onClick.
		cbUseImeNeedKnow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		cbUseImeNeedKnow.getPaint().setAntiAlias(true);//抗锯齿
		cbUseImeNeedKnow.setOnClickListener(this);

		mEditUserName = (EditText) findViewById(R.id.edit_user);
		mEditUserName.addTextChangedListener(this);

		mEditPhoneNumber = (EditText) findViewById(R.id.edit_phonenum);
		mEditPhoneNumber.addTextChangedListener(this);

		mEditCode = (EditText) findViewById(R.id.edit_code);
		mEditCode.addTextChangedListener(this);

		mEditPassword = (EditText) findViewById(R.id.edit_password);
		mEditPassword.addTextChangedListener(this);

		mEditRepeetPassword = (EditText) findViewById(R.id.edit_repeat_password);
		mEditRepeetPassword.addTextChangedListener(this);

		cbAgree = (CheckBox) findViewById(R.id.cbAgree);
		cbAgree.setOnCheckedChangeListener(this);

		mBtnGetCode = (RippleButton) findViewById(R.id.btn_getcode);
		mBtnGetCode.setOnRippleCompleteListener(this);

		// No listener is attached here, so the register button does nothing until afterTextChanged
		// or onCheckedChanged enables it.
		mBtnRegister = (RippleButton) findViewById(R.id.btn_register);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Re-checks the register button when the checkbox flips, using the isChecked value passed
		// in rather than reading cbAgree.
		if (mEditUserName.getText().length() > 0 && mEditPhoneNumber.getText().length() > 0 &&
				mEditPassword.getText().length() > 0 &&     mEditRepeetPassword.getText().length() > 0 &&  isChecked) {
			mBtnRegister.setOnRippleCompleteListener(RegisterActivity.this);
			mBtnRegister.setBgRed();
		} else {
			mBtnRegister.setOnRippleCompleteListener(null);
			mBtnRegister.setBgGrey();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after each edit in any of the five fields. For example, with all fields filled but
		// cbAgree unchecked, the button stays grey and cannot be clicked.
		if (mEditUserName.getText().length() > 0 && mEditPhoneNumber.getText().length() > 0 &&
				mEditCode.getText().length() > 0 && mEditPassword.getText().length() > 0 &&
				mEditRepeetPassword.getText().length() > 0 && cbAgree.isChecked()) {
			mBtnRegister.setOnRippleCompleteListener(RegisterActivity.this);
			mBtnRegister.setBgRed();
		} else {
			mBtnRegister.setOnRippleCompleteListener(null);
			mBtnRegister.setBgGrey();
		}

	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.cbUseImeNeedKnow){
			startActivity(DisclamerOfLiabilityActivity.class);
		}
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
			case R.id.btn_getcode:
				// 获取手机号码
				phoneNumber = mEditPhoneNumber.getText().toString();
				if (!StringUtils.isPhoneNumber(phoneNumber)) {
					Toast.makeText(RegisterActivity.this, R.string.inputCorrectPhoneNumber, Toast.LENGTH_SHORT).show();
					return;
				}
				getServerCode();
				mEditCode.requestFocus();
				break;
			case R.id.btn_register:
				// Disabled at once so a second tap cannot send a second request. registerUserInfo
				// re-enables it on bad input or no network, and mHandler re-enables it on a failed
				// reply.
				mBtnRegister.setOnRippleCompleteListener(null);
				mBtnRegister.setBgGrey();
				CommonUtil.closeSoftInput(RegisterActivity.this, mEditPassword);
				registerUserInfo();
				break;
			case R.id.rvClose:
				finish();
				break;
			case R.id.rvLogin:
				CommonUtil.closeSoftInput(RegisterActivity.this, mEditPassword);
				startActivityAndFininsh(LoginActivity.class);
				break;
		}
	}

	private Timer timer;
	/** 注册用户 */
	private void registerUserInfo() {
		// onComplete has already disabled the button, so each early return here turns it back on.
		if (!checkUIInput(1)) {
			mBtnRegister.setOnRippleCompleteListener(this);
			mBtnRegister.setBgRed();
			return ;
		}

		if(!Runtime.hasNetwork(this)){//是否存在网络
			mBtnRegister.setOnRippleCompleteListener(this);
			mBtnRegister.setBgRed();
            return;
        }
		//加载动画
		View viewLoading = View.inflate(this, R.layout.view_loading, null);
		viewLoading.setBackgroundColor(0x00FFFFFF);
		// Dims the whole window while the loading pop-up shows; closeLoadingDailog and the back
		// key restore alpha 1.
		getWindow().getDecorView().setAlpha(0.8f);
		dialogLoading = new CommonPopWindow.Builder(viewLoading, getWindow().getDecorView()).animationStyle(0).buildAndShowAndNotClear();

		CommonUtil.closeSoftInput(mEditRepeetPassword);
		Runtime.clearAllData(this);
		// The reply arrives on mHandler as REGIST_USER_INFO_SUCCESS or REGIST_USER_INFO_FAILED.
		ServerData.regiesterUserInfo(this, mHandler, mEditPhoneNumber.getText().toString(),
									  mEditUserName.getText().toString(), mEditPassword.getText().toString());
	}

	/**
	 * Requests an SMS code for the number in the field. The reply lands on mHandler as
	 * SERVER_VERIFY_CODE or SERVER_VERIFY_CODE_FAILED.
	 */
	private void getServerCode() {
		// 倒计时未结束时禁用按钮
		if(MyApplication.seconds!=60){
			mBtnGetCode.setEnabled(false);
			mBtnGetCode.setBgGrey();
			mBtnGetCode.setOnRippleCompleteListener(null);
			return;
		}
		phoneNumber = mEditPhoneNumber.getText().toString();
		// Clears the previous code so an older code cannot pass checkUIInput for this new request.
		mServerVerifyCode = null;
		setSendCodeState();
		ServerData.sendMessage(this,mHandler, "server/sendmsg", phoneNumber);
	}

	/**
	 * Mirrors the countdown on the code button. A number above 0, such as 42, shows "42" and
	 * disables the button; 0 or below restores the label, the red background and the listener.
	 */
	public void onEventMainThread(SMSVerificationActivity.Code code){
		if(code.number<=0){
			mBtnGetCode.setEnabled(true);
			mBtnGetCode.setText(R.string.getVerificationCode);
			mBtnGetCode.setBgRed();
			mBtnGetCode.setOnRippleCompleteListener(this);

		}else{
			mBtnGetCode.setEnabled(false);
			mBtnGetCode.setBgGrey();
			mBtnGetCode.setText(String.valueOf(code.number));
			mBtnGetCode.setOnRippleCompleteListener(null);
		}
	}

	private void setSendCodeState(){
		// Starts the shared countdown through EventBus rather than through a local timer.
		EventBus.getDefault().post(new MyApplication.StartTimer());
	}


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, including the one for a code request, first dismisses any loading
			// pop-up.
			closeLoadingDailog();
			switch (msg.what) {
				case MsgWhat.SERVER_VERIFY_CODE://获取服务器验证码
					// A null obj leaves no stored code, so checkUIInput will reject registration.
					mServerVerifyCode = null == msg.obj?null:msg.obj.toString();
					Log.e(TAG, "verification code received");
					 break;
				case MsgWhat.REGIST_USER_INFO_SUCCESS://注册成功

					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
					startLoginView();
					// Uses the number held in Runtime, not the form field, for both arguments. Its
					// reply comes back as PUSH_JPUSH_REGEIST, which the case below receives
					// without acting on it.
					JPush.register(Runtime.PERSONAL_PHONE_NUMBER,Runtime.PERSONAL_PHONE_NUMBER,MsgWhat.PUSH_JPUSH_REGEIST,mHandler);
					break;
				case MsgWhat.REGIST_USER_INFO_FAILED://注册失败
					mBtnRegister.setOnRippleCompleteListener(RegisterActivity.this);
					mBtnRegister.setBgRed();
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_failed) + msg.obj ,Toast.LENGTH_SHORT).show();
					break;
				case MsgWhat.PUSH_JPUSH_REGEIST://JPush 回调
					break;
				case MsgWhat.SERVER_VERIFY_CODE_FAILED://获取手机验证码出错
					// Resets the shared counter; getServerCode refuses new requests until the
					// value is 60 again.
					MyApplication.seconds =0;
					Toast.makeText(RegisterActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Validates the form and stops at the first problem, showing it in a toast and returning
	 * false. It checks for a non-empty name, no emoji and a valid phone number. An argument of 0
	 * stops there. Any other value goes on to check that both passwords are non-empty and equal,
	 * and that the typed code matches the stored one.
	 */
	private boolean checkUIInput(int iCompairWithPassword) {
		String strUserName = mEditUserName.getText().toString();
		if (null == strUserName || strUserName.equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.inputName, Toast.LENGTH_SHORT).show();
			return false;
		}

		boolean isHasEmoji = false;//昵称是否有 emoji
		for(int i=0; i< strUserName.length(); i++){
			// Each UTF-16 char is tested on its own, so an emoji outside the BMP appears as a
			// surrogate char such as 0xD83D, which lies outside every allowed range.
			boolean isEmoji =  !isNonEmojiCharacter(strUserName.charAt(i));
			if(isEmoji){
				isHasEmoji =true;
				break;
			}
		}
		if(isHasEmoji){
			Toast.makeText(RegisterActivity.this, R.string.notSupportEmoji, Toast.LENGTH_SHORT).show();
			return false;
		}

		String strPhone = mEditPhoneNumber.getText().toString();
		if (!StringUtils.isPhoneNumber(strPhone)) {
			Toast.makeText(RegisterActivity.this, R.string.inputCorrectPhoneNumber, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (iCompairWithPassword == 0) {
			return true;
		}

		String strPassword = mEditPassword.getText().toString();
		String strRepeetPassword = mEditRepeetPassword.getText().toString();
		if (null == strPassword || strPassword.equals("")
			 || null == strRepeetPassword || strRepeetPassword.equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.inputPWD, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!strRepeetPassword.equals(strPassword)) {
			Toast.makeText(RegisterActivity.this, R.string.twicePasswordNotEqual, Toast.LENGTH_SHORT).show();
			return false;
		}

		String strCode = mEditCode.getText().toString().trim();
		// Fails if no code has arrived, or if the field's number differs from the one the code was
		// requested for (for example, the code was sent and the field was edited afterwards). It
		// also fails if the trimmed codes differ.
		if (null == mServerVerifyCode || null == phoneNumber || !phoneNumber.equals(strPhone)
			 || strCode.equals("") || !mServerVerifyCode.trim().equals(strCode)) {
			Toast.makeText(RegisterActivity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}


	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

	}


	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {

	}



	/** 返回登录界面 */
	private void startLoginView() {
		// Finishing means the back key does not return to the filled form after a successful
		// sign-up.
		Intent returnIntent = new Intent();
		returnIntent.setClass(getBaseContext(), LoginActivity.class);
		startActivity(returnIntent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**处理登录成功事件*/
    public void onEventMainThread(LoginActivity.LoginSuccess loginSuccess){
        // When a LoginSuccess event arrives, this screen is replaced with MainActivity.
        startActivityAndFininsh(MainActivity.class);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// While the loading pop-up shows, back only dismisses it and restores the alpha,
				// and the screen stays open.
				if(dialogLoading!=null&&dialogLoading.isShowing()){
					getWindow().getDecorView().setAlpha(1f);
					dialogLoading.dismiss();
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断字符是否为普通字符（非 Emoji 时返回 true）
	 */
	private static boolean isNonEmojiCharacter(char codePoint) {
		// Accepts 0x0, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD. Surrogates
		// 0xD800–0xDFFF, other control chars, 0xFFFE and 0xFFFF count as emoji.
		return (codePoint == 0x0) ||
				 (codePoint == 0x9) ||
				 (codePoint == 0xA) ||
				 (codePoint == 0xD) ||
				 ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				 ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				 ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}


	/**
	 * 关闭加载对话框
	 */
	private void closeLoadingDailog() {
		// Does nothing if no pop-up was ever built or it is already dismissed.
		if (dialogLoading != null && dialogLoading.isShowing()) {
			getWindow().getDecorView().setAlpha(1f);
			dialogLoading.dismiss();
		}
	}


}
