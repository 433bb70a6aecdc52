/*
 * Implements multi-tap letter entry. Repeated presses of one digit key from 1 to 9 cycle through
 * that key's characters as composing text, and pressing another digit or pausing 800 ms commits
 * the current character. The static fields hold the current connection, the last key and the press
 * count, and commitText and the delayed handler message that finishes composing both use them.
 */
package com.valrevia.vericard.imAbc9;

import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputConnection;

import com.valrevia.vericard.engine.MyDecoderService;
import com.valrevia.vericard.engine.MyKey;

public final class Abc9Sender
{
    private static InputConnection mIc;

    private static int mLastKey;

    private static int mTurns;

    private static final int msg_finishComposing = 1;

    /**
     * Index 0 belongs to key '1', and each string lists the characters that one key cycles
     * through, in order.
     */
    private static String[] mMap = {
            "@1.-", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };

    static Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case msg_finishComposing:
                    mIc.finishComposingText();
                    mLastKey = 0;
                    mTurns = 0;
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

    };


    private Abc9Sender()
    {

    }

    public static boolean commitText(int key, InputConnection ic)
    {
        // key is a character code from '1' (49) to '9' (57)
        if (key >= MyKey.KEY_1 && key <= MyKey.KEY_9)
        {
            mIc = ic;
            if (mLastKey != key)
            {
                mIc.finishComposingText();
                mLastKey = key;
                mTurns = 0;
            }
            String str = mMap[key - MyKey.KEY_1];
            int funcSt = MyDecoderService.getShiftState();
            // The press count wraps around the key's string. On "def3" the first press shows d,
            // the fourth shows 3 and the fifth shows d again, and a nonzero shift state uppercases
            // the whole string.
            int index = mTurns % str.length();
            if (funcSt != 0)
            {
                str = str.toUpperCase();
            }
            mIc.setComposingText(str.substring(index, index + 1), 1);
            mHandler.removeMessages(msg_finishComposing);
            // Restarts the 800 ms timer, so only a pause after the last press commits the text.
            mHandler.sendEmptyMessageDelayed(msg_finishComposing, 800);
            mTurns++;
            return true;
        }
        return false;
    }
}
