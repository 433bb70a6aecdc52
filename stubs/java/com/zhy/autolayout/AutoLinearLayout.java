/*
 * Stand-in for AutoLayout's com.zhy.autolayout.AutoLinearLayout (not served): a LinearLayout; the app
 * scales its sizes itself through AutoUtils.
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
