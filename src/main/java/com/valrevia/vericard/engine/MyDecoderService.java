/*
 * Wraps the native WWMMI input engine behind static calls that share one session: language, input
 * mode, keyboard type, shift state and a cursor over candidates. initEngine must run first because
 * it stores the Context that reinitIM later uses to load data. switchInputMethod then erases
 * pending keys with reset and rebuilds the engine through reinitIM. Key input flows through
 * sendKey or sendKeys into the engine; afterwards the candidate count is refreshed and any
 * committed text is copied into mUpScreenText for canUpScreen and getUpScreenText. Handwriting
 * mode does not use the key engine: pen points collect in a short buffer, are recognized on each
 * pen lift, and the results are served from a list.
 */
package com.valrevia.vericard.engine;

import android.content.Context;

import com.valrevia.vericard.InputMethodState;
import com.valrevia.vericard.MySettings;
import com.valrevia.vericard.WordItem;
import com.valrevia.vericard.lang.InputMode;
import com.valrevia.vericard.lang.LanguageManager;
import com.valrevia.vericard.util.FileUtils;
import com.valrevia.vericard.util.Log;

import java.util.ArrayList;

/**
 * 输入法引擎封装类
 * 对 WWMMI 引擎接口进行封装
 */
public final class MyDecoderService {

	private static final String TAG = "MyDecoderService";

	/**
	 * Set by initEngine and read by reinitIM to load engine data, so reinitIM depends on a prior
	 * successful initEngine.
	 */
	private static Context mContext;

	private static boolean mIsInited;

	public static final String APP_DIR = "/data/data/com.valrevia.vericard/";
	
	private static int mLanguage;
	private static int mInputMode;
	private static int mKbType;

	public static boolean isNextWord = true;
	
	private static int mShiftState;

	/**
	 * Text committed by pinyin selections while key input remains; once input runs out the user
	 * database is saved, and most entry points reset it to empty.
	 */
	private static String mMakePhr;

	/**
	 * Set after each key or selection from the engine's commit flag; mUpScreenText then holds the
	 * trimmed committed text, or is empty when nothing was committed.
	 */
	private static boolean mCanUpScreen;

	private static String mUpScreenText = "";

	/**
	 * Read cursor for getNextCandidateInfo; mCandidateCount is the engine's candidate total
	 * captured after the last key or selection and is not consulted in handwriting mode.
	 */
	private static int mCurCandidateIndex;
	private static int mCandidateCount;
	

	public static final int SHIFT_OFF = 0;
	public static final int SHIFT_ON = 1;
	public static final int SHIFT_LOCK = 2;

	/**
	 * Handwriting points as x,y pairs; a pen lift appends its point plus the stroke mark (-1, 0),
	 * and recognition adds (-1, -1) after the last used slot.
	 */
	private static short[] mTracksList;
	
	/**
	 * Number of used slots in mTracksList; zero means no strokes are pending.
	 */
	private static int mTracksCount;
	
	/**
	 * Single-character handwriting or association results served by the candidate methods.
	 */
	private static ArrayList<String> mHwResult;

	private MyDecoderService() {
	}

	public static int getCurCandidateIndex() {
		return mCurCandidateIndex;
	}

