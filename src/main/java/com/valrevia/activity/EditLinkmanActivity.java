/*
 * Edits the remark name of one contact. The contact is read from storage under the LINKMAN key and
 * shown in initData. On save, the remark is sent through ServerData while a loading popup covers
 * the window. ServerData reports back through the handler field: both the success and the failure
 * message close the popup, success also finishes the activity, and failure shows the message text.
 */
package com.valrevia.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.controller.ServerData;
import com.valrevia.entity.ContactEntity;
import com.valrevia.entity.MsgWhat;
import com.valrevia.vericard.R;
import com.valrevia.view.CommonPopWindow;
import com.zhy.autolayout.utils.AutoUtils;

import org.kymjs.kjframe.widget.RoundImageView;

public class EditLinkmanActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {

    /**
     * Key under which the caller stores the contact that initExtraFromStorage reads back.
     */
    public static final String LINKMAN = "linkman";
    public ContactEntity contactEntity;

    private RippleView rvClose;
    private RippleView rvSave;
    private RoundImageView ivHeadPicture;
    private RippleView rvEditHeadPicture;
    private RippleView rvClearRemark;
    private TextView tvNickname;
    private TextView tvPhoneNumber;
    private EditText editRemark;

    private CommonPopWindow mDialogLoading;

    @Override
    public void initRoot() {
        super.initRoot();
        setContentView(R.layout.activity_edit_linkman);
    }

    @Override
    protected void initExtraFromStorage() {
        // This may leave contactEntity null; initData and the save branch both check for that.
        contactEntity = getExtraFromStorage(LINKMAN, ContactEntity.class);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        rvClose = (RippleView) findViewById(R.id.rvClose);
        rvClose.setOnRippleCompleteListener(this);
        rvSave = (RippleView) findViewById(R.id.rvSave);
        rvSave.setOnRippleCompleteListener(this);
        ivHeadPicture = (RoundImageView) findViewById(R.id.ivHeadPicture);
        rvClearRemark = (RippleView) findViewById(R.id.rvClearRemark);
        rvClearRemark.setOnRippleCompleteListener(this);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
        editRemark = (EditText) findViewById(R.id.editRemark);
    }

    @Override
    public void initData() {
        super.initData();
        ivHeadPicture.setBorderThickness(AutoUtils.getPercentWidthSize(7));
        // With no contact the text fields keep their layout defaults, though the border above is
        // still applied.
        if (null == contactEntity) return;
        tvNickname.setText(contactEntity.userName);
        tvPhoneNumber.setText(contactEntity.phoneNumber);
        editRemark.setText(contactEntity.remark);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.rvClose:
                finish();
                break;
            case R.id.rvClearRemark:
                // Only clears the text field; nothing is sent until save is pressed.
                editRemark.setText("");
                break;
            case R.id.rvSave:
                //保存
                // With no contact there is nothing to save.
                if (null == contactEntity) break;
                // The loading view gets a fully transparent background, and the whole window is
                // dimmed to 80% alpha; closeLoadingDailog sets it back to 1.
                View layoutLoading = View.inflate(this, R.layout.view_loading, null);
                layoutLoading.setBackgroundColor(0x00FFFFFF);
                getWindow().getDecorView().setAlpha(0.8f);
                // The popup is built over the decor view and shown at once; the reference is kept
                // so the handler can dismiss it later.
                mDialogLoading = new CommonPopWindow.Builder(layoutLoading, getWindow().getDecorView())
                        .animationStyle(0)
                        .buildAndShowAndNotClear();
                // Sends the signed-in user's number, the contact's number and the current remark
                // text; the result arrives later as a message to handler.
                ServerData.updateContactRemarkName(this, handler,
                        com.valrevia.base.Runtime.PERSONAL_PHONE_NUMBER, contactEntity.phoneNumber,
                        editRemark.getText().toString());
                break;
        }
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * activity, so its messages run there, where touching views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // remark name updated
                case MsgWhat.UPDATE_REMARK_NAME_SUCCESS:
                    closeLoadingDailog();
                    finish();
                    break;
                // update failed, obj carries the message
                case MsgWhat.UPDATE_REMARK_NAME_FAILED:
                    closeLoadingDailog();
                    // msg.obj has to be non-null here, since toString is called on it.
                    Toast.makeText(EditLinkmanActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing unless the popup exists and is showing, so the alpha reset goes with it: a
     * second call, or a call before any save, leaves the window alpha unchanged.
     */
    private void closeLoadingDailog() {
        if (mDialogLoading != null && mDialogLoading.isShowing()) {
            getWindow().getDecorView().setAlpha(1f);
            mDialogLoading.dismiss();
        }
    }

}
