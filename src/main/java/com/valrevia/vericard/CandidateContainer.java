/*
 * A candidate bar: it fills a CandidateView strip from MyDecoderService, shows an arrow button
 * when any candidates are visible, and opens a PopupWindow listing up to 150 candidates in one
 * text. init must run once the child views exist, because every later method uses the fields it
 * looks up. Choices from the popup go to the shared OnCandInfoActionListener and refresh the popup
 * text. Closing happens directly, through closeWCL or the close button, or later through a message
 * to mHandler.
 */
package com.valrevia.vericard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valrevia.vericard.Listener.CandidateClickListener;
import com.valrevia.vericard.Listener.OnCandInfoActionListener;
import com.valrevia.vericard.engine.MyDecoderService;
import com.valrevia.vericard.util.Log;
import com.valrevia.wcl.candidate.FullWCLView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

/**
 * Listens both to view clicks (the arrow and the close button) and to item clicks from the full
 * candidate view.
 */
public class CandidateContainer extends LinearLayout implements View.OnClickListener, CandidateClickListener {
    private static final String TAG = "CandidateInfoContainer";
    /**
     * The only message mHandler acts on; it dismisses the popup on a later pass of the message
     * loop.
     */
    private static final int MSG_HIDEFULLWCL = 1;

    // 显示更多候选的箭头按钮
    private ImageView  mRightArrowBtn        = null;

    // 显示候选字的视图
    private CandidateView    mCandidateInfoView = null;

    // 用于处理候选的选择事件
    private OnCandInfoActionListener mListener          = null;

    /**
     * Stays null until init runs with a non-null popup parent.
     */
    public LinearLayout getFullWCLContainer() {
        return mFullWCLContainer;
    }


    // 点击箭头后，弹出的全候选
    private PopupWindow       mFullWCLWnd       = null;

    private AutoRelativeLayout arlArrowDownSoft;

    public AutoRelativeLayout getArlArrowDownSoft() {
        return arlArrowDownSoft;
    }

    public ImageView getmRightArrowBtn() {
        return mRightArrowBtn;
    }

    // 点击后弹出的全候选
    private LinearLayout      mFullWCLContainer = null;
    // 点击后弹出的全候选
    private FullWCLView       mFullWCL          = null;

    private ImageView zzz_close_bg;

    // 点击后弹出的全候选
    private Button            mFullWCLClose     = null;

    private View mPopupParent=null;

    public CandidateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds children by id, so it only works after this layout's children are inflated. Without a
     * popupParent, the popup, its container, its list view and its close button all stay null, and
     * the arrow does nothing.
     */
    public void init(View popupParent, OnCandInfoActionListener listener) {
        mPopupParent=popupParent;

        arlArrowDownSoft= (AutoRelativeLayout) findViewById(R.id.arlArrowDownSoft);

        mRightArrowBtn = (ImageView) findViewById(R.id.arrow_down_softbtn);
        // The encrypt setting is read only here, so the arrow icon and popup background keep the
        // choice made at init time.
        if(MySettings.isEncrypt(getContext())){
            mRightArrowBtn.setImageResource(R.mipmap.btn_select_other);//箭头 收起
        }else {
            mRightArrowBtn.setImageResource(R.mipmap.btn_select_other_encrypt);//箭头 收起
        }

        mRightArrowBtn.setOnClickListener(this);
        mRightArrowBtn.setPadding(0,0,0,0);

        mCandidateInfoView = (CandidateView) findViewById(R.id.candidate_view_soft_kb);
        mCandidateInfoView.setOnCandInfoActionListener(listener);
        mListener = listener;

        if (popupParent != null) {
            // 点击箭头弹出的全候选
            mFullWCLWnd = new PopupWindow(popupParent);
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 点击箭头弹出的全候选的布局文件
            mFullWCLContainer = (LinearLayout) inflater.inflate(R.layout.candidate_fullwcl, null);
            zzz_close_bg= (ImageView) mFullWCLContainer.findViewById(R.id.zzz_close_bg);
            if(MySettings.isEncrypt(getContext())){
                mFullWCLContainer.setBackgroundResource(R.color.keyboard_safety_color);
            }else {
                mFullWCLContainer.setBackgroundResource(R.color.keyboard_normal_color);
            }
            mFullWCLWnd.setContentView(mFullWCLContainer);

            // 显示全候选
            mFullWCL = (FullWCLView) mFullWCLContainer.findViewById(R.id.zzz_fullwcl);
            mFullWCL.setOnItemClickListener(this);

            // 关闭全候选按钮
            mFullWCLClose = (Button) mFullWCLContainer.findViewById(R.id.zzz_close);
            mFullWCLClose.setOnClickListener(this);
        }
    }

