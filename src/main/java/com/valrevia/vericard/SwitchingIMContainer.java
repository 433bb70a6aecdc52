/*
 * Hosts the keyboard's toolbar and decides which input method is shown. It also runs the encrypted
 * contact and card exchange from the keyboard. init must run after the layout is inflated: it
 * finds the toolbar views, registers the push receiver, builds every input-method instance through
 * loadIM and creates the sub-popups. getIMByShortName and getIMByEditorInfo pick an instance by
 * short name, encryption mode and 9/26 layout settings. Clipboard text, push broadcasts and pulled
 * push entries go through decodeMessage, which either shows dialogs or starts
 * ServerData/PushHandler requests. Their results come back as messages to mHandler, which may
 * decode again or switch the session stored in Runtime's static session fields.
 */
package com.valrevia.vericard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.balysv.materialripple.MaterialRippleLayout;
import com.valrevia.activity.HelpActivity;
import com.valrevia.activity.LinkmanListActivity;
import com.valrevia.adapter.KeyboardLinkmanAdapter;
import com.valrevia.base.Runtime;
import com.valrevia.bean.Emojicon;
import com.valrevia.contacts.CardManger;
import com.valrevia.contacts.SecurityMessageController;
import com.valrevia.controller.ServerData;
import com.valrevia.database.DBData;
import com.valrevia.entity.ContactEntity;
import com.valrevia.entity.EncryptMsgEntitiy;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.entity.MsgWhat;
import com.valrevia.entity.PushEntity;
import com.valrevia.fragment.EmojiPageFragment;
import com.valrevia.fragment.OnOperationListener;
import com.valrevia.push.JPush;
import com.valrevia.push.PushHandler;
import com.valrevia.vericard.Listener.OnPhrasesViewListener;
import com.valrevia.vericard.Listener.OnSwitchingIMActionListener;
import com.valrevia.vericard.Listener.OnSwitchingKBActionListener;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.vericard.util.Log;
import com.valrevia.vericard.widget.CommonPhrasesContainer;
import com.valrevia.vericard.widget.CommonPhrasesView;
import com.valrevia.vericard.widget.SelectKbContainer;
import com.valrevia.vericard.widget.SettingMessageContainer;
import com.valrevia.view.CommonPopWindow;
import com.valrevia.view.DecryptMessagePopwindowBuilder;
import com.valrevia.view.FirstGuideView;
import com.valrevia.view.GuideView;
import com.valrevia.view.RippleButton;
import com.zcw.togglebutton.XZToggleButton;
import com.zhy.autolayout.AutoLinearLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * Acts as the listener for its own ripple buttons and long presses, and for the keyboard-select,
 * common-phrases and message-setting containers it creates in init. All UI work here assumes the
 * main thread, because server results arrive through mHandler.
 */
