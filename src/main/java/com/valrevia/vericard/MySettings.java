/*
 * Holds the input method's settings in static fields backed by one SharedPreferences store, plus
 * several one-shot first-run flags kept in their own preference files. getInstance must run first,
 * because its constructor stores the preferences and resources in statics and loads every cached
 * value, and most static accessors read mSharedPref directly. Some setters only change the cached
 * value and rely on writeBack to persist it, while others commit at once. The handwriting range
 * bit mask is rebuilt from three boolean preferences whenever one of them is set.
 */
package com.valrevia.vericard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.valrevia.vericard.engine.WWMMI;
import com.valrevia.vericard.util.Log;

public class MySettings {
	
	private static final String TAG = "Settings";
	
	public static final String CONFS_KEYSOUND_KEY = "Sound"; 
	public static final String CONFS_VIBRATE_KEY = "Vibrate";
	public static final String CONFS_KEYBOARDTYPE_KEY = "KbTypeInt";
	public static final String CONFS_ENG_KEYBOARDTYPE_KEY = "ENGKbTypeInt";
	public static final String CONFS_HANDWRITE_COLOR_KEY = "HandwriteColor";
	public static final String CONFS_HANDWRITE_WIDTH_KEY = "HandwriteWidth";
	public static final String CONFS_HANDWRITE_SPEED_KEY = "HandwriteSpeed";
	private static final String STATUS_FAVORITE_BD_KEY = "FAVORITE_BD";
	
	public static final String CHARSET_DEF = "Auto";
	public static final String CHARSET_SAN = "xfmDy";
	public static final String CHARSET_ZAW = "ZawIm";
	
	/**
	 * Shared instance. Once it exists, getInstance hands back this same object and ignores its
	 * arguments.
	 */
	private static MySettings mInstance = null;
	private static SharedPreferences mSharedPref;
	private static Resources mRes;
	/**
	 * Counts getInstance calls not yet matched by releaseInstance. Clearing mInstance at zero
	 * leaves the static fields in place, and the next getInstance builds a new object that reloads
	 * them from storage.
	 */
	private static int mRefCount = 0;
	
	private static int mKeyboardType;
	private static int mENGKeyboardType;
	private static boolean mKeySound;
	private static boolean mVibrate;
	
	private static int mHWColor;
	private static int mHWWidth;
	private static int mHWSpeed;
	
	private static boolean isFirstOpen = true;
	private static boolean isShowGuideView = true;
	
	/**
	 * Bit mask returned by getHwRange. The constructor replaces this starting value through
	 * updateHwRange.
	 */
	private static int mHwRange = 0xffff;
	
	/**
	 * The preferences must be stored before initConfs runs, since initConfs and updateHwRange read
	 * through mSharedPref.
	 */
	protected MySettings(SharedPreferences sharedPref, Resources resources) {
		mSharedPref = sharedPref;
		mRes = resources;
		initConfs();
	}
    /*
     * 判断试用是否结束
     */
    public static boolean checkTrialEnd()
    {
    	boolean isOpen = false;
    	// The count starts at 1 and is incremented and committed on each call while it is below
    	// 30000, so the first call stores 2 and returns false. Once the stored value reaches
    	// 30000, every call returns true and writes nothing.
    	int trialNo =  mSharedPref.getInt("trialCount", 1);
    	if (Log.DEBUG)
			Log.d(TAG, "您已试用：" + String.valueOf(trialNo)+"次！");
    	if(trialNo<30000){
    		SharedPreferences.Editor editor = mSharedPref.edit();
    		editor.putInt("trialCount",++trialNo);
    		editor.commit();
    	}else{
    		isOpen = true;
    	}
        return isOpen;
    }

	public static MySettings getInstance(SharedPreferences sharedPref, Resources resources) {
		if (mInstance == null) {
			mInstance = new MySettings(sharedPref, resources);
		}
		++mRefCount;
		return mInstance;
	}
	
	/**
	 * Persists the cached sound, vibrate, keyboard type and handwriting values in one commit. The
	 * English keyboard type is not written here because its own setter commits it directly.
	 */
	public static void writeBack() {
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putBoolean(CONFS_VIBRATE_KEY, mVibrate);
		editor.putBoolean(CONFS_KEYSOUND_KEY, mKeySound);
		editor.putInt(CONFS_KEYBOARDTYPE_KEY, mKeyboardType);
		editor.putInt(CONFS_HANDWRITE_COLOR_KEY, mHWColor);
		editor.putInt(CONFS_HANDWRITE_WIDTH_KEY, mHWWidth);
		editor.putInt(CONFS_HANDWRITE_SPEED_KEY, mHWSpeed);
		editor.commit();
	}
	
