/*
 * Runs the phone-number and password sign-in screen. initData starts the network-state service
 * and, when a network is present, either goes straight to MainActivity when no login is needed or
 * loads the server keys and the saved personal record into Runtime's static fields, pre-filling
 * the phone number. The login button is wired up only while both fields hold text. Its ripple then
 * checks network, server keys and account lock, validates the input, shows a dimmed loading popup
 * and sends the request. Every reply, including server-key failures, push registration and contact
 * sync results, arrives on mHandler, which first closes that popup and then acts on msg.what.
 */
package com.valrevia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.base.Runtime;
import com.valrevia.controller.ServerData;
import com.valrevia.database.DBData;
import com.valrevia.entity.MsgWhat;
import com.valrevia.entity.PersonalEntity;
import com.valrevia.entity.ServerKeyEntity;
import com.valrevia.imutils.StringUtils;
import com.valrevia.push.JPush;
import com.valrevia.service.MyNetworkStateService;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.view.CommonPopWindow;
import com.valrevia.view.RippleButton;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener,
        TextWatcher {

    private static final String TAG = "--LoginActivity--";
    private TextView tvHelp;
    private RippleView rvClose;
    private RippleView rvRegister;
    private EditText mEditPhoneNumber;
    private EditText mEditPassword;
    private RippleButton mBtnLogin;
    private TextView tvForgetPassword;
    private CommonPopWindow dialogLoading;
    private ImageView ivShowPassword;
    private RelativeLayout rlShowPassword;
    /**
     * Counts server-key retries made from mHandler; initData resets it to 0 before the first
     * fetch, and retries stop once it passes 3.
     */
    private int mInitServerKeyCount = 0;

    @Override
    public void initRoot() {
        super.initRoot();
        setContentView(R.layout.activity_login);
        // Registered here and unregistered in onDestroy, so a LoginSuccess posted on the bus
        // reaches onEventMainThread for this activity's whole life, including while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        tvHelp = (TextView) findViewById(R.id.tvHelp);
        tvHelp.setOnClickListener(this);
        rvClose = (RippleView) findViewById(R.id.rvClose);
        rvClose.setOnRippleCompleteListener(this);
        rvRegister = (RippleView) findViewById(R.id.rvRegister);
        rvRegister.setOnRippleCompleteListener(this);
        mEditPhoneNumber = (EditText) findViewById(R.id.edit_login_phonenum);
        mEditPhoneNumber.addTextChangedListener(this);
        mEditPassword = (EditText) findViewById(R.id.edit_login_password);
        mEditPassword.addTextChangedListener(this);
        mBtnLogin = (RippleButton) findViewById(R.id.btn_login);
        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        tvForgetPassword.setOnClickListener(this);
        ivShowPassword = (ImageView) findViewById(R.id.ivShowPassword);
        // The tag records the eye state for the toggle below: 0 means the password is masked and 1
        // means it is shown. It starts at 0 to match a masked field.
        ivShowPassword.setTag(0);
        rlShowPassword = (RelativeLayout) findViewById(R.id.rlShowPassword);
        rlShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each click flips the state. From 1, the icon closes and the numeric password
                // variation masks the digits again; from 0, the icon opens and plain
                // TYPE_CLASS_NUMBER shows them. Both branches keep the number keyboard.
                int index = Integer.valueOf(ivShowPassword.getTag().toString());
                if (index == 1) {
                    ivShowPassword.setImageResource(R.mipmap.btn_eye_close);
                    ivShowPassword.setTag(0);
                    mEditPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                } else {
                    ivShowPassword.setImageResource(R.mipmap.btn_eye_open);
                    ivShowPassword.setTag(1);
                    mEditPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        Intent serviceIntent = new Intent(this, MyNetworkStateService.class);
        // The service is started before the network check, so it runs even when the screen stays
        // idle with no connection.
        startService(serviceIntent);
        // Without a network the key fetch and the phone-number pre-fill are skipped; the action
        // handlers repeat this check on every tap.
        if (!Runtime.hasNetwork(this)) return;
        // A session that does not need login goes straight to MainActivity and this screen is
        // closed.
        if (!Runtime.needLogin(this)) {
            startActivity(MainActivity.class);
            finish();
            return;
        }
        // Reset so each pass through initData gets the full retry allowance.
        mInitServerKeyCount = 0;
        initServerKey();
        initPersonal();
        // The phone number is pre-filled only when both it and the user name are known, and focus
        // moves to the password field so only that is left to type.
        if (Runtime.PERSONAL_PHONE_NUMBER != null && Runtime.PERSONAL_USER_NAME != null) {
            mEditPhoneNumber.setText(Runtime.PERSONAL_PHONE_NUMBER);
            mEditPassword.requestFocus();
        }
    }

    private void initPersonal() {
        PersonalEntity entity = DBData.getPersonalInfo(this);
        // With no stored record, the Runtime fields keep whatever values they already held.
        if (entity != null) {
            Runtime.PERSONAL_PHONE_NUMBER = entity.personalPhoneNumber;
            Runtime.PERSONAL_PUBLIC_KEY = entity.personalPubKey;
            Runtime.PERSONAL_USER_NAME = entity.personalUserName;
        }
    }

    /**
     * Cached keys are used only when the sign, public and card keys are all present. Otherwise the
     * keys are fetched, and failures come back as message 31 to drive the retries.
     */
    private void initServerKey() {
        ServerKeyEntity serverKeyEntity = DBData.getServerKey(getBaseContext());
        if (serverKeyEntity != null && serverKeyEntity.serverSignKey != null && serverKeyEntity.serverPubKey != null
                && serverKeyEntity.serverCardKey != null) {
            Runtime.setServerCardKey(serverKeyEntity.serverCardKey);
            Runtime.setServerSignKey(serverKeyEntity.serverSignKey);
            Runtime.setServerPubKey(serverKeyEntity.serverPubKey);
        } else {
            ServerData.getServerKey(getBaseContext(), mHandler);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Both EditTexts share this watcher, so this runs after either one changes. With both
        // non-empty the button gets this activity as its ripple listener and turns red; otherwise
        // the listener is removed, so a grey button never reaches onComplete.
        if (mEditPhoneNumber.getText().length() > 0 && mEditPassword.getText().length() > 0) {
            mBtnLogin.setOnRippleCompleteListener(this);
            mBtnLogin.setBgRed();
        } else {
            mBtnLogin.setOnRippleCompleteListener(null);
            mBtnLogin.setBgGrey();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.rvRegister:
                // Register, forgot-password and login all need a network and loaded server keys,
                // and each check stops the action when it fails.
                if (!Runtime.hasNetwork(this)) return;
                if (!serverKeySuccess()) return;
                CommonUtil.closeSoftInput(this, mEditPassword);
                CommonUtil.closeSoftInput(this, mEditPhoneNumber);
                startActivityAndFininsh(RegisterActivity.class);
                break;
            case R.id.rvClose:
                finish();
                break;
            case R.id.btn_login:
                if (!Runtime.hasNetwork(this)) return;
                if (!serverKeySuccess()) return;
                // The lock check comes after the network and key checks and before the keyboard is
                // closed, so a locked account leaves the input as it is.
                if (accountLocked()) return;
                CommonUtil.closeSoftInput(this, mEditPassword);
                CommonUtil.closeSoftInput(this, mEditPhoneNumber);
                if (checkUIInput()) {
                    // The button is greyed while the request runs; LOGIN_FAILED turns it red
                    // again.
                    mBtnLogin.setBgGrey();
                    View popCustomView = View.inflate(this, R.layout.view_loading, null);
                    // 0xffffff has a zero alpha byte, so the loading view's own background is
                    // transparent.
                    popCustomView.setBackgroundColor(0xffffff);
                    // The whole window is dimmed to 80% opacity while loading; closeLoadingDailog
                    // and the back key restore it to 1.0 when the popup is dismissed.
                    getWindow().getDecorView().setAlpha(0.8f);
                    dialogLoading = new CommonPopWindow.Builder(popCustomView, getWindow().getDecorView()).animationStyle(0).buildAndShowAndNotClear();
                    ServerData.userLogin(this, mHandler, mEditPhoneNumber.getText().toString(), mEditPassword.getText().toString());
                }
                break;
        }
    }

    private boolean serverKeySuccess() {
        // Only the card and public keys are required here. The sign key, which initServerKey also
        // needs before using the cache, is not checked.
        if (Runtime.getServerCardKey() == null || Runtime.getServerPubKey() == null) {
            Toast.makeText(this, getResources().getString(R.string.init_server_key_failed), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean accountLocked() {
        // A locked account always blocks the login, and the toast depends on the failure count: 6
        // to 9 failures show lock_account_three_minites, 10 or more show lock_account_one_day, and
        // fewer than 6 block without any message.
        if (Runtime.acountLocked(this)) {
            int loginFailedCount = Runtime.getLoginFailedCount(this);
            if (loginFailedCount >= 6 && loginFailedCount < 10) {
                Toast.makeText(this, getString(R.string.lock_account_three_minites), Toast.LENGTH_SHORT).show();
            } else if (loginFailedCount >= 10) {
                Toast.makeText(this, getString(R.string.lock_account_one_day), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHelp:
                startActivity(HelpActivity.class);
                break;
            case R.id.tvForgetPassword:
                if (!Runtime.hasNetwork(this)) return;
                if (!serverKeySuccess()) return;
                startActivity(RetrievePasswordActivity.class);
                break;
        }
    }

    /**
     * Shows one toast for the first problem found and returns false. The phone number is checked
     * first with StringUtils.isPhoneNumber, then the password must be exactly 6 characters. For
     * example, both "12345" and "" get the input_login_password message, while "123456" passes.
     */
    private boolean checkUIInput() {
        if (!StringUtils.isPhoneNumber(mEditPhoneNumber.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.incorrect_phonenumber), Toast.LENGTH_SHORT).show();
            return false;
        }
        String login_pwd = mEditPassword.getText().toString();
        if (login_pwd != null && !login_pwd.equals("")) {
            if (login_pwd.length() != 6) {
                Toast.makeText(this, getResources().getString(R.string.input_login_password), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.input_login_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Any LoginSuccess event delivered on the main thread opens MainActivity and finishes this
     * screen, whatever state the form is in.
     */
    public void onEventMainThread(LoginSuccess loginSuccess) {
        startActivityAndFininsh(MainActivity.class);
    }

    /**
     * Empty marker type; only its class matters, because EventBus routes it to onEventMainThread
     * by parameter type.
     */
    public static class LoginSuccess {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the loading popup is up, back only closes it and restores the window alpha,
            // consuming the key so the activity stays open.
            if (dialogLoading != null && dialogLoading.isShowing()) {
                getWindow().getDecorView().setAlpha(1.0f);
                dialogLoading.dismiss();
                return true;
            }
            // Otherwise clear() runs before the default back handling.
            clear();
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the loading popup first, even push or sync results unrelated to
            // login; closeLoadingDailog does nothing when the popup is not showing.
            closeLoadingDailog();
            switch (msg.what) {
                case MsgWhat.SERVER_KEY_INIT_FAILED:
                    // retry fetching the server key a limited number of times
                    if (mInitServerKeyCount > 3) {
                        Toast.makeText(LoginActivity.this, getString(R.string.init_server_key_failed) + msg.obj, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mInitServerKeyCount++;
                    ServerData.getServerKey(LoginActivity.this, mHandler);
                    break;
                case MsgWhat.LOGIN_SUCCESS:
                    // msg.obj carries the phone number that logged in, and it becomes the Runtime
                    // phone number used below for contacts and push.
                    Runtime.PERSONAL_PHONE_NUMBER = msg.obj.toString();
                    PersonalEntity entity = DBData.getPersonalInfo(LoginActivity.this);
                    String userName = "";
                    if (entity != null)
                        userName = entity.personalUserName;
                    // With no stored user name, the phone number doubles as the display name, so
                    // the welcome toast then shows the number.
                    if (userName == null || userName.equals("")) {
                        userName = Runtime.PERSONAL_PHONE_NUMBER;
                        Runtime.PERSONAL_USER_NAME = userName;
                    }
                    Runtime.PERSONAL_USER_NAME = userName;
                    Runtime.resetLoginState(getBaseContext());
                    // The analytics sign-in uses the stored record's phone number and is skipped
                    // when there is no record or no number.
                    if (entity != null && entity.personalPhoneNumber != null) {
                        MobclickAgent.onProfileSignIn(entity.personalPhoneNumber);
                    }
                    Toast.makeText(LoginActivity.this, Runtime.PERSONAL_USER_NAME + getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                    // MainActivity is started before the follow-up requests below, and their
                    // replies still come to mHandler.
                    startActivityAndFininsh(MainActivity.class);
                    // Contacts are fetched only when arg1 is 13.
                    if (msg.arg1 == 13) {
                        ServerData.getContactsFromServer(getBaseContext(), mHandler, Runtime.PERSONAL_PHONE_NUMBER);
                    }
                    // Push registration passes the phone number as both arguments, and the reply
                    // comes back as PUSH_JPUSH_REGEIST.
                    JPush.register(Runtime.PERSONAL_PHONE_NUMBER, Runtime.PERSONAL_PHONE_NUMBER, MsgWhat.PUSH_JPUSH_REGEIST, mHandler);
                    break;
                case MsgWhat.PUSH_JPUSH_REGEIST:
                    // Push login follows registration only for result 0 or 898001; any other
                    // result ends the push setup here.
                    if (msg.arg1 == 0 || msg.arg1 == 898001) {
                        JPush.login(Runtime.PERSONAL_PHONE_NUMBER, Runtime.PERSONAL_PHONE_NUMBER, MsgWhat.PUSH_JPUSH_LOGIN, mHandler);
                    }
                    break;
                case MsgWhat.PUSH_JPUSH_LOGIN:
                    break;
                case MsgWhat.SYNC_CONTACTS_FAILED:
                    // arg1 100 fails silently; any other failure shows a toast with msg.obj
                    // appended.
                    if (msg.arg1 == 100) {
                        break;
                    }
                    Toast.makeText(getBaseContext(), getString(R.string.sync_contacts_failed) + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MsgWhat.LOGIN_FAILED:
                    mBtnLogin.setBgRed();
                    Toast.makeText(getBaseContext(), getString(R.string.login_failed) + msg.obj, Toast.LENGTH_SHORT).show();
                    // Stored login info is cleared on every failure, before the branch below
                    // decides what happens to the form.
                    Runtime.setLoginInfo(getBaseContext(), null, null);
                    // Codes 11, 12 and 13 clear only the password so the phone number can be
                    // reused; -1 leaves the form as it is; any other code leaves this screen for
                    // RegisterActivity.
                    if (msg.arg1 == 11 || msg.arg1 == 12 || msg.arg1 == 13) {
                        mEditPassword.setText("");
                    } else if (msg.arg1 == -1) {

                    } else {
                        startActivityAndFininsh(RegisterActivity.class);
                    }
                    break;
                case MsgWhat.SYNC_CONTACTS_SUCCESS:
                    break;
            }
        }
    };

    private void closeLoadingDailog() {
        if (dialogLoading != null && dialogLoading.isShowing()) {
            getWindow().getDecorView().setAlpha(1.0f);
            dialogLoading.dismiss();
        }
    }
}
