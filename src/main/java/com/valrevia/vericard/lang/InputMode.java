/*
 * Integer codes for input modes, passed to the input method base class and checked by
 * LanguageManager.loadIMData.
 */
package com.valrevia.vericard.lang;

public class InputMode {
    /**输入法为空*/
    public static final int Null = 0;
    /**汉语拼音*/
    public static final int Chn_PY = 1;
    
    /**字符输入（中文，英文，数字等）*/
    public static final int Character = 21;
    /**数字*/
    public static final int Number = 22;
    /**汉字手写类*/
    public static final int HandWrite_CN = 30;
}