	public static void releaseInstance() {
		--mRefCount;
		if (mRefCount == 0) {
			mInstance = null;
		}
	}
	
	/**
	 * Defaults when a key is absent: sound and vibrate off, both keyboard types 26, handwriting
	 * width and speed 50, and the first-open and guide flags true.
	 */
	private void initConfs() {
		mKeySound = mSharedPref.getBoolean(CONFS_KEYSOUND_KEY, false);
		mVibrate = mSharedPref.getBoolean(CONFS_VIBRATE_KEY, false);
		mKeyboardType = mSharedPref.getInt(CONFS_KEYBOARDTYPE_KEY, 26);
		mENGKeyboardType = mSharedPref.getInt(CONFS_ENG_KEYBOARDTYPE_KEY, 26);
		mHWColor = mSharedPref.getInt(CONFS_HANDWRITE_COLOR_KEY, 0xffe6801a);
		mHWWidth = mSharedPref.getInt(CONFS_HANDWRITE_WIDTH_KEY, 50);
		mHWSpeed = mSharedPref.getInt(CONFS_HANDWRITE_SPEED_KEY, 50);
		isFirstOpen = mSharedPref.getBoolean("firstOpen", true);
		// 读取用户是否设置，是否选择用新手引导帮助页;
		isShowGuideView = mSharedPref.getBoolean("isShowGuideView", true);	
		// Runs last so the range mask reflects the three stored range flags.
		updateHwRange();
	}
		
	public static boolean getKeySound() {
		return mKeySound;
	}

	/**
	 * Changes memory only; the value reaches storage at the next writeBack, as with the vibrate
	 * and handwriting setters.
	 */
	public static void setKeySound(boolean keySound) {
		mKeySound = keySound;
	}

	public static boolean getVibrate() {
		return mVibrate;
	}

	public static void setVibrate(boolean vibrate) {
		if (mVibrate == vibrate) return;
		mVibrate = vibrate;
	}

	public static int getKeyboardType() {
		return mKeyboardType;
	}
	
	public static int getENGKeyboardType() {
		return mENGKeyboardType;
	}

	/**
	 * Unlike the sound, vibrate and handwriting setters, this commits at once. The early return
	 * skips the write when the value is unchanged.
	 */
	public static void setKeyboardType(int keyboardType) {
		if (mKeyboardType == keyboardType) return;
		mKeyboardType = keyboardType;
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putInt(CONFS_KEYBOARDTYPE_KEY, mKeyboardType);
		editor.commit();
	}
	
	public static void setENGKeyboardType(int keyboardType) {
		if (mENGKeyboardType == keyboardType) return;
		mENGKeyboardType = keyboardType;
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putInt(CONFS_ENG_KEYBOARDTYPE_KEY, mENGKeyboardType);
		editor.commit();
	}

	public static int getHWColor() {
		return mHWColor;
	}

	public static void setHWColor(int hWColor) {
		if (mHWColor == hWColor) return;
		mHWColor = hWColor;
	}

	public static int getHWWidth() {
		return mHWWidth;
	}

	public static void setHWWidth(int hWWidth) {
		if (mHWWidth == hWWidth) return;
		mHWWidth = hWWidth;
	}
    
	public static int getHWSpeed() {
		return mHWSpeed;
	}

	public static void setHWSpeed(int hWSpeed) {
		mHWSpeed = hWSpeed;
	}
	
	public static String getFavoritePunct() {
		return mSharedPref.getString(STATUS_FAVORITE_BD_KEY, "");
	}

	
	/**
	 * Favourites are one string of entries, each followed by a backtick, with the newest first:
	 * adding "。" to "，`" stores "。`，`". Text already present with a trailing backtick is not added
	 * again.
	 */
	public static void addFavoritePunct(String punct) {
		String allPunct = mSharedPref.getString(STATUS_FAVORITE_BD_KEY, "");
		if (!allPunct.contains(punct + "`")) {
			SharedPreferences.Editor editor = mSharedPref.edit();
			editor.putString(STATUS_FAVORITE_BD_KEY, punct + "`" + allPunct);
			editor.commit();
		}
    }
	//判断是否为第一次登录系统
    public static boolean isFirstLogin(Context context)
    {
    	boolean isOpen = false;
    	// Uses its own preference file rather than mSharedPref, so it works without getInstance.
    	// The default of true makes the very first call return true, and that call stores false
    	// for all later ones.
    	SharedPreferences sp = context.getSharedPreferences("first", Context.MODE_PRIVATE);
       isOpen =   sp.getBoolean("first", true);
       if(isOpen){
    	   sp.edit().putBoolean("first", false).commit();
       }
        return isOpen;
    }
    
