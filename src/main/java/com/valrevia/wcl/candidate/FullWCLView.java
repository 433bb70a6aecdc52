/*
 * Shows candidate strings in a RecyclerView grid and reports taps by candidate index.
 * setCandidateText splits the input into CandidateItem objects in mItems and then installs a
 * 1000-span GridLayoutManager whose span sizes come from getMap. getMap measures each text and
 * asks findWrapIndex how many of the following items still fit on the screen width, so the items
 * on one row share the 1000 spans evenly. Adapter clicks come in through itemClick and go to the
 * listener set by setOnItemClickListener.
 */
package com.valrevia.wcl.candidate;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.valrevia.adapter.AllWordItemAdapter;
import com.valrevia.vericard.Listener.CandidateClickListener;
import com.valrevia.view.DividerGridItemDecoration;
import com.valrevia.wcl.CandidateItem;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FullWCLView extends RecyclerView implements AllWordItemAdapter.ItemClickListener  {

	private GridLayoutManager gridLayoutManager;

	public static final int MAX_CANDIDATES_COUNT = 150; // 最大个数
	public static final int INVALID_FOCUS_ID = -1; // -1表示无选中状态

	CandidateDrawObject mDrawInstance = CandidateDrawObject.getInstance();

	ArrayList<CandidateItem> mItems = new ArrayList<CandidateItem>();
	private CandidateClickListener mListener = null;
	private AllWordItemAdapter allWordItemAdapter;

	public FullWCLView(Context context) {
		this(context, null);
	}

	public FullWCLView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor comes here, which creates the adapter and divider.
	 * setCandidateText and itemClick rely on the adapter.
	 */
	public FullWCLView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		allWordItemAdapter = new AllWordItemAdapter(mItems, getContext());
		allWordItemAdapter.setItemClickListener(this);
		setAdapter(allWordItemAdapter);
		addItemDecoration(new DividerGridItemDecoration(getContext()));

	}

	/**
	 * Calls to setPadding do nothing, so padding passed through it is never applied.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
	}
	
	public void clear() {
		this.mItems.clear();
		if (allWordItemAdapter != null) {
			allWordItemAdapter.notifyDataSetChanged();
		}
	}
	
	public void setOnItemClickListener(CandidateClickListener onItemClickListener) {
		mListener = onItemClickListener;
	}
	
	/**
	 * @param data
	 * @param splitStr
	 */
	public void setCandidateText(String data, String splitStr) {
		// Old items are removed first, so null or empty data leaves an empty grid.
		clear();
		if (data== null || "".equals(data)) {
			return;
		}
		// splitStr is a regular expression; the limit keeps at most 150 pieces, with the last
		// piece holding any remaining text, separators included, and trailing empty pieces are
		// kept.
		String[] arr = Pattern.compile(splitStr).split(data, MAX_CANDIDATES_COUNT);
		for (int i = 0; i < arr.length; i++) {
			// The ID is the item's index in mItems, and itemClick later reports it.
			CandidateItem item = new CandidateItem(arr[i], mItems.size(), CandidateItem.CAND_TYPE_STR);
			item.setItemStateSet(View.EMPTY_STATE_SET);
			mItems.add(item);

		}

		// With 1000 spans a row splits into equal parts, and a span size of 1000 fills a whole
		// row.
		gridLayoutManager = new GridLayoutManager(getContext(),1000);
		// Built once for this data set and captured by the lookup, so it matches mItems only until
		// the next clear or setCandidateText.
		final Map<CandidateItem, Integer> map = getMap();
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return map.get(mItems.get(position));
			}
		});
		setLayoutManager(gridLayoutManager);
		allWordItemAdapter.notifyDataSetChanged();


	}

	/**
	 * @param lineNum 可见行数
	 * @param vpageIdx 当前页垂直页面索引
	 */
	public void setVisibleLineCount(int lineNum, int vpageIdx) {
		setVisibleLineCount(lineNum, vpageIdx, true);
	}
	
	@Override
	public void itemClick(CandidateItem candidateItem) {
		if (mListener != null) {
			mListener.onItemClick(candidateItem.getID());
			return;
		}
	}

	// 计算每个候选项在1000列网格中所占的列数，一行最多6项，过宽的项独占一行
	public Map<CandidateItem, Integer> getMap() {
		Paint p = new Paint();
		p.setTextSize(AutoUtils.getPercentWidthSizeBigger(40));
		Map<CandidateItem, Integer> map = new HashMap<>();
		// The screen width in pixels is the row limit; each item counts as its scaled text width
		// plus scaled padding of 60 and 15 more pixels.
		int width = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		for (int i = 0 ; i < mItems.size(); i++) {
			CandidateItem item = mItems.get(i);
			Rect bounds = new Rect();
			p.getTextBounds(item.getStr(), 0, item.getStr().length(), bounds);
			int textWidth = bounds.width() + AutoUtils.getPercentWidthSize(60) + 15;
			int lineBreak;
			// An item as wide as the screen, or wider, takes a row of its own.
			if (textWidth >= width) {
				map.put(item, 1000);
				continue;
			}
			// This item's width is the starting total, so the result is the index of the first
			// later item that no longer fits.
			lineBreak = findWrapIndex(textWidth, i + 1);
			// Example: on a 1080-pixel screen with items 300 wide, 900 still fits and 1200 does
			// not, so lineBreak is i + 3 and each of the three gets 1000 / 3 = 333 spans; if even
			// the next item fails, lineBreak is i + 1 and this item gets a full row.
			if (lineBreak != i + 1 && lineBreak != i) {
				// A row holds at most six items.
				if (lineBreak - i > 6) {
					lineBreak = i + 6;
				}
				for(int k = i; k < lineBreak; k++) {
					CandidateItem rowItem = mItems.get(k);
					Rect rowBounds = new Rect();
					p.getTextBounds(rowItem.getStr(), 0, rowItem.getStr().length(), rowBounds);
					int rowTextWidth = rowBounds.width() + AutoUtils.getPercentWidthSize(60);
				}
				for(int k = i; k < lineBreak; k++) {
						CandidateItem rowItem = mItems.get(k);
						Rect rowBounds = new Rect();
						p.getTextBounds(rowItem.getStr(), 0, rowItem.getStr().length(), rowBounds);
						int rowTextWidth = rowBounds.width() + AutoUtils.getPercentWidthSize(60);
						map.put(rowItem, 1000 / (lineBreak - i));
				}
				// Skips past the items just placed; the loop's i++ then starts the next row at
				// lineBreak.
				i = lineBreak - 1;
			} else {
				map.put(item, 1000);
			}
		}
		return map;
	}

	// 从startIndex起累加各项宽度，返回第一个超出屏幕宽度的项的索引
	public int findWrapIndex(int textWidth, int startIndex) {
		Paint p = new Paint();
		p.setTextSize(AutoUtils.getPercentWidthSizeBigger(40));
		int width = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		// Items are measured the same way as in getMap; if all of them fit, the list size is
		// returned, so the row takes every remaining item, up to the six-item cap.
		for(int i = startIndex; i < mItems.size(); i++) {
			CandidateItem item = mItems.get(i);
			Rect bounds = new Rect();
			p.getTextBounds(item.getStr(), 0, item.getStr().length(), bounds);
			textWidth += bounds.width() + AutoUtils.getPercentWidthSize(60) + 15;
			if (textWidth > width) {
				return i;
			}
		}
		return mItems.size();
	}

	private void setVisibleLineCount(int lineNum, int vpageIdx, boolean isFirstLineOut) {
	}

}
