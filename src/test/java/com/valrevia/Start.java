/*
 * Drives the app from its launcher screen through each screen it starts, then opens a plain
 * activity holding one edit field to bring up the input method and show its keyboard. The next
 * method builds each following screen from the exact intent that launched it. Every screen goes
 * through show, which idles the main looper, prints the visible texts and hints depth-first, and
 * saves a PNG of the root view. The running counter numbers the pictures in the order the screens
 * appeared.
 */
package com.valrevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevia.activity.StartActivity;
import com.valrevia.vericard.KeyboardView;
import com.valrevia.vericard.R;
import com.valrevia.view.RippleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app as Android would, from the launcher screen through the screens it routes
 * to, printing each screen and saving its picture under target/. Not a test: its name keeps it out of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Incremented before use, so the first picture is numbered 1, as in
     * target/start-1-StartActivity.png.
     */
    private int count;

    @Test
    public void start() throws Exception {
        Activity start = show(Robolectric.buildActivity(StartActivity.class).setup());
        Activity guide = show(next(start));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp);
        // Moves straight to page index 3 with no animation, and idles the looper so the page's
        // views exist before its RippleButton is searched for.
        pages.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        Host.tapRipple(Host.find(pages, RippleButton.class).getRippleView());
        ActivityController<?> keyboardSetup = next(guide);
        show(keyboardSetup);
        Host.enableKeyboard(true, true);
        // The pause and resume put the setup screen through onResume again with the keyboard now
        // enabled, before the screen it starts next is awaited.
        keyboardSetup.pause().resume();
        show(next(keyboardSetup.get()));

        Activity note = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(note);
        note.setContentView(field);
        // The view drawn is the decor view of the window that holds the input method's view,
        // started for the given field.
        View keyboard = Host.startKeyboard(field).get().getWindow().getWindow().getDecorView();
        StringBuilder keys = new StringBuilder(" | keys:");
        for (Keyboard.Key key : Host.find(keyboard, KeyboardView.class).getKeyboard().getKeys()) {
            // Keys without a label add nothing, so only labelled keys are listed, in the
            // keyboard's own order.
            keys.append(key.label != null ? " " + key.label : "");
        }
        show("XFMIme", keyboard, keys);
    }

    private ActivityController<?> next(Activity from) throws InterruptedException {
        Intent intent = Host.awaitNextStarted(from);
        // The screen is built with the intent that started it, so its extras reach the new
        // activity.
        return Robolectric.buildActivity(classOf(intent), intent).setup();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes an unchecked error and stops the run.
            throw new IllegalStateException(e);
        }
    }

    private Activity show(ActivityController<?> controller) throws Exception {
        // Idling first runs the work the screen posted during setup, so the texts and picture show
        // its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView(), new StringBuilder());
        return activity;
    }

    private void show(String name, View root, StringBuilder more) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + texts + more);
        // The bitmap is sized to the laid-out root, and Bitmap.createBitmap throws if either size
        // is zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target", "start-" + (++count) + "-" + name + ".png");
        // The target directory must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty phone field with a hint still
            // prints that hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(" | ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