    /**
     * 弹出全候选，候选按一行摆放
     */
    protected void showFullWCL(View parent) {
        // Nothing is shown if init got no popup parent, or if the strip holds no candidates.
        if (null == parent || null == mFullWCLWnd) {
            return;
        }

        List<WordItem> candList = getCandidateInfoView().getCandList();
        if (null == candList || 0 == candList.size()) {
           return ;
        }

        int[] location = new int[2];

        // 最多拼接150个候选，以"`"分隔
        final StringBuilder builder = new StringBuilder();
        // Texts are joined with a backtick, so "a", "b", "c" become "a`b`c"; candidates after the
        // 150th are left out.
        for (int i = 0; i < candList.size() && i < 150 ; i++) {
            WordItem candidateInfo = candList.get(i);
            if (i > 0) {
                builder.append("`");
            }

            builder.append(candidateInfo.getText());
        }

        // Uses window coordinates, which match the coordinate space of showAtLocation and update
        // below.
        parent.getLocationInWindow(location);

        // 全候选的宽度设置
        mFullWCLWnd.setWidth(parent.getWidth());

        // 仅将全候选显示在输入区域内
        int height =  MySettings.getKbHeightPixels(parent.getResources())  + parent.getResources().getDimensionPixelSize(R.dimen.switching_container_height);
        // The popup covers the keyboard plus the switching container, and never less than the
        // parent's own height.
        mFullWCLWnd.setHeight(Math.max(parent.getHeight(), height));

        // 确定窗口的坐标
        location[1] = location[1] + parent.getHeight() - mFullWCLWnd.getHeight();

        // A popup that is already open is moved and resized in place rather than shown a second
        // time.
        if (mFullWCLWnd.isShowing()) {
            mFullWCLWnd.update(location[0], location[1], parent.getWidth(), mFullWCLWnd.getHeight());
        } else {
            mFullWCLWnd.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
        }

        // The text is set through the view's message queue, so it runs after the show or update
        // call has returned.
        mFullWCL.post(new Runnable() {
            @Override
            public void run() {
                mFullWCL.setCandidateText(builder.toString(), "`");
            }
        });
    }

    /**
     * 关闭全候选窗口
     */
    public void closeWCL() {
        if (null != mFullWCLWnd && mFullWCLWnd.isShowing()) {
            mFullWCLWnd.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (Log.DEBUG) {
            Log.d("CandidateInfoContainer", "onTouch");
        }

        // The arrow opens the popup against the parent given to init; the close button dismisses
        // it directly.
        if (v == mRightArrowBtn && null != mRightArrowBtn) {
                showFullWCL(mPopupParent);
            }else if( v == mFullWCLClose ) {
            mFullWCLWnd.dismiss();
            return;
        }

    }

    public CandidateView getCandidateInfoView() {
        return mCandidateInfoView;
    }

    private static final int MAX_VISIBLE_COUNT = 150;
    /**
     * Clears the strip and refills it from the decoder's candidate iterator. The close button
     * color follows the encrypt setting on each call.
     */
    public void showCandidadtes() {
        // init without a popup parent builds no full-candidate popup and so no close button
        if (null != mFullWCLClose) {
            if(MySettings.isEncrypt(getContext())){
                mFullWCLClose.setTextColor(Color.WHITE);
            }else {
                mFullWCLClose.setTextColor(Color.BLACK);
            }
        }
        if (MyDecoderService.hasNextCandidateInfo()) {
            if (Log.DEBUG) {
                Log.d(TAG, "showCandidadtes, and there are candidates to show");
            }

            getCandidateInfoView().reset();
            int candidateIndex = 0;
            // A do-while is used because hasNextCandidateInfo was already checked. The loop stops
            // when the decoder runs out or when candidateIndex reaches MAX_VISIBLE_COUNT.
            do {
                WordItem candidateInfo = MyDecoderService.getNextCandidateInfo();
                getCandidateInfoView().showCandidate(candidateInfo, true);
            } while (MyDecoderService.hasNextCandidateInfo() && candidateIndex++ < MAX_VISIBLE_COUNT );

            // The active candidate is set only after every candidate has been added, and
            // visibility is worked out after that.
            getCandidateInfoView().setActiveCandidate(MyDecoderService.getActiveIndex());
            int candidatesVisible = getCandidateInfoView().updateVisibleCandidates();
            if (null != mRightArrowBtn) {
                // The arrow shows only when updateVisibleCandidates reports a positive count.
                mRightArrowBtn.setVisibility(candidatesVisible > 0 ? View.VISIBLE : View.GONE);
            }
        } else {
            if (Log.WARN) {
                Log.w(TAG, "showCandidadtes, but no candidates to show");
            }

            getCandidateInfoView().reset();
            if (null != mRightArrowBtn) {
                mRightArrowBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        List<WordItem> candList = getCandidateInfoView().getCandList();
        if (null != candList && position >= 0 && position < candList.size() && null != mListener) {
            WordItem item = candList.get(position);
            mListener.onChooseCandInfo(item);

            // 选择候选后，候选重新显示
            if (candList.size() > 0) {

                // 最多拼接150个候选，以"`"分隔
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < candList.size() && i < 150 ; i++) {
                    WordItem candidateInfo = candList.get(i);
                    if (i > 0) {
                        builder.append("`");
                    }

                    builder.append(candidateInfo.getText());
                }
                mFullWCL.setCandidateText(builder.toString(), "`");
            } else {
                getCandidateInfoView().reset();
                getCandidateInfoView().invalidate();

                // 关闭全候选
                mHandler.sendEmptyMessage(MSG_HIDEFULLWCL);
            }
        } else {
            getCandidateInfoView().reset();
            getCandidateInfoView().invalidate();

            // 关闭全候选
            mHandler.sendEmptyMessage(MSG_HIDEFULLWCL);
        }
    }

    protected void dismissFullWCL() {
        if (null != mFullWCLWnd && mFullWCLWnd.isShowing()) {
            mFullWCLWnd.dismiss();
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDEFULLWCL:
                dismissFullWCL();
                break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onItemClick(String cand) {
    }
}
