package com.valrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.valrevia.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Where the launcher screen leads on a first install, without the keyboard, and with it on a cold start. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private String routeFromStart() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return Host.awaitNextStarted(start).getComponent().getClassName();
    }

    @Test
    public void routesToGuideThenKeyboardSetupThenLogin() throws Exception {
        assertEquals(GuidePageActivity.class.getName(), routeFromStart());
        assertEquals(SwitchIMEActivity.class.getName(), routeFromStart());
        Host.enableKeyboard(true, false);
        assertEquals(SwitchIMEActivity.class.getName(), routeFromStart());
        Host.enableKeyboard(true, true);
        assertEquals(LoginActivity.class.getName(), routeFromStart());

        // Back during the delay closes the app, and no screen opens after it
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
