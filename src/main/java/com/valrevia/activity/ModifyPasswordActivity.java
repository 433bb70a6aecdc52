/*
 * Lets the signed-in user change their login password by typing the current password, a new one
 * and a confirmation. initRoot reads the phone number from Runtime, and initWidget wires every
 * field and icon back to this activity. afterTextChanged turns the Next button on only when all
 * three fields hold six characters. onComplete then checks that the new and confirm fields match,
 * greys the button, dims the window behind a loading popup and calls
 * ServerData.modifyLoginPassword. The handler hides the popup, re-enables the button, and either
 * clears login state and moves on or shows the failure text. Each eye icon keeps its shown/masked
 * state in its view tag.
 */
package com.valrevia.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.andexert.library.RippleView.OnRippleCompleteListener;
import com.valrevia.base.BaseActivity;
import com.valrevia.base.Runtime;
import com.valrevia.controller.ServerData;
import com.valrevia.entity.MsgWhat;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.view.CommonPopWindow;
import com.valrevia.view.RippleButton;

/**
 * One instance handles ripple, text, focus and click events for every widget, and each handler
 * branches on the view id.
 */
public class ModifyPasswordActivity extends BaseActivity implements OnRippleCompleteListener, TextWatcher
        , OnFocusChangeListener ,View.OnClickListener {

    /**
     * 现在密码框
     */
    private EditText txtOldPassword;
    /**
     * 新密码框
     */
    private EditText txtPassword;
    /**
     * 确认密码框
     */
    private EditText txtConfirmPassword;
    /**
     * 下一步
     */
    private RippleButton rvNext;
    private RippleView rvClose;
    public static final String PHONE_NUMBER = "phoneNumber";

    /**
     * Account identifier sent with the modify request; it is copied from
     * Runtime.PERSONAL_PHONE_NUMBER once, in initRoot.
     */
    private String phoneNumber;

    /**
     * Eye icons for the three fields; each tag holds 1 while that field's text is shown and 0
     * while it is masked, onClick flips it and onFocusChange reads it to pick the image.
     */
    private ImageView ivOldPassword;
    private ImageView ivPassword;
    private ImageView ivConfirmPassword;


    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. Every message first closes the popup and re-arms rvNext, so the button is usable
     * again after a failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoadingDailog();
            rvNext.setBgRed();
            rvNext.setOnRippleCompleteListener(ModifyPasswordActivity.this);
            switch (msg.what) {
                case MsgWhat.MODIFY_LOGIN_PASSWORD_SUCCESS:
                    // 修改密码成功-返回登录界面
                    Runtime.clearLoginState();
                    startActivityAndFininsh(Back2LoginActivity.class);
                    break;
                case MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED:
                    //请求失败
                    Toast.makeText(ModifyPasswordActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    private CommonPopWindow dialogLoading;

    @Override
    public void initRoot() {
        super.initRoot();
        setContentView(R.layout.activity_modify_password);
        // Read once, so a later change to Runtime.PERSONAL_PHONE_NUMBER is not seen by this
        // screen.
        phoneNumber = Runtime.PERSONAL_PHONE_NUMBER;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        rvClose = (RippleView) findViewById(R.id.rvClose);
        rvClose.setOnRippleCompleteListener(this);
        // 确认密码框添加编辑文本监听和焦点监听
        txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
        // All three fields share this activity as their TextWatcher, so an edit in any one
        // re-checks all three in afterTextChanged.
        txtConfirmPassword.addTextChangedListener(this);
        txtConfirmPassword.setOnFocusChangeListener(this);

        // 现在密码框设置监听和焦点监听
        txtOldPassword = (EditText) findViewById(R.id.txtOldPassword);
        txtOldPassword.addTextChangedListener(this);
        txtOldPassword.setOnFocusChangeListener(this);

        // 新密码框设置监听和焦点监听，并且编辑框输入完后光标在后面
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtPassword.addTextChangedListener(this);
        txtPassword.setOnFocusChangeListener(this);
        // Moves the cursor to the end of any text the field already holds.
        txtPassword.setSelection(txtPassword.getText().toString().length());

        // No listener is attached here; only afterTextChanged and the handler attach one, so taps
        // do nothing until the length rule is met.
        rvNext = (RippleButton) findViewById(R.id.rvNext);

        // 查看密码
        ivConfirmPassword = (ImageView) findViewById(R.id.ivConfirmPassword);
        ivConfirmPassword.setOnClickListener(this);
        // Tag 0 marks the field as masked at start.
        ivConfirmPassword.setTag(0);

        ivPassword = (ImageView) findViewById(R.id.ivPassword);
        ivPassword.setOnClickListener(this);
        ivPassword.setTag(0);

        ivOldPassword = (ImageView) findViewById(R.id.ivOldPassword);
        ivOldPassword.setOnClickListener(this);
        ivOldPassword.setTag(0);

    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.rvClose:
                finish();
                break;
            case R.id.rvNext:
                // Only the new and confirm fields are compared here; the six-character rule was
                // already enforced by afterTextChanged before this listener could be attached.
                if (txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
                    // 隐藏软键盘
                    CommonUtil.closeSoftInput(txtConfirmPassword);
                    // Greying the button and removing its listener blocks a second tap from
                    // sending a duplicate request; the handler restores both when the reply
                    // arrives.
                    rvNext.setBgGrey();
                    rvNext.setOnRippleCompleteListener(null);
                    // 展示加载框
                    View loadingView = View.inflate(this, R.layout.view_loading, null);
                    // 0xFFFFFF has a zero alpha byte, so this background is fully transparent.
                    loadingView.setBackgroundColor(0xFFFFFF);
                    // Dims the whole window to 0.8 while the request runs; closeLoadingDailog sets
                    // it back to 1.
                    getWindow().getDecorView().setAlpha((float) 0.8);
                    dialogLoading = new CommonPopWindow.Builder(loadingView, getWindow().getDecorView()).animationStyle(0).buildAndShowAndNotClear();
                    // Sends the untrimmed text of the old and new fields; the handler acts on the
                    // MODIFY_LOGIN_PASSWORD_SUCCESS and MODIFY_LOGIN_PASSWORD_FAILED codes.
                    ServerData.modifyLoginPassword(ModifyPasswordActivity.this, handler, phoneNumber, txtOldPassword.getText().toString(), txtPassword.getText().toString());
                } else {
                    // On a mismatch nothing is sent, and the button keeps its listener so the user
                    // can correct and retry.
                    Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.passwordNotSame), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A field's eye icon is visible only while that field has focus. On focus the image is
        // chosen from the tag (1 gives the open eye, 0 the closed eye); on losing focus the icon
        // is set to GONE.
        switch (v.getId()) {
            case R.id.txtOldPassword:
                if (hasFocus) {
                    ivOldPassword.setVisibility(View.VISIBLE);
                    // Tags are stored as Integer, so toString() followed by Integer.valueOf gives
                    // the 0 or 1 back.
                    if (Integer.valueOf(ivOldPassword.getTag().toString()) == 1) {
                        ivOldPassword.setImageResource(R.mipmap.btn_eye_open);
                    } else {
                        ivOldPassword.setImageResource(R.mipmap.btn_eye_close);
                    }
                } else {
                    ivOldPassword.setVisibility(View.GONE);
                }
                break;
            case R.id.txtConfirmPassword:
                if (hasFocus) {
                    ivConfirmPassword.setVisibility(View.VISIBLE);
                    if (Integer.valueOf(ivConfirmPassword.getTag().toString()) == 1) {
                        ivConfirmPassword.setImageResource(R.mipmap.btn_eye_open);
                    } else {
                        ivConfirmPassword.setImageResource(R.mipmap.btn_eye_close);
                    }
                } else {
                    ivConfirmPassword.setVisibility(View.GONE);
                }
                break;
            case R.id.txtPassword:
                if (hasFocus) {
                    ivPassword.setVisibility(View.VISIBLE);
                    if (Integer.valueOf(ivPassword.getTag().toString()) == 1) {
                        ivPassword.setImageResource(R.mipmap.btn_eye_open);
                    } else {
                        ivPassword.setImageResource(R.mipmap.btn_eye_close);
                    }
                } else {
                    ivPassword.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tag 1 means the text is shown, so the click masks it with a numeric password type and
        // sets the tag to 0; tag 0 reveals it as plain numeric input and sets the tag to 1.
        // setInputType replaces the whole type, so after the first toggle the field is numeric
        // whatever the layout set.
        switch (v.getId()) {
            case R.id.ivOldPassword:
                if (Integer.valueOf(ivOldPassword.getTag().toString()) == 1) {
                    ivOldPassword.setImageResource(R.mipmap.btn_eye_close);
                    ivOldPassword.setTag(0);
                    txtOldPassword.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                } else {
                    ivOldPassword.setImageResource(R.mipmap.btn_eye_open);
                    ivOldPassword.setTag(1);
                    txtOldPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                break;
            case R.id.ivConfirmPassword:
                if (Integer.valueOf(ivConfirmPassword.getTag().toString()) == 1) {
                    ivConfirmPassword.setImageResource(R.mipmap.btn_eye_close);
                    ivConfirmPassword.setTag(0);
                    txtConfirmPassword.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                } else {
                    ivConfirmPassword.setImageResource(R.mipmap.btn_eye_open);
                    ivConfirmPassword.setTag(1);
                    txtConfirmPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                break;
            case R.id.ivPassword:
                if (Integer.valueOf(ivPassword.getTag().toString()) == 1) {
                    ivPassword.setImageResource(R.mipmap.btn_eye_close);
                    ivPassword.setTag(0);
                    txtPassword.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                } else {
                    ivPassword.setImageResource(R.mipmap.btn_eye_open);
                    ivPassword.setTag(1);
                    txtPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each field, trimmed, must be exactly six characters. For example, five digits in the new
        // field keep the button grey, and the sixth turns it red and attaches the listener. "
        // 123456 " also counts as six after trimming, even though the untrimmed text is what gets
        // sent.
        if (txtOldPassword.getText().toString().trim().length() == 6 && txtPassword.getText().toString().trim().length() == 6
                && txtConfirmPassword.getText().toString().trim().length() == 6) {
            rvNext.setBgRed();
            rvNext.setOnRippleCompleteListener(this);
        } else {
            rvNext.setBgGrey();
            rvNext.setOnRippleCompleteListener(null);
        }
    }

    /**
     * Does nothing when no popup exists or it is already hidden, so the alpha reset and dismiss
     * happen only once per popup.
     */
    private void closeLoadingDailog() {
        if (dialogLoading != null && dialogLoading.isShowing()) {
            getWindow().getDecorView().setAlpha((float) 1);
            dialogLoading.dismiss();
        }
    }
}
