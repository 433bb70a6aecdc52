/*
 * Lets the user edit their nickname. The field is prefilled from Runtime.PERSONAL_USER_NAME. Close
 * finishes the screen; save checks for text and a login, dims the window, shows a loading pop
 * window and sends the name with ServerData.updatePersonalNickName. The reply reaches mHandler,
 * which goes through closeLoadingDailog and then finishes on success or shows the failure text.
 * The window's 0.8 alpha and mDialogLoading are set in onComplete and undone only in
 * closeLoadingDailog.
 */
package com.valrevia.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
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
import com.valrevia.view.CommonPopWindow;

public class EditUserNameActivity  extends BaseActivity implements RippleView.OnRippleCompleteListener{
	private RippleView rvClose;
	private RippleView rvSave;
	private EditText txtUserName;
	private ImageView btnClear;
	private CommonPopWindow mDialogLoading;
	
	
	@Override
	public void initRoot() {
		super.initRoot();
		setContentView(R.layout.activity_edit_username);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		rvClose = (RippleView)findViewById(R.id.rvClose);
		rvClose.setOnRippleCompleteListener(this);
		rvSave = (RippleView)findViewById(R.id.rvSave);
		rvSave.setOnRippleCompleteListener(this);
		
		txtUserName = (EditText)findViewById(R.id.txtUserName);
		btnClear = (ImageView)findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtUserName.setText("");
			}
		});
	}
	
	@Override
	public void initData() {
		super.initData();
		// Uses txtUserName from initWidget and puts the cursor at the end, so a stored name "Ann"
		// leaves it at offset 3.
		if(Runtime.PERSONAL_USER_NAME != null){
			txtUserName.setText(Runtime.PERSONAL_USER_NAME);
			txtUserName.setSelection(Runtime.PERSONAL_USER_NAME.length());
		}
	}
	@Override
	public void onComplete(RippleView rv) {
		switch(rv.getId()){
		case R.id.rvClose:
			finish();
			break;
		case R.id.rvSave:
			// Only an exactly empty field is refused; a name of spaces passes and is sent as
			// typed.
			if(txtUserName.getText() == null || txtUserName.getText().toString().equals("")){
				Toast.makeText(this, getString(R.string.empty_text), Toast.LENGTH_SHORT).show();
				return;
			}
			if(Runtime.needLogin(this)){
				Toast.makeText(this, getString(R.string.login_first), Toast.LENGTH_SHORT).show();
				return;
			}
			final View view = View.inflate(this, R.layout.view_loading, null);
			view.setBackgroundColor(0x00ffffff);
			// Dims the whole window while the request runs; only closeLoadingDailog sets the alpha
			// back to 1.
			getWindow().getDecorView().setAlpha(0.8f);
			mDialogLoading = new CommonPopWindow.Builder(view, getWindow().getDecorView())
			.animationStyle(0)
			.buildAndShowAndNotClear();
			// Sends the number held in Runtime with the field text; the result arrives later as a
			// message on mHandler.
			ServerData.updatePersonalNickName(this,mHandler, Runtime.PERSONAL_PHONE_NUMBER, txtUserName.getText().toString());
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage can touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// nickname update succeeded
			case MsgWhat.UPDATE_PERSONAL_NICK_NAME_SUCCESS:
				closeLoadingDailog();
				Toast.makeText(getBaseContext(), getString(R.string.modify_nick_name_success), Toast.LENGTH_SHORT).show();
				finish();
				break;
			// nickname update failed
			case MsgWhat.UPDATE_PERSONAL_NICK_NAME_FAILED:
				closeLoadingDailog();
				// msg.obj is appended to the failure text, and the screen stays open so the user
				// can try again.
				Toast.makeText(getBaseContext(), getString(R.string.modify_nick_name_failed)+ msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Does nothing when no save was started or the window is already dismissed, so either result
	 * branch can call it.
	 */
	private void closeLoadingDailog(){
		if(mDialogLoading != null){
			if(mDialogLoading.isShowing()){
				getWindow().getDecorView().setAlpha(1f);
				mDialogLoading.dismiss();
			}
		}
	}
}