	public static boolean isInited() {
		return mIsInited;
	}
	/**
	 * kbType 9 selects the digit keypad and any other value the full keyboard. When the engine
	 * init call fails it returns false and does not mark the service initialized; the shortcut key
	 * and the association switch from settings are sent only after a successful init.
	 */
	public static boolean initEngine(Context context, int language, int inputMode, int kbType) {
		if (Log.DEBUG)
			Log.d(TAG, "initEngine()");
		// 初始化输入法引擎
		WWMMI.imSetGlobals_language(language);
		WWMMI.imSetGlobals_inputMode(JavaIM2WWMMIIM(inputMode));
		WWMMI.imSetGlobals_keyBoard(kbType == 9 ? WWMMI.KBT_DIGIT : WWMMI.KBT_QWERTY);
		WWMMI.imSetGlobals_initData_imeData(LanguageManager.loadIMData(language, inputMode, context.getResources()));
		WWMMI.imSetGlobals_initData_asseData(LanguageManager.loadAsseData(context.getResources()));

		WWMMI.imSetGlobals_uiInfo_candidateWidth(1);
		WWMMI.imSetGlobals_uiInfo_candMinSpacing(0);
		// Only pinyin gets a user phrase database; other modes pass null.
		if (inputMode == InputMode.Chn_PY)
			WWMMI.imSetGlobals_initData_udbData(loadUserDB());
		else
			WWMMI.imSetGlobals_initData_udbData(null);

		if (WWMMI.imSplImeInit() != 0)
			return false;

		WWMMI.imSplImeProcessKey(WWMMI.KEY_API_SHORTCUTS, 0, 0);
		WWMMI.imSplImeProcessKey(WWMMI.SPKEY_API_ASSOCIATE, 0, MySettings.getAsseOpen() ? 1 : 0);

		MyDecoderService.mLanguage = language;
		MyDecoderService.mInputMode = inputMode;
		MyDecoderService.mKbType = kbType;
		mIsInited = true;

		MyDecoderService.mContext = context;
		mMakePhr = "";
		return true;
	}

	public static void reinitIM() {
		if (Log.DEBUG)
			Log.d(TAG, "reinitIM()");
		mCurCandidateIndex = 0;
		mCandidateCount = 0;
		mMakePhr = "";
		// Because && binds tighter than ||, Character mode takes this branch for any language,
		// while pinyin takes it only for Chinese.
		if (mLanguage == WWMMI.SL_Chinese
				&& MyDecoderService.mInputMode == InputMode.Chn_PY
				|| mInputMode == InputMode.Character) {
			WWMMI.imSplImeDeinit();
			WWMMI.imSetGlobals_language(mLanguage);
			WWMMI.imSetGlobals_inputMode(JavaIM2WWMMIIM(mInputMode));
			WWMMI.imSetGlobals_keyBoard(mKbType == 9 ? WWMMI.KBT_DIGIT : WWMMI.KBT_QWERTY);
			WWMMI.imSetGlobals_initData_imeData(LanguageManager.loadIMData(mLanguage, mInputMode, mContext.getResources()));
			WWMMI.imSetGlobals_initData_asseData(LanguageManager.loadAsseData(mContext.getResources()));

			WWMMI.imSetGlobals_uiInfo_candidateWidth(1);
			WWMMI.imSetGlobals_uiInfo_candMinSpacing(0);
			if (mInputMode == InputMode.Chn_PY)
				WWMMI.imSetGlobals_initData_udbData(loadUserDB());
			else
				WWMMI.imSetGlobals_initData_udbData(null);

			if (WWMMI.imSplImeInit() != 0) {
				if (Log.DEBUG)
					Log.d(TAG, "reinitIM() Failed!!");
			}

			WWMMI.imSplImeProcessKey(WWMMI.KEY_API_SHORTCUTS, 0, 0);
			WWMMI.imSplImeProcessKey(WWMMI.SPKEY_API_ASSOCIATE, 0, MySettings.getAsseOpen() ? 1 : 0);
		} else if (mLanguage == WWMMI.SL_Chinese
				&& MyDecoderService.mInputMode == InputMode.HandWrite_CN) {
			// Handwriting gets a fresh 2048-slot point buffer and an empty result list, replacing
			// any previous ones.
			MyDecoderService.mTracksCount = 0;
			MyDecoderService.mTracksList = null;
			MyDecoderService.mTracksList = new short[2048];
			MyDecoderService.mHwResult = null;
			MyDecoderService.mHwResult = new ArrayList<String>();
			
			WWMMI.hwInit(LanguageManager.loadIMData(mLanguage, mInputMode, mContext.getResources()),0);
			
			// selectCandidateInfo asks the pinyin engine for follow-up characters in handwriting
			// mode, so that engine is loaded only when association is on.
			if(MySettings.getAsseOpen())
			{
				// 联想需要加载拼音引擎
				WWMMI.imSplImeDeinit();
				WWMMI.imSetGlobals_language(WWMMI.SL_Chinese);
				WWMMI.imSetGlobals_inputMode(JavaIM2WWMMIIM(InputMode.Chn_PY));
				WWMMI.imSetGlobals_initData_imeData(LanguageManager.loadIMData(WWMMI.SL_Chinese, InputMode.Chn_PY, mContext.getResources()));
				
				WWMMI.imSplImeInit();
				
			}
		}
	}

