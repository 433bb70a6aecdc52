/*
 * Walks the two-step keyboard setup while Host.enableKeyboard sets the system state. At first only
 * step 1 is clickable, and it opens the input method settings. After enableKeyboard(true, false)
 * and a resume, step 1 shows the selected icon and step 2 becomes clickable. After
 * enableKeyboard(true, true), a run without NOT_COMBACK moves on to LoginActivity, while a run
 * given NOT_COMBACK false finishes after its OK button.
 */
package com.valrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.valrevia.Host;
import com.valrevia.vericard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Both steps follow the system's keyboard state; done from the launcher it goes on, from the home menu it says so. */
@RunWith(RobolectricTestRunner.class)
public class SwitchIMEActivityTest {

    /**
     * Compares ConstantState, which is shared by drawables loaded from the same resource; the
     * Drawable objects themselves are separate instances and would never be equal.
     */
    private static boolean shows(ImageView icon, int mipmap) {
        return icon.getDrawable().getConstantState().equals(icon.getResources().getDrawable(mipmap).getConstantState());
    }

    @Test
    public void stepsFollowSystemStateThenRouteOrShowSuccess() throws Exception {
        Host.enableKeyboard(false, false);
        ActivityController<SwitchIMEActivity> controller = Robolectric.buildActivity(SwitchIMEActivity.class).setup();
        SwitchIMEActivity activity = controller.get();
        View step1 = activity.findViewById(R.id.llStep1), step2 = activity.findViewById(R.id.llStep2);
        assertTrue(step1.hasOnClickListeners());
        assertFalse(step2.hasOnClickListeners());
        step1.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Host.enableKeyboard(true, false);
        // The new system state only shows after pause and resume, so without this step 1 would
        // still have its listener.
        controller.pause().resume();
        assertFalse(step1.hasOnClickListeners());
        assertTrue(shows((ImageView) activity.findViewById(R.id.ivStep1), R.mipmap.icon_selected));
        assertTrue(step2.hasOnClickListeners());
        // The click on step 2 comes before the keyboard is chosen, so LoginActivity must start on
        // the later state change, which awaitNextStarted waits for.
        step2.performClick();
        Host.enableKeyboard(true, true);
        assertEquals(LoginActivity.class.getName(), Host.awaitNextStarted(activity).getComponent().getClassName());
        assertTrue(shows((ImageView) activity.findViewById(R.id.ivStep2), R.mipmap.icon_selected));

        // Here NOT_COMBACK is false, as MainActivity sends it from its menu. OK must then finish
        // the activity instead of routing on, and this happens after a delay, so the looper is
        // idled two seconds first.
        Intent fromHomeMenu = new Intent().putExtra(SwitchIMEActivity.NOT_COMBACK, false);
        SwitchIMEActivity again = Robolectric.buildActivity(SwitchIMEActivity.class, fromHomeMenu).setup().get();
        again.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(again.isFinishing());
    }
}
