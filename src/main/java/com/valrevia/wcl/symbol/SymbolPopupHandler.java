/*
 * Shows the symbol popup over the input view. postShowFloatingWindow sizes the window, refreshes
 * its content and then posts this handler. Its run places the window at the bottom of the input
 * view and fills the candidates on the symbol view's next pass. cancelShowing dismisses the window
 * and drops a pending run, so a show that has not run yet is cancelled too. run relies on
 * mInputView, which postShowFloatingWindow sets.
 */
package com.valrevia.wcl.symbol;

import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.Log;

public class SymbolPopupHandler extends Handler implements Runnable{

    // Window for showing candidate text
    private PopupWindow mSymbolWindow;

    /**
     * Reused buffer for the input view's window coordinates, overwritten on each run.
     */
    private int[] mParentXY = new int[2];

    private View mInputView;

    private SymbolContainer mSymbolContainer;

    private SymbolFullWCLView mSymbolView;

    public SymbolPopupHandler (SymbolContainer symbolContainer, PopupWindow window) {
        mSymbolWindow = window;
        mSymbolContainer = symbolContainer;
        mSymbolView = mSymbolContainer.getSymbolFullWCL();
    }

    public void postShowFloatingWindow(View inputView) {

        if (Log.DEBUG) {
            Log.d("CandidatePopupHandler","postShowFloatingWindow");
        }
        mInputView = inputView;

        Resources res = mInputView.getResources();
        int totalHeight = MySettings.getKbHeightPixels(res)
                + res.getDimensionPixelSize(R.dimen.switching_container_height);
        mSymbolWindow.setWidth(inputView.getWidth());
        ((SymbolContainer)mSymbolWindow.getContentView()).refresh();
        // The window is at least as tall as the input view, and taller when the keyboard plus the
        // switching container need more room.
        mSymbolWindow.setHeight(Math.max(inputView.getHeight(), totalHeight));

        post(this);
    }

    public void cancelShowing() {
        if (Log.DEBUG) {
            Log.d("CandidatePopupHandler","cancelShowing");
        }

        if (mSymbolWindow != null) {
            if (mSymbolWindow.isShowing()) {
                mSymbolWindow.dismiss();
            }
        }
        removeCallbacks(this);
    }

    // when posted, call this method unconditionally
    @Override
    public void run() {
        if (Log.DEBUG) {
            Log.d("CandidatePopupHandler","run");
        }


        // Get local window position on screen
        mInputView.getLocationInWindow(mParentXY);

        mParentXY[0] = 0;
        // Aligns the window's bottom edge with the input view's. Example: an input view at y 1200
        // that is 800 tall, with a window 900 high, puts the window at y 1100, which is 100 px
        // above the input view's top.
        mParentXY[1] += mInputView.getHeight() - mSymbolWindow.getHeight();

        final boolean showing = mSymbolWindow.isShowing();

        if (Log.DEBUG) {
            Log.d("ComposingPopupTimer", "mComposingWindow.isShowing() : " + showing);
        }
        if (!showing) {
            mSymbolWindow.showAtLocation(mInputView, Gravity.NO_GRAVITY,
                    mParentXY[0], mParentXY[1]);
        } else {
            mSymbolWindow.update(mParentXY[0], mParentXY[1],
                    mSymbolWindow.getWidth(), mSymbolWindow.getHeight());
        }

        // Posted to the symbol view so the candidates load after the window has been shown or
        // moved.
        mSymbolView.post(new Runnable(){
            @Override
            public void run() {
                mSymbolContainer.initCandidateText(0);
            }
        });
    }
}
