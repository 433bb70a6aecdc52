/*
 * Profile screen that shows the stored nickname and offers entries to edit the nickname, change
 * the password, show the user's own QR code, and log out. onResume reloads the nickname from
 * DBData each time, so edits made in other screens appear on return. The nickname and password
 * entries open their screens only when Runtime.hasNetwork is true. Logout goes through a bottom
 * DialogPlus confirmation whose OK row runs local cleanup, then notifies the server, the EventBus
 * subscribers and JMessageClient, and finally opens LoginActivity.
 */
package com.valrevia.activity;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.andexert.library.RippleView;
import com.andexert.library.RippleView.OnRippleCompleteListener;
import com.valrevia.base.BaseActivity;
import com.valrevia.base.Runtime;
import com.valrevia.controller.ServerData;
import com.valrevia.database.DBData;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.entity.PersonalEntity;
import com.valrevia.fragment.ORCodeDialogFragment;
import com.valrevia.imutils.ImageUtil;
import com.valrevia.vericard.R;
import com.valrevia.vericard.XFMIme;
import com.valrevia.vericard.util.CommonUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.zhy.autolayout.AutoLinearLayout;

import de.greenrobot.event.EventBus;

import org.kymjs.kjframe.widget.RoundImageView;

public class PersonInformationActivity extends BaseActivity implements OnRippleCompleteListener ,View.OnClickListener{

    private RippleView rvClose;
    private RippleView rvEditNickname;
    private RippleView rvEditPassword;
    private RippleView rvLoginOut;
    private RippleView rvORCode;

    private TextView tvNickname;

    private AutoLinearLayout llLoginOutCancel;
    private AutoLinearLayout llLoginOutOK;
    /**
     * Confirmation dialog, rebuilt on each logout tap by createLoginOutDialog; onClick dismisses
     * it.
     */
    private DialogPlus dialogLoginOut;

    private RoundImageView ivHeadPicture;

    @Override
    public void initRoot() {
        super.initRoot();
        setContentView(R.layout.activity_user_information);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        rvClose = (RippleView)findViewById(R.id.rvClose);
        rvClose.setOnRippleCompleteListener(this);
        rvORCode = (RippleView)findViewById(R.id.rvORCode);
        rvORCode.setOnRippleCompleteListener(this);
        rvEditNickname = (RippleView)findViewById(R.id.rvEditNickname);
        rvEditNickname.setOnRippleCompleteListener(this);
        rvEditPassword = (RippleView)findViewById(R.id.rvEditPassword);
        rvEditPassword.setOnRippleCompleteListener(this);
        rvLoginOut = (RippleView)findViewById(R.id.rvLoginOut);
        rvLoginOut.setOnRippleCompleteListener(this);

        tvNickname = (TextView)findViewById(R.id.tvNickname);

        ivHeadPicture = (RoundImageView)findViewById(R.id.ivHeadPicture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up a name changed in EditUserNameActivity; when no
        // record exists, the label keeps its current text.
        PersonalEntity entity = DBData.getPersonalInfo(this);
        if (entity == null)
            return;
        tvNickname.setText(entity.personalUserName);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.rvClose:
                finish();
                break;
            case R.id.rvEditNickname: {
                // Without a network the method returns at once, and no screen is opened.
                if (!Runtime.hasNetwork(this))
                    return;
                startActivity(EditUserNameActivity.class);
                break;
            }
            case R.id.rvEditPassword: {
                if (!Runtime.hasNetwork(this))
                    return;
                startActivity(ModifyPasswordActivity.class); 
                break;
            }
            case R.id.rvORCode:
                // The code encodes the user's phone number, which is the value QRScanActivity
                // expects to read back from a scanned code. A null bitmap shows nothing.
                Bitmap bitmap = ImageUtil.createORCodeImage(Runtime.PERSONAL_PHONE_NUMBER);
                if (bitmap != null) {
                    ORCodeDialogFragment dialogFragment = new ORCodeDialogFragment();
                    dialogFragment.setOrCode(bitmap);
                    dialogFragment.show(getSupportFragmentManager(),"orcode");
                }
                break;
            case R.id.rvLoginOut:
                // 展示对话框
                createLoginOutDialog();
                break;
            default:
                break;
        }
    }
    
    /**
     * A new dialog is created on every call and replaces the previous reference; both rows route
     * clicks to this activity's onClick.
     */
    private void createLoginOutDialog(){
        dialogLoginOut = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_login_out))
                .setGravity(Gravity.BOTTOM)
                .create();
        View dialogloginOutView = dialogLoginOut.getHolderView();
        llLoginOutOK = (AutoLinearLayout)dialogloginOutView.findViewById(R.id.llLoginOutOK);
        llLoginOutOK.setOnClickListener(this);
        llLoginOutCancel = (AutoLinearLayout)dialogloginOutView.findViewById(R.id.llLoginOutCancel);
        llLoginOutCancel.setOnClickListener(this);
        dialogLoginOut.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llLoginOutCancel:
                if (dialogLoginOut != null && dialogLoginOut.isShowing())
                    dialogLoginOut.dismiss();
                break;
            case R.id.llLoginOutOK:
                if (dialogLoginOut != null && dialogLoginOut.isShowing())
                    dialogLoginOut.dismiss();
                // Stored friend requests are deleted before logout.
                CommonUtil.getLiteOrm().delete(FriendRequestEntity.class);
                // The number is captured before Runtime.logout runs, so the server call gets the
                // value held while still logged in.
                String phoneNumber = Runtime.PERSONAL_PHONE_NUMBER;
                //登出
                Runtime.logout();
                clear();
                ServerData.userLogout(phoneNumber);
                // Subscribers receive a SwitchTheme event with login set to 1.
                XFMIme.SwitchTheme switchTheme = new XFMIme.SwitchTheme();
                switchTheme.login = 1;
                EventBus.getDefault().post(switchTheme);
                JMessageClient.logout();
                // LoginActivity is started without finishing this activity.
                startActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }
}
