/*
 * Lists plain strings, one item_long_click row each. recordAllWidget caches the tvText view, and
 * bindItemData writes the string into it.
 */
package com.valrevia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.valrevia.base.BaseListViewAdapter;
import com.valrevia.vericard.R;

import java.util.List;

public class LongClickAdapter extends BaseListViewAdapter<String> {
	public LongClickAdapter(List<String> list, Context context) {
		super(list, context);
	}

	@Override
	public View getItemViewResource() {
		// Inflating with a null parent means the root's layout_ attributes from the XML are not
		// applied to the row.
		return View.inflate(context,R.layout.item_long_click,null);
	}

	@Override
	public void bindItemData(SparseArray<View> holder, String data, int position) {
		TextView tvText = (TextView) holder.get(R.id.tvText);
		tvText.setText(data);
	}

	@Override
	public void recordAllWidget(SparseArray<View> holder, View convertView) {
		holder.put(R.id.tvText,convertView.findViewById(R.id.tvText));
	}
}