public class SwitchingIMContainer extends LinearLayout implements View.OnClickListener,
        OnSwitchingKBActionListener, OnPhrasesViewListener,
        SettingMessageContainer.OnWSMListener,RippleView.OnRippleCompleteListener, View.OnLongClickListener {

    private static final String TAG = "SwitchingIMContainer";
    /**
     * The input-method instances below are all created in loadIM and may be recreated lazily by
     * getIMByShortName. Names ending in Safety are built with the factory's extra true argument.
     * The 9/26 suffix fixes the key count. SanIM and AbcIM take whatever layout MySettings held
     * when loadIM ran.
     */
    private AbstractMyInputMethod AbcIM9;// 字母输入法
    private AbstractMyInputMethod SanIMSafety;// 拼音
    private AbstractMyInputMethod SanIMSafety9;// 拼音
    private AbstractMyInputMethod AbcIMSafety;
    private AbstractMyInputMethod AbcIM;
    private AbstractMyInputMethod NumIM;// 数字输入法
    private AbstractMyInputMethod NumIMSafety;// 数字输入法
    private AbstractMyInputMethod SanIM9;// 拼音
    private AbstractMyInputMethod HwIM;// 手写识别
    private AbstractMyInputMethod SanIM26;// 拼音
    private AbstractMyInputMethod SanIM;// 拼音
    private AbstractMyInputMethod SanIMSafety26;// 拼音
    private AbstractMyInputMethod HwIMSafety;// 手写识别
    private AbstractMyInputMethod EditIM;// 简洁
    private AbstractMyInputMethod AbcIM26;// 字母输入法
    private AbstractMyInputMethod AbcIMSafety9;// 字母输入法
    private AbstractMyInputMethod AbcIMSafety26;// 字母输入法
    /**
     * Set only while the friend-list popup is open; its dismiss listener nulls it, so
     * BACKUP_SESSION_KEY_SUCCESS refreshes the list only when it is on screen.
     */
    KeyboardLinkmanAdapter adapter;
    /**
     * Last EditorInfo.inputType seen by getIMByEditorInfo; kept but not read elsewhere in this
     * class.
     */
    private int attribute_inputType;
    private CommonPopWindow popwindowSelectKb;
    private RippleView rvDeciphering;
    private RippleView rvFriendsList;
    private RippleView rvSwitchEncrypt;
    private RippleView rvSwitchUnEncrypt;
    private RippleView rvClose;
    private RippleView rvConnectUserName;
    private RippleView rvCloseGrey;
    private RippleView rvSetting;
    /**
     * Short name of the method that was current before the last onSelectKb, read back by restore;
     * before any selection it points to the number pad.
     */
    public String preIMShortName = "num9";// 上一个输入法名字
    /**
     * The instance handed to the listener; getIMByShortName, setCurrentBtnIMSwitch and
     * getIMByEditorInfo all overwrite it as a side effect, not just when their result is used.
     */
    private AbstractMyInputMethod mCurrentIM;
    private int mKeyboardType;
    private InputConnection mInputConnection;
    private OnSwitchingIMActionListener mListener;
    /**
     * Remembers the method in use before the number pad was forced by setCurrentBtnIMSwitch, so
     * callers can return to it; init seeds it with SanIM.
     */
    private AbstractMyInputMethod mNumBeforeIM;
    /**
     * These three popups are built once in init and closed together by reset when a new input
     * connection arrives.
     */
    PopupWindow mSelectKbPopup = null;
    PopupWindow mCommonPhrasesPopup = null;
    PopupWindow mSettingMessagePopup = null;
    View mParent = null;
    /**
     * Created on the thread that constructs the view, so its callbacks run on that looper and may
     * touch views directly. ServerData and PushHandler report results here by message code. Many
     * cases first call CommonPopWindow.clear() to remove the loading popup shown before the
     * request.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            switch (type) {
                // arg1 values 12 and 13 both produce the same already-exists toast; any other
                // value expects an EncryptMsgEntitiy in obj and sends the card back through
                // createContactAToBSuccess.
                case MsgWhat.CREATE_CONTACT_SUCCESS: {
                    CommonPopWindow.clear();
                    if (msg.arg1 == 12) {
                        Toast.makeText(getContext(), getContext().getString(R.string.create_contact_already_exits), Toast.LENGTH_LONG).show();
                    } else if (msg.arg1 == 13) {
                        Toast.makeText(getContext(), getContext().getString(R.string.create_contact_already_exits), Toast.LENGTH_LONG).show();
                    } else {
                        if (msg.obj == null) {
                            Log.e(TAG, "CREATE_CONTACT_SUCCESS...obj is null");
                            return;
                        }
                        createContactAToBSuccess((EncryptMsgEntitiy) msg.obj);
                    }
                    break;
                }
                // With arg1 12 the obj is taken as display text; otherwise it must be the
                // EncryptMsgEntitiy, and createResponseContactSuccess continues the chain by
                // sending the session key to the server.
                case MsgWhat.CREATE_RESPONSE_CONTACT_SUCCESS: {
                    CommonPopWindow.clear();
                    if (msg.arg1 == 12) {
                        Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (msg.obj == null) {
                        Log.e(TAG, "CREATE_RESPONSE_CONTACT_SUCCESS...obj is null");
                        return;
                    }
                    createResponseContactSuccess((EncryptMsgEntitiy) msg.obj);
                    break;
                }
                // obj carries the contact's phone number. The key is backed up and the session
                // switched to that contact, so later encryption uses the new contact's key from
                // Runtime.
                case MsgWhat.SEND_SESSION_KEY_SUCCESS: {
                    CommonPopWindow.clear();
                    String contactPhoneNumber = msg.obj.toString();
                    Log.e(TAG, "SEND_SESSION_KEY_SUCCESS...contactPhoneNumber=" + contactPhoneNumber);
                    //backup session key to server
                    ServerData.backupSessionKeyToServer(getContext(), mHandler, contactPhoneNumber);
                    doSwitchContactStartEncryptSession(contactPhoneNumber);
                    break;
                }
                // obj packs an 11-character phone number followed by the pending encrypted text,
                // e.g. "12345678901abc" splits into "12345678901" and "abc". The session is
                // switched first so that the Runtime session fields already name this contact when
                // decodeMessage runs on the rest.
                case MsgWhat.GET_SESSION_KEY_SUCCESS: {
                    CommonPopWindow.clear();
                    Log.e(TAG, "GET_SESSION_KEY_SUCCESS...obj=" + msg.obj);
                    if (msg.obj != null) {
                        String phonenumber_msg = msg.obj.toString();
                        String phonenumber = phonenumber_msg.substring(0, 11);
                        String inputMessage = phonenumber_msg.substring(11);
                        Log.e(TAG, "GET_SESSION_KEY_SUCCESS phonenumber="
                                + phonenumber + "; inputMessage=" + inputMessage);

                        doSwitchContactStartEncryptSession(phonenumber);

                        decodeMessage(inputMessage, false, false);

                        //backup session key to server
                        ServerData.backupSessionKeyToServer(getContext(), mHandler, phonenumber);
                    }

                    break;
                }
                // arg1 12 clears the local session through deleteContactFromServer with its tip
                // popup; other failures only show the server's text.
                case MsgWhat.GET_SESSION_KEY_FAILED: {
                    CommonPopWindow.clear();
                    if (msg.arg1 == 12) {
                        deleteContactFromServer(true);
                    } else {
                        Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case MsgWhat.SEND_SESSION_KEY_FAILED: {
                    CommonPopWindow.clear();
                    Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                case MsgWhat.CREATE_RESPONSE_CONTACT_FAILED: {
                    CommonPopWindow.clear();
                    Toast.makeText(getContext(), getContext().getString(R.string.create_contact_failed) + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                case MsgWhat.CREATE_CONTACT_FAILED: {
                    CommonPopWindow.clear();
                    Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Rebuilds the open list in the same order showFriendList uses: the last database
                // row is moved to the front, so [A, B, C] becomes [C, A, B].
                case MsgWhat.BACKUP_SESSION_KEY_SUCCESS: {
                    Log.e(TAG, "backup session key success!");
                    Toast.makeText(getContext(), getContext().getString(R.string.sync_contact_success), Toast.LENGTH_SHORT).show();
                    if (adapter != null) {
                        List<ContactEntity> contactList = DBData.getAllContactDataInfo(getContext());
                        if (contactList.size() > 0) {
                            ContactEntity entry = contactList.get(contactList.size() - 1);
                            contactList.remove(entry);
                            contactList.add(0, entry);
                        }
                        adapter.setList(contactList);
                    }
                    break;
                }
                case MsgWhat.BACKUP_SESSION_KEY_FAILED: {
                    CommonPopWindow.clear();
                    Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Reached after syncBackupSessionKeyFromServer from the SYNC_BACKUP_SESSION_KEY
                // decode branch; the reason is only logged.
                case MsgWhat.SYNC_BACKUP_SESSION_KEY_FAILED: {
                    CommonPopWindow.clear();
                    Log.e(TAG, "sync back up session key failded. reason=" + msg.obj);
                    Toast.makeText(getContext(), getResources().getString(R.string.error_with_add_contact), Toast.LENGTH_SHORT).show();
                    break;
                }
                // On success obj holds text to decode again, now with the synced key; a null obj
                // means there is nothing to retry, so only a toast appears.
                case MsgWhat.SYNC_BACKUP_SESSION_KEY_SUCCESS: {
                    CommonPopWindow.clear();
                    Log.e(TAG, "sync back up session key success. phone number=" + msg.obj);
                    if (msg.obj != null) {
                        decodeMessage(msg.obj.toString(), false, false);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.decode_failed_with_sync_session_key), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Only arg1 -3 gives feedback; other failure codes just close popups silently.
                case MsgWhat.SYNC_SINGLE_CONTACT_FAILED: {
                    CommonPopWindow.clear();
                    if (msg.arg1 == -3) {
                        Toast.makeText(getContext(), getContext().getString(R.string.contact_already_exist), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Reply to getSingleContactFromServer, dispatched by arg1. -1 clears the session
                // with a tip, decodes obj and returns early, skipping the label refresh. -2
                // decodes obj as clipboard text. -3 only toasts. -4 clears the session without a
                // tip and decodes the clipboard.
                case MsgWhat.SYNC_SINGLE_CONTACT_SUCCESS: {
                    CommonPopWindow.clear();
                    Log.e(TAG, "SYNC_SINGLE_CONTACT_SUCCESS...msg.arg 1=" + msg.arg1);

                    if (msg.arg1 == -1) {
                        deleteContactFromServer(true);
                        if (msg.obj != null) {
                            decodeMessage(msg.obj.toString(), false, false);
                        }
                        return;
                    } else if (msg.arg1 == -2) {
                        if (msg.obj != null) {
                            decodeMessage(msg.obj.toString(), true, false);
                        }
                    } else if (msg.arg1 == -3) {
                        if (msg.obj != null) {
                            Toast.makeText(getContext(), getContext().getString(R.string.contact_already_exist), Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.arg1 == -4) {
                        deleteContactFromServer(false);
                        decodeMessage(Runtime.getClipboardData(getContext()), true, false);
                    }

                    // Re-reads whichever contact Runtime.CURRENT_SESSION_PHONENUMBER now names and
                    // redraws the label; if no row is found the label keeps its current text.
                    ContactEntity obj = DBData.getContactDataInfo(getContext(), Runtime.CURRENT_SESSION_PHONENUMBER);
                    if (obj != null) {
                        txtSelectFriend.setTag(obj.phoneNumber);
                        if (obj.remark == null || obj.remark.trim().equals("")) {
                            String phonenumber = obj.phoneNumber;
                            // Builds the same label as showSelectedContact. Without a remark, only
                            // the last four digits are shown: user "u1" with number "12345678901"
                            // shows "u1[8901]".
                            if (phonenumber.length() > 4) {
                                phonenumber = phonenumber.substring(phonenumber.length() - 4, phonenumber.length());
                            }
                            txtSelectFriend.setText(String.format("%s[%s]", obj.userName, phonenumber));
                        }else {
                            txtSelectFriend.setText(String.format("%s[%s]", obj.userName,obj.remark));
                        }
                        txtSelectFriend.setSelected(true);
                    }

                    break;
                }
                // The checkContactExist reply for CONTACT_ALREAD_EXIST_NEED_CHECK; this branch
                // decodes the clipboard again with isDecodeClipboard set.
                case MsgWhat.CHECK_CREATE_CONTACT_EXIT_BUT_NOT_AGREE: {
                    decodeMessage(Runtime.getClipboardData(getContext()), true, false);
                    break;
                }
                case MsgWhat.CHECK_CREATE_CONTACT_EXIT_BUT_AGREE: {
                    Toast.makeText(getContext(), getResources().getString(R.string.contact_already_exist), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The push, pull and update-state results below only log, except
                // PULL_CARD_SUCCESS, which receives the List<PushEntity> requested by
                // showFriendList.
                case MsgWhat.PUSH_CARD_SUCCESS: {
                    Log.e(TAG, "push card success!");
                }
                break;
                case MsgWhat.PUSH_CARD_FAILED: {
                    Log.e(TAG, "push card failed!");
                }
                break;
                case MsgWhat.PULL_CARD_SUCCESS: {
                    if (msg.obj != null) {
                        decodePushCardInfo((List<PushEntity>) msg.obj);
                    } else {
                        Log.e(TAG, "decodePushCard obj is null!");
                    }
                }
                break;
                case MsgWhat.PULL_CARD_FAILED: {
                    Log.e(TAG, "pull card failed!");
                }
                break;
                case MsgWhat.UPDATE_CARD_STATE_SUCCESS: {
                    Log.e(TAG, "update card state success!");
                }
                break;
                case MsgWhat.UPDATE_CARD_STATE_FAILED: {
                    Log.e(TAG, "update card state failed!");
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Kept from the constructor for factory calls and system services; getContext() returns the
     * same context for a view.
     */
    private Context mContext;
    private ImageButton unencryptBtn;
    private RippleView btnEmojicon;
    private MaterialRippleLayout rlCurrentContact;
    private ImageButton btnSetting;
    private RippleView rvSelectKB;
    private ImageButton mSelectKbBtn;
    private TextView txtSelectFriend;
    SelectKbContainer mSelectKbContainer;
    CommonPhrasesContainer mCommonPhrasesContainer;
    CommonPhrasesView mPhrasesView;
    SettingMessageContainer mSettingMessageContainer;

    /**
     * Only stores the context; views, input methods and popups stay null until init is called.
     */
    public SwitchingIMContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    /**
     * These accessors return null before init has run, because the fields are assigned there.
     */
    public TextView getTxtSelectFriend() {
        return txtSelectFriend;
    }

    public MaterialRippleLayout getTxtSelectFriendView() {
        return rlCurrentContact;
    }

    public ImageButton getSwitchBtnView() {
        return unencryptBtn;
    }

    public InputConnection getmInputConnection() {
        return mInputConnection;
    }

    public AbstractMyInputMethod getNumBeforeIM() {
        return mNumBeforeIM;
    }

    public void setNumBeforeIM(AbstractMyInputMethod mNumBeforeIM) {
        this.mNumBeforeIM = mNumBeforeIM;
    }

    /**
     * Clears only local session state. It removes the cached key for the current number, nulls
     * both Runtime session fields and resets the label. No server request is made here; showTip
     * adds the popup with the send-card button.
     */
    private void deleteContactFromServer(boolean showTip) {
        if (showTip) {
            showMessagePop(getContext().getString(R.string.sync_contact_success_with_delete),true);
        }
        Runtime.removeSessionCacheKey(Runtime.CURRENT_SESSION_PHONENUMBER);
        Runtime.CURRENT_SESSION_KEY = null;
        Runtime.CURRENT_SESSION_PHONENUMBER = null;
        txtSelectFriend.setText(getContext().getString(R.string.linkman));
    }

    /**
     * The first button just closes popups. The optional second button runs sendCard, which
     * replaces the field's text with this user's card.
     */
    private void showMessagePop(String message, boolean addSendCardButton) {
        DecryptMessagePopwindowBuilder builder = new DecryptMessagePopwindowBuilder(SwitchingIMContainer.this);
        builder.setTipMessage(message)
                .addButton(getContext().getResources().getString(R.string.iknown), getContext().getResources().getColor(R.color.blackTextHintColor), -1, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonPopWindow.clear();
                    }
                });
        if (addSendCardButton) {
            builder.addButton(getContext().getResources().getString(R.string.sendCard), getContext().getResources().getColor(R.color.mainToolBarColor), -1, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCard();
                }
            });
        }
        builder.buildAndShow();
    }

    /**
     * Replaces every instance with a new one, so state held by the old objects is dropped. Because
     * SanIM and AbcIM freeze the layout type read from MySettings here, later layout changes are
     * handled by getIMByShortName choosing the fixed 9 or 26 instances instead.
     */
    private void loadIM() {
        // 拼音
        SanIM = null;
        SanIM = MyInputMethodFactory.createSanIM(mContext, MySettings.getKeyboardType());
        SanIM9 = null;
        SanIM9 = MyInputMethodFactory.createSanIM(mContext, 9);
        SanIM26 = null;
        SanIM26 = MyInputMethodFactory.createSanIM(mContext, 26);

        SanIMSafety = null;
        SanIMSafety = MyInputMethodFactory.createSanIM(mContext, MySettings.getKeyboardType(), true);
        SanIMSafety9 = null;
        SanIMSafety9 = MyInputMethodFactory.createSanIM(mContext, 9, true);
        SanIMSafety26 = null;
        SanIMSafety26 = MyInputMethodFactory.createSanIM(mContext, 26, true);

        // 简洁
        EditIM = null;
        EditIM = MyInputMethodFactory.createEditIM(mContext);

        // 手写笔
        HwIM = null;
        HwIM = MyInputMethodFactory.createBoxHandwrite(mContext);
        HwIMSafety = null;
        HwIMSafety = MyInputMethodFactory.createBoxHandwrite(mContext, true);

        // 英文
        AbcIM = null;
        AbcIM = MyInputMethodFactory.createAbcIM(mContext, MySettings.getENGKeyboardType());
        AbcIM9 = null;
        AbcIM9 = MyInputMethodFactory.createAbcIM(mContext, 9);
        AbcIM26 = null;
        AbcIM26 = MyInputMethodFactory.createAbcIM(mContext, 26);

        AbcIMSafety = null;
        AbcIMSafety = MyInputMethodFactory.createAbcIM(mContext, MySettings.getENGKeyboardType(), true);
        AbcIMSafety9 = null;
        AbcIMSafety9 = MyInputMethodFactory.createAbcIM(mContext, 9, true);
        AbcIMSafety26 = null;
        AbcIMSafety26 = MyInputMethodFactory.createAbcIM(mContext, 26, true);

        // 数字
        NumIM = null;
        NumIM = MyInputMethodFactory.createNumberIM(mContext, 9);
        NumIMSafety = null;
        NumIMSafety = MyInputMethodFactory.createNumberIM(mContext, 9, true);
    }

    // 初始化变量
    public void init(OnSwitchingIMActionListener listener,
                     InputConnection inputConnection, View parent) {
        // Must run after inflation and before any other method, since almost every field used
        // elsewhere, including mListener and mInputConnection, is set here.
        mParent = parent;
        mKeyboardType = MySettings.getKeyboardType();
        mListener = listener;
        mInputConnection = inputConnection;

        if (Log.DEBUG) {
            Log.d(TAG, "keyboardType : " + mKeyboardType);
        }

        txtSelectFriend = (TextView) findViewById(R.id.txtSelectFriend);

        //注册广播接收器（只收本应用发出的推送广播）
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_jpush_msg");
        // Passing the permission means only senders holding it can deliver the broadcast. Each
        // call registers again, so every init needs a matching unregisterPushReceiver.
        getContext().registerReceiver(mPushMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);

        mSelectKbBtn = (ImageButton) findViewById(R.id.selectKbBtn);
        mSelectKbBtn.setOnClickListener(this);

        unencryptBtn = (ImageButton) findViewById(R.id.unencryptBtn);

        btnEmojicon = (RippleView) findViewById(R.id.btnEmojicon);
        btnEmojicon.setOnRippleCompleteListener(this);

        btnSetting = (ImageButton) findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(this);

        rvDeciphering = (RippleView) findViewById(R.id.rvDeciphering);
        rvDeciphering.setOnRippleCompleteListener(this);
        rvDeciphering.setOnLongClickListener(this);

        rvFriendsList = (RippleView) findViewById(R.id.rvFriendsList);
        rvFriendsList.setOnRippleCompleteListener(this);
        rvFriendsList.setOnLongClickListener(this);

        rvSwitchEncrypt = (RippleView) findViewById(R.id.rvSwitchEncrypt);
        rvSwitchEncrypt.setOnRippleCompleteListener(this);
        rvSwitchEncrypt.setOnLongClickListener(this);

        rvSwitchUnEncrypt = (RippleView) findViewById(R.id.rvSwitchUnencrypt);
        rvSwitchUnEncrypt.setOnRippleCompleteListener(this);

        rvClose = (RippleView) findViewById(R.id.rvClose);
        rvClose.setOnRippleCompleteListener(this);

        rvConnectUserName = (RippleView) findViewById(R.id.rvConnectUserName);
        rvConnectUserName.setOnRippleCompleteListener(this);
        rvConnectUserName.setOnLongClickListener(this);

        rvCloseGrey = (RippleView) findViewById(R.id.rvCloseGrey);
        rvCloseGrey.setOnRippleCompleteListener(this);

        rvSelectKB = (RippleView) findViewById(R.id.rvSelectKB);
        rvSelectKB.setOnRippleCompleteListener(this);

        rvSetting = (RippleView) findViewById(R.id.rvSetting);
        rvSetting.setOnRippleCompleteListener(this);

        // 载入输入法
        loadIM();

        // Pinyin is the starting method, and it is also the saved method to return to after the
        // number pad.
        mCurrentIM = SanIM;
        mNumBeforeIM = mCurrentIM;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each container gets this view as its listener before being placed in its own
        // PopupWindow; onSelectKb, onChoosePhrasesItem and the setting callbacks later dismiss
        // these same windows.
        mSelectKbContainer = (SelectKbContainer) inflater.inflate(
                R.layout.select_kb_container, null);
        mSelectKbContainer.init(this);
        mSelectKbPopup = new PopupWindow(this);
        mSelectKbPopup.setContentView(mSelectKbContainer);

        mCommonPhrasesContainer = (CommonPhrasesContainer) inflater.inflate(
                R.layout.phrases_pal_main, null);
        mCommonPhrasesContainer.init(this);
        mCommonPhrasesPopup = new PopupWindow(this);
        mCommonPhrasesPopup.setContentView(mCommonPhrasesContainer);
        mPhrasesView = mCommonPhrasesContainer.getView();

        mSettingMessageContainer = (SettingMessageContainer) inflater
                .inflate(R.layout.widget_setting_msg, null);
        mSettingMessageContainer.init(this);
        mSettingMessagePopup = new PopupWindow(this);
        mSettingMessagePopup.setContentView(mSettingMessageContainer);

        rlCurrentContact = (MaterialRippleLayout) findViewById(R.id.rlCurrentContact);
        rlCurrentContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFriendList();
            }
        });

        // Puts an empty plain-text clip on the clipboard at start-up, so the decipher button finds
        // an empty string and shows its tip instead of decoding text copied earlier. The listener
        // added below does nothing when the clip changes.
        ClipboardManager cmp = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmp.setPrimaryClip(ClipData.newPlainText("", ""));

        cmp.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {

            @Override
            public void onPrimaryClipChanged() {
            }
        });
    }

    /**
     * A long press on the encrypt switch shows the first-run guide, and other registered long
     * presses show the general guide. The ripple listeners are detached while a guide is visible
     * so the same press cannot also run its normal action; the dismiss listener re-attaches them.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == (rvSwitchEncrypt.getId())) {
            rvSwitchEncrypt.setOnRippleCompleteListener(null);
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int[] location = new int[2];
            this.getLocationOnScreen(location);
            // Encrypted state is inferred from the current short name: "py9" gives true, and any
            // number-pad name such as "num9Safety" gives false.
            boolean isEncrypt = !getIMShortName(getCurrentIM()).contains("num");
            // The guide covers the area from this view's top to the screen bottom: a
            // 1920-pixel-high screen with the view at y = 1200 gives 720 pixels.
            FirstGuideView firstGuideView = new FirstGuideView(getContext(), dm.widthPixels, dm.heightPixels - location[1], getHeight(), isEncrypt);
            firstGuideView.setOnClickOKListenner(new FirstGuideView.OnClickOKListenner() {
                @Override
                public void onClickOk() {
                    CommonPopWindow.clear();
                }
            });
            new CommonPopWindow.Builder(firstGuideView, this).buildAndShow()
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            rvSwitchEncrypt.setOnRippleCompleteListener(SwitchingIMContainer.this);
                        }
                    });
            return true;
        }

        rvDeciphering.setOnRippleCompleteListener(null);
        rvFriendsList.setOnRippleCompleteListener(null);
        rvConnectUserName.setOnRippleCompleteListener(null);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        GuideView guideView = new GuideView(getContext(), getWidth(), dm.heightPixels - location[1], getHeight());
        CommonPopWindow popWindow = new CommonPopWindow.Builder(guideView, this).buildAndShow();
        guideView.setOnClickOKListenner(new GuideView.OnClickOKListenner() {
            @Override
            public void onClickOk() {
                CommonPopWindow.clear();
            }
        });
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rvDeciphering.setOnRippleCompleteListener(SwitchingIMContainer.this);
                rvFriendsList.setOnRippleCompleteListener(SwitchingIMContainer.this);
                rvConnectUserName.setOnRippleCompleteListener(SwitchingIMContainer.this);
            }
        });
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 重置
    public void reset(InputConnection inputConnection) {
        if (Log.DEBUG) {
            Log.d(TAG, "reset");
        }

        if (mCommonPhrasesPopup != null) {
            mCommonPhrasesPopup.dismiss();
        }
        if (mSelectKbPopup != null) {
            mSelectKbPopup.dismiss();
        }
        if (mSettingMessagePopup != null) {
            mSettingMessagePopup.dismiss();
        }

        mInputConnection = inputConnection;
    }

    // 注销init()注册的广播接收器（键盘重建或销毁时）
    public void unregisterPushReceiver() {
        getContext().unregisterReceiver(mPushMessageReceiver);
    }

    // 当前（之前）输入法按键激活
    private void setCurrentBtnIMSwitch(String value) {
        if (value.contains("English")) {
            mCurrentIM = AbcIM;

        } else if (value.contains("NumSym")) {
            mNumBeforeIM = mCurrentIM;
            mCurrentIM = NumIM;

        } else if (value.contains("HandWriteIM") || value.contains("cnhw")) {
            mCurrentIM = getHWIM();

        } else if (value.contains("PinYinIM")) {
            mCurrentIM = SanIM;

        } else {
            mCurrentIM = SanIM;
        }
    }

    // 获取输入法全名（配置文件）
    public String getIMConfigFullName(AbstractMyInputMethod object) {
        if (object == SanIM) {
            return "Chinese:PinYinIM";
        } else if (object == HwIM) {
            return "Chinese:HandWriteIM";
        } else if (object == AbcIM) {
            return "English:ABC";
        } else if (object == NumIM) {
            return "NumSym:numIM";
        }
        return "";
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    // 获取输入法简称
    public String getIMShortName(AbstractMyInputMethod object) {
        if (object == SanIM && object.getKbType() == 9) {
            return "py9";
        } else if (object == SanIMSafety && object.getKbType() == 9) {
            return "py9Safety";
        } else if (object == SanIM9 && object.getKbType() == 9) {
            return "py9";
        } else if (object == SanIMSafety9 && object.getKbType() == 9) {
            return "py9Safety";
        } else if (object == SanIM26 && object.getKbType() == 26) {
            return "py26";
        } else if (object == SanIMSafety26 && object.getKbType() == 26) {
            return "py26Safety";
        } else if (object == SanIM && object.getKbType() == 26) {
            return "py26";
        } else if (object == SanIMSafety && object.getKbType() == 26) {
            return "py26Safety";
        } else if (object == HwIM) {
            return "cnhw";
        } else if (object == HwIMSafety) {
            return "cnhwSafety";
        } else if (object == NumIM) {
            return "num9";
        } else if (object == NumIMSafety) {
            return "num9Safety";
        } else if (object.getMyKeyBoard().isShifted()) {
            if (object == AbcIM && object.getKbType() == 9) {
                return "EN9";
            } else if (object == AbcIMSafety && object.getKbType() == 9) {
                return "EN9Safety";
            } else if (object == AbcIM9) {
                return "EN9";
            } else if (object == AbcIMSafety9) {
                return "EN9Safety";
            } else if (object == AbcIM && object.getKbType() == 26) {
                return "EN26";
            } else if (object == AbcIMSafety && object.getKbType() == 26) {
                return "EN26Safety";
            } else if (object == AbcIM26) {
                return "EN26";
            } else if (object == AbcIMSafety26) {
                return "EN26Safety";
            }
        } else {
            if (object == AbcIM && object.getKbType() == 9) {
                return "en9";
            } else if (object == AbcIMSafety && object.getKbType() == 9) {
                return "en9Safety";
            } else if (object == AbcIM9 && object.getKbType() == 9) {
                return "en9";
            } else if (object == AbcIMSafety9 && object.getKbType() == 9) {
                return "en9Safety";
            } else if (object == AbcIM && object.getKbType() == 26) {
                return "en26";
            } else if (object == AbcIMSafety && object.getKbType() == 26) {
                return "en26Safety";
            } else if (object == AbcIM26 && object.getKbType() == 26) {
                return "en26";
            } else if (object == AbcIMSafety26 && object.getKbType() == 26) {
                return "en26Safety";
            }
        }
        return "";
    }

    // 根据简称获取输入法
    public AbstractMyInputMethod getIMByShortName(String name) {
        // Adds or strips the Safety suffix to match MySettings.isEncrypt: in encrypted mode "py26"
        // becomes "py26Safety", and otherwise "en9Safety" becomes "en9".
        if(MySettings.isEncrypt(getContext())) {
            if (!name.contains("Safety")) {
                name += "Safety";
            }
        }else{
            if(name.contains("Safety")) {
                name = name.replace("Safety", "");
            }
        }
        if (name.equals("num9")) {
            if (NumIM == null) {
                NumIM = MyInputMethodFactory.createNumberIM(mContext, 9);
            }
            mCurrentIM = NumIM;
            return mCurrentIM;
        } else if (name.equals("num9Safety")) {
            if (NumIMSafety == null) {
                NumIMSafety = MyInputMethodFactory.createNumberIM(mContext, 9, true);
            }
            mCurrentIM = NumIMSafety;
            return mCurrentIM;
        } else if (name.equals("cnhw")) {
            if (HwIM == null) {
                HwIM = MyInputMethodFactory.createBoxHandwrite(mContext);
            }
            mCurrentIM = HwIM;
            return mCurrentIM;
        } else if (name.equals("cnhwSafety")) {
            if (HwIMSafety == null) {
                HwIMSafety = MyInputMethodFactory.createBoxHandwrite(mContext, true);
            }
            mCurrentIM = HwIMSafety;
            return mCurrentIM;
        }

        int keyboardType = MySettings.getKeyboardType();
        int enKeyboardType = MySettings.getENGKeyboardType();
        // The digits in the name are ignored here; the layout comes from MySettings. With
        // keyboardType 9, a request for "py26" returns SanIM9. This branch therefore never selects
        // the unsuffixed SanIM.
        if (name.contains("py") && !name.contains("Safety")) {
            if (keyboardType == 9) {
                if (SanIM9 == null) {
                    SanIM9 = MyInputMethodFactory.createSanIM(mContext, 9);
                }
                mCurrentIM = SanIM9;
            } else {
                if (SanIM26 == null) {
                    SanIM26 = MyInputMethodFactory.createSanIM(mContext, 26);
                }
                mCurrentIM = SanIM26;

            }
            return mCurrentIM;
        } else if (name.contains("py") && name.contains("Safety")) {
            if (keyboardType == 9) {
                if (SanIMSafety9 == null) {
                    SanIMSafety9 = MyInputMethodFactory.createSanIM(mContext, 9, true);
                }
                mCurrentIM = SanIMSafety9;
            } else {
                if (SanIMSafety26 == null) {
                    SanIMSafety26 = MyInputMethodFactory.createSanIM(mContext, 26, true);
                }
                mCurrentIM = SanIMSafety26;
            }
            return mCurrentIM;
        } else if (name.toLowerCase().contains("en") && !name.contains("Safety")) {
            if (enKeyboardType == 9) {
                if (AbcIM9 == null) {
                    AbcIM9 = MyInputMethodFactory.createAbcIM(mContext, 9);
                }
                mCurrentIM = AbcIM9;
            } else {
                if (AbcIM26 == null) {
                    AbcIM26 = MyInputMethodFactory.createAbcIM(mContext, 26);
                }
                mCurrentIM = AbcIM26;
            }
            return mCurrentIM;
        } else if (name.toLowerCase().contains("en") && name.contains("Safety")) {
            if (enKeyboardType == 9) {
                if (AbcIMSafety9 == null) {
                    AbcIMSafety9 = MyInputMethodFactory.createAbcIM(mContext, 9, true);
                }
                mCurrentIM = AbcIMSafety9;
            } else {
                if (AbcIMSafety26 == null) {
                    AbcIMSafety26 = MyInputMethodFactory.createAbcIM(mContext, 26, true);
                }
                mCurrentIM = AbcIMSafety26;
            }
            return mCurrentIM;
        }
        return mCurrentIM;
    }

    // 获取当前输入法
    public AbstractMyInputMethod getCurrentIM() {
        return mCurrentIM;
    }



    // 获取手写
    private AbstractMyInputMethod getHWIM() {

        return HwIM;
    }

    // 恢复
    public void restore() {
        if (Log.DEBUG) {
            Log.d(TAG, "restore");

        }

        mCurrentIM = getIMByShortName(preIMShortName);

        mListener.onChooseInputMethod(mCurrentIM);
    }

    /**
     * An empty or null image path sends plain text. A path to an existing regular file switches
     * the type to image/jpg and attaches it as a file Uri. A non-empty path naming no file sets
     * neither type nor stream. The new-task flag is needed because a view's context starts the
     * chooser.
     */
    public void shareMsg(String activityTitle, String msgTitle, String msgText,
                         String imgPath) {
        Intent i = new Intent(Intent.ACTION_SEND);

        if (imgPath == null || imgPath.equals("")) {
            i.setType("text/plain");
        } else {
            File file = new File(imgPath);
            if (file.exists() && file.isFile()) {
                i.setType("image/jpg");
                Uri uri = Uri.fromFile(file);
                i.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        i.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        i.putExtra(Intent.EXTRA_TEXT, msgText);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(
                Intent.createChooser(i, activityTitle));
    }

    /**
     * Timestamp of the last friend-list tap, accepted or not. Taps at 0, 1500 and 3000 ms open the
     * list only on the first, because each rejected tap also moves the mark forward.
     */
    long preTime = 0;

    @Override
    public void onComplete(RippleView rippleView) {
        // While any common popup is open, a toolbar tap only closes it and performs no button
        // action.
        if (CommonPopWindow.clear()) {
            return;
        }

        if (rippleView == rvDeciphering) {
            // Decodes clipboard text with isPopWindow true, which allows the CONTACT_ALREAD_EXIST
            // case to ask the server for the contact; an empty or missing clip only gives a tip.
            String clipData = Runtime.getClipboardData(getContext());
            Log.e(TAG, "clipData=" + clipData);
            if (clipData != null && !clipData.equals("")) {
                decodeMessage(clipData, false, true);
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.empty_message_tip), Toast.LENGTH_SHORT).show();
            }
        } else if (rippleView == rvConnectUserName) {
            // When a session is active, the contact is shown again and refreshed from the server.
            // In both branches the Encrypt event is posted for other listeners.
            if (Runtime.CURRENT_SESSION_PHONENUMBER != null) {
                ContactEntity contanct = DBData.getContactDataInfo(getContext(), Runtime.CURRENT_SESSION_PHONENUMBER);
                showSelectedContact(contanct,true);
                EventBus.getDefault().post(new XFMIme.Encrypt());
            } else {
                EventBus.getDefault().post(new XFMIme.Encrypt());
            }
        } else if (rippleView == rvFriendsList) {
            // Debounces the friend list to one opening per 2000 ms of quiet, because
            // showFriendList also starts a push pull and builds a new popup each time.
            long curTime = System.currentTimeMillis();
            if (preTime != 0) {
                if (curTime - preTime < 2000) {
                    preTime = curTime;
                    return;
                }
                preTime = curTime;
            } else {
                preTime = curTime;
            }
            showFriendList();
        } else if (rippleView == rvSwitchEncrypt || rippleView == rvSwitchUnEncrypt) {
            EventBus.getDefault().post(new XFMIme.SwitchTheme());
        } else if (rippleView == rvClose) {
            mListener.onHideInputMethodWindows();
        } else if (rippleView == rvCloseGrey) {
            mListener.onHideInputMethodWindows();
        } else if (rippleView == btnEmojicon) {
            // The emoji popup is a separate CommonPopWindow. A chosen emoji is committed straight
            // to the current input connection with the cursor placed after it; send, function and
            // backspace callbacks do nothing.
            View customview = View.inflate(getContext(), R.layout.popwindow_emoji, null);
            final CommonPopWindow emoJiWindow = new CommonPopWindow.Builder(customview, this).buildAndShow();
            Button btnClose = (Button) customview.findViewById(R.id.zzz_close);
            btnClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    emoJiWindow.dismiss();
                }
            });
            EmojiPageFragment emojiPageFragment = (EmojiPageFragment) customview.findViewById(R.id.emojiContainer);
            emojiPageFragment.setOnOperationListener(new OnOperationListener() {
                @Override
                public void send(String content) {

                }

                @Override
                public void selectedEmoji(Emojicon emojicon) {
                    mInputConnection.commitText(emojicon.getValue(), 1);
                }

                @Override
                public void selectedFunction(int index) {

                }

                @Override
                public void selectedBackSpace(Emojicon back) {

                }
            });
        } else if (rippleView == rvSelectKB) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customeview = inflater.inflate(R.layout.popwindow_select_ime, null);
            MaterialRippleLayout btnSelectSpell9 = (MaterialRippleLayout) customeview.findViewById(R.id.rvSpell9);
            btnSelectSpell9.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySettings.setKeyboardType(9);
                    onSelectKb("py9");
                    MySettings.setSelectIM("py9");
                    MySettings.setCurrentSwitchIM("py9");
                    CommonPopWindow.clear();
                }
            });

            MaterialRippleLayout btnSelectSpell26 = (MaterialRippleLayout) customeview.findViewById(R.id.rvSpell26);
            btnSelectSpell26.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySettings.setKeyboardType(26);
                    onSelectKb("py26");
                    MySettings.setSelectIM("py26");
                    MySettings.setCurrentSwitchIM("py26");
                    CommonPopWindow.clear();
                }
            });

            MaterialRippleLayout btnSelectEN26 = (MaterialRippleLayout) customeview.findViewById(R.id.rvABC26);
            btnSelectEN26.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySettings.setENGKeyboardType(26);
                    onSelectKb("en26");
                    MySettings.setCurrentSwitchIM("en26");
                    CommonPopWindow.clear();
                }
            });

            MaterialRippleLayout btnSelectEN9 = (MaterialRippleLayout) customeview.findViewById(R.id.rvABC9);
            btnSelectEN9.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySettings.setENGKeyboardType(9);
                    onSelectKb("en9");
                    MySettings.setCurrentSwitchIM("en9");
                    CommonPopWindow.clear();
                }
            });

            MaterialRippleLayout btnHandWhite = (MaterialRippleLayout) customeview.findViewById(R.id.rvHandWhite);
            btnHandWhite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectKb("cnhw");
                    MySettings.setSelectIM("cnhw");
                    MySettings.setCurrentSwitchIM("cnhw");
                    CommonPopWindow.clear();
                }
            });

            // The popup spans the full screen width; its height is the keyboard height plus a
            // seventh of this view: an 800-pixel keyboard and a 140-pixel toolbar give 820.
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            popwindowSelectKb = new CommonPopWindow.Builder(customeview, this, dm.widthPixels,
                    MySettings.getKbHeightPixels(getResources()) + getHeight() / 7).
                    buildAndShow();
        } else if (rippleView == rvSetting) {
            // The help entry closes popups before starting the activity in a new task. The two
            // toggles write the vibrate and key-sound settings and are then set from the stored
            // values.
            View customview = View.inflate(getContext(), R.layout.popwindow_setting, null);
            AutoLinearLayout allHelp = (AutoLinearLayout) customview.findViewById(R.id.allHelp);
            allHelp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonPopWindow.clear();
                    Intent intent = new Intent(getContext(), HelpActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
            XZToggleButton tbSpock = (XZToggleButton) customview.findViewById(R.id.tbSpock);
            tbSpock.setOnToggleChanged(new XZToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    MySettings.setVibrate(on);
                }
            });

            XZToggleButton tbAudio = (XZToggleButton) customview.findViewById(R.id.tbAudio);
            tbAudio.setOnToggleChanged(new XZToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    MySettings.setKeySound(on);
                }
            });

            if (MySettings.getKeySound()) {
                tbAudio.setToggleOn();
            } else {
                tbAudio.setToggleOff();
            }

            if (MySettings.getVibrate()) {
                tbSpock.setToggleOn();
            } else {
                tbSpock.setToggleOff();
            }

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            new CommonPopWindow.Builder(customview, this, dm.widthPixels,
                    MySettings.getKbHeightPixels(getResources()) + getHeight() / 7).
                    buildAndShow();
        }
    }

    private void showFriendList() {
        // Requests pending push messages for this user first; the results arrive later as
        // PULL_CARD_* in mHandler and may create contacts while the list is open.
        PushHandler.pullMessage(mHandler,Runtime.PERSONAL_PHONE_NUMBER);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customeview = inflater.inflate(R.layout.popwindow_linkman_list, null);
        LinearLayout llHeader = (LinearLayout) customeview.findViewById(R.id.llHeader);
        MaterialRippleLayout rvCancel = (MaterialRippleLayout) customeview.findViewById(R.id.rvCancel);
        rvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonPopWindow.clear();
            }
        });
        MaterialRippleLayout rvSendCard = (MaterialRippleLayout) customeview.findViewById(R.id.rvSendCard);
        ListView listLinkman = (ListView) customeview.findViewById(R.id.listLinkman);

        // The header is inflated against llHeader for its layout parameters but not attached until
        // addView below.
        final View header = inflater.inflate(R.layout.header_popwindow_linkman_list, llHeader, false);
        TextView tvCancel = (TextView) header.findViewById(R.id.tvCancel);
        tvCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvCancel.getPaint().setAntiAlias(true); //抗锯齿
        MaterialRippleLayout mrCancel = (MaterialRippleLayout) header.findViewById(R.id.mrCancel);
        mrCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonPopWindow.showFriendList = false;
                CommonPopWindow.clear();
            }
        });

        final TextView tvSendCard = (TextView) header.findViewById(R.id.tvSendCard);
        tvSendCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCard();
            }
        });

        TextView tvAddContact = (TextView) header.findViewById(R.id.tvEditContact);
        tvAddContact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvAddContact.getPaint().setAntiAlias(true); //抗锯齿
        MaterialRippleLayout mrEditContact = (MaterialRippleLayout) header.findViewById(R.id.mrEditContact);
        RippleButton rbAddContact = (RippleButton) header.findViewById(R.id.rbEditContact);
        llHeader.addView(header);
        final TextView tvLinkman = (TextView) customeview.findViewById(R.id.tvLinkman);

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        final CommonPopWindow popwindowlinkManList = new CommonPopWindow.Builder(customeview, this, dm.widthPixels,
                MySettings.getKbHeightPixels(getResources()) + getHeight() / 4).
                buildAndShow();
        // Shows the database rows with the last row moved to the top, e.g. [A, B, C] is shown as
        // [C, A, B]; BACKUP_SESSION_KEY_SUCCESS rebuilds the list the same way.
        final List<ContactEntity> contactList = DBData.getAllContactDataInfo(getContext());
        if(contactList.size()>0){
            ContactEntity entry = contactList.get(contactList.size()-1);
            contactList.remove(entry);
            contactList.add(0,entry);
        }
        adapter = new KeyboardLinkmanAdapter(contactList, getContext());

        adapter.setTvEditContact(tvLinkman);
        // Leaving for the contact editor closes the list and hides the keyboard window through the
        // listener, since the new activity takes focus.
        mrEditContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LinkmanListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                CommonPopWindow.showFriendList = false;
                CommonPopWindow.clear();
                mListener.onHideInputMethodWindows();
            }
        });

        // With no contacts the add button is greyed and the send-card text changes; otherwise it
        // uses the per-user wording and the red background.
        if (contactList.size() == 0) {
            tvLinkman.setText(getResources().getString(R.string.noLinkmans));
            rbAddContact.setBgGrey();
            tvSendCard.setText(R.string.sendCard);
        } else {
            tvSendCard.setText(R.string.sendCardforUser);
            rbAddContact.setBgRed();
        }

        adapter.setItemClickListener(new KeyboardLinkmanAdapter.ItemClickListener<ContactEntity>() {
            @Override
            public void itemClick(ContactEntity contact) {
                if (contact == null) {
                    return;
                }
                Log.e(TAG, "listLinkman.setOnItemClickListener...contact="
                        + contact + "; contact.phonenumber=" + contact.phoneNumber
                        + "; contact.sessionKey=" + contact.sessionKey);
                // Tapping the contact that is already active ends the session and resets the
                // label. Tapping another contact makes its key and number the session values and
                // asks the server for fresh data on that contact.
                if (Runtime.CURRENT_SESSION_PHONENUMBER != null && Runtime.CURRENT_SESSION_PHONENUMBER.equals(contact.phoneNumber)) {
                    Runtime.CURRENT_SESSION_KEY = null;
                    Runtime.CURRENT_SESSION_PHONENUMBER = null;
                    txtSelectFriend.setTag("");
                    txtSelectFriend.setSelected(false);
                    txtSelectFriend.setText(getContext().getResources().getString(R.string.linkman));
                } else {
                    Runtime.CURRENT_SESSION_KEY = contact.sessionKey;
                    Runtime.CURRENT_SESSION_PHONENUMBER = contact.phoneNumber;
                    showSelectedContact(contact,true);
                }
                adapter.notifyDataSetChanged();
                popwindowlinkManList.dismiss();
            }
        });

        // On dismiss the shown list is copied into the adapter's static preList and the adapter
        // field is cleared, so later handler messages stop updating a closed list.
        popwindowlinkManList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                KeyboardLinkmanAdapter.preList.clear();
                KeyboardLinkmanAdapter.preList.addAll(contactList);
                adapter = null;
                CommonPopWindow.showFriendList = false;
            }
        });
        listLinkman.setAdapter(adapter);
    }

    /**
     * Without a login it only shows a toast, turns encryption off and posts a SwitchTheme event
     * with login 0. Otherwise it replaces the whole field with this user's card.
     * deleteSurroundingText with Integer.MAX_VALUE on both sides removes all text around the
     * cursor, and committing with position 0 leaves the cursor at the start of the card.
     */
    public void sendCard() {
        if (Runtime.needLogin(getContext())) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
            CommonPopWindow.clear();
            XFMIme.SwitchTheme theme = new XFMIme.SwitchTheme();
            MySettings.setEncrypt(getContext(), false);
            theme.login = 0;
            EventBus.getDefault().post(theme);
            return;
        }
        String input = CardManger.getInstance().getSendCardInfo(getContext());
        if (input != null) {
            mInputConnection.deleteSurroundingText(Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
            mInputConnection.commitText(input, 0);
            Toast.makeText(getContext(), getContext().getString(R.string.click_send_card_button), Toast.LENGTH_SHORT).show();
        }

        // After a card is sent, all cached session keys are dropped. The session fields change
        // only if the lookup for a null number finds a contact.
        Runtime.clearSessionKeysMap();
        doSwitchContactStartEncryptSession(null);
        CommonPopWindow.showFriendList = false;
        CommonPopWindow.clear();
    }

    //显示选中好友信息
    private void showSelectedContact(ContactEntity obj, boolean isUpdateSessionKey) {
        txtSelectFriend.setTag(obj.phoneNumber);
        if (obj.remark == null || obj.remark.trim().equals("")) {
            String phonenumber = obj.phoneNumber;
            if (phonenumber.length() > 4) {
                phonenumber = phonenumber.substring(phonenumber.length() - 4, phonenumber.length());
            }
            txtSelectFriend.setText(String.format("%s[%s]", obj.userName, phonenumber));
        } else {
            txtSelectFriend.setText(String.format("%s[%s]", obj.userName,
                    obj.remark));
        }

        txtSelectFriend.setSelected(true);
        if(isUpdateSessionKey) { //从服务器获取单个联系人信息
            Log.e(TAG, "showSelectedContact....contact.sessionKey=" + obj.sessionKey);
            if (obj.sessionKey != null && !obj.sessionKey.equals("notsynchronized") && !obj.sessionKey.equals("syncbackupsessionkey")) {
                try {
                    ServerData.getSingleContactFromServer(getContext(), mHandler, Runtime.PERSONAL_PHONE_NUMBER, obj.phoneNumber, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Push text is decoded with isPushMessage true, so CARD_OK and CONTACT_ALREAD_EXIST_NEW_CARD
     * are handled without a confirm dialog.
     */
    private BroadcastReceiver mPushMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_jpush_msg".equals(intent.getAction())) {
                String message = intent.getStringExtra("message");
                //自动处理推送内容
                decodeMessage(message, false, true, true);
            }
        }
    };


    /**
     * Convenience form for non-push sources: the clipboard, the decipher button and re-decodes
     * triggered by server replies.
     */
    private void decodeMessage(String value, boolean isDecodeClipboard, boolean isPopWindow) {
        decodeMessage(value, isDecodeClipboard, isPopWindow, false);
    }

    /**
     * Central dispatch on the decode result code. isDecodeClipboard is only passed to the
     * controller. isPopWindow only gates the server lookup for CONTACT_ALREAD_EXIST. isPushMessage
     * only switches the card cases to automatic handling. The original text is forwarded to server
     * calls so their replies can decode it again. Codes without a case do nothing.
     */
    private void decodeMessage(String value, boolean isDecodeClipboard, boolean isPopWindow, boolean isPushMessage) {
        EncryptMsgEntitiy msg = SecurityMessageController.getDecryptMessage(getContext(), isDecodeClipboard, value);

        if (msg == null) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.decode_failed_with_empty_message), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (msg.code) {
            case ERROR: {
                Toast.makeText(
                        getContext(),
                        getContext().getResources().getString(
                                R.string.decode_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case ERROR_NO_LOGIN: {
                Toast.makeText(
                        getContext(),
                        getContext().getResources().getString(
                                R.string.decode_failed_no_login),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case ERROR_NO_LOGIN_ADD_FRIEND: {
                Toast.makeText(
                        getContext(),
                        getContext().getResources().getString(
                                R.string.decode_failed_no_login_add_friend),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case DECODE_FAILED: {
                Toast.makeText(
                        getContext(),
                        getContext().getResources().getString(
                                R.string.decode_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case CONTACT_NOT_SEND_SELF: {
                String input = String.format(
                        getContext().getString(
                                R.string.decode_failed_with_not_send_self),
                        msg.receiverUserName);
                Toast.makeText(getContext(), input,
                        Toast.LENGTH_SHORT).show();
                break;
            }

            // Only user-started decodes (isPopWindow) query the server; the reply comes back as
            // SYNC_SINGLE_CONTACT_* with this text in obj.
            case CONTACT_ALREAD_EXIST: {
                if (isPopWindow) {
                    ServerData.getSingleContactFromServer(getContext(), mHandler,
                            msg.receivePhoneNumber, msg.sendPhoneNumber, value);
                }
                break;
            }
            // Asks the server whether the friendship is confirmed; the reply arrives as
            // CHECK_CREATE_CONTACT_EXIT_BUT_AGREE or CHECK_CREATE_CONTACT_EXIT_BUT_NOT_AGREE.
            case CONTACT_ALREAD_EXIST_NEED_CHECK: {
                //check friend status
                ServerData.checkContactExist(getContext(),mHandler,msg.sendPhoneNumber,msg.receivePhoneNumber);
                break;
            }
            // Clearing sendCardAnyCase forces the "ab" path through createNewContactsAToB instead
            // of replying with a card directly. The clipboard is cleared so the same card is not
            // processed twice.
            case CONTACT_ALREAD_EXIST_NEW_CARD: {
                msg.sendCardAnyCase = false;
                showMessagePopupWindow(msg, isPushMessage);
                Runtime.clearClipboardData(getContext());
                break;
            }
            case CONTACT_ALREAD_EXIST_OLD_CARD: {
                Toast.makeText(getContext(), getResources().getString(R.string.contact_already_exist_old_card),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case EMPTY_MESSAGE: {
                Toast.makeText(getContext(), getResources().getString(R.string.empty_message),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case FORMAT_ERROR: {
                Toast.makeText(getContext(), getResources().getString(R.string.format_error),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case EMPTY_CLIP: {
                Toast.makeText(getContext(), getResources().getString(R.string.empty_clip_message),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case CHECK_FAIL: {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case CARD_OK: {
                showMessagePopupWindow(msg, isPushMessage);
                Runtime.clearClipboardData(getContext());
                break;
            }

            // Plain messages always get a dialog, even when they arrive by push, because
            // autoProcess is forced to false.
            case MSG_OK: {
                showMessagePopupWindow(msg, false);
                Runtime.clearClipboardData(getContext());
                break;
            }
            // After showing the message, the session follows the number carried in the message, so
            // later encryption uses that contact's key.
            case MSG_SWITCH_CONTACT_OK: {
                showMessagePopupWindow(msg, false);
                doSwitchContactStartEncryptSession(msg.switchToNumber);
                Runtime.clearClipboardData(getContext());
                break;
            }
            case NO_CONTACT: {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.decode_failed_with_no_contact_select),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case CONTACT_NOT_ALLOW_SELF: {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.decode_failed_with_self_contact),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            // The sender must already be a local contact. A loading popup is shown and the key is
            // requested with the original text attached. GET_SESSION_KEY_SUCCESS then decodes it
            // again, and either reply closes the popup.
            case NO_SESSION_KEY: {
                ContactEntity contact = doSwitchContactStartEncryptSession(msg.sendPhoneNumber);
                if (contact != null && contact.phoneNumber != null
                        && !contact.phoneNumber.equals("")) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.decode_failed_with_sync_session_key), Toast.LENGTH_SHORT).show();

                    View view = View.inflate(getContext(), R.layout.view_loading, null);
                    view.setBackgroundResource(android.R.color.transparent);
                    new CommonPopWindow.Builder(view, this).buildAndShow();
                    //get session key from server
                    ServerData.getSessionKeyFromServer(getContext(), mHandler, contact.phoneNumber, value);
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.decode_failed_with_no_contact_select),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Same pattern as NO_SESSION_KEY, but it syncs a backed-up key. The reply arrives as
            // SYNC_BACKUP_SESSION_KEY_SUCCESS/FAILED, and the success case decodes the returned
            // text again.
            case SYNC_BACKUP_SESSION_KEY: {
                ContactEntity contact = doSwitchContactStartEncryptSession(msg.sendPhoneNumber);
                Log.e(TAG, "SYNC_BACKUP_SESSION_KEY...msg.sendPhoneNumber=" + msg.sendPhoneNumber);
                if (contact != null && contact.phoneNumber != null
                        && !contact.phoneNumber.equals("")) {
                    View view = View.inflate(getContext(), R.layout.view_loading, null);
                    view.setBackgroundResource(android.R.color.transparent);
                    new CommonPopWindow.Builder(view, this).buildAndShow();
                    ServerData.syncBackupSessionKeyFromServer(getContext(), mHandler, contact, value);
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.decode_failed_with_no_contact_select),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    }

    //解析push信息
    private void decodePushCardInfo(List<PushEntity> messages) {
        for (PushEntity entity : messages) {
            EncryptMsgEntitiy msg = SecurityMessageController.getDecryptMessage(getContext(), false, entity.pushmessage);
            if (msg == null) {
                return;
            }
            boolean isDecodeSuccess = true;
            switch (msg.code) {
                case CONTACT_ALREAD_EXIST: {
                    DBData.deleteContactDataInfo(getContext(), msg.sendPhoneNumber);
                    msg = SecurityMessageController.getDecryptMessage(getContext(), false, entity.pushmessage);
                    break;
                }
                case CARD_OK: {
                    break;
                }
                default:
                    Log.e(TAG, "decodePushCardInfo...decode push message error!");
                    isDecodeSuccess = false;
                    break;
            }
            if (isDecodeSuccess && msg.intent.equals("ba")) { //创建B to A联系人
                Runtime.clearSessionKeysMap();
                ServerData.createResponseContactsBToA(getContext(), mHandler, msg);
                //更新状态
                PushHandler.updateState(mHandler, msg.receivePhoneNumber, msg.sendPhoneNumber);
            }
        }
    }

    //create contact success, send card info by JPush
    private void createContactAToBSuccess(EncryptMsgEntitiy msg) {
        String cardInfo = CardManger.getInstance().getReceivCardInfo(getContext(), msg);
        Runtime.clearSessionKeysMap();
        CommonPopWindow.clear();
        cn.jpush.im.android.api.model.Message message = JPush.createSingleTextMessage(msg.sendPhoneNumber, cardInfo);
        if (message != null && !message.equals("")) {
            JPush.setMessage(message);
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.create_atob_contact_success), Toast.LENGTH_SHORT).show();
            //更新好友申请状态
            FriendRequestEntity requestEntity = CommonUtil.getLiteOrm().queryById(msg.sendPhoneNumber, FriendRequestEntity.class);
            if (requestEntity != null) {
                requestEntity.setState(1);
                CommonUtil.getLiteOrm().save(requestEntity);
            }
        }
    }

    /**
     * Clears the field first. Version "V2" messages push the card through PushHandler (reply
     * PUSH_CARD_*). Other versions switch the session to the sender and commit the card into the
     * field for the user to send.
     */
    private void createContactAToBSuccessOnWeb(EncryptMsgEntitiy msg) {
        mInputConnection.deleteSurroundingText(Integer.MAX_VALUE,
                Integer.MAX_VALUE);
        String cardInfo = CardManger.getInstance().getReceivCardInfo(getContext(), msg);
        Runtime.clearSessionKeysMap();
        if (msg.version != null && msg.version.equals("V2")) {
            Log.e(TAG, "will push card info to server...input=" + cardInfo);
            EncryptMsgEntitiy entry = new EncryptMsgEntitiy();
            entry.result = cardInfo;
            entry.receivePhoneNumber = msg.receivePhoneNumber;
            entry.sendPhoneNumber = msg.sendPhoneNumber;
            PushHandler.pushMessage(mHandler, entry);
            Toast.makeText(getContext(), getContext().getString(R.string.create_atob_contact_success), Toast.LENGTH_SHORT).show();
        } else {
            doSwitchContactStartEncryptSession(msg.sendPhoneNumber);
            CommonPopWindow.clear();
            if (cardInfo != null) {
                mInputConnection.commitText(cardInfo, 0);
                Toast.makeText(getContext(), getContext().getString(R.string.click_reiv_card_button), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Continues the B-to-A chain: the key is sent to the server, SEND_SESSION_KEY_SUCCESS backs it
     * up and switches the session to the contact.
     */
    private void createResponseContactSuccess(EncryptMsgEntitiy msg) {
        Log.e(TAG, "createResponseContactSuccess..msg.sendphonenumber="
                + msg.sendPhoneNumber + "; ; msg.receivernumber="
                + msg.receivePhoneNumber);
        Runtime.clearSessionKeysMap();
        ServerData.sendSessionKeyToServer(getContext(), mHandler, msg);
    }

    /**
     * Looks the number up in the local database and, only when found, makes it the session contact
     * and redraws the label without a server refresh. Returns null when no contact matches, so
     * callers can fall back to a toast.
     */
    private ContactEntity doSwitchContactStartEncryptSession(String phonenumber) {
        ContactEntity contact = DBData.getContactDataInfo(getContext(), phonenumber);
        if (contact != null && contact.phoneNumber != null) {
            Runtime.CURRENT_SESSION_KEY = contact.sessionKey;
            Runtime.CURRENT_SESSION_PHONENUMBER = contact.phoneNumber;
            showSelectedContact(contact,false);
            return contact;
        }

        return null;
    }

    /**
     * With autoProcess, requests go straight to the server: "ab" either replies with the card or
     * creates the A-to-B contact, and "ba" creates the response contact. Otherwise a dialog asks
     * first, and "msg" just shows the decrypted text. Results return to mHandler as
     * CREATE_CONTACT_* or CREATE_RESPONSE_CONTACT_*.
     */
    private void showMessagePopupWindow(final EncryptMsgEntitiy msg, boolean autoProcess) {
        String message = msg.result;
        if (autoProcess) { //自动处理的推送消息
            if (msg.intent.equals("ab")) { //好友申请(联系人数据A to B)
                Runtime.clearSessionKeysMap();
                if (msg.sendCardAnyCase) {
                    createContactAToBSuccess(msg);
                } else { //收到A的好友申请,调用createNewContactsAToB接口
                    Runtime.clearSessionKeysMap();
                    ServerData.createNewContactsAToB(getContext(), mHandler, msg);

                }

            } else if (msg.intent.equals("ba")) { //好友创建(联系人数据B to A)
                Runtime.clearSessionKeysMap();
                ServerData.createResponseContactsBToA(getContext(), mHandler, msg);
            }
        } else {
            DecryptMessagePopwindowBuilder builder = new DecryptMessagePopwindowBuilder(SwitchingIMContainer.this);
            if (msg.intent.equals("ab")) {//好友申请(联系人数据A to B)
                builder.addButton(getContext().getString(R.string.cancel), getContext().getResources().getColor(R.color.blackTextHintColor), -1, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonPopWindow.clear();
                    }
                });
                builder.setMessage(message).
                    addButton(getContext().getString(R.string.agree), getContext().getResources().getColor(R.color.mainToolBarColor), -1, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing its own listener makes a second tap on the agree button do
                        // nothing, so only one create request is sent.
                        v.setOnClickListener(null);
                        Log.e(TAG, "showMessagePopupWindow...msg.sendCardAnyCase=" + msg.sendCardAnyCase);
                        Runtime.clearSessionKeysMap();
                        if (msg.sendCardAnyCase) {
                            createContactAToBSuccess(msg);
                        } else {
                            View view = View.inflate(getContext(), R.layout.view_loading, null);
                            view.setBackgroundResource(android.R.color.transparent);
                            new CommonPopWindow.Builder(view, SwitchingIMContainer.this).buildAndShow();
                            Runtime.clearSessionKeysMap();
                            ServerData.createNewContactsAToB(getContext(), mHandler, msg);
                        }
                    }
                });
            } else if (msg.intent.equals("ba")) { //好友创建(联系人数据B to A)
                builder.addButton(getContext().getString(R.string.cancel), getContext().getResources().getColor(R.color.blackTextHintColor), -1, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonPopWindow.clear();
                    }
                });
                builder.setMessage(message).
                    addButton(getContext().getString(R.string.agree), getContext().getResources().getColor(R.color.mainToolBarColor), -1, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = View.inflate(getContext(), R.layout.view_loading, null);
                        Runtime.clearSessionKeysMap();
                        view.setBackgroundResource(android.R.color.transparent);
                        new CommonPopWindow.Builder(view, SwitchingIMContainer.this).buildAndShow();
                        Runtime.clearSessionKeysMap();
                        // Same single-submit guard as the agree button above; the loading popup
                        // stays until the CREATE_RESPONSE_CONTACT_* reply clears it.
                        v.setOnClickListener(null);
                        ServerData.createResponseContactsBToA(getContext(), mHandler, msg);
                    }
                });
            } else if (msg.intent.equals("msg")) { //信息

                builder.setMessage(message).
                    addButton(getContext().getString(R.string.ok), getContext().getResources().getColor(R.color.mainToolBarColor), -1, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonPopWindow.clear();
                    }
                });
            }
            builder.buildAndShow();
        }
    }

    /**
     * Both setting callbacks just close the message-setting popup created in init.
     */
    @Override
    public void OnCharsetChange() {
        mSettingMessagePopup.dismiss();
    }

    @Override
    public void OnWsmViewClose() {
        mSettingMessagePopup.dismiss();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Posts the inverse of the encryption flag as a Boolean event, then closes the selector popup.
     * A null or empty type stops there. Otherwise the current short name is saved for restore
     * before getIMByShortName replaces mCurrentIM.
     */
    @Override
    public void onSelectKb(String type) {
        EventBus.getDefault().post(new Boolean(!MySettings.isEncrypt(getContext())));
        mSelectKbPopup.dismiss();

        if (type == null || type == "") {
            return;
        }
        preIMShortName = getIMShortName(mCurrentIM);

        mListener.onChooseInputMethod(getIMByShortName(type));
    }

    // 当获取输入框所需种类，自动变换键盘， EditorInfo在编辑框获得焦点初始化
    public AbstractMyInputMethod getIMByEditorInfo(EditorInfo attribute) {
        attribute_inputType = attribute.inputType;

        switch (attribute_inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_NUMBER:
                setCurrentBtnIMSwitch("NumSym:numIM");
                break;

            case InputType.TYPE_NULL:
            case InputType.TYPE_CLASS_TEXT:
            default:
                mCurrentIM = getIMByShortName(MySettings.getKBName(getContext(),MySettings.getCurrentSwitchIM()));
                break;
        }
        // Round-trips through the short name so the encryption rule and layout settings apply to
        // every choice: in encrypted mode NumIM gives "num9", becomes "num9Safety", and
        // NumIMSafety is returned.
        mCurrentIM = getIMByShortName(getIMShortName(mCurrentIM));
        return getCurrentIM();
    }

    // 选择输入法， hepler键盘选择
    public AbstractMyInputMethod chooseInputMethod(String imTypeName) {
        setCurrentBtnIMSwitch(imTypeName);
        return getCurrentIM();
    }

    /**
     * The phrase is committed with the cursor after it, then the phrases popup closes.
     */
    @Override
    public void onChoosePhrasesItem(String str) {
        mInputConnection.commitText(str, 1);
        mCommonPhrasesPopup.dismiss();
    }

    @Override
    public void onPhrasesViewClose() {
        mCommonPhrasesPopup.dismiss();
    }
}
