/*
 * Taps the tbSpock and tbAudio toggles and checks that each flips only its own MySettings value.
 * It then checks that pausing writes both values to the default SharedPreferences. A fresh
 * SettingActivity must start from the current values, so tapping both toggles again returns the
 * settings to where the test began.
 */
package com.valrevia.activity;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The two toggles change the keyboard's vibration and key-sound settings, keep them in the preferences and show them when reopened. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void togglesChangeKeyboardSettings() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        // Starting values are read, not assumed, so every later check is relative to whatever
        // defaults MySettings has.
        boolean vibrate = MySettings.getVibrate(), sound = MySettings.getKeySound();
        settings.findViewById(R.id.tbSpock).performClick();
        assertEquals(!vibrate, MySettings.getVibrate());
        // Checked right after the first tap, so a vibration toggle that also changed key sound is
        // caught.
        assertEquals(sound, MySettings.getKeySound());
        settings.findViewById(R.id.tbAudio).performClick();
        assertEquals(!sound, MySettings.getKeySound());
        controller.pause(); // the process may end after this with the keyboard still running
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // The stored value is read with the original as fallback, so a key that was never written
        // fails the check instead of passing by default.
        assertEquals(!vibrate, prefs.getBoolean(MySettings.CONFS_VIBRATE_KEY, vibrate));
        assertEquals(!sound, prefs.getBoolean(MySettings.CONFS_KEYSOUND_KEY, sound));

        // A toggle that started from a fixed value instead of the current one would flip to the
        // wrong value here, so both flips must land back on the originals.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        reopened.findViewById(R.id.tbSpock).performClick();
        reopened.findViewById(R.id.tbAudio).performClick();
        assertEquals(vibrate, MySettings.getVibrate());
        assertEquals(sound, MySettings.getKeySound());
    }
}
