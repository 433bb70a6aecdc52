/*
 * Shows ContactEntity user names in item_linkman rows. recordAllWidget caches the head picture and
 * name views by id, and bindItemData sets only the name text.
 */
package com.valrevia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.valrevia.base.BaseListViewAdapter;
import com.valrevia.entity.ContactEntity;
import com.valrevia.vericard.R;

import java.util.List;

public class LinkmanListAdapter extends BaseListViewAdapter<ContactEntity> {

	public LinkmanListAdapter(List<ContactEntity> list, Context context) {
		super(list, context);
	}

	@Override
	public View getItemViewResource() {
		return View.inflate(context,R.layout.item_linkman,null);
	}

	@Override
	public void bindItemData(SparseArray<View> holder, ContactEntity data, int position) {
		TextView tvUserName = (TextView) holder.get(R.id.tvUserName);
		tvUserName.setText(data.userName);
	}

	@Override
	public void recordAllWidget(SparseArray<View> holder, View convertView) {
		// ivHeadPicture is cached, but bindItemData leaves it as inflated.
		holder.put(R.id.ivHeadPicture,convertView.findViewById(R.id.ivHeadPicture));
		holder.put(R.id.tvUserName,convertView.findViewById(R.id.tvUserName));
	}
}
