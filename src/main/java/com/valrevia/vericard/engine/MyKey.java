/*
 * Defines the key codes the keyboard layer uses and converts them for two consumers.
 * virtualToMyMMIKey translates a virtual key into the code set of WWMMI's native engine, and
 * virtualToSwypeKey narrows that translation to letters only. virtualToPhysicalKey maps digits,
 * lower case letters, enter, space and back to Android KeyEvent codes. Printable keys are carried
 * as their own character values, while every other constant here is at 0x1000 or above, so a plain
 * range test on the value keeps the two apart. The class holds no state: each method is static and
 * depends only on its arguments.
 */
package com.valrevia.vericard.engine;

import android.view.KeyEvent;

public class MyKey {
	/**
	 * Digit and letter constants hold their own character codes, and the upper case block
	 * 0x0041..0x005A is simply 'A'..'Z'. These values equal WWMMI's KEY_0..KEY_9, KEY_A..KEY_Z and
	 * KEY_UA..KEY_UZ, which is why virtualToMyMMIKey can return them unchanged ('5' stays 53, 'q'
	 * stays 113).
	 */
	public static final short KEY_0 = '0';
	public static final short KEY_1 = '1';
	public static final short KEY_2 = '2';
	public static final short KEY_3 = '3';
	public static final short KEY_4 = '4';
	public static final short KEY_5 = '5';
	public static final short KEY_6 = '6';
	public static final short KEY_7 = '7';
	public static final short KEY_8 = '8';
	public static final short KEY_9 = '9';
	/**
	 * '*' is 42, the same value as WWMMI.KEY_Star, so virtualToMyMMIKey hands it to the engine as
	 * is; virtualToPhysicalKey has no case for it and returns -1.
	 */
	public static final short KEY_STAR = '*';
	
	
	 /*26 keys*/
    /*Lower case*/
    public static final short KEY_LC_A = 'a';
    public static final short KEY_LC_B = 'b';
    public static final short KEY_LC_C = 'c';
    public static final short KEY_LC_D = 'd';
    public static final short KEY_LC_E = 'e';
    public static final short KEY_LC_F = 'f';
    public static final short KEY_LC_G = 'g';
    public static final short KEY_LC_H = 'h';
    public static final short KEY_LC_I = 'i';
    public static final short KEY_LC_J = 'j';
    public static final short KEY_LC_K = 'k';
    public static final short KEY_LC_L = 'l';
    public static final short KEY_LC_M = 'm';
    public static final short KEY_LC_N = 'n';
    public static final short KEY_LC_O = 'o';
    public static final short KEY_LC_P = 'p';
    public static final short KEY_LC_Q = 'q';
    public static final short KEY_LC_R = 'r';
    public static final short KEY_LC_S = 's';
    public static final short KEY_LC_T = 't';
    public static final short KEY_LC_U = 'u';
    public static final short KEY_LC_V = 'v';
    public static final short KEY_LC_W = 'w';
    public static final short KEY_LC_X = 'x';
    public static final short KEY_LC_Y = 'y';
    public static final short KEY_LC_Z = 'z';

    /**
     * KEY_CAP, like every 0x10xx code below, is far above 'z' (122), so none of the character
     * range tests in the conversion methods can match it.
     */
    public static final short KEY_CAP = 0x1007;

