/*
 * Shows word candidates as a horizontal scrolling row and reports taps to an
 * OnCandInfoActionListener. The constructor builds one LinkedList and hands it to
 * CandiateRecyclerViewAdapter. Both methods that change that list here, showCandidate and reset,
 * then call notifyDataSetChanged and scroll back to the first item. An active index into the same
 * list backs getActiveCandidate. A tap in the adapter comes back through onClick and goes straight
 * to the listener set by setOnCandInfoActionListener.
 */
package com.valrevia.vericard;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.valrevia.adapter.CandiateRecyclerViewAdapter;
import com.valrevia.vericard.Listener.OnCandInfoActionListener;
import com.valrevia.vericard.util.Log;

import java.util.LinkedList;
import java.util.List;

public class CandidateView extends RecyclerView implements
		CandiateRecyclerViewAdapter.ItemClickListenner {
	private static final String TAG = "CandidateInfoView";

	private Paint mCandidatesPaint;
	private List<WordItem> mCandList;
	private OnCandInfoActionListener mCandInfoListener;

	/**
	 * Index into mCandList of the active candidate. Only setActiveCandidate changes it, but reset
	 * does not clear it, so after a reset getActiveCandidate returns null until the list grows
	 * past this index again.
	 */
	private int mActiveCandInPage = 0;

	
	private CandiateRecyclerViewAdapter adapter;
	private LinearLayoutManager linearLayoutManager;

	public CandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Log.DEBUG)
			Log.d(TAG, "CandidateInfoView");
		mCandidatesPaint = new Paint();
		mCandidatesPaint.setAntiAlias(true);
		// The list must exist before the adapter below is constructed, because the adapter is
		// built from this same object.
		mCandList = new LinkedList<WordItem>();
		mCandidatesPaint.setTextSize(context.getResources()
				.getDimensionPixelSize(R.dimen.candidate_text_size));
		mCandidatesPaint.setStrokeWidth(0.5f);

		linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		adapter = new CandiateRecyclerViewAdapter(mCandList);
		setLayoutManager(linearLayoutManager);
		setAdapter(adapter);
		
		// Registers this view so that taps inside the adapter arrive in onClick.
		adapter.setItemClickListenner(this);
	}

	@Override
	public void onClick(WordItem candidateInfo) {
		// No null check on the listener, so setOnCandInfoActionListener has to be called before
		// the first tap.
		mCandInfoListener.onChooseCandInfo(candidateInfo);
	}

	public void setOnCandInfoActionListener(OnCandInfoActionListener listener) {
		mCandInfoListener = listener;
	}

	/**
	 * Public so that callers who edit the list returned by getCandList can refresh the row
	 * themselves.
	 */
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * With append set, the candidate goes to the end; otherwise it goes to the front. Either way
	 * the row scrolls back to position 0, and the result is always true.
	 */
	public boolean showCandidate(WordItem candidateInfo, boolean append) {
		if (Log.DEBUG)
			Log.d(
					TAG,
					"showCandidate, CandidateIno text hashcode : "
							+ candidateInfo.getText().hashCode());
		if (append) {
			mCandList.add(candidateInfo);
		} else {
			mCandList.add(0, candidateInfo);
		}

		adapter.notifyDataSetChanged(); 
		scrollToPosition(0);
		
		return true;
	}

	/**
	 * Returns the field itself, not a copy, so a caller's changes land in the same list that
	 * showCandidate and reset edit.
	 */
	public List<WordItem> getCandList(){
		return mCandList;
	}
	
	/**
	 * Returns 1 when the layout manager's last visible position is below the adapter's item count,
	 * and 0 otherwise; it never reports more than one.
	 */
	public int updateVisibleCandidates() {
		int visibleCandCount = 0;
		int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
		if(lastVisibleItemPosition<adapter.getItemCount())
		{
			visibleCandCount=1;
		}
		return visibleCandCount;
	}

	public WordItem getActiveCandidate() {
		if (mActiveCandInPage > -1 && mActiveCandInPage < mCandList.size()) {
			return mCandList.get(mActiveCandInPage);
		}
		if (Log.ERROR)
			Log.e(TAG, "no active candidateInfof");

		return null;
	}

	public void setActiveCandidate(int index) {
		// An out-of-range index, including any index while the list is empty, only logs an error
		// and keeps the previous active index.
		if (index > -1 && index < mCandList.size()) {
			mActiveCandInPage = index;

		} else {
			if (Log.ERROR)
				Log.e(TAG, "setActiveCandidate index error");
		}
	}

	public void reset() {
		mCandList.clear();
		adapter.notifyDataSetChanged();	
		scrollToPosition(0);
	}

	public int getCandListSize() {
		return mCandList.size();
	}

	public WordItem getCandiateInfoByID(int ID) {
		// No range check: List.get throws IndexOutOfBoundsException when ID is negative or not
		// below getCandListSize().
		return mCandList.get(ID);
	}

}
