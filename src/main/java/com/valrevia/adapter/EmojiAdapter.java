/*
 * Fills each chat_item_emoji row of an AbsListView with one Emojicon's value text, using
 * KJAdapter's holder lookup instead of per-row view caching.
 */
package com.valrevia.adapter;

import android.widget.AbsListView;
import android.widget.TextView;

import com.valrevia.bean.Emojicon;
import com.valrevia.vericard.R;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class EmojiAdapter extends KJAdapter<Emojicon> {
	public EmojiAdapter(AbsListView view, Collection<Emojicon> mDatas) {
		super(view, mDatas, R.layout.chat_item_emoji);
	}

	@Override
	public void convert(AdapterHolder holder, Emojicon item, boolean isScrolling) {
		// getView resolves the row's itemEmoji TextView through the holder.
		TextView textView = holder.getView(R.id.itemEmoji);
		textView.setText(item.getValue());
	}
}
