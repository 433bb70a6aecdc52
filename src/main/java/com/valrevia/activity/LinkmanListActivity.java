/*
 * Shows the contacts stored in the local database as a searchable list and lets the user open,
 * edit or delete a contact. contactEntities keeps the full loaded set, and list is the filtered
 * view that each new adapter is built on; afterTextChanged rebuilds list from contactEntities
 * after every query change. updateListView reloads on every resume and after a sync or delete
 * reply, and on a background thread it also brings saved friend requests into line with the
 * contacts. Deletion goes through ServerData with the handler, which closes the loading popup and
 * then reloads the list or shows the error text.
 */
package com.valrevia.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.jauker.widget.BadgeView;
import com.valrevia.adapter.LinkmanListAdapter;
import com.valrevia.adapter.LongClickAdapter;
import com.valrevia.base.BaseActivity;
import com.valrevia.controller.ServerData;
import com.valrevia.database.DBData;
import com.valrevia.entity.ContactEntity;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.entity.MsgWhat;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.vericard.util.StorageIntentCenter;
import com.valrevia.view.CommonPopWindow;
import com.orhanobut.dialogplus.DialogPlus;
import com.zhy.autolayout.utils.AutoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkmanListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RippleView.OnRippleCompleteListener, AdapterView.OnItemLongClickListener, View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    private RippleView rvClose;
    private RippleView rvAddFriend;
    private ListView listLinkman;
    /**
     * Filtered contacts that the adapter shows. It is cleared and refilled in place by
     * afterTextChanged, so list positions always match the rows on screen.
     */
    private List<ContactEntity> list;
    /**
     * Every contact from the last load. It is the source the search reads from, so it must stay a
     * separate list from list, which is emptied on each search.
     */
    private List<ContactEntity> contactEntities = new ArrayList<>();
    private LinkmanListAdapter adapter;
    private TextView tvNoContact;
    private LinearLayout llSearchContainer;
    private RelativeLayout rlSearch;
    private LinearLayout llSearch;
    private EditText txtSearch;
    private BadgeView badgeView;
    private ImageView ivClear;
    /**
     * Created when a delete starts and closed by closeLoadingDailog on any handler message.
     */
    private CommonPopWindow dialogLoading;

    @Override
    public void initRoot() {
        super.initRoot();
        setContentView(R.layout.activity_linkman_list);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        rvClose = (RippleView) findViewById(R.id.rvClose);
        rvClose.setOnRippleCompleteListener(this);

        rvAddFriend = (RippleView) findViewById(R.id.rvAddFriend);
        rvAddFriend.setOnRippleCompleteListener(this);

        tvNoContact = (TextView) findViewById(R.id.tvNoContact);

        listLinkman = (ListView) findViewById(R.id.listLinkman);
        listLinkman.setOnItemClickListener(this);
        // onResume runs updateListView, which replaces this first load as soon as the activity is
        // shown.
        list = DBData.getAllContactDataInfo(this);
        contactEntities.addAll(list);
        adapter = new LinkmanListAdapter(list, this);
        listLinkman.setAdapter(adapter);
        listLinkman.setOnItemLongClickListener(this);

        llSearchContainer = (LinearLayout) findViewById(R.id.llSearchContainer);
        llSearchContainer.setOnClickListener(this);

        rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);

        llSearch = (LinearLayout) findViewById(R.id.llSearch);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(this);
        txtSearch.setOnFocusChangeListener(this);

        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivClear.setOnClickListener(this);

        badgeView = new BadgeView(this);
    }

    //更新红点
    public void onEventMainThread(FriendRequestEntity eventMsg){
        // The event argument is never read, so a null call works; the count comes from the static
        // MainActivity.requestCount and is applied to the ivMsg view on each call.
        badgeView.setTargetView(findViewById(R.id.ivMsg));
        badgeView.setBadgeGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        badgeView.setBadgeCount(MainActivity.requestCount);
        AutoUtils.auto(findViewById(R.id.ivMsg));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateListView();
        // Registering here and unregistering in onPause keeps the two calls paired, since EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        // Sets the badge to the current count right away instead of waiting for the next event.
        onEventMainThread(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    //更新数据
    public void updateListView() {
        list = DBData.getAllContactDataInfo(this);
        // Reconciles stored friend requests with the contacts just loaded. A state-1 request whose
        // number is no longer a contact is deleted, and a state-0 request whose number is already
        // a contact is moved to state 1 and saved. This runs off the main thread on a copy, since
        // the search filter empties and refills list on the main thread.
        final List<ContactEntity> contacts = new ArrayList<>(list);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Contacts keyed by phone number; with duplicate numbers the last one wins, which
                // is fine because only the presence of a key is checked.
                Map<String, ContactEntity> map = new HashMap<>();
                // 以号码为Key将所有联系人加入Map, 查找快
                for (ContactEntity linkmanRecord : contacts) {
                    map.put(linkmanRecord.phoneNumber, linkmanRecord);
                }
                List<FriendRequestEntity> friendRequestEntities = CommonUtil.getLiteOrm().query(FriendRequestEntity.class);
                // With no contacts every state-1 request is deleted and state-0 ones are left
                // alone, which is the same result the else branch would give with an empty map.
                if (contacts.size() == 0) {
                    for (FriendRequestEntity friendRequestEntity : friendRequestEntities) {
                        if (friendRequestEntity.getState() == 1) {
                            CommonUtil.getLiteOrm().delete(friendRequestEntity);
                        }
                    }
                } else {
                    for (FriendRequestEntity friendRequestEntity : friendRequestEntities) {
                        // Example: contacts A and B. A state-1 request for C is deleted, a state-0
                        // request for A becomes state 1, and a state-1 request for A or a state-0
                        // request for C is left unchanged.
                        if (!map.containsKey(friendRequestEntity.getPhoneNumber()) && friendRequestEntity.getState() == 1) {
                            CommonUtil.getLiteOrm().delete(friendRequestEntity);
                        } else if (map.containsKey(friendRequestEntity.getPhoneNumber()) && friendRequestEntity.getState() == 0) {
                            //如果已添加 更新保持一致
                            friendRequestEntity.setState(1);
                            CommonUtil.getLiteOrm().save(friendRequestEntity);
                        }
                    }
                }

            }
        }.start();
        // The empty label depends on the full reload, not on the search result, so a query with no
        // matches still shows an empty list without the label.
        if (list.size() == 0) {
            tvNoContact.setVisibility(View.VISIBLE);
        } else {
            tvNoContact.setVisibility(View.GONE);
        }
        contactEntities.clear();
        contactEntities.addAll(list);
        adapter = new LinkmanListAdapter(list, this);
        listLinkman.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A query still in the search field filters the reloaded contacts again.
        afterTextChanged(txtSearch.getText());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Emptying list also empties the current adapter's data. That is why the loop reads from
        // contactEntities and never from list.
        list.clear();
        String searchText = txtSearch.getText().toString().trim();
        if (searchText.length() > 0) {
            for (ContactEntity record : contactEntities) {
                // This is a case-sensitive substring match on the three fields joined together, so
                // a match can cross field edges: number "123" with remark "45" gives "12345",
                // which matches "345". A null field joins as the text "null".
                if ((record.phoneNumber + record.remark + record.userName).contains(searchText)) {
                    list.add(record);
                }
            }
            ivClear.setVisibility(View.VISIBLE);
        } else {
            ivClear.setVisibility(View.GONE);
            // An empty or whitespace-only query restores every contact and hides the clear button.
            list.addAll(contactEntities);
        }
        adapter = new LinkmanListAdapter(list, LinkmanListActivity.this);
        listLinkman.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The expanded search bar folds back into the plain search button only when it loses focus
        // while empty, so a typed query stays visible.
        if (!hasFocus&&txtSearch.getText().toString().trim().length()==0) {
            rlSearch.setVisibility(View.GONE);
            llSearch.setVisibility(View.VISIBLE);
        }
        if(hasFocus){
            CommonUtil.openSoftInput(this,txtSearch);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Expands the search bar and opens the keyboard. dispatchTouchEvent has already moved
            // focus away during this touch, so focus is requested again here.
            case R.id.llSearchContainer:
                txtSearch.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(txtSearch, 0);
                llSearch.setVisibility(View.GONE);
                rlSearch.setVisibility(View.VISIBLE);

                break;
            case R.id.ivClear:
                // Setting empty text fires afterTextChanged, which shows the full list again.
                txtSearch.setText("");
                txtSearch.requestFocus();
                InputMethodManager inputManagerClear = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManagerClear.showSoftInput(txtSearch, 0);
                break;
            default:
                // Any other registered click drops focus from the search field.
                txtSearch.clearFocus();
        }
    }


    @Override
    public void onComplete(RippleView rippleView) {
        // Runs after the ripple animation finishes, not on the initial touch.
        switch (rippleView.getId()) {
            case R.id.rvClose:
                finish();
                break;
            case R.id.rvAddFriend:
                startActivity(FriendAddRequestActivity.class);
                break;
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and can update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including a sync success where no popup was opened;
            // closeLoadingDailog skips the work when nothing is showing.
            closeLoadingDailog();
            switch (msg.what) {
                case MsgWhat.SYNC_CONTACTS_SUCCESS:
                    updateListView();
                    break;

                //删除联系人
                case MsgWhat.DELETE_SINGLE_CONTACT_SUCCESS:
                    try {
                        // The reply carries the deleted number as a String. It is posted to other
                        // EventBus subscribers and then used as the friend request id. A failed
                        // cast or database error is caught and only printed.
                        String requestNo = (String) msg.obj;
                        EventBus.getDefault().post(requestNo);
                        updateListView();
                        FriendRequestEntity friendRequestEntity = CommonUtil.getLiteOrm().queryById(requestNo, FriendRequestEntity.class);
                        if (friendRequestEntity != null) {
                            CommonUtil.getLiteOrm().delete(friendRequestEntity);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MsgWhat.DELETE_SINGLE_CONTACT_FAILED:

                    // The failure reply carries the error text to show.
                    Toast.makeText(LinkmanListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // list is the same list the adapter was built on, so the position picks the tapped contact
        // even while a search is active.
        new StorageIntentCenter().putExtra(EditLinkmanActivity.LINKMAN, list.get(position))
                .startActivity(this, EditLinkmanActivity.class);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        List<String> optionList = new ArrayList<>();
        optionList.add(getResources().getString(R.string.modifyRemark));
        optionList.add(getResources().getString(R.string.deleteLinkman));
        LongClickAdapter adapter = new LongClickAdapter(optionList, this);
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setAdapter(adapter)
                .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int option) {
                        if (option == 0) {
                            new StorageIntentCenter().putExtra(EditLinkmanActivity.LINKMAN, parent.getAdapter().getItem(position))
                                    .startActivity(LinkmanListActivity.this, EditLinkmanActivity.class);

                        } else if (option == 1) {
                            View loadingView = View.inflate(LinkmanListActivity.this, R.layout.view_loading, null);
                            loadingView.setBackgroundColor(0xffffff);
                            // Dims the whole window while the delete request runs;
                            // closeLoadingDailog sets the alpha back to 1.
                            getWindow().getDecorView().setAlpha((float) 0.8);
                            dialogLoading = new CommonPopWindow.Builder(loadingView, getWindow().getDecorView())
                                    .animationStyle(0).buildAndShowAndNotClear();
                            // Sends the user's own number and the chosen contact's number; the
                            // reply reaches handler as DELETE_SINGLE_CONTACT_SUCCESS or
                            // DELETE_SINGLE_CONTACT_FAILED.
                            ServerData.deleteSingleContactFromServer(LinkmanListActivity.this, handler, com.valrevia.base.Runtime.PERSONAL_PHONE_NUMBER, list.get(position).phoneNumber);
                        }
                        // Closes the option dialog for both choices and for any other option
                        // index.
                        dialog.dismiss();
                    }
                })
                .setGravity(Gravity.CENTER)
                .create();
        dialog.show();

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the soft input mode is unspecified, every touch moves focus to rlSearch and hides
        // the keyboard before normal dispatch. Losing focus lets onFocusChange collapse an empty
        // search bar.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            rlSearch.setFocusable(true);
            rlSearch.setFocusableInTouchMode(true);
            rlSearch.requestFocus();
            CommonUtil.closeSoftInput(txtSearch);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Checks for null and for showing state, so it can be called whether or not a delete popup was
     * opened.
     */
    private void closeLoadingDailog() {
        if (dialogLoading != null && dialogLoading.isShowing()) {
            getWindow().getDecorView().setAlpha(1);
            dialogLoading.dismiss();
        }
    }
}