    /*Upper case*/
    public static final short KEY_UC_A = 0x0041;
    public static final short KEY_UC_B = 0x0042;
    public static final short KEY_UC_C = 0x0043;
    public static final short KEY_UC_D = 0x0044;
    public static final short KEY_UC_E = 0x0045;
    public static final short KEY_UC_F = 0x0046;
    public static final short KEY_UC_G = 0x0047;
    public static final short KEY_UC_H = 0x0048;
    public static final short KEY_UC_I = 0x0049;
    public static final short KEY_UC_J = 0x004a;
    public static final short KEY_UC_K = 0x004b;
    public static final short KEY_UC_L = 0x004c;
    public static final short KEY_UC_M = 0x004d;
    public static final short KEY_UC_N = 0x004e;
    public static final short KEY_UC_O = 0x004f;
    public static final short KEY_UC_P = 0x0050;
    public static final short KEY_UC_Q = 0x0051;
    public static final short KEY_UC_R = 0x0052;
    public static final short KEY_UC_S = 0x0053;
    public static final short KEY_UC_T = 0x0054;
    public static final short KEY_UC_U = 0x0055;
    public static final short KEY_UC_V = 0x0056;
    public static final short KEY_UC_W = 0x0057;
    public static final short KEY_UC_X = 0x0058;
    public static final short KEY_UC_Y = 0x0059;
    public static final short KEY_UC_Z = 0x005a;
    public static final short KEY_TO_26_CHARENG = 0x1009;
    //end 26 keys

    ///////////////////////////////////////////////////
    //5 direction of symbol
    ///////////////////////////////////////////////////
    /*Symbol key*/
    public static final short KEY_PUNCTUATION = 0x2001;
    public static final short KEY_SPECIAL_MODE = 0x1083;
    public static final short KEY_SPACE = 0x1014;
    public static final short KEY_HARDKEYBOARD_SWITCH_IM = 0x1050;
    /**
     * KEY_BACK is the only back code the methods translate: it becomes WWMMI.KEY_Back (134) for
     * the engine and KeyEvent.KEYCODE_DEL for Android.
     */
    public static final short KEY_BACK = 0x1013;

    //5 directions
    public static final short KEY_SEPARATOR = 0x1018;
    public static final short KEY_SYMBOL_PAGE_UP = 0x101C;
    public static final short KEY_SYMBOL_PAGE_DOWN = 0x101D;
    public static final short KEY_RETURN = 0x101E;
    /**
     * KEY_SEPARATOR maps to WWMMI.KEY_SEPARATOR (39), and KEY_ENTER maps to KeyEvent.KEYCODE_ENTER
     * on the physical side. The remaining symbol and mode codes in this block have no case in any
     * conversion method, so they yield 0 or -1.
     */
    public static final short KEY_ENTER = 0x1015;

	
	public static final short KEY_BLANK_KEY = 0x1085;
	public static final short KEY_DIGITAL_MODE = 0x1084;
	public static final short KEY_ORDINARY_MODE = 0x1081;
	public static final short KEY_EXPRESSION_MODE = 0x1082;


	/*MMKey definition*/
    public static final int KEY_EDIT_CUT = 9000;
    /**
     * Edit codes 9000..9011 are declared as int, unlike the short codes above; no conversion
     * method handles them.
     */
    public static final int KEY_EDIT_COPY = 9001;
    public static final int KEY_EDIT_UP = 9002;
    public static final int KEY_EDIT_PASTE = 9003;
    public static final int KEY_EDIT_DEL = 9004;
    public static final int KEY_EDIT_LEFT = 9005;
    public static final int KEY_EDIT_SELECT = 9006;
    public static final int KEY_EDIT_RIGHT = 9007;
    public static final int KEY_EDIT_SELALL = 9008;
    public static final int KEY_EDIT_HOME = 9009;
    public static final int KEY_EDIT_DOWN = 9010;
    public static final int KEY_EDIT_END = 9011;

	 ///////////////////////////////////////////////////
    // MMK_SYMBOL_CN
    ///////////////////////////////////////////////////
    public static final int KEY_SYMBOL_CN_COMMA = 7681;// ，
    /**
     * 7681..7684 are 0x1E01..0x1E04, so the CN codes fall inside the inclusive
     * KEY_SYMBOL_MIN..KEY_SYMBOL_MAX range, as do the EN codes 0x1E31..0x1E35.
     */
    public static final int KEY_SYMBOL_CN_PERIOD = 7682;//。
    public static final int KEY_SYMBOL_CN_INTERROGATION = 7683;//？
    public static final int KEY_SYMBOL_CN_EXCLAMATORY = 7684;//！

