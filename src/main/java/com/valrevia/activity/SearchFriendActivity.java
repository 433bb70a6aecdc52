/*
 * Shows a user found by search, read from storage under QUERY_USER, and lets the current user add
 * them or accept their pending request. initWidget sets the button's mode. It is hidden for the
 * user's own number, and shows as agreed (with a tag) when a request with state 1 or a matching
 * local contact exists. It shows as accept when any other stored request exists, and otherwise as
 * a plain add. Add sends this user's card as a JPush text message. Accept asks ServerData to
 * create the contact from the decrypted request, and a successful reply leads to
 * createContactAToBSuccess.
 */
package com.valrevia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.valrevia.base.BaseActivity;
import com.valrevia.contacts.CardManger;
import com.valrevia.contacts.SecurityMessageController;
import com.valrevia.controller.ServerData;
import com.valrevia.database.DBData;
import com.valrevia.entity.ContactEntity;
import com.valrevia.entity.EncryptMsgEntitiy;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.entity.MsgWhat;
import com.valrevia.entity.UserEntity;
import com.valrevia.push.JPush;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.CommonUtil;
import com.valrevia.view.CommonPopWindow;
import com.valrevia.view.RippleButton;

import java.util.List;

public class SearchFriendActivity extends BaseActivity {

	   /**
	    * Storage key under which the searched UserEntity is handed to this screen.
	    */
	   public static final String QUERY_USER = "query-user";

	   private RippleView rvClose;

	   private TextView tvNickname;
	   
	   private TextView tvPhoneNumber;
	   
	   private UserEntity userEntity;
	   
	   private FriendRequestEntity friendRequestEntity;
	   
	   private RippleButton btnAdd;
	   
	   @Override
	   protected void initExtraFromStorage() {

	      userEntity = getExtraFromStorage(QUERY_USER, UserEntity.class);
	   }

	   @Override
	   public void initRoot() {

	      super.initRoot();

	      setContentView(R.layout.activity_show_search_friend);
	   }

