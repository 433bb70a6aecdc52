/*
 * Drives the keyboard service against a real EditText and asserts on what reaches the field. It
 * covers pinyin, letter, number, handwriting, symbol and emoji input, the encrypted layout,
 * settings and the trial limit. start() replaces any running keyboard, and the helpers inject
 * touches into its views and then advance the main looper, so that posted work and timeouts run
 * before each assertion. Pop-up windows live in a static list, so they are cleared after every
 * test.
 */
package com.valrevia.vericard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.Host;
import com.valrevia.view.CommonPopWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The keyboard service run as Android runs it: started on a text field, keys and buttons pressed, the field read. */
@RunWith(RobolectricTestRunner.class)
public class XFMImeTest {
    /**
     * Set by start(); stop() destroys it, so each test has to call start() first.
     */
    private ServiceController<XFMIme> controller;
    private XFMIme ime;
    private EditText field;

    /**
     * Any earlier keyboard is destroyed first, so only one service instance is ever bound to the
     * current field.
     */
    private void start(int inputType) {
        if (controller != null) {
            controller.destroy();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        // The input type is set before the keyboard starts, because it decides which layout the
        // keyboard opens with.
        field.setInputType(inputType);
        activity.setContentView(field);
        controller = Host.startKeyboard(field);
        ime = controller.get();
    }

    /**
     * The static pop-up list is cleared so that later tests can index pop-up 0 without finding a
     * stale one.
     */
    @After
    public void stop() {
        CommonPopWindow.clear();
        controller.destroy();
    }

    /**
     * Advancing the clock by a set amount is what lets time-based behaviour, such as multi-tap and
     * pen-rest timeouts, run out.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A down and an up 30 ms apart at one point, short enough to count as a tap and not a long
     * press.
     */
    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The 500 ms idle keeps the next tap from being taken as part of this one.
     */
    private static void tap(View view) {
        Host.tapRipple(view);
        idle(500);
    }

    /**
     * Each code is pressed on the first key whose primary code matches it; a code with no key is
     * silently skipped, and idle(0) runs the work the key posts.
     */
    private void press(int... codes) {
        KeyboardView view = ime.mInputView.getKeyboardView();
        for (int code : codes) {
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                if (key.codes[0] == code) {
                    touch(view, key.x + key.width / 2f, key.y + key.height / 2f);
                    break;
                }
            }
            idle(0);
        }
    }