    // 是否显示新手引导帮助页;
    public static boolean isShowGuideView(){    	
    	return isShowGuideView;
    }
    // 设置已经显示过新手引导页
    public static void setHadShowGuideView(){
    	mSharedPref.edit().putBoolean("isShowGuideView", false).commit();	
    	isShowGuideView = false;
    }   
  //判断是否为第一次打开
    public static boolean isFirstOpen(Context context)
    {
       // The flag is read once in initConfs. The first call commits false and clears the cached
       // copy, so later calls return false even within the same process.
       if(isFirstOpen){
    	   mSharedPref.edit().putBoolean("firstOpen", false).commit();
    	   isFirstOpen = false;
    	   return true;
       }  	
        return false;
    }
    
  //判断是否为第一次安装系统
    public static boolean isFirstInstall(Context context)
    {
    	boolean isOpen = false;
    	// Same one-shot pattern as isFirstLogin, kept in a separate preference file.
    	SharedPreferences sp = context.getSharedPreferences("isFirstInstall", Context.MODE_PRIVATE);
       isOpen =   sp.getBoolean("isFirstInstall", true);
       if(isOpen){
    	   sp.edit().putBoolean("isFirstInstall", false).commit();
       }
        return isOpen;
    }

  //按命名规则，获得默认输入法;
    public static String getDefaultIM(String currentIMName){
    	// Falls back to the default when no instance has set mSharedPref. The key is built from
    	// the given name, so getDefaultIM("Chinese") reads what setDefaultIM stored under
    	// DefaultIM_Chinese.
    	if(mSharedPref != null){
    		return mSharedPref.getString("DefaultIM_" + currentIMName, "Chinese:firstIM");
    	}
		return "Chinese:firstIM";
    }
    //设置默认输入法;
    public static void setDefaultIM(String defaultIM){
    	if(mSharedPref != null){    		
    		SharedPreferences.Editor editor = mSharedPref.edit();
    		editor.putString("DefaultIM_Any", defaultIM);
    		// DefaultIM_Any is written for every value, but only names containing Chinese also
    		// update the Chinese slot.
    		if(defaultIM.contains("Chinese") == true){
    			editor.putString("DefaultIM_Chinese", defaultIM);
    		}
    		editor.commit();    		
    	}	
    } 
    
    //存储选中的输入法;
    public static void setSelectIM(String selectIM){
    	if(mSharedPref != null){    		
    		SharedPreferences.Editor editor = mSharedPref.edit();
    		editor.putString("SelectIM", selectIM);
    		editor.commit();    		
    	}	
    } 
    
    //获得选中的输入法;
    public static String getSelectIM(){
    	// Both this and getCurrentSwitchIM return en26 when nothing is stored or no instance
    	// exists.
    	if(mSharedPref != null){
    		return mSharedPref.getString("SelectIM", "en26");
    	}
		return "en26";
    }
    
    //存储当前切换的输入法;
    public static void setCurrentSwitchIM(String selectIM){
    	if(mSharedPref != null){    		
    		SharedPreferences.Editor editor = mSharedPref.edit();
    		editor.putString("CurrentSwitchIM", selectIM);
    		editor.commit();    		
    	}	
    } 
    
    //获得当前切换的输入法;
    public static String getCurrentSwitchIM(){
    	if(mSharedPref != null){
    		return mSharedPref.getString("CurrentSwitchIM", "en26");
    	}
		return "en26";
    }
    
    public static String getDailyPhrases() {
    	// Each phrase is followed by the #`# separator, including the last one, so ["a", "b"]
    	// becomes "a#`#b#`#", and an empty array gives an empty string.
    	String result = "";
    	String[] phrases = mRes.getStringArray(R.array.phrases_daily);
    	for (String s : phrases) {
    		result += s;
    		result += "#`#";
    	}
		return result;
    }
    
    public static String getHolidayPhrases() {
    	// Same joining as getDailyPhrases, applied to the holiday array.
    	String result = "";
    	String[] phrases = mRes.getStringArray(R.array.phrases_holiday);
    	for (String s : phrases) {
    		result += s;
    		result += "#`#";
    	}
		return result;
    }
    