	   @Override
	   public void initWidget() {

	      super.initWidget();

	      // finish() only schedules the close, so the rest of this method still runs; the later
	      // null check keeps the views from reading a missing user.
	      if (userEntity == null)
	         finish();

	      rvClose = (RippleView) findViewById(R.id.rvClose);
	      rvClose.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
	         
	         @Override
	         public void onComplete(RippleView rippleView) {
	            finish();
	         }
	      });
	      
	      tvNickname = (TextView) findViewById(R.id.tvNickname);
	      tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
	      
	      btnAdd = (RippleButton) findViewById(R.id.btnAdd);
	      if (userEntity != null) {
	         tvNickname.setText(userEntity.getNickname());
	         tvPhoneNumber.setText(userEntity.getMobile());
	         
	         // When the found number equals the stored personal number, the button is hidden, so a
	         // user cannot add themselves.
	         if (userEntity.getMobile().equals(com.valrevia.base.Runtime.PERSONAL_PHONE_NUMBER)) {
	            btnAdd.setVisibility(View.GONE);
	         } else {
	            // Friend requests are keyed by the sender's mobile number. A stored request
	            // switches the button to accept, and state 1 marks it as already accepted, so the
	            // tag is set.
	            friendRequestEntity = CommonUtil.getLiteOrm().queryById(userEntity.getMobile(), FriendRequestEntity.class);
	            if (friendRequestEntity != null) {
	               btnAdd.setText(R.string.agreeRequest);
	               if (friendRequestEntity.getState() == 1) {
	                  btnAdd.setText(R.string.agreed);
	                  btnAdd.setTag(R.string.agreed);
	               }
	            }
	            // Any local contact with the same number also marks the user as already added; the
	            // loop stops at the first match.
	            List<ContactEntity> contactEntities = DBData.getAllContactDataInfo(this);
	            for (ContactEntity contactEntity : contactEntities) {
                  if (userEntity.getMobile().equals(contactEntity.phoneNumber)) {
                     btnAdd.setText(R.string.agreed);
                     btnAdd.setTag(R.string.agreed);
                     break;
                  }
               }
	         }
         }
	      
	      btnAdd.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
	         @Override
	         public void onComplete(RippleView rv) {
	            // The tag is set only in the already-agreed cases, so a tap then just closes the
	            // screen.
	            if (btnAdd.getTag() != null) {
	               finish();
	               return;
               }
	            
	            // Greyed and detached first, so a second tap cannot send a duplicate request or
	            // contact creation.
	            btnAdd.setBgGrey();
	            btnAdd.setOnRippleCompleteListener(null);
	            // With no stored request, this side starts the exchange by sending its own card
	            // text to the found user's number.
	            if (friendRequestEntity == null) {
	               String msg = CardManger.getInstance().getSendCardInfo(SearchFriendActivity.this);
	               cn.jpush.im.android.api.model.Message message = JPush.createSingleTextMessage(userEntity.getMobile(), msg);
	               JPush.setMessage(message);
	               btnAdd.setText(R.string.requestSuccess);
               } else {
                  SecurityMessageController.getDecryptMessage(SearchFriendActivity.this, false, friendRequestEntity.getMsg());
                  //创建联系人。
                  ServerData.createNewContactsAToB(getContext(), handler, SecurityMessageController.getDecryptMessage(getContext(), false, friendRequestEntity.getMsg()));
                  showLoadingDialog();
               }
	         }
         });
	   }
	   
	   @SuppressLint("HandlerLeak")
	   private Handler handler = new Handler() {
	      public void handleMessage(android.os.Message msg) {
	         super.handleMessage(msg);
	         // Closed for every reply, so the dialog does not stay up when the result is not a
	         // success.
	         closeLoadingDialog();
	         if (msg.what == MsgWhat.CREATE_CONTACT_SUCCESS) {
	            // Both arg1 12 and 13 show the same already-exists message and skip the follow-up.
	            if (msg.arg1 == 12) {
	               Toast.makeText(getContext(), getContext().getString(R.string.create_contact_already_exits), Toast.LENGTH_LONG).show();
	               
	            } else if (msg.arg1 == 13) {
	               Toast.makeText(getContext(), getContext().getString(R.string.create_contact_already_exits), Toast.LENGTH_LONG).show();
	            } else {
	               // Without a payload there is no sender to answer, so nothing more happens and
	               // the button stays grey.
	               if (msg.obj == null) {
	                  return;
	               }
	               //创建成功后处理发送方联系人
	               createContactAToBSuccess((EncryptMsgEntitiy) msg.obj);
	            }
	         }
	     }
	   };
	   /**
	    * Answers the requester. It builds the receiver card for the created contact, clears the
	    * session keys and the popup state, and sends the card to entity.sendPhoneNumber. It then
	    * marks the stored request as state 1 and shows the button as agreed.
	    */
	   public void createContactAToBSuccess(EncryptMsgEntitiy entity){
	           //调用getReceivCardInfo读取创建成功后该B的名片信息
	           String msg = CardManger.getInstance().getReceivCardInfo(SearchFriendActivity.this, entity);
	           com.valrevia.base.Runtime.clearSessionKeysMap();
	           CommonPopWindow.clear();
	           cn.jpush.im.android.api.model.Message message = JPush.createSingleTextMessage(entity.sendPhoneNumber, msg);
	           if (message != null && !message.equals("")) {
	               JPush.setMessage(message);
	               Toast.makeText(SearchFriendActivity.this, getResources().getString(R.string.create_atob_contact_success), Toast.LENGTH_SHORT).show();
	            // The request is looked up again by the sender's number; if none is found, only
	            // the save is skipped.
	            FriendRequestEntity friendEntity = CommonUtil.getLiteOrm().queryById(entity.sendPhoneNumber, FriendRequestEntity.class);
	            if (friendEntity != null) {
	               friendEntity.setState(1);
	               CommonUtil.getLiteOrm().save(friendEntity);
	            }
	            closeLoadingDialog();
	            btnAdd.setText(R.string.agreed);
	         }
	   }
	   /**
	    * Returns the activity itself, so the anonymous listener and handler can use it as a
	    * Context.
	    */
	   public Context getContext() { 
	      return SearchFriendActivity.this;
	   }
	}
