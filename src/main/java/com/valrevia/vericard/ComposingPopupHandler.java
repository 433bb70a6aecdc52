/*
 * Places a popup holding the composing text just above the input view. postShowFloatingWindow
 * sizes the popup from ComposingView's measured size and posts this object to its own message
 * queue. run then reads the input view's position in its window and either shows the popup there
 * or moves the one already showing. cancelShowing dismisses the popup and drops any run still
 * queued. postShowFloatingWindow has to come first, since run reads the input view stored there.
 */
package com.valrevia.vericard;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valrevia.vericard.util.Log;

public class ComposingPopupHandler extends Handler implements Runnable {
    private PopupWindow mComposingWindow;
    private int[] mParentXY;
    private View mInputView;

    public ComposingPopupHandler(PopupWindow window) {
        mParentXY = new int[2];

        mComposingWindow = window;
    }

    public void postShowFloatingWindow(ComposingView mComposingView, View inputView) {
        if (Log.DEBUG)
            Log.d("ComposingPopupTimer", "postShowFloatingWindow");

        mInputView = inputView;

        // set measures the composing string right away, so the size copied into the popup is taken
        // at posting time, not when run executes.
        mComposingView.set(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mComposingView.invalidate();
        mComposingWindow.setWidth(mComposingView.getMeasuredWidth());
        mComposingWindow.setHeight(mComposingView.getMeasuredHeight());

        // Deferring to the handler's queue lets cancelShowing remove the pending run with
        // removeCallbacks before it happens.
        post(this);
    }

    /**
     * Cancel
     */
    public void cancelShowing() {
        if (Log.DEBUG)
            Log.d("ComposingPopupTimer", "cancelShowing");

        if (mComposingWindow != null && mComposingWindow.isShowing()) {
            mComposingWindow.dismiss();
        }
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (Log.DEBUG)
            Log.d("ComposingPopupTimer", "run");

        // Example: input view top at y=900 in its window and popup height 60 give a popup at
        // y=840, so its bottom edge meets the input view's top.
        mInputView.getLocationInWindow(mParentXY);

        boolean showing = mComposingWindow.isShowing();
        if (Log.DEBUG)
            Log.d("ComposingPopupTimer", "mComposingWindow.isShowing() : " + showing);
        if (!showing) {
            mComposingWindow.showAtLocation(mInputView, Gravity.START | Gravity.TOP, mParentXY[0],
                    mParentXY[1] - mComposingWindow.getHeight());
        } else {
            // When the popup is already up, it is moved and resized in place rather than shown a
            // second time.
            mComposingWindow.update(mParentXY[0], mParentXY[1] - mComposingWindow.getHeight(),
                    mComposingWindow.getWidth(), mComposingWindow.getHeight());
        }
    }
}
