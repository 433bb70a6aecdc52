/*
 * Binds Java to the native input-method library "LDWWIme", loaded once when the class is first
 * used. It defines the engine's key codes, language ids, result codes, key event types and
 * handwriting range flags. It also declares static native calls that write engine settings
 * (imSetGlobals_*), read back candidate and composition output (imGetGlobals_*), and drive the
 * pinyin engine, its user phrase databases and handwriting recognition. The class has no mutable
 * fields, so whatever these calls share between each other is kept inside the native library.
 * MyKey.virtualToMyMMIKey produces the key values that belong to this code set.
 */
package com.valrevia.vericard.engine;

import com.valrevia.vericard.XFMIme;

public class WWMMI
{ 
    /**
     * Runs on first use of the class, before any native method can be called; if the library
     * cannot be loaded, System.loadLibrary throws an UnsatisfiedLinkError and the class cannot be
     * initialized.
     */
    static
    {
        System.loadLibrary("LDWWIme");
    }

    /**
     * input Method Kind
     * */
    public static final int IM_NULL = 0;
    /**
     * Values for the input-method kind; 0 denotes none.
     */
    public static final int IM_PINYIN = 1;
    public static final int IM_CHAR = 6;

    /**
     * keyboardType
     * */
    public static final int KBT_DIGIT = 1;
    /**
     * Keyboard layout values, taken by name by imSetGlobals_keyBoard.
     */
    public static final int KBT_QWERTY = 2;

    /**
     * engine key codes
     * */
    public static final int KEY_NULL = 0;
    /**
     * Printable engine keys use their ASCII codes (digits 48..57, lower case 97..122, upper case
     * 65..90), matching the character-valued constants in MyKey.
     */
    public static final int KEY_0 = 48;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    public static final int KEY_A = 97;
    public static final int KEY_B = 98;
    public static final int KEY_C = 99;
    public static final int KEY_D = 100;
    public static final int KEY_E = 101;
    public static final int KEY_F = 102;
    public static final int KEY_G = 103;
    public static final int KEY_H = 104;
    public static final int KEY_I = 105;
    public static final int KEY_J = 106;
    public static final int KEY_K = 107;
    public static final int KEY_L = 108;
    public static final int KEY_M = 109;
    public static final int KEY_N = 110;
    public static final int KEY_O = 111;
    public static final int KEY_P = 112;
    public static final int KEY_Q = 113;
    public static final int KEY_R = 114;
    public static final int KEY_S = 115;
    public static final int KEY_T = 116;
    public static final int KEY_U = 117;
    public static final int KEY_V = 118;
    public static final int KEY_W = 119;
    public static final int KEY_X = 120;
    public static final int KEY_Y = 121;
    public static final int KEY_Z = 122;
    public static final int KEY_UA = 65;
    public static final int KEY_UB = 66;
    public static final int KEY_UC = 67;
    public static final int KEY_UD = 68;
    public static final int KEY_UE = 69;
    public static final int KEY_UF = 70;
    public static final int KEY_UG = 71;
    public static final int KEY_UH = 72;
    public static final int KEY_UI = 73;
    public static final int KEY_UJ = 74;
    public static final int KEY_UK = 75;
    public static final int KEY_UL = 76;
    public static final int KEY_UM = 77;
    public static final int KEY_UN = 78;
    public static final int KEY_UO = 79;
    public static final int KEY_UP = 80;
    public static final int KEY_UQ = 81;
    public static final int KEY_UR = 82;
    public static final int KEY_US = 83;
    public static final int KEY_UT = 84;
    public static final int KEY_UU = 85;
    public static final int KEY_UV = 86;
    public static final int KEY_UW = 87;
    public static final int KEY_UX = 88;
    public static final int KEY_UY = 89;
    public static final int KEY_UZ = 90;
    public static final int KEY_AT = 64;
    public static final int KEY_Dot = 46;
    public static final int KEY_Sharp = 35;
    public static final int KEY_Star = 42;
    /**
     * KEY_SEPARATOR is 39, the value MyKey.virtualToMyMMIKey returns for MyKey.KEY_SEPARATOR.
     */
    public static final int KEY_SEPARATOR = 39;
    public static final int KEY_WILDCHAR = 63;
    /**
     * Function keys start at 128, above every ASCII code, so they never collide with a character
     * key.
     */
    public static final int KEY_FUNC_NULL = 128;
    public static final int KEY_Left = 129;
    public static final int KEY_Right = 130;
    public static final int KEY_Up = 131;
    public static final int KEY_Down = 132;
    /**
     * KEY_OK (133) is what MyKey.virtualToMyMMIKey sends for enter, and KEY_Back (134) what it
     * sends for back.
     */
    public static final int KEY_OK = 133;
    public static final int KEY_Back = 134;
    public static final int KEY_Return = 135;
    /**
     * API keys form a separate range from 144; SPKEY_API_SYLLABLE and SPKEY_API_ASSOCIATE below
     * continue it at 148 and 149.
     */
    public static final int KEY_API_NULL = 144;
    public static final int KEY_API_SHORTCUTS = 145;
    public static final int KEY_API_SWITCH_LT_LOWUP = 146;

