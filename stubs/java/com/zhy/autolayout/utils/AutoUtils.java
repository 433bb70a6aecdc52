/*
 * Stand-in for AutoLayout's com.zhy.autolayout.utils.AutoUtils (not served): scales sizes given in pixels
 * of the design (the manifest meta-data design_width / design_height) to this screen. It reads the design
 * size from the running application itself, so no activity has to set it up first; without the
 * meta-data (or before the application exists) the design size is the screen size.
 */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {

    private static final Set<View> scaled = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private static boolean ready;
    private static int designWidth, designHeight, screenWidth, screenHeight;

    /** Scales a view laid out in design pixels (size, margins, padding, text size) once. */
    public static void auto(View view) {
        if (!scaled.add(view)) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = getPercentWidthSize(params.width);
            }
            if (params.height > 0) {
                params.height = getPercentHeightSize(params.height);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = getPercentWidthSize(margins.leftMargin);
                margins.rightMargin = getPercentWidthSize(margins.rightMargin);
                margins.topMargin = getPercentHeightSize(margins.topMargin);
                margins.bottomMargin = getPercentHeightSize(margins.bottomMargin);
            }
            view.setLayoutParams(params);
        }
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentWidthSize((int) text.getTextSize()));
        }
    }

    public static int getPercentWidthSize(int designSize) {
        init();
        return (int) (designSize * 1f / designWidth * screenWidth);
    }

    public static int getPercentHeightSize(int designSize) {
        init();
        return (int) (designSize * 1f / designHeight * screenHeight);
    }

    /** Like getPercentWidthSize, but rounded up when it does not come out even. */
    public static int getPercentWidthSizeBigger(int designSize) {
        init();
        return divideUp(designSize * screenWidth, designWidth);
    }

    public static int getPercentHeightSizeBigger(int designSize) {
        init();
        return divideUp(designSize * screenHeight, designHeight);
    }

    private static int divideUp(int value, int divisor) {
        return value % divisor == 0 ? value / divisor : value / divisor + 1;
    }

    private static synchronized void init() {
        if (ready) {
            return;
        }
        Context app = currentApplication();
        DisplayMetrics metrics = (app != null ? app.getResources() : Resources.getSystem()).getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        designWidth = screenWidth;
        designHeight = screenHeight;
        if (app == null) {
            return;
        }
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                designWidth = meta.getInt("design_width", screenWidth);
                designHeight = meta.getInt("design_height", screenHeight);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        ready = true;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
