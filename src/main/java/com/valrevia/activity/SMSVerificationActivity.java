/*
 * Checks a code sent by SMS before letting the user reset the password for the phone number passed
 * in the launch intent. Tapping the get-code button posts a timer-start event and asks ServerData
 * to send the code. The reply arrives on the handler, which stores the server's code in
 * mServerVerifyCode. Countdown ticks arrive as Code events through EventBus and switch the
 * get-code button between a grey number and a red, tappable state. The OK button gets a listener
 * only while the input holds non-blank text, and it compares that text with the stored code.
 */
package com.valrevia.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.base.MyApplication;
import com.valrevia.controller.ServerData;
import com.valrevia.entity.MsgWhat;
import com.valrevia.vericard.R;
import com.valrevia.view.RippleButton;

import de.greenrobot.event.EventBus;

import java.util.Timer;

public class SMSVerificationActivity extends BaseActivity implements RippleView.OnRippleCompleteListener,TextWatcher{

	
	private RippleView rvClose;
	private EditText txtVerifyCode;
	private RippleButton rbOK;
	private RippleButton rvGetCode;
	
	private String phoneNumber;
	/**
	 * Null until a SERVER_VERIFY_CODE reply arrives, and cleared before each new request, so an
	 * old code cannot match after a resend.
	 */
	private String mServerVerifyCode;
	
	/**
	 * 计时器
	 */
	private Timer timer;
	
	@Override
	public void initRoot() {
		super.initRoot();
		
		// Registered here and unregistered in onDestroy, so Code events reach this screen only
		// while it exists.
		EventBus.getDefault().register(this);//注册EventBus
		setContentView(R.layout.activity_get_verification_code);

		// Null if the launcher omits the extra; the same value is used for the send request and
		// handed on to ResetPasswordActivity.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
	}
	
	@Override
	public void initWidget() {
		super.initWidget();

		txtVerifyCode = (EditText)findViewById(R.id.txtVerifyCode);
		rvClose = (RippleView)findViewById(R.id.rvClose);
		rvClose.setOnRippleCompleteListener(this);
		
		txtVerifyCode.addTextChangedListener(this);
		
		rbOK = (RippleButton)findViewById(R.id.rbOK);
		
		rvGetCode = (RippleButton)findViewById(R.id.rvGetCode);
		rvGetCode.setOnRippleCompleteListener(this);
	}

	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgWhat.SERVER_VERIFY_CODE:
				// A null payload leaves no stored code, so every OK tap fails until a new reply
				// comes.
				mServerVerifyCode = msg.obj == null? null:msg.obj.toString();
				break;
			case MsgWhat.SERVER_VERIFY_CODE_FAILED:
				MyApplication.seconds = 0;
				Toast.makeText(SMSVerificationActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onComplete(RippleView view) {
		switch (view.getId()) {
		case R.id.rvClose://关闭界面
			finish();
			break;
		case R.id.rbOK:
			// An exact, case-sensitive match with the stored code; on success the phone number
			// goes forward and this screen closes, so Back does not return to it.
			if(mServerVerifyCode != null && mServerVerifyCode.equals(txtVerifyCode.getText().toString())){
				Intent intent = new Intent(SMSVerificationActivity.this, ResetPasswordActivity.class);
				intent.putExtra(ResetPasswordActivity.PHONE_NUMBER, phoneNumber);
				startActivity(intent);
				finish();
			}
			else{
				Toast.makeText(SMSVerificationActivity.this, R.string.verifyCodeError, Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.rvGetCode:
			getServerCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获得服务器验证码
	 */
	private void getServerCode(){
		//判断是否可以重新发送验证码
		if(MyApplication.seconds != 60){
			// A send is allowed only while the shared counter is exactly 60. Any other value means
			// a countdown is under way, so the button is greyed and loses its listener until a
			// Code event re-enables it.
			rvGetCode.setEnabled(false);
			rvGetCode.setBgGrey();
			rvGetCode.setOnRippleCompleteListener(null);
			return;
		}
		//开启计时器
		setSendCodeState();
		
		// Cleared before sending, so the previous code cannot pass while the new one is on its
		// way.
		mServerVerifyCode = null;
		ServerData.sendMessage(this, handler, "server/send", phoneNumber);
	}
	
	/**
	 * Runs on the main thread for each posted Code. For example, Code(42) shows "42" on a grey
	 * button with no listener, while Code(0) or a negative count restores the red, tappable
	 * button.
	 */
	public void onEventMainThread(Code code) {//监听事件用于刷新界面
		int number = code.number;
		if(number <= 0){
			rvGetCode.setEnabled(true);
			rvGetCode.setText(R.string.getVerificationCode);
			rvGetCode.setBgRed();
			rvGetCode.setOnRippleCompleteListener(SMSVerificationActivity.this);
		}
		else{
			rvGetCode.setEnabled(false);
			rvGetCode.setBgGrey();
			rvGetCode.setText(number+"");
			rvGetCode.setOnRippleCompleteListener(null);
		}
	}
	
	public static class Code {//刷新验证码等待时间
		public Code(int n) {
			number = n;
		}
		public int number;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * 启动计时器
	 */
	private void setSendCodeState(){
		
		//使用EventBus来发送计时器消息
		EventBus.getDefault().post(new MyApplication.StartTimer()); 
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The trimmed length is tested, so input of only spaces keeps OK grey and without a
		// listener.
		if(txtVerifyCode.getText().toString().trim().length() > 0){
			rbOK.setBgRed();
			rbOK.setOnRippleCompleteListener(SMSVerificationActivity.this);
		}
		else{
			rbOK.setBgGrey();
			rbOK.setOnRippleCompleteListener(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	

}
