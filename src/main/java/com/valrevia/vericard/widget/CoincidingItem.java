/*
 * A row around one button that stands either for a symbol (set by setText) or for a syllable with
 * its index (set by setSyllable), and reports taps to an OnCoinClickListener. The setter that ran
 * last decides which callback a tap calls. init must run after inflation and before either setter,
 * because it finds the button by id and fixes the size overrides onMeasure applies. The text color
 * follows MySettings.isEncrypt, both at init and on each refresh.
 */
package com.valrevia.vericard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;

public class CoincidingItem extends LinearLayout implements View.OnClickListener {
    public interface OnCoinClickListener {
        void OnCandClick(String Cand);

        void OnSyllableClick(String syllable, int index);
    }

    private Button mTextBtn = null;
    /**
     * True after setText and false after setSyllable. onClick reads it to pick between OnCandClick
     * and OnSyllableClick.
     */
    private boolean mIsCand = false;
    private String mText_Key = null;
    private int mWidth;
    private int mHeigth;
    private OnCoinClickListener mListener;
    /**
     * Only meaningful after setSyllable, and is passed back on a syllable tap.
     */
    private int mSyllableIndex;

    public CoincidingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * A width or height of -1 keeps the value that normal measuring produces.
     */
    public void init(OnCoinClickListener listener, int width, int heigth) {
        mWidth = width;
        mHeigth = heigth;
        mTextBtn = (Button) findViewById(R.id.CoincidingItemText);
        mTextBtn.setOnClickListener(this);

        boolean isencrypt = MySettings.isEncrypt(getContext());
        if (isencrypt) {
            mTextBtn.setTextColor(getContext().getResources().getColor(
                    R.color.key_encrypt_text_color));
        } else {
            mTextBtn.setTextColor(getContext().getResources().getColor(R.color.key_text_color));
        }

        mListener = listener;

    }

    @Override
    public void onClick(View v) {
        // Taps before init has set a listener are ignored.
        if (mListener != null) {
            if (mIsCand) {
                mListener.OnCandClick(mText_Key);
            } else {
                mListener.OnSyllableClick(mText_Key, mSyllableIndex);
            }
        }


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With mWidth 320 and mHeigth -1, the item measures 320 wide and keeps the height the
        // LinearLayout computed.
        setMeasuredDimension(mWidth != -1 ? mWidth : getMeasuredWidth(), mHeigth != -1 ? mHeigth
                : getMeasuredHeight());
    }

    public void setSyllable(String syllable, int syllableIndex) {
        mSyllableIndex = syllableIndex;
        mText_Key = syllable;
        mIsCand = false;
        mTextBtn.setText(syllable);
        mTextBtn.setClickable(true);
    }

    public void setText(String Text_Key) {
        mText_Key = Text_Key;
        mIsCand = true;
        mTextBtn.setText(Text_Key);
        mTextBtn.setClickable(true);
    }

    /**
     * Applies the same color choice as init, so cached items can follow a change to the encrypt
     * setting.
     */
    public void refresh() {
        boolean isencrypt = MySettings.isEncrypt(getContext());
        if (isencrypt) {
            mTextBtn.setTextColor(getContext().getResources().getColor(
                    R.color.key_encrypt_text_color));
        } else {
            mTextBtn.setTextColor(getContext().getResources().getColor(R.color.key_text_color));
        }
    }
}