    /**
     * Characters are pressed by their values as key codes, so this works only where a key's code
     * equals its character.
     */
    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            press(c);
        }
    }

    /**
     * The selection pop-up must be the only one open, since the item is looked up in pop-up 0.
     */
    private void selectKeyboard(int item) {
        tap(ime.mInputView.findViewById(R.id.rvSelectKB));
        Host.tapOnScreen(CommonPopWindow.commonPopWindows.get(0).getContentView().findViewById(item), 0.5f);
        idle(500);
    }

    private String candidate(int index) {
        return ime.mCandidateContainer.getCandidateInfoView().getCandList().get(index).getText();
    }

    /**
     * The row has to be laid out; otherwise the view holder is null and the click throws.
     */
    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The XML layout resource of the active keyboard tells which layout the selection switched to.
     */
    private int layout() {
        return ime.mCurrentIM.getMyKeyBoard().getXmlLayoutResId();
    }

    @Test
    public void pinyin26And9FromTheSelectPopup() {
        start(InputType.TYPE_CLASS_TEXT);
        selectKeyboard(R.id.rvSpell26);
        assertEquals(R.xml.py_26, layout());
        type("nihao");
        assertEquals("你好", candidate(0));
        // The key coded 4116 must put the first candidate, "你好", into the field, as the final text
        // shows.
        press(4116);
        type("zhongguo");
        click(ime.mCandidateContainer.getCandidateInfoView(), 0);
        assertEquals("你好中国", field.getText().toString());

        selectKeyboard(R.id.rvSpell9);
        assertEquals(R.xml.py_9, layout());
        // On the 9-key layout, "64" yields several syllables; the one at child index 1 must be
        // "mi".
        type("64");
        LinearLayout strip = ime.mInputView.getCoincidingView().getInnerLayout();
        // Child 1 of the strip holds "mi", so the syllable is not the first one listed.
        TextView syllable = strip.getChildAt(1).findViewById(R.id.CoincidingItemText);
        assertEquals("mi", syllable.getText().toString());
        syllable.performClick();
        assertEquals("米", candidate(0));
        press(4116);
        assertEquals("你好中国米", field.getText().toString());
    }

    @Test
    public void lettersWithShiftMultiTapAndNumbers() {
        start(InputType.TYPE_CLASS_TEXT);
        assertEquals(R.xml.eng_abc_26, layout());
        // Pressed once, the key coded 4103 capitalises only the next letter; pressed twice, it
        // holds capitals, which gives "HiAB".
        press(4103);
        type("hi");
        press(4103, 4103);
        type("ab");
        assertEquals("HiAB", field.getText().toString());

        selectKeyboard(R.id.rvABC9);
        // Multi-tap: "44" gives 'h', and the 1000 ms pause ends that letter; then "444" gives 'i',
        // and '2' ends it and starts 'a'.
        type("44");
        idle(1000);
        type("4442");
        idle(1000);
        assertEquals("HiABhia", field.getText().toString());

        // A phone-type field must start on the number layout, where '+', '1' and '2' are keys of
        // their own.
        start(InputType.TYPE_CLASS_PHONE);
        assertEquals(R.xml.number_9, layout());
        type("+12");
        assertEquals("+12", field.getText().toString());
    }

    @Test
    public void handwritingStrokesGiveCandidates() {
        start(InputType.TYPE_CLASS_TEXT);
        selectKeyboard(R.id.rvHandWhite);
        View pad = ime.mInputView.getHwFingerView();
        // Each stroke is a horizontal line at the given height; the top candidate is written to
        // the field before any choice is made.
        stroke(pad, 20);
        stroke(pad, 50);
        assertEquals("十", candidate(0));
        assertEquals("十", field.getText().toString());
        // Picking another candidate replaces the written one instead of adding to it.
        click(ime.mCandidateContainer.getCandidateInfoView(), 1);
        assertEquals("二", field.getText().toString());

        // the pen rests: the word goes up, as Android reports, and the next word starts from its own strokes
        stroke(pad, 20);
        idle(2000);
        // Cursor at 2 with -1 for the composing span tells the service that the text is committed
        // and there is nothing left to compose.
        ime.onUpdateSelection(2, 2, 2, 2, -1, -1);
        stroke(pad, 50);
        // The field holds "二", the committed "一", and the new "一": one word per stroke group.
        assertEquals("一", candidate(0));
        assertEquals("二一一", field.getText().toString());

        // a long word: strokes past the full buffer are left out, and the candidates stay
        for (int i = 0; i < 260; i++) {
            stroke(pad, 20);
        }
        // The candidate list must still be filled after 260 strokes.
        assertFalse(ime.mCandidateContainer.getCandidateInfoView().getCandList().isEmpty());
    }

    private static void stroke(View pad, int y) {
        long t = SystemClock.uptimeMillis();
        // An 80 px horizontal line in three events, 10 ms apart, followed by idle(0) so that
        // recognition runs.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
        idle(0);
    }

    @Test
    public void symbolAndEmojiPanels() {
        start(InputType.TYPE_CLASS_TEXT);
        // The key coded 8047 opens the symbol panel, where item 1 is ',' and picking it closes the
        // panel.
        press(8047);
        click(ime.mSymbolContainer.getSymbolFullWCL(), 1);
        assertEquals(",", field.getText().toString());
        assertFalse(ime.mSymbolContainer.isShown());

        tap(ime.mInputView.findViewById(R.id.btnEmojicon));
        GridView emojis = CommonPopWindow.commonPopWindows.get(0).getContentView().findViewById(R.id.emojiContainer);
        // The emoji is appended after the comma, so the field holds both.
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        assertEquals(",😀", field.getText().toString());

        press(8047); // the symbol used last comes first
        click(ime.mSymbolContainer.getSymbolFullWCL(), 0);
        assertEquals(",😀,", field.getText().toString());
    }

    @Test
    public void safetyThemeSwitchAndSettingsPopup() {
        start(InputType.TYPE_CLASS_TEXT);
        // Switching to encrypted mode stores the setting and moves to the safety variant of the
        // same layout; typing must still reach the field in both modes.
        tap(ime.mInputView.findViewById(R.id.rvSwitchEncrypt));
        assertTrue(MySettings.isEncrypt(ime));
        assertEquals(R.xml.eng_abc_26_safety, layout());
        type("a");
        tap(ime.mInputView.findViewById(R.id.rvSwitchUnencrypt));
        assertEquals(R.xml.eng_abc_26, layout());
        type("b");
        assertEquals("ab", field.getText().toString());
        int toasts = ShadowToast.shownToastCount();
        // A push message sent while the keyboard runs must raise exactly one new toast, counted
        // from the total before it.
        ime.sendBroadcast(new Intent("action_jpush_msg").putExtra("message", "#E#x#E#"));
        idle(0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        tap(ime.mInputView.findViewById(R.id.rvSetting));
        View settings = CommonPopWindow.commonPopWindows.get(0).getContentView();
        // Both settings toggles change MySettings right away, before the pop-up is closed.
        settings.findViewById(R.id.tbSpock).performClick();
        settings.findViewById(R.id.tbAudio).performClick();
        assertTrue(MySettings.getVibrate() && MySettings.getKeySound());
        CommonPopWindow.clear();
        type("c");
        // Once vibration is on, a single key press vibrates for 20 ms.
        assertEquals(20, shadowOf((Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void trialCountStopsTheKeyboard() {
        // commit() writes the count synchronously, so the limit is in place before the keyboard
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("trialCount", 30000).commit();
        start(InputType.TYPE_CLASS_TEXT);
        assertEquals(ime.getString(R.string.trial_end), ShadowToast.getTextOfLatestToast());
        // After the trial ends, a tap does not bring input back: there is no active input mode and
        // no keyboard attached.
        Host.tapOnScreen(ime.mInputView.findViewById(R.id.rvSwitchEncrypt), 0.5f);
        assertNull(ime.mCurrentIM);
        assertNull(ime.mInputView.getKeyboardView().getKeyboard());
    }
}
