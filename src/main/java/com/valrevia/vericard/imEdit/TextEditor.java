/*
 * Performs editing commands on the focused text field through the input method service's current
 * connection. init must run first, because every command reads the stored service, and it also
 * clears the selection flag. The select key toggles that flag. While the flag is set, the arrow
 * keys are wrapped in a left shift press and release, so the cursor movement extends the
 * selection.
 */
package com.valrevia.vericard.imEdit;

import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.valrevia.vericard.engine.MyKey;

public final class TextEditor
{
    private static InputMethodService mIme;
    private static boolean mSelected;

    TextEditor()
    {
    }

    public static void init(InputMethodService ime)
    {
        mIme = ime;
        mSelected = false;
    }

    public static boolean isSelecting()
    {
        return mSelected;
    }

    private static void SendNavKey(int key)
    {
        // In selection mode the arrow's down-up pair is sent between a left shift down and up that
        // share one down time; otherwise the arrow is sent alone.
        if (mSelected)
        {
            // hold shift while navigating so the selection is extended
            InputConnection ic = mIme.getCurrentInputConnection();
            long now = SystemClock.uptimeMillis();
            ic.sendKeyEvent(new KeyEvent(now, now,
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            mIme.sendDownUpKeyEvents(key);
            long upTime = SystemClock.uptimeMillis();
            ic.sendKeyEvent(new KeyEvent(now, upTime,
                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        }
        else
        {
            mIme.sendDownUpKeyEvents(key);
        }
    }

    public static void onKeyClick(int keyCode)
    {
        InputConnection ic = mIme.getCurrentInputConnection();
        switch (keyCode)
        {
            case MyKey.KEY_EDIT_CUT:
                // Cut and copy act only when the editor reports selected text, and a null result
                // skips them.
                CharSequence text = ic.getSelectedText(0);
                if (text != null)
                {
                    ic.performContextMenuAction(android.R.id.cut);
                }
                break;

            case MyKey.KEY_EDIT_COPY:
                text = ic.getSelectedText(0);
                if (text != null)
                {
                    ic.performContextMenuAction(android.R.id.copy);
                }
                break;

            case MyKey.KEY_EDIT_PASTE:
                ic.performContextMenuAction(android.R.id.paste);
                break;

            case MyKey.KEY_EDIT_DEL:
                text = ic.getSelectedText(0);
                // With nothing selected, one character before the cursor is removed; with a
                // selection, a DEL key event lets the editor delete the selected range.
                if (text == null)
                {
                    ic.deleteSurroundingText(0, 1);
                }
                else
                {
                    mIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
                break;

            case MyKey.KEY_EDIT_SELALL:
                ic.performContextMenuAction(android.R.id.selectAll);
                break;

            case MyKey.KEY_EDIT_UP:
                SendNavKey(KeyEvent.KEYCODE_DPAD_UP);
                break;

            case MyKey.KEY_EDIT_DOWN:
                SendNavKey(KeyEvent.KEYCODE_DPAD_DOWN);
                break;

            case MyKey.KEY_EDIT_LEFT:
                SendNavKey(KeyEvent.KEYCODE_DPAD_LEFT);
                break;

            case MyKey.KEY_EDIT_RIGHT:
                SendNavKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;

            case MyKey.KEY_EDIT_SELECT:
                // Only flips the flag, and EditKeyboard.UpdateSelectBtn refreshes the select
                // button label separately.
                if (mSelected)
                {
                    mSelected = false;
                }
                else
                {
                    mSelected = true;
                }
                break;

            case MyKey.KEY_EDIT_HOME:
                // Collapses any selection and puts the cursor at the start of the text.
                ic.setSelection(0, 0);
                break;

            case MyKey.KEY_EDIT_END:
                // The cursor goes after the last character of the extracted text, so a length of
                // 12 gives the selection 12..12. If the editor returns no extracted text, nothing
                // happens.
                ExtractedText et = ic
                        .getExtractedText(new ExtractedTextRequest(), 0);
                if (et != null && et.text != null)
                {
                    int len = et.text.length();
                    ic.setSelection(len, len);
                }
                break;
        }
    }

}
