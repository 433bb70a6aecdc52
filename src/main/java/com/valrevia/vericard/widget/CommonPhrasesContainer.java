/*
 * A panel of stock phrases with radio buttons that switch between the daily and holiday sets, plus
 * a close button. A chosen phrase is passed on through OnPhrasesViewListener. init must run after
 * inflation and before initCandidateText or any click, because it binds every child view. The
 * phrase text goes to CommonPhrasesView as one string with "#`#" between entries. When the view
 * requests a refresh, a message is posted to the handler, which then calls onRefreshComplete.
 */
package com.valrevia.vericard.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.valrevia.vericard.Listener.CandidateClickListener;
import com.valrevia.vericard.Listener.OnPhrasesViewListener;
import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;

public class CommonPhrasesContainer extends RelativeLayout implements View.OnClickListener, CandidateClickListener {
    private Button mCloseBt;
    private RadioButton mDailyBt;
    private RadioButton mHolidayBt;
    private OnPhrasesViewListener mListener;
    private CommonPhrasesView mView;
    private LinearLayout mButtonContainer;
    /**
     * Records which set was loaded last, starting as "daily".
     */
    private String mKind = "daily";

    /**
     * The Handler is bound to the looper of the thread that builds the container, and the message
     * contents are ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 更新提示列表内容
            mView.onRefreshComplete();
        }
    };

    public CommonPhrasesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonPhrasesView getView() {
        return mView;
    }

    public LinearLayout getButtonContainer() {
        return mButtonContainer;
    }

    public void init(OnPhrasesViewListener listener) {
        mListener = listener;

        mButtonContainer = (LinearLayout) findViewById(R.id.phrButtonContainer);
        mView = (CommonPhrasesView) findViewById(R.id.common_phrases_view);
        mView.setOnItemClickListener(this);

        mCloseBt = (Button) findViewById(R.id.phrases_close);
        mCloseBt.setOnClickListener(this);

        mDailyBt = (RadioButton) findViewById(R.id.phrases_daily);
        mDailyBt.setOnClickListener(this);

        mHolidayBt = (RadioButton) findViewById(R.id.phrases_holiday);
        mHolidayBt.setOnClickListener(this);
        mView.setonRefreshListener(new CommonPhrasesView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Posting instead of calling directly lets onRefresh return before
                // onRefreshComplete runs on a later pass of the handler's looper.
                Message msg = handler.obtainMessage(0, "new Text");
                handler.sendMessage(msg);
            }
        });
    }

    private void setCandidateText(String text, String kind) {
        mKind = kind;
        // "#`#" is the separator between phrases inside the settings string.
        mView.setCandidateText(text, "#`#");
    }

    public void onClick(View view) {
        if (view == mCloseBt) {
            mListener.onPhrasesViewClose();
        } else if (view == mDailyBt) {
            setCandidateText(MySettings.getDailyPhrases(), "daily");
        } else if (view == mHolidayBt) {
            setCandidateText(MySettings.getHolidayPhrases(), "holiday");
        }
    }

    /**
     * Only the String form forwards a choice; this index form does nothing.
     */
    public void onItemClick(int index) {
    }

    public void onItemClick(String Text) {
        mListener.onChoosePhrasesItem(Text);
    }

    /**
     * Always opens on the daily set, whichever set was shown last.
     */
    public void initCandidateText() {
        mDailyBt.setChecked(true);
        setCandidateText(MySettings.getDailyPhrases(), "daily");
    }
}
