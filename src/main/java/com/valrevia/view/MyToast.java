/*
 * Shows text through one shared Toast that is reused and ended by a Handler callback. Each call
 * removes the pending cancel, updates or creates the toast, and posts a new cancel after 1000 ms
 * for LENGTH_SHORT, 3000 ms for LENGTH_LONG, or the given value in milliseconds otherwise. The
 * returned Toast is not shown by this code, so the caller must call show() on it.
 */
package com.valrevia.view;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public abstract class MyToast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private static Toast toast;
    private static Handler handler = new Handler();
    private static Runnable run = new Runnable() {
        public void run() {
            toast.cancel();
        }
    };

    private static Toast toast(Context ctx, CharSequence s, int duration) {
        handler.removeCallbacks(run);
        switch (duration) {
            case LENGTH_SHORT:
                // Any other non-negative value falls through unchanged and is used as the delay,
                // so 2500 cancels after 2.5 s.
                duration = 1000;
                break;
            case LENGTH_LONG:
                duration = 3000;
                break;
        }
        if (toast != null) {
            toast.setText(s);
        } else {
            // The system length is LONG; the posted cancel is what ends the toast earlier. Later
            // calls only replace the text.
            toast = Toast.makeText(ctx.getApplicationContext(), s, Toast.LENGTH_LONG);
        }
        handler.postDelayed(run, duration);
        return toast;
    }

    public static Toast show(Context ctx, CharSequence s, int duration) throws NullPointerException {
        if (ctx == null)
            throw new NullPointerException("The ctx is null!");
        else {
            // A negative duration becomes 0, which matches LENGTH_SHORT and so gives 1000 ms.
            duration = duration < 0 ? 0 : duration;
            return toast(ctx, s, duration);
        }
    }

    public static Toast show(Context ctx, int resId, int duration) throws NullPointerException {
        if (ctx == null)
            throw new NullPointerException("The ctx is null!");
        else {
            duration = duration < 0 ? 0 : duration;
            return toast(ctx, ctx.getResources().getString(resId), duration);
        }
    }
}
