/*
 * Stand-in for KJFrame's org.kymjs.kjframe.widget.KJAdapter (not served): a list adapter over a
 * collection that inflates one layout per item and lets the subclass fill it in convert(), telling it
 * whether the list is scrolling.
 */
package org.kymjs.kjframe.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Copies the given collection when constructed, so later changes to that collection never reach
 * the list; getView reuses the holder tagged on a recycled view.
 */
public abstract class KJAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

    private final List<T> data;
    private final int itemLayoutId;
    private boolean isScrolling;

    public KJAdapter(AbsListView view, Collection<T> data, int itemLayoutId) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.itemLayoutId = itemLayoutId;
        view.setOnScrollListener(this);
    }

    public abstract void convert(AdapterHolder holder, T item, boolean isScrolling);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = convertView == null ? new AdapterHolder(parent, itemLayoutId)
                : (AdapterHolder) convertView.getTag();
        convert(holder, getItem(position), isScrolling);
        return holder.convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
