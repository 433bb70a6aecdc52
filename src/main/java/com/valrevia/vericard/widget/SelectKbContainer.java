/*
 * A panel of up to five image buttons, each picking an input method code: py26, py9, en26, en9 or
 * cnhw. A tap tells the listener the code, then stores it in MySettings as both the selected and
 * the current switch input method. Buttons absent from the inflated layout are skipped in init. A
 * touch outside the window reports an empty code.
 */
package com.valrevia.vericard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valrevia.vericard.Listener.OnSwitchingKBActionListener;
import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;

public class SelectKbContainer extends RelativeLayout implements View.OnClickListener {
    private ImageButton mPY26Bt;
    private ImageButton mPY9Bt;
    private ImageButton mEN26Bt;
    private ImageButton mEN9Bt;
    private ImageButton mHWBt;
    private OnSwitchingKBActionListener mListener;

    public SelectKbContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(OnSwitchingKBActionListener listener) {
        mListener = listener;

        mPY26Bt = (ImageButton) findViewById(R.id.py26_btn);
        // Each button is optional, so layouts that leave some out still work.
        if (mPY26Bt != null) {
            mPY26Bt.setOnClickListener(this);
        }

        mPY9Bt = (ImageButton) findViewById(R.id.py9_btn);
        if (mPY9Bt != null) {
            mPY9Bt.setOnClickListener(this);
        }

        mEN26Bt = (ImageButton) findViewById(R.id.en26_btn);
        if (mEN26Bt != null) {
            mEN26Bt.setOnClickListener(this);
        }

        mEN9Bt = (ImageButton) findViewById(R.id.en9_btn);
        if (mEN9Bt != null) {
            mEN9Bt.setOnClickListener(this);
        }

        mHWBt = (ImageButton) findViewById(R.id.cnhw_btn);
        if (mHWBt != null) {
            mHWBt.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // The listener hears the code before MySettings is updated, so reading the selected input
        // method inside onSelectKb still returns the previous choice.
        if (v != null) {
            if (v == mPY26Bt) {
                mListener.onSelectKb("py26");
                MySettings.setSelectIM("py26");
                MySettings.setCurrentSwitchIM("py26");
            } else if (v == mPY9Bt) {
                mListener.onSelectKb("py9");
                MySettings.setSelectIM("py9");
                MySettings.setCurrentSwitchIM("py9");
            } else if (v == mEN26Bt) {
                mListener.onSelectKb("en26");
                MySettings.setSelectIM("en26");
                MySettings.setCurrentSwitchIM("en26");
            } else if (v == mEN9Bt) {
                mListener.onSelectKb("en9");
                MySettings.setSelectIM("en9");
                MySettings.setCurrentSwitchIM("en9");
            } else if (v == mHWBt) {
                mListener.onSelectKb("cnhw");
                MySettings.setSelectIM("cnhw");
                MySettings.setCurrentSwitchIM("cnhw");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside touch reports an empty code and consumes the event without writing settings.
        // Other events are not consumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            mListener.onSelectKb("");
            return true;
        }
        return false;
    }
}
