/*
 * Stand-in for AutoLayout's com.zhy.autolayout.AutoRelativeLayout (not served): a RelativeLayout; the app
 * scales its sizes itself through AutoUtils.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