    /**
     * extended symbol keys
     * */
    public static final int MYEXT_1 = 123;
    public static final int MYEXT_2 = 125;
    public static final int MYEXT_3 = 91;
    public static final int MYEXT_4 = 93;
    public static final int MYEXT_5 = 40;
    public static final int MYEXT_6 = 41;
    public static final int MYEXT_7 = 36;
    public static final int MYEXT_8 = 38;
    public static final int MYEXT_9 = 37;
    public static final int MYEXT_10 = 59;
    public static final int MYEXT_11 = 33;
    public static final int MYEXT_12 = 94;
    public static final int MYEXT_13 = 34;
    public static final int MYEXT_14 = 44;
    public static final int MYEXT_15 = 124;

    /**
     * language ids
     * */
    public static final int SL_None = 0;
    /**
     * Language ids; 0 means none, and ids need not be consecutive, as SL_Myanmar shows.
     */
    public static final int SL_Afrikaans = 1;
    public static final int SL_Albanian = 2;
    public static final int SL_Arabic = 3;
    public static final int SL_Basque = 4;
    public static final int SL_Belarusian = 5;
    public static final int SL_Bulgarian = 6;
    public static final int SL_Catalan = 7;
    public static final int SL_Chinese = 8;
    public static final int SL_Croatian = 9;
    public static final int SL_Czech = 10;
    public static final int SL_Danish = 11;
    public static final int SL_Dutch = 12;
    public static final int SL_English = 13;
    public static final int SL_Estonian = 14;
    public static final int SL_Faeroese = 15;
    public static final int SL_Farsi = 16;
    public static final int SL_Finnish = 17;
    public static final int SL_French = 18;
    public static final int SL_Gaelic = 19;
    public static final int SL_German = 20;
    public static final int SL_Greek = 21;
    public static final int SL_Hebrew = 22;
    public static final int SL_Hindi = 23;
    public static final int SL_Hungarian = 24;
    public static final int SL_Icelandic = 25;
    public static final int SL_Indonesian = 26;
    public static final int SL_Italian = 27;
    public static final int SL_Myanmar = 66;

    /**
     * result codes
     * */
    public static final int SMR_OK = 0;
    /**
     * Result codes: 0 and 1 are non-failure outcomes, and failure values start at 16.
     */
    public static final int SMR_Ignored = 1;
    public static final int SMR_Failed = 16;
    public static final int SMR_EngineNotInit = 17;
    public static final int SMR_NoEngine = 18;
    public static final int SMR_NullEvent = 19;
    public static final int SMR_InvalidEventType = 20;

    /**
     * key event types
     * */
    public static final int Type_Down = 0;
    /**
     * Key event type codes; the values are not consecutive, so compare them with equality, not as
     * a range.
     */
    public static final int Type_Up = 1;
    public static final int Type_LongPress = 4;

    /**
     * handwriting recognition ranges
     * */
    public static final int WWHW_RANGE_NUMBER = 1;
    /**
     * Each range flag is a distinct power of two, so several can be ORed together:
     * WWHW_RANGE_NUMBER | WWHW_RANGE_LOWER_CHAR gives 3.
     */
    public static final int WWHW_RANGE_LOWER_CHAR = 2;
    public static final int WWHW_RANGE_UPPER_CHAR = 4;
    public static final int WWHW_RANGE_ASC_PUNCTUATION = 8;
    public static final int WWHW_RANGE_BIG5 = 512;
    public static final int WWHW_RANGE_GBK = 1024;
    public static final int WWHW_RANGE_CHN_PUNCTUATION = 2048;
    public static final int WWHW_RANGE_CONTROL_CHAR = 8192;
    public static final int WWHW_RANGE_GB2312 = 32768;
    

    //begin all candidates window function
    public static native int imGetGlobals_All_candidatesNum();
    /**
     * Candidate data is exposed as a count getter plus getters that take an entry index; text
     * comes back as char[].
     */
    public static native char[] imGetGlobals_All_candidates(int index);
    public static native int imGetGlobals_All_select(int index);
    //end all candidates window function
    
