/*
 * A list view of phrase strings with two listeners of its own. setCandidateText refills the
 * backing list, which the adapter shares. A tap reports the phrase at that position to the phrase
 * listener. A downward pull past the top during a touch fires one refresh. No new refresh fires
 * until onRefreshComplete is called.
 */
package com.valrevia.vericard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrevia.vericard.Listener.CandidateClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of common phrases. A tap reports the phrase; pulling down at the top asks for a refresh.
 */
public class CommonPhrasesView extends ListView implements AdapterView.OnItemClickListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private List<String> mPhrases = new ArrayList<String>();
	private CandidateClickListener mListener;
	private OnRefreshListener mRefreshListener;
	private boolean mRefreshing;

	public CommonPhrasesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mPhrases));
		// This calls the AdapterView overload, which takes an OnItemClickListener. The overload
		// below, which takes a CandidateClickListener, only stores the phrase listener.
		setOnItemClickListener(this);
	}

	public void setOnItemClickListener(CandidateClickListener listener) {
		mListener = listener;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Must be called after each refresh; until then, further pulls are ignored.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * Shows the phrases of data, split by splitRegex; empty pieces are left out.
	 */
	public void setCandidateText(String data, String splitRegex) {
		mPhrases.clear();
		// Empty pieces come from repeated or leading separators: "a,,b" split on "," gives "a",
		// "", "b", and only "a" and "b" are kept.
		for (String phrase : data.split(splitRegex)) {
			if (phrase.length() > 0) {
				mPhrases.add(phrase);
			}
		}
		((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			// The adapter wraps this same list, so a tapped position indexes it directly.
			mListener.onItemClick(mPhrases.get(position));
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// A negative deltaY during a touch is a pull beyond the top edge. The flag stops the
		// repeated overscroll calls of one pull from firing more refreshes.
		if (isTouchEvent && deltaY < 0 && !mRefreshing && mRefreshListener != null) {
			mRefreshing = true;
			mRefreshListener.onRefresh();
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
