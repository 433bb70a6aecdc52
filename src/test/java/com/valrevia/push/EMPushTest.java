/*
 * Registers and logs in one account through EMPush and checks the handler messages. In each
 * message, what is the code passed in, arg1 is 1 on success or -1 on failure, and obj is a status
 * text. A second register of the same number fails, and login succeeds only with the registered
 * number and password.
 */
package com.valrevia.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** EMPush registers and logs in against the Hyphenate stand-in and reports each outcome to the handler. */
@RunWith(RobolectricTestRunner.class)
public class EMPushTest {

    @Test
    public void registerOnceAndLoginOnlyWithTheRightPassword() {
        // Replies are collected in arrival order, and the looper is idled only once at the end, so
        // the expected list also checks that outcomes arrive in call order.
        final List<String> replies = new ArrayList<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what + ":" + msg.arg1 + ":" + msg.obj);
            }
        };
        EMPush.register("13800000001", "pw1", 5, handler);
        EMPush.register("13800000001", "other", 5, handler);
        EMPush.login("13800000001", "pw1", 6, handler);
        EMPush.login("13800000001", "other", 6, handler);
        // An unregistered number fails even with a password that works for another account.
        EMPush.login("13800000002", "pw1", 6, handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("5:1:success", "5:-1:failed", "6:1:success", "6:-1:failed", "6:-1:failed"), replies);
    }
}