    //begin output info
    public static native int imGetGlobals_outputInfo_candidatesNum();
    /**
     * Output state after a key is processed; the is* getters report yes/no as int.
     */
    public static native char[] imGetGlobals_outputInfo_candidates(int index);
    public static native int imGetGlobals_outputInfo_candidateIndex();
    public static native int imGetGlobals_outputInfo_isShowIMWin();
    public static native int imGetGlobals_outputInfo_isAssociateMode();
    public static native char[] imGetGlobals_outputInfo_syllables(int index);
    public static native int imGetGlobals_outputInfo_syllableNum();
    public static native int imGetGlobals_outputInfo_syllableIndex();
    public static native char[] imGetGlobals_outputInfo_inputString();
    public static native char[] imGetGlobals_outputInfo_compString();
    public static native int imGetGlobals_outputInfo_isSelectedCand();
    
    /**
     * The length of the text to commit is read separately from the text itself.
     */
    public static native int imGetGlobals_outputInfo_upscreenLen();
    public static native char[] imGetGlobals_outputInfo_upscreenStr();
    
    public static native int imGetGlobals_outputInfo_isShowDownArrow();
    public static native int imGetGlobals_outputInfo_isShowUpArrow();
    public static native int imGetGlobals_outputInfo_isShowLeftArrow();
    public static native int imGetGlobals_outputInfo_isShowRightArrow();
    public static native int imGetGlobals_outputInfo_isCanUpScreen();
    
    public static native int imGetGlobals_outputInfo_isSwypeing();
    //end output info

    //begin init Data
    public static native void imSetGlobals_initData_imeData(byte[] imeData);
    public static native void imSetGlobals_initData_asseData(byte[] asseData);
    public static native void imSetGlobals_initData_udbData(byte[] udbData);
    //end init Data

    //begin init UI
    public static native void imSetGlobals_uiInfo_candMaxCount(int param);
    public static native void imSetGlobals_uiInfo_candMinSpacing(int param);
    public static native void imSetGlobals_uiInfo_candidateWidth(int param);
    //end init UI
    
    //begin Method Operate
    public static native void imSetGlobals_language(int languageID);
    
    /**
     * Language takes an SL_ id; input mode and keyboard type are set by separate calls.
     */
    public static native void imSetGlobals_inputMode(int inputModeID);
    
    /**
     * Set keyboard info.
     */
    public static native void imSetGlobals_keyBoard(int keyboardType);
    //end Method Operate
    
    /**
     * Split IME
     */
    public static final int SPKEY_API_SYLLABLE	=	148;
    public static final int SPKEY_API_ASSOCIATE	=	149;
    /**
     * StartIME receives an XFMIme instance, so the native side gets a reference to that Java
     * object.
     */
    public static native int StartIME(XFMIme xfMime);
    public static native int imSplImeInit();
    public static native char[] imSplImeUserDBGetPhr(int dbID,byte[] pIME, int id);
    public static native int imSplImeCreateUserDB(int iMemSize,byte[] pIME);
    public static native int imSplImePrepareUserDB(int dbID); 
    public static native int imSplImeUserDBDelPhr(int dbID,byte[] pIME,int id);
    public static native int imSplImeCopyUserDB(byte[] pIME);
    public static native char[] imSplImeCandPinyin(int id);   
    public static native char[] imSplImeCandPinyin9(int id);
    public static native int imSplImeUserDBGetCount(int dbID,byte[] pIME);
    /**
     * The keys array is passed with a separate key count, as cbKeys.
     */
    public static native int imSplImeProcessKeys(char[] keys,  int cbKeys, int userDBID);
    /**
     * Code and phrase arrays each travel with an explicit length (cLen, pLen).
     */
    public static native int imSplImeUserAdd(int userDBID, char[] code, int cLen, char[] phrase, int pLen);
    public static native int imSplImeRegister(char[] code, int cLen, char[] phrase, int pLen);
    public static native int imSplImeSetKeyCand(int key, char[] candidate);
    /**
     * A single key is processed with two further ints: an event type and a keyboard type.
     */
    public static native int imSplImeProcessKey(int key, int ktType, int keyBoardType);
    public static native int imSplImeDeinit();
    
    /**
     * The handwriting engine gets its working buffer from the caller, along with that buffer's
     * size.
     */
    public static native int hwInit(byte[] inputBuff,  int sizeBuff);
    /**
     * Recognition reads pointCount points from pointInfo and writes candidates into the caller's
     * candidateBuff; chnMaxCandCount caps the number of candidates.
     */
    public static native int hwRecognize(short[] pointInfo, char[] candidateBuff,  int pointCount, int chnMaxCandCount);
    public static native int imSplImeHwAssociate(char[] input);
    
}