    public static boolean getHwRangeCn() {
    	// All three range flags default to true, so with nothing stored every range is enabled.
    	return mSharedPref.getBoolean("Key_HwRangeCn", true);
    }
    
    public static boolean getHwRangeEn() {
    	return mSharedPref.getBoolean("Key_HwRangeEn", true);
    }
    
    public static boolean getHwRangeSymb() {
    	return mSharedPref.getBoolean("Key_HwRangeSymb", true);
    }
    
    public static void setHwRangeCn(boolean cn) {
    	SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putBoolean("Key_HwRangeCn", cn);
		editor.commit();   
		// Rebuilt after the commit because updateHwRange reads the new value back from storage.
		updateHwRange();
    }
    
    public static void setHwRangeEn(boolean en) {
    	SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putBoolean("Key_HwRangeEn", en);
		editor.commit();  
		updateHwRange();
    }
    
    public static void setHwRangeSymb(boolean symb) {
    	SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putBoolean("Key_HwRangeSymb", symb);
		editor.commit();   
		updateHwRange();
    }
    
    private static void updateHwRange() {
    	// Starts from zero and ORs in the flags of each enabled group: the two Chinese character
    	// sets, upper and lower letters, and numbers with both punctuation sets. With all three
    	// flags false, the mask stays 0.
    	mHwRange = 0;
    	
    	if (getHwRangeCn()) {
    		mHwRange |= WWMMI.WWHW_RANGE_GB2312;
    		mHwRange |= WWMMI.WWHW_RANGE_GBK;
    	}
    	
    	if (getHwRangeEn()) {
    		mHwRange |= WWMMI.WWHW_RANGE_LOWER_CHAR;
    		mHwRange |= WWMMI.WWHW_RANGE_UPPER_CHAR;
    	}
    	
    	if (getHwRangeSymb()) {
    		mHwRange |= WWMMI.WWHW_RANGE_NUMBER;
    		mHwRange |= WWMMI.WWHW_RANGE_ASC_PUNCTUATION;
    		mHwRange |= WWMMI.WWHW_RANGE_CHN_PUNCTUATION;
    	}
    }
    
    public static int getHwRange() {
    	return mHwRange;
    }
    /**
     * 获得键盘高度
     */
    public static int getKbHeightPixels(Resources res)
    {
        int screenWidth, screenHeight;
        // Metrics come from the stored mRes. Portrait uses 42/120 of the height and landscape
        // 58/120, truncated by integer division: a 1920-pixel-tall portrait screen gives 672, and
        // a 1080-pixel-tall landscape screen gives 522.
        DisplayMetrics metric = mRes.getDisplayMetrics();
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        if(screenHeight>screenWidth){
        	return screenHeight * 42 / 120;
        }else{
        	return screenHeight * 58 / 120;
        }
    }
    
    public static boolean getAsseOpen() {
    	return mSharedPref.getBoolean("Key_AsseOpen", true);
    }
    
    public static void setAsseOpen(boolean enable) {
    	SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putBoolean("Key_AsseOpen", enable);
		editor.commit();
    }
    
    /**
     * 
     * @param context
     * @return true表示启动安全键盘，false表示普通键盘
     */
    public static boolean isEncrypt(Context context) {
    	// Kept in a separate safety preference file and defaults to false.
    	return context.getSharedPreferences("safety", Context.MODE_PRIVATE).getBoolean("isSafe", false);
    }
    
    public static void setEncrypt(Context context, boolean isEncrypt) {
    	context.getSharedPreferences("safety", Context.MODE_PRIVATE).edit().putBoolean("isSafe", isEncrypt).commit();
    }
    /**
     * 根据是否安全登录返回输入法的正确名字
     * @param context
     * @param kbName
     */
    public static String getKBName(Context context, String kbName){
    	// When the flag is on and needLogin returns false, Safety is appended once, so en26
    	// becomes en26Safety. Otherwise every occurrence of Safety is removed.
    	if (isEncrypt(context) && !com.valrevia.base.Runtime.needLogin(context)) {
			if (!kbName.contains("Safety"))
				return kbName+"Safety";
		}else{
			if (kbName.contains("Safety")) {
				return kbName.replace("Safety", "");
			}
		}
    	return kbName;
    }
    /**
     * 判断是否全是字母或数字，有其他字符返回false
     * @param str
     */
    public static boolean isLetterOrDigit(String str) {
        // The pattern is anchored and needs at least one ASCII letter or digit, so an empty
        // string, or any other character such as a space or Chinese text, gives false.
        String regex = "^[a-z0-9A-Z]+$";
        return str.matches(regex);
    }
    
}
