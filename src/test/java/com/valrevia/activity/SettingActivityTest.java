package com.valrevia.activity;

import static org.junit.Assert.assertEquals;

import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11: the two toggles change the keyboard's vibration and key-sound settings and show them when reopened. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void togglesChangeKeyboardSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        boolean vibrate = MySettings.getVibrate(), sound = MySettings.getKeySound();
        settings.findViewById(R.id.tbSpock).performClick();
        assertEquals(!vibrate, MySettings.getVibrate());
        assertEquals(sound, MySettings.getKeySound());
        settings.findViewById(R.id.tbAudio).performClick();
        assertEquals(!sound, MySettings.getKeySound());

        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        reopened.findViewById(R.id.tbSpock).performClick();
        reopened.findViewById(R.id.tbAudio).performClick();
        assertEquals(vibrate, MySettings.getVibrate());
        assertEquals(sound, MySettings.getKeySound());
    }
}
