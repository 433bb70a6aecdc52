/*
 * A button for one news headline that keeps its page address and, after init, passes itself to an
 * OnNewsClickListener when tapped, so the listener can read the address with getPageUrl.
 */
package com.valrevia.vericard.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class NewsItem extends Button implements View.OnClickListener {
    public interface OnNewsClickListener {
        void OnNewsClick(NewsItem item);
    }

    private String mPage;
    private OnNewsClickListener mListener;

    public NewsItem(Context context) {
        super(context);
    }

    public void init(String txt, String page, OnNewsClickListener l) {
        mListener = l;
        mPage = page;
        setText(txt);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // init registers this button as its own listener, so v is this item.
        mListener.OnNewsClick((NewsItem) v);
    }

    public String getPageUrl() {
        return mPage;
    }
}
