/*
 * A Handler that is also the Runnable it posts, used to place a candidate PopupWindow over an
 * input view. postShowFloatingWindow stores the parent, the min flag and the size, then posts
 * itself. run reads the parent's window position and shows or moves the window. cancelShowing
 * dismisses the window and removes any pending run. The static MyDecoderService.isNextWord flag
 * lets one run be skipped.
 */
package com.valrevia.vericard;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.valrevia.vericard.engine.MyDecoderService;
import com.valrevia.vericard.util.Log;

/**
 * 控制候选显示的handler
 *
 */
public class CandidatePopupHandler extends Handler implements Runnable {

    // 是否是极简模式 
    private boolean mIsMin;
    
    /**
     * Reused buffer that getLocationInWindow fills with the parent's x and y.
     */
    private int[] mParentXY = new int[2];
    
    // 候选窗口
    private PopupWindow mCandidateWindow;
    
    // 候选窗口显示的父窗口
    private View mInputView;

    /**
     * 获得持有的候选窗口
     * 
     * @param window
     */
    public CandidatePopupHandler(PopupWindow window) {
        super();
        mCandidateWindow = window;
        mIsMin = false;
    }

    /**
     * 是否是极简模式
     */
    public boolean isMin() {
        return mIsMin;
    }
    
    /**
     * 显示候选浮动窗口
     * 
     * @param inputView
     */
    public void postShowFloatingWindow(View inputView, int height, boolean isMin) {
        if (Log.DEBUG) {
            Log.d("CandidatePopupHandler", "postShowFloatingWindow");
        }

        // 父窗口
        mInputView = inputView;
        mIsMin = isMin;

        if (null != mCandidateWindow.getContentView()) {
            mCandidateWindow.getContentView().invalidate();
        }
        // 设置高度宽度
        mCandidateWindow.setWidth(inputView.getWidth());
        mCandidateWindow.setHeight(height);

        // Positioning is deferred to this handler's thread; a call to cancelShowing before it runs
        // drops it.
        this.post(this);
    }

    /** 
     * 取消显示窗口
     * 
     */
    public void cancelShowing() {
        if (Log.DEBUG) {
            Log.d("CandidatePopupHandler", "cancelShowing");
        }

        if (null != mCandidateWindow) {
            if (mCandidateWindow.isShowing()) {
                mCandidateWindow.dismiss();
            }
        }

        // Removing the pending callback stops a queued run from showing the window again after it
        // was dismissed.
        removeCallbacks(this);
    }

    @Override
    public void run() {
        // isNextWord为false时跳过本次显示，并重置该标记
        if (!MyDecoderService.isNextWord) {
            MyDecoderService.isNextWord = true;
            return;
        }

        if (Log.DEBUG) {
            Log.d("CandidatePopupHandler", "run");
        }

        mInputView.getLocationInWindow(mParentXY);

        boolean isShowing = mCandidateWindow.isShowing();

        if (Log.DEBUG) {
            Log.d("ComposingPopupTimer", "mComposingWindow.isShowing() : " + isShowing);
        }
        // 显示在屏幕
        int offset = 0;
        // When the input view is not shown, the window's bottom meets the view's bottom: y=1000,
        // view height 300 and window 200 give 1100. Otherwise the window's top sits at the view's
        // y.
        if (!isShowing) {
            mCandidateWindow.showAtLocation(
                mInputView, Gravity.LEFT|Gravity.TOP, mParentXY[0], mParentXY[1] + (!mInputView.isShown() ? mInputView.getHeight() - mCandidateWindow.getHeight() : offset));
        } else {
            mCandidateWindow.update(mParentXY[0], mParentXY[1] + (!mInputView.isShown() ? mInputView.getHeight() - mCandidateWindow.getHeight() : offset),
                    mCandidateWindow.getWidth(), mCandidateWindow.getHeight());
        }
    }

}