	/**
	 * Clears the candidate cursor and the phrase, then sends Back until the engine returns
	 * non-zero, erasing pending input one key at a time.
	 */
	public static void reset() {
		mMakePhr = "";
		mCurCandidateIndex = 0;
		mCandidateCount = 0;

		// 清空全部按键输入
		while (WWMMI.imSplImeProcessKey(WWMMI.KEY_Back, 0, 0) == 0);
	}

	/**
	 * Stores the new mode and clears shift before calling reset, so pending keys are erased from
	 * the engine before reinitIM rebuilds it. Always returns true.
	 */
	public static boolean switchInputMethod(int language, int inputMode, int kbType) {
		if (Log.DEBUG)
			Log.d(TAG, "switchInputMethod() language:" + language + " inputMode:" + inputMode + " kbType:" + kbType);
		mCurCandidateIndex = 0;
		mCandidateCount = 0;

		mLanguage = language;
		mInputMode = inputMode;
		mKbType = kbType;

		mShiftState = MyDecoderService.SHIFT_OFF;

		reset();
		reinitIM();
		return true;
	}

	public static int getLanguage() {
		return mLanguage;
	}

	public static int getInputMode() {
		return mInputMode;
	}

	/**
	 * In handwriting mode pending strokes mean INPUT, and association counts only while results
	 * exist; other modes check for ASSOCIATE before they look for typed keys.
	 */
	public static InputMethodState getInputMethodState() {
		if (Log.DEBUG)
			Log.d(TAG, "getInputMethodState()");
		if (MyDecoderService.mInputMode == InputMode.HandWrite_CN) {
			if (MyDecoderService.mTracksCount > 0) {
				return InputMethodState.INPUT;
			} else { 
				if (WWMMI.imGetGlobals_outputInfo_isAssociateMode() > 0 && mHwResult.size() > 0)
				{
					return InputMethodState.ASSOCIATE;
				} else {
					return InputMethodState.NO_INPUT;
				}
			}
		} else {
			if (WWMMI.imGetGlobals_outputInfo_isAssociateMode() > 0) {
				return InputMethodState.ASSOCIATE;
			} else if (MyDecoderService.hasKeyInput()) {
				return InputMethodState.INPUT;
			} else {
				return InputMethodState.NO_INPUT;
			}
		}
	}

	public static boolean hasKeyInput() {
		if (MyDecoderService.mInputMode == InputMode.HandWrite_CN) {
			return MyDecoderService.mTracksCount > 0;
		} else {
			char[] chars = WWMMI.imGetGlobals_outputInfo_inputString();
			return chars != null && chars.length > 0;
		}
	}

	public static int getShiftState() {
		return mShiftState;
	}

	public static void setShiftState(int shiftState) {
		if (Log.DEBUG)
			Log.d(TAG, "setShiftState() state: " + shiftState);
		mShiftState = shiftState;
	}

	private static void processCapKey() {
		if (MyDecoderService.mLanguage != WWMMI.SL_English) {
			return;
		}
		// English only: each Cap press cycles OFF to ON to LOCK and back to OFF.
		switch (mShiftState) {
		case SHIFT_OFF:
			mShiftState = SHIFT_ON;
			break;
		case SHIFT_ON:
			mShiftState = SHIFT_LOCK;
			break;
		default:
			mShiftState = SHIFT_OFF;
			break;
		}
	}

