/*
 * Opens three screens: the activity named Test must inflate a tbSpock view, and WXEntryActivity
 * must be reachable under the package's wxapi alias and start. The SM4 demo must start and log one
 * expected decrypted text.
 */
package com.valrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.valrevia.vericard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Test, the share callback WXEntryActivity (also under the package's wxapi name) and the SM4 demo open. */
@RunWith(RobolectricTestRunner.class)
public class OtherActivitiesTest {

    @Test
    public void testShareCallbackAndSm4DemoOpen() throws Exception {
        // Fully qualified because the activity named Test would clash with JUnit's imported @Test
        // annotation.
        assertNotNull(Robolectric.buildActivity(com.valrevia.activity.Test.class).setup().get().findViewById(R.id.tbSpock));

        // The alias name comes from the application's package name, so the manifest needs an
        // activity-alias at <package>.wxapi.WXEntryActivity whose targetActivity is the real
        // class; getActivityInfo throws NameNotFoundException otherwise.
        String alias = RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity";
        assertEquals(WXEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), alias), 0).targetActivity);
        Robolectric.buildActivity(WXEntryActivity.class).setup();

        Robolectric.buildActivity(com.valrevia.vercard.sm4.MainActivity.class).setup();
        // The demo reports its result only in the log, so every captured log line is scanned for
        // the exact text, and one match anywhere is enough.
        boolean decrypted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            decrypted |= item.msg.equals("0123456789ABCDEF0123");
        }
        assertTrue(decrypted);
    }
}