    // //////////////////////////////////////////////////
    // MMK_SYMBOL_EN
    // /////////////////////////////////////////////////
    public static final int KEY_SYMBOL_EN_AT = 0x1e31;// @
    public static final int KEY_SYMBOL_EN_COMMA = 0x1e32;//,
    public static final int KEY_SYMBOL_EN_PERIOD = 0x1e33;// .
    public static final int KEY_SYMBOL_EN_INTERROGATION = 0x1e34;// ?
    public static final int KEY_SYMBOL_EN_EXCLAMATORY = 0x1e35;//!

    // /////////////////////////////////////////////////
    // MMK_SYMBOL
    // /////////////////////////////////////////////////
    /** Inclusive */
    public static final int KEY_SYMBOL_MIN = 0x1E00;
    /** Inclusive */
    public static final int KEY_SYMBOL_MAX = 0x1FFF;



    public static final int KEY_HNAD_WRITE = 80471;

    public static final int KEY_ENCRYPT = 77300;

    //////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////
    public static final int KEY_MY26_HTC_SYMB = 8047;
    /**
     * 8047..8051 (0x1F6F..0x1F73) and KEY_MY26_MMSH (0x1F90) also lie inside 0x1E00..0x1FFF, so a
     * test against KEY_SYMBOL_MIN and KEY_SYMBOL_MAX alone matches them too.
     */
    public static final int KEY_MY26_HTC_ENG = 8048;
    public static final int KEY_MY26_HTC_123 = 8049;
    public static final int KEY_MY26_HTC_MM = 8050;
    public static final int KEY_MY26_HTC_MM123 = 8051;
    public static final int KEY_MY26_MMSH = 0x1F90;

    /**
     * Letters are passed on through virtualToMyMMIKey, so the isStar upper-casing applies here
     * too; every other key, digits and '*' included, returns 0. For example, 'b' with isStar set
     * gives 66 ('B').
     */
    public static int virtualToSwypeKey(int key, boolean isStar) {
    	int ret = 0;
        if ('a' <= key && key <= 'z' ||
                'A' <= key && key <= 'Z') {
            key = virtualToMyMMIKey(key, isStar);
            ret = key;
        }
        return ret;
    }
    
    /** Maps a virtual key to the engine's key code; lower case letters are upper-cased when isStar is set. */
    public static int virtualToMyMMIKey(int key, boolean isStar) {
        int ret = 0;
        // The exact-match checks come first, but their codes (42 and 0x10xx) lie outside the digit
        // and letter ranges, so reordering the branches would not change any result.
        if (key == KEY_STAR) {
        	ret = key;
		}else if (key == KEY_BACK) {
			ret = WWMMI.KEY_Back;
		}else if (key == KEY_ENTER) {
			// Enter is sent to the engine as its OK key.
			ret = WWMMI.KEY_OK;
		}else if (key == KEY_SEPARATOR) {
			ret = WWMMI.KEY_SEPARATOR;
		}else if ( '0' <= key && key <= '9'||
				    'A' <= key && key <= 'Z') {
			ret = key;
		} else if ('a' <= key && key <= 'z') {
			if (isStar) {
				// Shifting by the offset from 'a' maps onto the upper case block: 'c' (99) gives
				// 99 - 97 = 2, then 2 + 65 = 67 ('C').
				key = (key - 'a');
				key = (key + 'A');
			}
			ret = key;
		}
        // 0 is WWMMI.KEY_NULL, returned for space and for any other key without a branch.
        return ret;
    }
    