	/**
	 * Cap only changes the shift state and refreshes the candidate count, and Number mode takes no
	 * keys and returns false. Any other key is mapped with the shift flag and sent to the engine;
	 * on success the candidate cursor restarts and committed text is captured.
	 */
	public static boolean sendKey(int key) {
		if (Log.DEBUG)
			Log.d(TAG, "sendKey() key:" + key);
		mCanUpScreen = false;
		mUpScreenText = "";
		mMakePhr = "";
		if (key == MyKey.KEY_CAP) {
			processCapKey();
			mCandidateCount = WWMMI.imGetGlobals_All_candidatesNum();
			mCurCandidateIndex = 0;
			return true;
		} else if (MyDecoderService.mInputMode == InputMode.Number) {
			return false;
		}
		int keycode = MyKey.virtualToMyMMIKey(key, mShiftState != MyDecoderService.SHIFT_OFF);
		if (keycode == WWMMI.KEY_NULL)
			return false;

		int repeatCount = 0;
		// 九宫格拼音下转换该按键
		if (keycode == WWMMI.KEY_1
				&& (MyDecoderService.mInputMode == InputMode.Chn_PY)
				&& (MyDecoderService.mKbType == 9)) {
			// On the nine-key pinyin pad the 1 key acts as the syllable separator.
			keycode = WWMMI.KEY_SEPARATOR;
		}
		int ret = WWMMI.imSplImeProcessKey(keycode, repeatCount, mShiftState != MyDecoderService.SHIFT_OFF ? 1 : 0);
		if (ret != 0) {
			return false;
		}

		// Input is capped at 32 characters: a key that pushes it past 32 is undone with one Back.
		if (getInputStringLen() > 32) {
			WWMMI.imSplImeProcessKey(WWMMI.KEY_Back, 0, 0);
		}

		mCurCandidateIndex = 0;
		mCandidateCount = WWMMI.imGetGlobals_All_candidatesNum();

		mCanUpScreen = WWMMI.imGetGlobals_outputInfo_isCanUpScreen() != 0;
		if (mCanUpScreen) {
			mUpScreenText = String.valueOf(
					WWMMI.imGetGlobals_outputInfo_upscreenStr(),
					0,
					WWMMI.imGetGlobals_outputInfo_upscreenLen());
			mUpScreenText = mUpScreenText.trim();
		} else {
			mUpScreenText = "";
		}

		// SHIFT_ON applies to one successful English key and then drops to OFF; SHIFT_LOCK stays
		// set.
		if (mLanguage == WWMMI.SL_English
				&& mShiftState == SHIFT_ON) {
			mShiftState = SHIFT_OFF;
		}
		return true;
	}

	/**
	 * Returns false for null or empty text. Text is cut to fit the 32-character cap; for example,
	 * with 30 characters pending, "abcde" becomes "ab". When 32 or more are already pending
	 * nothing is sent, yet the count is refreshed and true is returned.
	 */
	public static boolean sendKeys(String inputText) {
		if (inputText == null || inputText.length() <= 0)
			return false;
		
		mCanUpScreen = false;
		mCurCandidateIndex = 0;
		if(getInputStringLen() < 32)
		{
			if (getInputStringLen() + inputText.length() > 32) {
				inputText = inputText.substring(0, 32 - getInputStringLen());
			}

			if(WWMMI.imSplImeProcessKeys(inputText.toCharArray(), inputText.length(), 0) != 0)
			{
				return false;
			}
		}

		mCandidateCount = WWMMI.imGetGlobals_All_candidatesNum();
		return true;
	}
	
