/*
 * Shows symbol candidates in a grid: setCandidateText splits a string into CandidateItem entries
 * held in mItems, which the adapter renders directly, then builds a six-column GridLayoutManager
 * whose span sizes come from getMap, so text wider than one column takes two. Taps on cells come
 * back through itemClick and are passed on as plain strings to the CandidateClickListener.
 * findWrapIndex measures the same items at the same text size to find where a row would overflow
 * the screen width.
 */
package com.valrevia.wcl.symbol;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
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

public class SymbolFullWCLView extends RecyclerView implements AllWordItemAdapter.ItemClickListener{
    private AllWordItemAdapter allWordItemAdapter;
    public static final int MAX_CANDIDATES_COUNT = 250;
    public static final int INVALID_FOCUS_ID = -1;
    public static final int ID_OTHER_BTN = -2;
    /**
     * Shared by reference with the adapter, so changes here show only after a notifyDataSetChanged
     * call.
     */
    ArrayList<CandidateItem> mItems = new ArrayList<CandidateItem>();
    private int LastFocusedItem = INVALID_FOCUS_ID;
    private CandidateClickListener mListener = null;
    private GridLayoutManager gridLayoutManager;
    public SymbolFullWCLView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SymbolFullWCLView(Context context) {
        this(context, null);
    }

    public SymbolFullWCLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        allWordItemAdapter = new AllWordItemAdapter(mItems,context);
        allWordItemAdapter.setItemClickListener(this);
        addItemDecoration(new DividerGridItemDecoration(getContext()));
        setAdapter(allWordItemAdapter);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {

    }

    public void setVisibleLineCount(int lines, int parentChildGap) {

    }

    public void clear() {
        mItems.clear();
            if (allWordItemAdapter != null) {
                allWordItemAdapter.notifyDataSetChanged();
            }
    }
    public void setOnItemClickListener(CandidateClickListener listener) {
        mListener = listener;
    }

    /**
     *
     * @param text 候选文本
     * @param split 分隔符正则
     */
    public void setCandidateText(String text, String split) {
        // Each call starts from an empty list; null or empty text leaves the view empty and keeps
        // whatever layout manager was set before.
        clear();
        if(text != null && !"".equals(text))
        {
            final Pattern pattern = Pattern.compile(split);
            // The limit of 250 caps the pieces, and the last piece keeps the rest of the text
            // unsplit. Empty pieces, such as those between two adjacent separators, are dropped,
            // so each item's index equals its position in mItems.
            for (final String s : pattern.split(text, MAX_CANDIDATES_COUNT)){
                if (s.length() > 0) {
                    CandidateItem normalitem=new CandidateItem(s,mItems.size(), 0);
                    normalitem.setItemStateSet(EMPTY_STATE_SET);
                    mItems.add(normalitem);
                }
            }
            // Six spans per row, and getMap gives each item 1 or 2 of them. The map is built after
            // all items are added, so every position has an entry when the lookup runs.
            gridLayoutManager=new GridLayoutManager(getContext(),6);
            final Map<CandidateItem,Integer>map = getMap();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return map.get(mItems.get(position));
                }
            });
            setLayoutManager(gridLayoutManager);
            allWordItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the item's text reaches the listener; taps before setOnItemClickListener are ignored.
     */
    @Override
    public void itemClick(CandidateItem item) {
        if(mListener!=null)
        {
            mListener.onItemClick(item.getStr());
        }
    }
    /**
     * Measures each item at the same text size as findWrapIndex and compares it with one sixth of
     * the display width less six gaps. Example: a 1080 px display with a 2 px gap gives 1068 and a
     * threshold of 178, so a 200 px label gets 2 spans and a 150 px label gets 1.
     */
    public Map<CandidateItem, Integer> getMap() {
        Paint textPaint=new Paint();
        textPaint.setTextSize(AutoUtils.getPercentWidthSizeBigger(40));
        Map<CandidateItem, Integer> map = new HashMap<>();
        WindowManager   wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int indexWidth=AutoUtils.getPercentWidthSizeBigger(1);
        int spaWidth=wm.getDefaultDisplay().getWidth()-(indexWidth*6);
        for(int i=0;i<mItems.size();i++)
        {
            CandidateItem candidateItem=mItems.get(i);
            Rect bounds=new Rect();
            textPaint.getTextBounds(candidateItem.getStr(),0,candidateItem.getStr().length(),bounds);
            int itemSize=bounds.width();
            if (itemSize>(spaWidth/6))
            {
                map.put(candidateItem, 2);
            }
            else{
                map.put(candidateItem, 1);
            }
        }
        return map;
    }

    /**
     * 从index开始累加候选项宽度，返回超出可用宽度的第一个位置，没有则返回mItems.size()
     */
    public int findWrapIndex(int candidateWidth, int index) {

        int commonWidth = 0;
        WindowManager   wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Paint paint = new Paint();
        paint.setTextSize(AutoUtils.getPercentWidthSizeBigger(40));
        Rect bounds = new Rect();
        int spaWidth = wm.getDefaultDisplay().getWidth() - AutoUtils.getPercentWidthSizeBigger(1)*6;
        for (int i = index; i < mItems.size(); i++) {
            final CandidateItem candidateItem = mItems.get(i);
            paint.getTextBounds(candidateItem.getStr(),0,candidateItem.getStr().length(),bounds);
            // Each candidate costs 15 px plus its text width plus a scaled 60 unit margin.
            // candidateWidth is a running total that starts from the caller's value. Example: with
            // spaWidth 1000, a start of 0 and every item at 300, the totals go 300, 600, 900,
            // 1200, so index+3 is returned.
            commonWidth=15+bounds.width()+AutoUtils.getPercentWidthSize(60);

                candidateWidth += commonWidth;
            if (candidateWidth > spaWidth) {
                return i;
            }


        }
        return mItems.size();
    }
}
