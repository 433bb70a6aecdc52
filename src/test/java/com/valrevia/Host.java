package com.valrevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valrevia.vericard.XFMIme;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** What the user and the device do in the tests and the start: wait, tap, enable the keyboard. */
public final class Host {

    private Host() {
    }

    /** Idles the main looper until the activity has started another one (threads may post late). */
    public static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started from " + activity);
    }

    /** A tap on a RippleView, then the frames it draws until its animation ends and it reports onComplete. */
    public static void tapRipple(View view) {
        tap(view, view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The same tap where the view is drawn on screen: its window gets the touch at fx of the view's width. */
    public static void tapOnScreen(View view, float fx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(view.getRootView(), view, at[0] + view.getWidth() * fx, at[1] + view.getHeight() / 2f);
    }

    private static void tap(View target, View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            view.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user enables the keyboard in the system settings (step 1) and picks it as the input method (step 2). */
    public static void enableKeyboard(boolean enabled, boolean selected) {
        Context context = RuntimeEnvironment.getApplication();
        InputMethodInfo info = new InputMethodInfo(context.getPackageName(), "com.valrevia.vericard.XFMIme", "维卡", null);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.<InputMethodInfo>emptyList());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                selected ? info.getId() : "com.android.inputmethod.latin/.LatinIME");
    }

    /**
     * The system's part when a text field takes the focus: the keyboard service is created, gets its window
     * token, is bound to the field, started on it and shown.
     */
    public static ServiceController<XFMIme> startKeyboard(EditText field) {
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        ServiceController<XFMIme> controller = Robolectric.buildService(XFMIme.class).create();
        XFMIme ime = controller.get();
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        method.bindInput(new InputBinding(ic, null, 0, 0));
        method.startInput(ic, info);
        method.showSoftInput(0, null);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The first view of that class under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper, its clock moving on, until the condition holds (server replies come from other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