	/**
	 * Handwriting entry: WRITE stores a point, LIFT ends a stroke and runs recognition, and CANCEL
	 * discards strokes and returns whether any existed; other actions only clear the commit state.
	 */
	public static boolean sendKey(int x, int y, int action) {
		if (Log.DEBUG)
			Log.d(TAG, "hw - sendKey");
		mCanUpScreen = false;
		mUpScreenText = "";
		mCurCandidateIndex = 0;
		if (action == MyHWPenAction.WRITE) {
			// The guard keeps 6 slots free for a final lift and the end mark. At 2040 used slots a
			// write fits (2046 < 2048) and fills to 2042; a lift then fits (2048 <= 2048) and
			// fills to 2046, leaving tmp[2046] and tmp[2047] for the end mark.
			if (MyDecoderService.mTracksCount + 6 < MyDecoderService.mTracksList.length) {
				MyDecoderService.mTracksList[MyDecoderService.mTracksCount++] = (short) x;
				MyDecoderService.mTracksList[MyDecoderService.mTracksCount++] = (short) y;
			}
		} else if (action == MyHWPenAction.LIFT) {
			// A LIFT is kept only while its 4 slots and the end mark still fit; once the buffer is
			// full, later lifts are left out like the writes.
			if (MyDecoderService.mTracksCount + 6 <= MyDecoderService.mTracksList.length) {
				MyDecoderService.mTracksList[MyDecoderService.mTracksCount++] = (short) x;
				MyDecoderService.mTracksList[MyDecoderService.mTracksCount++] = (short) y;
				// 笔画结束标记
				MyDecoderService.mTracksList[MyDecoderService.mTracksCount++] = -1;
				MyDecoderService.mTracksList[MyDecoderService.mTracksCount++] = 0;
			}
			
			DoHwRecognize();

		} else if (action == MyHWPenAction.CANCEL) {
			return HwCancel();
		}
		
		return true;
	}

	/**
	 * Picks a syllable by index, then refreshes the commit text and the candidate cursor the same
	 * way a key press does.
	 */
	public static void selectSyllable(int index) {
		WWMMI.imSplImeProcessKey(WWMMI.SPKEY_API_SYLLABLE, 0, index);
		mCanUpScreen = WWMMI.imGetGlobals_outputInfo_isCanUpScreen() != 0;
		if (mCanUpScreen) {
			mUpScreenText = String.valueOf(
					WWMMI.imGetGlobals_outputInfo_upscreenStr(),
					0,
					WWMMI.imGetGlobals_outputInfo_upscreenLen());
			mUpScreenText = mUpScreenText.trim();
		} else {
			mUpScreenText = "";
		}
		mCurCandidateIndex = 0;
		mCandidateCount = WWMMI.imGetGlobals_All_candidatesNum();
	}
	
	/**
	 * Returns false when no strokes are pending, so callers can pass the cancel on.
	 */
	private static boolean HwCancel() {
		if (MyDecoderService.mTracksCount > 0) {
			MyDecoderService.mTracksCount = 0;
			MyDecoderService.mHwResult.clear();
			return true;
		} else {
			
			return false;
		}
	}
	
	/**
	 * Recognizes a copy of the buffer so the end mark written at and after mTracksCount never
	 * lands in the live buffer. Zero characters among the first 40 result slots are skipped, and
	 * each other one becomes a single-character result. Example: three writes and a lift use 10
	 * slots, so the end mark goes to tmp[10] and tmp[11].
	 */
	private static void DoHwRecognize() {
		MyDecoderService.mHwResult.clear();
		
		if (MyDecoderService.mTracksCount > 0) {
			int i = MyDecoderService.mTracksCount;

			short[] tmp = MyDecoderService.mTracksList.clone();

			// 书写结束标记
			tmp[i] = -1;
			tmp[i + 1] = -1;

			char[] result = new char[50];
			WWMMI.hwRecognize(tmp, result, 40, MySettings.getHwRange());
			for (i = 0; i < 40; i++) {
				System.out.println("---" + result[i]);
				if (result[i] != 0) {
					MyDecoderService.mHwResult.add(String
							.format("%c", result[i]));
				}
			}
		}
	}
	
	public static boolean addToUserLangLib(int score, char[] value) {
		if (Log.DEBUG)
			Log.d(TAG, "addToUserLangLib() word:" + String.valueOf(value));
		return false;
	}

