/*
 * Opens the home menu with a preset request count and checks the permission request it makes on
 * creation, then that denying every permission does not set off a new request at once. It reads
 * the count from a BadgeView near the message icon, raises the static count and posts a
 * FriendRequestEntity on the default EventBus to see the badge refresh. Each menu entry is then
 * tapped in turn and must start its own screen, and a back key press must start the home intent.
 */
package com.valrevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.jauker.widget.BadgeView;
import com.valrevia.Host;
import com.valrevia.entity.FriendRequestEntity;
import com.valrevia.vericard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

/** The home menu asks for its permissions, opens each entry's screen, shows the request count, and back goes home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void entriesBadgePermissionsAndBack() throws Exception {
        // Set before setup, because the badge shown right after creation must already read 2.
        MainActivity.requestCount = 2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // CAMERA must be among the requested runtime permissions and WRITE_SETTINGS must not,
        // since that one cannot be granted through requestPermissions.
        assertFalse(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_SETTINGS));
        // the user denies them all: they are not asked for again at once
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // assertSame checks the identical object, so any new request after the denial would
        // replace it and fail the check.
        assertSame(request, shadowOf(main).getLastRequestedPermission());

        // The badge has no id of its own; it is searched for as a BadgeView anywhere under the
        // message icon's parent.
        BadgeView badge = Host.find((ViewGroup) main.findViewById(R.id.ivMsg).getParent(), BadgeView.class);
        assertEquals("2", badge.getText().toString());
        MainActivity.requestCount++;
        // The event carries no count, so the badge can only show 3 if it reads
        // MainActivity.requestCount again when the event arrives.
        EventBus.getDefault().post(new FriendRequestEntity());
        assertEquals("3", badge.getText().toString());

        // Entries and expected screens are parallel arrays matched by index; a new menu entry
        // needs a slot in both.
        int[] entries = {R.id.rvHowToStartIme, R.id.rvPersonInformationManage, R.id.rvEncryptLinkmanInformationManage,
                R.id.rvCommonSetting, R.id.rvHelp, R.id.rvAbout};
        Class<?>[] screens = {SwitchIMEActivity.class, PersonInformationActivity.class, LinkmanListActivity.class,
                SettingActivity.class, HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Host.tapRipple(main.findViewById(entries[i]));
            Intent started = Host.awaitNextStarted(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the keyboard-setup entry is checked for NOT_COMBACK; the default of true means
            // a missing extra fails, so the menu must put false in explicitly.
            if (i == 0) {
                assertFalse(started.getBooleanExtra(SwitchIMEActivity.NOT_COMBACK, true));
            }
        }

        // Back goes straight to onKeyDown, and the intent it starts must be ACTION_MAIN with
        // CATEGORY_HOME.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