    /**
     * Only lower case letters are mapped; upper case codes, '*' and every unlisted key fall to -1,
     * so callers must check for -1 before using the result as a KeyEvent code.
     */
    public static int virtualToPhysicalKey(int key) {
    	int physicalKey;
		// The short and char constants serve as case labels because they widen to the int switch
		// value; no two labels share a value.
		switch(key) {
		case '0': physicalKey = KeyEvent.KEYCODE_0; break;
		case '1': physicalKey = KeyEvent.KEYCODE_1; break;
		case '2': physicalKey = KeyEvent.KEYCODE_2; break;
		case '3': physicalKey = KeyEvent.KEYCODE_3; break;
		case '4': physicalKey = KeyEvent.KEYCODE_4; break;
		case '5': physicalKey = KeyEvent.KEYCODE_5; break;
		case '6': physicalKey = KeyEvent.KEYCODE_6; break;
		case '7': physicalKey = KeyEvent.KEYCODE_7; break;
		case '8': physicalKey = KeyEvent.KEYCODE_8; break;
		case '9': physicalKey = KeyEvent.KEYCODE_9; break;
		case MyKey.KEY_LC_A: physicalKey = KeyEvent.KEYCODE_A; break;
		case MyKey.KEY_LC_B: physicalKey = KeyEvent.KEYCODE_B; break;
		case MyKey.KEY_LC_C: physicalKey = KeyEvent.KEYCODE_C; break;
		case MyKey.KEY_LC_D: physicalKey = KeyEvent.KEYCODE_D; break;
		case MyKey.KEY_LC_E: physicalKey = KeyEvent.KEYCODE_E; break;
		case MyKey.KEY_LC_F: physicalKey = KeyEvent.KEYCODE_F; break;
		case MyKey.KEY_LC_G: physicalKey = KeyEvent.KEYCODE_G; break;
		case MyKey.KEY_LC_H: physicalKey = KeyEvent.KEYCODE_H; break;
		case MyKey.KEY_LC_I: physicalKey = KeyEvent.KEYCODE_I; break;
		case MyKey.KEY_LC_J: physicalKey = KeyEvent.KEYCODE_J; break;
		case MyKey.KEY_LC_K: physicalKey = KeyEvent.KEYCODE_K; break;
		case MyKey.KEY_LC_L: physicalKey = KeyEvent.KEYCODE_L; break;
		case MyKey.KEY_LC_M: physicalKey = KeyEvent.KEYCODE_M; break;
		case MyKey.KEY_LC_N: physicalKey = KeyEvent.KEYCODE_N; break;
		case MyKey.KEY_LC_O: physicalKey = KeyEvent.KEYCODE_O; break;
		case MyKey.KEY_LC_P: physicalKey = KeyEvent.KEYCODE_P; break;
		case MyKey.KEY_LC_Q: physicalKey = KeyEvent.KEYCODE_Q; break;
		case MyKey.KEY_LC_R: physicalKey = KeyEvent.KEYCODE_R; break;
		case MyKey.KEY_LC_S: physicalKey = KeyEvent.KEYCODE_S; break;
		case MyKey.KEY_LC_T: physicalKey = KeyEvent.KEYCODE_T; break;
		case MyKey.KEY_LC_U: physicalKey = KeyEvent.KEYCODE_U; break;
		case MyKey.KEY_LC_V: physicalKey = KeyEvent.KEYCODE_V; break;
		case MyKey.KEY_LC_W: physicalKey = KeyEvent.KEYCODE_W; break;
		case MyKey.KEY_LC_X: physicalKey = KeyEvent.KEYCODE_X; break;
		case MyKey.KEY_LC_Y: physicalKey = KeyEvent.KEYCODE_Y; break;
		case MyKey.KEY_LC_Z: physicalKey = KeyEvent.KEYCODE_Z; break;
		case MyKey.KEY_ENTER: physicalKey = KeyEvent.KEYCODE_ENTER; break;
		case MyKey.KEY_SPACE: physicalKey = KeyEvent.KEYCODE_SPACE; break;
		case MyKey.KEY_BACK: physicalKey = KeyEvent.KEYCODE_DEL; break;
		default: physicalKey = -1;
		}
		return physicalKey;
    }
}
