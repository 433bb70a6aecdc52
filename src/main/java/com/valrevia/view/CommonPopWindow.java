/*
 * Keeps a static registry of popup windows so that a new popup can close the ones already open,
 * and builds and shows those popups. Builder collects the content, anchor, size, position and
 * animation. Its buildAndShow dismisses the registered windows through isShow() and clear(), shows
 * the new window and adds it to commonPopWindows. The overridden dismiss() and the dismiss
 * listener both take it out again. While showFriendList is true the registry is ignored, so new
 * popups stack on top of existing ones.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.valrevia.vericard.R;
import com.valrevia.vericard.XFMIme;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * 自定义的通用PopWindow
 *
 */
public class CommonPopWindow extends PopupWindow {


    /**
     * Shared by every instance; it holds only windows shown through Builder.buildAndShow, and each
     * one is removed again when dismissed.
     */
    public static List<CommonPopWindow> commonPopWindows = new LinkedList<CommonPopWindow>();

    /**
     * 为true时clear()和isShow()不处理当前的popwindow
     */
    public static boolean showFriendList = false;


    public static synchronized boolean clear() {
        // If the list is empty or the flag is set, nothing is dismissed: the method falls through,
        // posts a SelectLinkman event and returns false.
        if (commonPopWindows.size() > 0 && !showFriendList) {
            // A copy is walked, since dismiss() removes each window from the list.
            for (CommonPopWindow c : new LinkedList<CommonPopWindow>(commonPopWindows)) {
                if (c != null && c.isShowing())
                    c.dismiss();
            }
            // Also drops entries that were not showing, which the loop above skipped and so did
            // not remove.
            commonPopWindows.clear();
            return true;
        }
        EventBus.getDefault().post(new XFMIme.SelectLinkman());
        return false;
    }

    /**
     * Uses the same test as clear() but dismisses nothing. A false answer still posts
     * SelectLinkman, so Builder.buildAndShow posts that event whenever no registered window is
     * open or the flag is set.
     */
    public static synchronized boolean isShow() {
        if (commonPopWindows.size() > 0 && !showFriendList) {
            return true;
        }
        EventBus.getDefault().post(new XFMIme.SelectLinkman());
        return false;
    }

    protected CommonPopWindow(View contentView, int width, int height,
                              boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void dismiss() {
        // The window is removed before the showing check, so the registry is updated even if the
        // popup has already closed.
        if (commonPopWindows.contains(this)) {
            commonPopWindows.remove(this);
        }
        // super.dismiss() runs only while showing, so calling dismiss() twice closes the window
        // once.
        if (isShowing()) {
            super.dismiss();
            getContentView();
        }
    }

    public static class Builder {
        private View container;
        private View parent;

        private int width;
        private int height;
        private CommonPopWindow commonPopWindow;
        private DisplayMetrics displayMetrics = new DisplayMetrics();
        /**
         * Offsets passed to showAtLocation. The default {0,0}, together with gravity BOTTOM,
         * places the popup against the bottom of the parent's window.
         */
        private int[] location = {0, 0};
        private int gravity = Gravity.BOTTOM;
        private int animationStyle = R.style.popwin_anim_style;

        public Builder(View container, View parent, int width, int height) {
            this.container = container;
            this.parent = parent;
            this.width = width;
            this.height = height;
        }

        /**
         * 宽度为屏幕宽度，高度为parent顶部到屏幕底部的距离
         */
        public Builder(View container, View parent) {
            ((WindowManager) container.getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
                    displayMetrics);
            this.container = container;
            this.parent = parent;
            // Width comes from the display metrics filled just above through the container's
            // context, so container must not be null.
            this.width = displayMetrics.widthPixels;
            int[] parentLocation = new int[2];
            parent.getLocationOnScreen(parentLocation);
            // Example: a screen 1920 px high with the parent's top at y=1200 gives a height of
            // 720, so the popup reaches from the parent's top to the bottom of the screen.
            this.height = displayMetrics.heightPixels - parentLocation[1];
        }

        /**
         * @param location popwindows的位置
         * @param gravity  设置popwindows的位置相对于parent的位置
         * @return Builder
         */
        public Builder location(int[] location, int gravity) {
            // The array is kept by reference and read only when the popup is shown; it must hold x
            // and then y.
            this.location = location;
            this.gravity = gravity;
            return this;
        }

        public Builder animationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CommonPopWindow buildAndShow() {
            // Every window registered earlier is dismissed before this one is shown, so at most
            // one registered popup is open unless showFriendList is set.
            if (CommonPopWindow.isShow()){
                CommonPopWindow.clear();
            }
            // Not focusable, so key input stays with the window underneath.
            commonPopWindow = new CommonPopWindow(container, width, height,
                    false);
            commonPopWindow.setAnimationStyle(animationStyle);
            // Touches outside the popup go to it, letting a tap outside close it.
            commonPopWindow.setOutsideTouchable(true);

            commonPopWindow.setBackgroundDrawable(new ColorDrawable(0xFF3300));
            commonPopWindow.showAtLocation(parent, gravity, location[0],
                    location[1]);
            commonPopWindow.update();
            // Registered only after it is shown, so the clear() call above never catches this same
            // window.
            commonPopWindows.add(commonPopWindow);
            commonPopWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Removing it a second time after the overridden dismiss() is harmless,
                    // because List.remove just returns false when the window is already gone.
                    commonPopWindows.remove(commonPopWindow);

                }
            });
            return commonPopWindow;
        }

        /**
         * Shows without dismissing other windows and without registering this one, so clear(),
         * isShow() and later buildAndShow calls never close it. Touches outside are not delivered
         * to it.
         */
        public CommonPopWindow buildAndShowAndNotClear() {
            commonPopWindow = new CommonPopWindow(container, width, height,
                    false);
            commonPopWindow.setAnimationStyle(animationStyle);
            commonPopWindow.setOutsideTouchable(false);

            commonPopWindow.setBackgroundDrawable(new ColorDrawable(0xFF3300));
            commonPopWindow.showAtLocation(parent, gravity, location[0],
                    location[1]);
            commonPopWindow.update();
            return commonPopWindow;
        }

    }

}
