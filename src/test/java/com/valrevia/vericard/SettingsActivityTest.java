/*
 * Opens the keyboard's settings screen the way the system would, by reading the settings class
 * from the input method's metadata. The test then changes a checkbox, a list choice, a slider and
 * the handwriting ranges, and reopens the screen to see the stored values. The helpers dispatch
 * real list clicks and touch drags, then idle the main looper so that posted work, such as dialogs
 * and preference writes, completes before anything is asserted.
 */
package com.valrevia.vericard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.valrevia.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The input method's settings screen is the one its metadata names, and the choices made there stay. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The package's input-method service is resolved with its metadata, so the activity is started
     * under whatever class name the metadata declares, not one named in the test.
     */
    private static ActivityController<SettingsActivity> open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName());
        InputMethodInfo method = new InputMethodInfo(app,
                app.getPackageManager().resolveService(service, PackageManager.GET_META_DATA));
        Intent settings = new Intent().setClassName(app, method.getSettingsActivity());
        return Robolectric.buildActivity(SettingsActivity.class, settings).setup();
    }

    /**
     * Preferences are matched by identity against the adapter items, so the click goes through the
     * list exactly as a user's tap would.
     */
    private static void click(SettingsActivity activity, Preference preference) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // getView is called with no recycled view to build a row, because performItemClick
                // needs a view to hand to the listener.
                list.performItemClick(adapter.getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user drags the slider where it is drawn, from fx to tx of its width. */
    private static void drag(View bar, float fx, float tx) {
        // Window coordinates are used because the events are dispatched from the root view, which
        // routes them by hit-testing.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Eleven events: one down at i = 0, one up at i = 10, and nine moves in between, each 20
        // ms apart.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Linear interpolation across the bar's width. With a 200 px bar and a drag from 0.9
            // to 0.3, x starts at 180 px past the left edge, is at 120 at i = 5, and ends at 60.
            float x = at[0] + bar.getWidth() * (fx + (tx - fx) * i / 10);
            // All events are sent at the vertical middle of the bar so that each one lands on it.
            bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, x, at[1] + bar.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAsTheMethodsSettingsAndKeepsTheChoices() throws Exception {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity activity = controller.get();
        CheckBoxPreference sound = (CheckBoxPreference) activity.findPreference(activity.getString(R.string.setting_sound_key));
        click(activity, sound);
        click(activity, activity.findPreference(activity.getString(R.string.setting_kbtype_key)));
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // The first entry is chosen; later it must be stored as the value "9" and shown as the
        // summary.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar width = Host.find(activity.getListView(), SeekBar.class);
        // The slider must take at least half the width of its row, or a drag could not place it
        // precisely.
        assertTrue(width.getWidth() * 2 >= ((View) width.getParent().getParent()).getWidth()); // half the row or more
        // Dragging from 90% to 30% should land inside the 10–40 window asserted below.
        drag(width, 0.9f, 0.3f);
        for (String range : new String[]{"setting_hwrange_abc_key", "setting_hwrange_symb_key", "setting_hwrange_cn_key"}) {
            click(activity, activity.findPreference(range)); // the last one is refused and stays checked
        }
        assertTrue(((CheckBoxPreference) activity.findPreference("setting_hwrange_cn_key")).isChecked());
        // The settings are read only after full teardown, so the choices must outlast the
        // activity.
        controller.pause().stop().destroy();
        assertTrue(MySettings.getKeySound());
        assertTrue(MySettings.getHwRangeCn());
        assertEquals(9, MySettings.getKeyboardType());
        assertTrue(MySettings.getHWWidth() > 10 && MySettings.getHWWidth() < 40); // not an end, nor the default 50
        assertEquals(width.getProgress(), MySettings.getHWWidth());

        // A fresh activity must show the stored checkbox state, the list value and its summary.
        controller = open();
        activity = controller.get();
        assertTrue(((CheckBoxPreference) activity.findPreference(activity.getString(R.string.setting_sound_key))).isChecked());
        ListPreference type = (ListPreference) activity.findPreference(activity.getString(R.string.setting_kbtype_key));
        assertEquals("9", type.getValue());
        assertEquals(activity.getResources().getStringArray(R.array.KeyboardEntries)[0], type.getSummary().toString());
        controller.destroy();
    }
}