	public static void selectCandidateInfo(WordItem info) {
		if(MyDecoderService.mInputMode == InputMode.HandWrite_CN)
		{
			// Taken before the results are cleared, since clearing changes what
			// getInputMethodState reports; choosing an association result therefore does not start
			// another association.
			boolean isInput = getInputMethodState() != InputMethodState.ASSOCIATE;
	
			MyDecoderService.mHwResult.clear();
			MyDecoderService.mTracksCount = 0;
			
			mCanUpScreen = true;
			mUpScreenText = info.getText();
			
			if(isInput && MySettings.getAsseOpen())
			{
				// The character at index 1 of each of at most 300 association candidates is kept
				// once, in first-seen order, and each becomes its own handwriting result.
				int count = WWMMI.imSplImeHwAssociate(mUpScreenText.toCharArray());
				String result = "";
				for (int i = 0; i < count && i < 300; i++) {
					String tmp = String.format("%c", WWMMI.imGetGlobals_All_candidates(i)[1]);
					
					if(!result.contains(tmp))
					{
						result += tmp;
					}
				}
				
	            for(int i = 0; i<result.length(); i++)
	            {
	            	MyDecoderService.mHwResult.add(result.substring(i,i+1));
	            }

	            mCurCandidateIndex = 0;
			}
			
			return;
		}
		
		if (Log.DEBUG)
			Log.d(TAG, "selectCandidateInfo()");
		WWMMI.imGetGlobals_All_select(info.getIndex());

		mCanUpScreen = WWMMI.imGetGlobals_outputInfo_isCanUpScreen() != 0;
		if (mCanUpScreen) {
			mUpScreenText = String.valueOf(
					WWMMI.imGetGlobals_outputInfo_upscreenStr(),
					0,
					WWMMI.imGetGlobals_outputInfo_upscreenLen());
			mUpScreenText = mUpScreenText.trim();
		} else {
			mUpScreenText = "";
		}

		mCurCandidateIndex = 0;
		mCandidateCount = WWMMI.imGetGlobals_All_candidatesNum();
		// While keys remain after a selection, the committed text is appended to the phrase; when
		// input becomes empty with a phrase built, the user database is saved. Example: for
		// "zhongguo", choosing 中 leaves "guo" and builds 中; choosing 国 then empties input, the
		// phrase becomes 中国 and the database is saved.
		if (MyDecoderService.mInputMode == InputMode.Chn_PY) {
			if (MyDecoderService.hasKeyInput() || mMakePhr.length() > 0) {
				mMakePhr += mUpScreenText;
			}
			if (!MyDecoderService.hasKeyInput()
					&& mMakePhr.length() > 0) {
				if (Log.DEBUG)
					Log.d(TAG, "造词：" + mMakePhr);
				saveUserDB();
			}
		}
	}

	public static boolean canUpScreen() {
		return mCanUpScreen;
	}

	public static String getUpScreenText() {
		return adjustCase(mUpScreenText);
	}

	public static void setUpScreenText(String text) {
		mUpScreenText = text;
	}

	public static int getInputStringLen() {
		char[] inputString = WWMMI.imGetGlobals_outputInfo_inputString();
		return inputString != null ? inputString.length : 0;
	}

	public static String getInputString() {
		char[] inputString = WWMMI.imGetGlobals_outputInfo_inputString();
		return inputString != null ? String.valueOf(inputString, 0,
				inputString.length) : null;
	}

	/**
	 * Returns empty in handwriting mode, outside INPUT state, or while swyping. On the nine-key
	 * pinyin pad the engine's spelling for the given syllable replaces the composing string when
	 * that spelling is non-null.
	 */
	public static String getComposingString(int syllableIdx) {

		if (MyDecoderService.mInputMode == InputMode.HandWrite_CN) {
			return "";
		}

		if (getInputMethodState() != InputMethodState.INPUT) {
			return "";
		}
		if (WWMMI.imGetGlobals_outputInfo_isSwypeing() != 0)
			return "";

		char[] pinyin = WWMMI.imGetGlobals_outputInfo_compString();
		if (pinyin != null) {

			String result = String.valueOf(pinyin, 0, pinyin.length);

			if (MyDecoderService.mInputMode == InputMode.Chn_PY
					&& MyDecoderService.mKbType == 9) {
				pinyin = WWMMI.imSplImeCandPinyin9(syllableIdx);
				if (pinyin != null) {
					result = String.valueOf(pinyin, 0, pinyin.length);
				}
			}

			return result;
		}
		return "";
	}

