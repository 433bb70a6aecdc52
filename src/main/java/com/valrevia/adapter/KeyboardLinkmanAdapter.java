/*
 * Lists ContactEntity rows with name, phone number and an optional remark. It marks contacts
 * missing from an earlier snapshot and the contact matching the current session number. The static
 * preList snapshot is filled only when it is null, so it persists across instances. getCount
 * toggles the optional empty-state view from setTvEditContact, and setList swaps the list and
 * refreshes. The row root is cached under key -1 so bindItemData can put the click listener on the
 * whole row.
 */
package com.valrevia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.lid.lib.LabelImageView;
import com.valrevia.base.BaseListViewAdapter;
import com.valrevia.entity.ContactEntity;
import com.valrevia.vericard.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyboardLinkmanAdapter extends BaseListViewAdapter<ContactEntity> {
	private ItemClickListener itemClickListener;
	private TextView tvEditContact;
	/**
	 * 设置无联系人的时候需要在ListView上展示的View
	 * @param tvEditContact
	 */
	public void setTvEditContact(TextView tvEditContact) {
		this.tvEditContact = tvEditContact;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public KeyboardLinkmanAdapter(List<ContactEntity> list, Context context) {
		super(list, context);
		// Because preList is static, only an instance that finds it null fills it, and later
		// instances compare against that same copied snapshot.
		if (preList == null) {
			preList = new ArrayList<>();
			preList.addAll(list);
		}

	}

	@Override
	public int getCount() {
		// This runs whenever the list view asks for the count. INVISIBLE, unlike GONE, keeps the
		// empty-state view's space in the layout.
		if (list.size() == 0 ){
			if(tvEditContact !=null){
				tvEditContact.setVisibility(View.VISIBLE);
			}
		}else{
			if(tvEditContact !=null){
				tvEditContact.setVisibility(View.INVISIBLE);
			}
		}
		return super.getCount();
	}

	@Override
	public void setList(List<ContactEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public static List<ContactEntity> preList;

	@Override
	public View getItemViewResource() {
		return View.inflate(context, R.layout.item_keyboard_linkman, null);
	}


	/**
	 * itemClick实现回调动作
	 */
	public static interface ItemClickListener<T> {
		void itemClick(T data);
	}

	@Override
	public void bindItemData(SparseArray<View> holder, final ContactEntity data, int position) {
		TextView tvUserName = (TextView) holder.get(R.id.txtUserName);
		tvUserName.setText(data.userName);
		TextView tvPhoneNumber = (TextView) holder.get(R.id.txtPhoneNumber);
		tvPhoneNumber.setText(data.phoneNumber);
		((LabelImageView) holder.get(R.id.image1)).setLabelTextSize(AutoUtils.getPercentWidthSize(20));
		((LabelImageView) holder.get(R.id.image1)).setLabelDistance(AutoUtils.getPercentWidthSize(8));

		// The label is hidden first, and the loop shows it only when the last preList entry is
		// reached with no number match. With snapshot numbers [A, B], contact C reaches i=1
		// unmatched and becomes visible, while contact A breaks at i=0 and stays hidden.
		holder.get(R.id.image1).setVisibility(View.GONE);
		for (int i = 0; i < preList.size(); i++) {
			if (preList.get(i).phoneNumber.equals(data.phoneNumber)) {
				break;
			} else {
				if (!preList.get(i).phoneNumber.equals(data.phoneNumber) && i == preList.size() - 1) {
					holder.get(R.id.image1).setVisibility(View.VISIBLE);
				}
			}
		}
		// With an empty snapshot the loop never runs, so every contact is labelled here.
		if (preList.size() == 0) {
			holder.get(R.id.image1).setVisibility(View.VISIBLE);
		}
		// Only a null remark hides the nickname, so an empty string still shows an empty nickname
		// view.
		if (data.remark != null) {
			holder.get(R.id.txtNickname).setVisibility(View.VISIBLE);
			((TextView) holder.get(R.id.txtNickname)).setText(data.remark);
		} else {
			holder.get(R.id.txtNickname).setVisibility(View.GONE);
		}
		// The selected mark shows only on the contact whose number equals the current session
		// number.
		if (com.valrevia.base.Runtime.CURRENT_SESSION_PHONENUMBER != null && com.valrevia.base.Runtime.CURRENT_SESSION_PHONENUMBER.equals(data.phoneNumber)) {
			holder.get(R.id.ivSelected).setVisibility(View.VISIBLE);
		} else {
			holder.get(R.id.ivSelected).setVisibility(View.GONE);
		}
		// With no listener, nothing is assigned, so a row view bound earlier keeps its previous
		// click listener.
		if (itemClickListener != null) {
			holder.get(-1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.itemClick(data);
				}
			});
		}
	}

	@Override
	public void recordAllWidget(SparseArray<View> holder, View convertView) {
		// Resource ids are positive, so -1 lets the row root share the SparseArray with the child
		// views.
		holder.put(-1, convertView);
		holder.put(R.id.txtUserName, convertView.findViewById(R.id.txtUserName));
		holder.put(R.id.txtNickname, convertView.findViewById(R.id.txtNickname));
		holder.put(R.id.txtPhoneNumber, convertView.findViewById(R.id.txtPhoneNumber));
		holder.put(R.id.ivSelected, convertView.findViewById(R.id.ivSelected));
		holder.put(R.id.image1, convertView.findViewById(R.id.image1));
	}
}
