/*
 * List adapter base that recycles row views. A new row is built by getItemViewResource, its child
 * views are recorded once into a SparseArray holder stored as the row's tag, and every getView
 * call then binds the item through bindItemData with that holder. Subclasses supply these three
 * steps, and setList swaps the data and redraws the list.
 */
package com.valrevia.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类给出行视图、记录行内控件、绑定数据，控件按 id 存在 holder 中复用。
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected Context context;

	public BaseListViewAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public abstract View getItemViewResource();

	public abstract void bindItemData(SparseArray<View> holder, T data, int position);

	public abstract void recordAllWidget(SparseArray<View> holder, View convertView);

	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow items when setList changes the
		// order.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SparseArray<View> holder;
		if (convertView == null) {
			convertView = getItemViewResource();
			holder = new SparseArray<View>();
			recordAllWidget(holder, convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was made when it was first built.
			holder = (SparseArray<View>) convertView.getTag();
		}
		bindItemData(holder, list.get(position), position);
		return convertView;
	}
}