	public static int getSyllableNum() {
		return WWMMI.imGetGlobals_outputInfo_syllableNum();
	}

	public static String getSyllableString(int syllableIdx) {
		char[] syllable = WWMMI.imGetGlobals_outputInfo_syllables(syllableIdx);
		return syllable != null ? String
				.valueOf(syllable, 0, syllable.length) : null;
	}

	/**
	 * Handwriting mode walks mHwResult; other modes walk the engine candidates counted after the
	 * last key or selection.
	 */
	public static boolean hasNextCandidateInfo() {
		if(MyDecoderService.mInputMode == InputMode.HandWrite_CN)
		{
			return mCurCandidateIndex < mHwResult.size();
		}
		else
		{
			return (mCurCandidateIndex < mCandidateCount);
		}
	}

	/**
	 * Callers must check hasNextCandidateInfo first: the handwriting branch indexes mHwResult
	 * without a bounds check, while the engine branch returns null once the cursor reaches the
	 * count.
	 */
	public static WordItem getNextCandidateInfo() {
		if (Log.DEBUG)
			Log.d(TAG, "getNextCandidateInfo()");
		WordItem ret = null;
		
		if(MyDecoderService.mInputMode == InputMode.HandWrite_CN)
		{
			ret = new WordItem(mCurCandidateIndex, mHwResult.get(mCurCandidateIndex));
			mCurCandidateIndex++;
			return ret;
		}
		else if (mCurCandidateIndex < mCandidateCount) {
			char[] candidate = WWMMI
					.imGetGlobals_All_candidates(mCurCandidateIndex);
			String s = String.valueOf(candidate, 0, candidate.length);
			
			ret = new WordItem(mCurCandidateIndex, adjustCase(s));
			
			mCurCandidateIndex++;
		}

		return ret;
	}

	/**
	 * Reads handwriting results in any mode and returns null when the list is absent or the index
	 * is out of range.
	 */
	public static String getCandidateString(int index) {
		if (mHwResult != null && mHwResult.size() > index)
			return mHwResult.get(index);
		else
			return null;
	}

	/**
	 * True when the engine lists candidates but no input is typed; handwriting mode always returns
	 * false.
	 */
	public static boolean IsAssociate() {
		if (MyDecoderService.mInputMode == InputMode.HandWrite_CN) {
			return false;
		}

		if (WWMMI.imGetGlobals_outputInfo_candidatesNum() > 0) {
			char[] s = WWMMI.imGetGlobals_outputInfo_inputString();
			return s == null || s.length == 0;
		} else {
			return false;
		}
	}

	public static int getActiveIndex() {
		return WWMMI.imGetGlobals_outputInfo_candidateIndex();
	}

	// user db

	private static byte[] loadUserDB() {
		// A missing file is replaced by a fresh database whose size and contents come from the
		// engine.
		byte[] db = FileUtils.readData(APP_DIR + "user.bin");
		if (db == null) {
			db = new byte[WWMMI.imSplImePrepareUserDB(1)];
			WWMMI.imSplImeCreateUserDB(1, db);
		}

		return db;
	}

	/**
	 * Only in pinyin mode; the file is rewritten only when the engine copies its database into the
	 * buffer with result 0.
	 */
	private static void saveUserDB() {
		if (mInputMode == InputMode.Chn_PY) {
			byte[] db = new byte[WWMMI.imSplImePrepareUserDB(1)];
			if (WWMMI.imSplImeCopyUserDB(db) == 0) {
				FileUtils.writeData(APP_DIR + "user.bin", db);
			}
		}
	}

	// 将程序内的输入模式转换为引擎的输入模式
	private static int JavaIM2WWMMIIM(int inputMode) {
		// Any mode other than pinyin and Character maps to IM_NULL.
		switch (inputMode) {
		case InputMode.Chn_PY:
			return WWMMI.IM_PINYIN;
		case InputMode.Character:
			return WWMMI.IM_CHAR;
		default:
			return WWMMI.IM_NULL;
		}
	}

	private static String adjustCase(String inputText) {
		return inputText;
	}
}
