/*
 * Lists the friend requests stored in LiteOrm, newest first, and lets the user open, delete or
 * accept them. The list is reloaded on resume, on each FriendRequestEntity event posted while the
 * screen is in front, after a long-press delete and after a contact is created. Tapping a request
 * with a valid phone number shows the loading dialog and asks ServerData.queryUser. The reply
 * comes back through handler, which opens SearchFriendActivity, shows an error dialog or completes
 * contact creation. The adapter gets the same handler and a loading callback, so its own actions
 * report through the same handleMessage.
 */
package com.valrevia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.adapter.FriendRequestAdapter;
import com.valrevia.adapter.LongClickAdapter;
import com.valrevia.base.BaseActivity;
import com.valrevia.base.Runtime;
import com.valrevia.contacts.CardManger;
import com.valrevia.controller.ServerData;
import com.valrevia.entity.EncryptMsgEntitiy;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.entity.MsgWhat;
import com.valrevia.fragment.MessageDialogFragment;
import com.valrevia.fragment.SearchDialogFragment;
import com.valrevia.imutils.StringUtils;
import com.valrevia.push.JPush;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.vericard.util.StorageIntentCenter;
import com.valrevia.view.CommonPopWindow;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendAddRequestActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout searchContainer;
    private ImageView ivQRScan;
    private ListView listRequest;
    private List<FriendRequestEntity> list;
    private FriendRequestAdapter requestAdapter;

    @Override
    public void initRoot() {
        super.initRoot();
        setContentView(R.layout.activity_friend_add_request);
        // Opening this screen resets the pending request count kept on MainActivity to zero.
        MainActivity.requestCount = 0;
    }


    /**
     * EventBus calls this on the main thread because of the method name; the entity is not used
     * and the whole list is reloaded from the database.
     */
    public void onEventMainThread(FriendRequestEntity entity) {
        updateListView();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        RippleView rvClose = (RippleView) findViewById(R.id.rvClose);
        rvClose.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rv) {
                finish();
            }
        });
        listRequest = (ListView) findViewById(R.id.listRequest);
        listRequest.setOnItemClickListener(this);
        listRequest.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept final so the dialog callback below deletes this exact row after the list
                // may have changed.
                final FriendRequestEntity entity = (FriendRequestEntity) parent.getAdapter().getItem(position);
                List<String> optionList = new ArrayList<String>();
                optionList.add(getResources().getString(R.string.deleteRecord));
                LongClickAdapter adapter = new LongClickAdapter(optionList, FriendAddRequestActivity.this);
                DialogPlus.newDialog(FriendAddRequestActivity.this).setAdapter(adapter).setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The option list has one entry, so position 0 is the only delete choice;
                        // any tap also dismisses the dialog.
                        if (position == 0) {
                            CommonUtil.getLiteOrm().delete(entity);
                            updateListView();
                        }
                        dialog.dismiss();
                    }
                }).setGravity(Gravity.CENTER).create().show();
                // Returning true consumes the long press, so onItemClick does not also fire and
                // start a user query.
                return true;
            }
        });
        searchContainer = (LinearLayout) findViewById(R.id.searchContainer);
        searchContainer.setOnClickListener(this);

        ivQRScan = (ImageView) findViewById(R.id.ivQRScan);
        ivQRScan.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateListView();
        // Registering here and unregistering in onPause keeps the two calls paired, so events only
        // arrive while the screen is in front.
        EventBus.getDefault().register(this);
        CommonUtil.clearFreindRequestNotification(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void updateListView() {
        // The query and sort run off the main thread so the list stays responsive; only the
        // adapter swap runs on the UI thread.
        new Thread() {
            @Override
            public void run() {
                // Each thread sorts its own query; the field takes it on the UI thread.
                final List<FriendRequestEntity> requests = CommonUtil.getLiteOrm().query(FriendRequestEntity.class);
                // newest requests first
                Collections.sort(requests, new Comparator<FriendRequestEntity>() {
                    @Override
                    public int compare(FriendRequestEntity o1, FriendRequestEntity o2) {
                        // A larger createTime sorts first, so a request at time 200 is listed
                        // above one at time 100; equal times compare as equal.
                        return (o1.getCreateTime() > o2.getCreateTime()) ? -1 : (o1.getCreateTime() < o2.getCreateTime()) ? 1 : 0;
                    }
                });
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        list = requests;
                        // If the query yields null, the adapter already shown is left in place.
                        if (list != null) {
                            // A fresh adapter is built for every reload instead of updating the
                            // old one in place.
                            requestAdapter = new FriendRequestAdapter(list, FriendAddRequestActivity.this);
                            requestAdapter.setHandler(handler);
                            requestAdapter.setLoadingListener(new FriendRequestAdapter.ShowLoadingListener() {
                                @Override
                                public void showLoading() {
                                    showLoadingDialog();
                                }
                            });
                            listRequest.setAdapter(requestAdapter);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchContainer:
                SearchDialogFragment sdf = new SearchDialogFragment();
                sdf.show(getSupportFragmentManager(), "123");
                break;

            case R.id.ivQRScan:
                scanQRCode();
                break;

            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The loading dialog is closed before the switch, so it closes for every message what,
            // including ones that are not handled.
            closeLoadingDialog();
            switch (msg.what) {
                // user query succeeded
                case 0: {
                    // The user object from the query reply is passed to SearchFriendActivity under
                    // its QUERY_USER key.
                    new StorageIntentCenter().putExtra(SearchFriendActivity.QUERY_USER, msg.obj).startActivity(FriendAddRequestActivity.this, SearchFriendActivity.class);
                    break;
                }
                case -1:
                    MessageDialogFragment dialog = new MessageDialogFragment();
                    // Concatenating with "" shows a null msg.obj as the text "null" instead of
                    // throwing.
                    dialog.setMessage("" + msg.obj);
                    dialog.show(getSupportFragmentManager(), "msg");
                    break;

                // contact creation result
                case MsgWhat.CREATE_CONTACT_SUCCESS:
                    // arg1 values 12 and 13 both show the same already-exists message and stop
                    // here, before msg.obj is read.
                    if (msg.arg1 == 12) {
                        Toast.makeText(getContext(), getContext().getString(R.string.create_contact_already_exits), Toast.LENGTH_LONG).show();
                        return;
                    } else if (msg.arg1 == 13) {
                        Toast.makeText(getContext(), getContext().getString(R.string.create_contact_already_exits), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Without a message object there is nothing to send, so the result is ignored.
                    if (msg.obj == null)
                        return;
                    EncryptMsgEntitiy encryptMsg = (EncryptMsgEntitiy) msg.obj;
                    createContactAToBSuccess(encryptMsg);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendRequestEntity entity = (FriendRequestEntity) parent.getAdapter().getItem(position);
        String phoneNumber = entity.getPhoneNumber();
        // An invalid or missing number only shows a toast; no request is sent and no loading
        // dialog opens.
        if (phoneNumber != null && StringUtils.isPhoneNumber(phoneNumber)) {
            showLoadingDialog();
            ServerData.queryUser(phoneNumber, handler);
        } else {
            Toast.makeText(this, R.string.incorrect_phonenumber, Toast.LENGTH_LONG).show();
        }
    }

    private void scanQRCode() {
        startActivity(new Intent(this, QRScanActivity.class));
    }

    /**
     * Turns the encrypted message into card text, clears Runtime's session keys and
     * CommonPopWindow, then sends the text to the sender's phone number as a JPush single message.
     */
    public void createContactAToBSuccess(EncryptMsgEntitiy encryptMsg) {
        String content = CardManger.getInstance().getReceivCardInfo(this, encryptMsg);
        Runtime.clearSessionKeysMap();
        CommonPopWindow.clear();
        cn.jpush.im.android.api.model.Message textMessage = JPush.createSingleTextMessage(encryptMsg.sendPhoneNumber, content);
        // When no message is created, nothing else runs: no toast, no state change and no reload.
        if (textMessage != null && !textMessage.equals("")) {
            JPush.setMessage(textMessage);
            Toast.makeText(this, getResources().getString(R.string.create_atob_contact_success), Toast.LENGTH_SHORT).show();
            // Requests are stored with the sender's phone number as id; state 1 is saved so the
            // reload shows the request as handled.
            FriendRequestEntity f = CommonUtil.getLiteOrm().queryById(encryptMsg.sendPhoneNumber, FriendRequestEntity.class);
            if (f != null) {
                f.setState(1);
                CommonUtil.getLiteOrm().save(f);
            }
            closeLoadingDialog();
            updateListView();
        }
    }

    /**
     * Returns the activity itself, so the anonymous handler can get a context for its toasts.
     */
    public Context getContext() {
        return this;
    }
}
