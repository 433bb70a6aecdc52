/*
 * Holds the process-wide login session in static fields and derives the app's encryption keys from
 * the phone number and password kept there. setLoginInfo stores the credentials. resetLoginState
 * or needLogin then fill the profile fields from DBData. The key getters, login-password hashing
 * and the session-key cache all read those fields, so they return null or empty results until
 * credentials are set. The login user, last login time and failure count persist in the
 * login_config SharedPreferences, which acountLocked reads to throttle retries, and
 * clearLoginState and logout wipe the static state and the session cache.
 */
package com.valrevia.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.valrevia.database.DBData;
import com.valrevia.entity.APairKey;
import com.valrevia.entity.PersonalEntity;
import com.valrevia.push.JPush;
import com.valrevia.security.SecurityJDKAES;
import com.valrevia.security.SignSecurityKey;
import com.valrevia.sign.MD5;
import com.valrevia.sign.VerifySign;
import com.valrevia.smsecurity.SecuritySM4;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Runtime {
	/**
	 * Selects the cipher: the personal-key and session-key methods use SM4 for 2 and JDK AES for 0
	 * and leave their result empty for other values, while getServerPubKey uses AES for 2 and SM4
	 * otherwise.
	 */
	public static int KEY_TYPE = 2;

	public static boolean ALEARDY_LOGIN = false;
	
	/**
	 * Set to 1 when a login must fetch full data (no stored user, a different user, or no local
	 * profile), otherwise 0.
	 */
	public static int LOGIN_TYPE = 0;//登录类型
	
	public static String PERSONAL_LAST_LOGIN_TIME = null; // 最后一次登录时间     
	
	public static String PERSONAL_PUBLIC_KEY = null; // 个人公钥       
	public static String PERSONAL_PASSWORD = null; // 用户登录密码    
	public static String PERSONAL_PHONE_NUMBER = null; // 用户注册手机号          
	public static String PERSONAL_USER_NAME  = null; // 用户名

	public static String CURRENT_SESSION_KEY = null; // 当前选择的session Key      
	public static String CURRENT_SESSION_PHONENUMBER = null; // 当前选择的session Key对应的手机号

	/**
	 * Caches decrypted session keys by their information string; cleared on every setLoginInfo,
	 * resetLoginState and clearLoginState call so keys decrypted under one user's personal key are
	 * not returned after the identity changes.
	 */
	private static HashMap<String, String> sessionKeysMap = new HashMap<String, String>();

	private static final String TAG = "--Runtime--";
	
	/**
	 * Server keys are held encrypted, and each getter decrypts with SignSecurityKey's server key
	 * on every call.
	 */
	private static String SERVER_PUB_KEY = null;
	private static String SERVER_SIGN_KEY = null;
	private static String SERVER_CARD_KEY = null;

	private final static String LOGIN_CONFIG = "login_config";
	private final static String LOGIN_USER     = "login_user";
	private final static String LOGIN_LAST_TIME = "login_last_time";
	private final static String LOGIN_FAIL_COUNT = "login_fail_count";
    public static void setServerPubKey(String serverPubKey){
		SERVER_PUB_KEY = serverPubKey;
	}
	
	public static String getServerPubKey(){
		// Only KEY_TYPE 2 takes the AES path; 0 and any other value both use SM4.
		if(KEY_TYPE == 2) {
			return SecurityJDKAES.jdkAESDecode(SERVER_PUB_KEY,
					SignSecurityKey.aesEncryptSM4ServerKey());
		}else if(KEY_TYPE == 0){ //SM4
			return SecuritySM4.decrypt(SERVER_PUB_KEY,
				SignSecurityKey.sm4EncryptAESServerKey());
		}
		else {//default
			return SecuritySM4.decrypt(SERVER_PUB_KEY,
					SignSecurityKey.sm4EncryptAESServerKey());
		}
	}
	public static void setServerSignKey(String serverSignKey){
		SERVER_SIGN_KEY = serverSignKey;
	}
	public static String getServerSignKey(){
		return SecuritySM4.decrypt(SERVER_SIGN_KEY,
				SignSecurityKey.sm4EncryptAESServerKey());
	}

	public static void setServerCardKey(String serverCardKey){
		SERVER_CARD_KEY = serverCardKey;
	}
	public static String getServerCardKey(){
		// Returns null before setServerCardKey has stored a value, instead of passing null to the
		// decrypt call.
		if (SERVER_CARD_KEY == null) {
			return null;
		}
		String aesServerKey = SignSecurityKey.sm4EncryptAESServerKey();
		String cardKey = SecuritySM4.decrypt(SERVER_CARD_KEY,aesServerKey);
		Log.e(TAG, "getServerCardKey..");
		return cardKey;
	}
	
	
	public static boolean hasNetwork(Context context){
		// Shows the no-network toast itself, so callers only need to branch on the result.
		if(!ToolNetwork.isNetworkConnected(context))
		{
			Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public static void createPersonalKeys(){
		
		try {
			// On an exception the previous public key stays in place.
			Runtime.PERSONAL_PUBLIC_KEY = SignSecurityKey.getAESSecurityKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Encrypts oldKey with the key derived from the in-memory phone and password; returns null
	 * when either is missing and an empty string when KEY_TYPE is neither 0 nor 2.
	 */
	public static String getSecurityPersonalPrivateKey(String oldKey){
		if (!hasUserLoginInfo()){
			return null;
		}
		String personalKey = "";
		if(KEY_TYPE == 0) {
			personalKey = SecurityJDKAES.jdkAESEncrypt(oldKey, getPersonalSecurityKey());
		}
		if(KEY_TYPE == 2) {
			personalKey = SecuritySM4.encrypt(oldKey, getPersonalSecurityKey());
		}
		Log.e(TAG,"getSecurityPersonalPrivateKey..");
		return personalKey;
	}
	
	/**
	 * Encrypts a new key from SignSecurityKey under a key derived from the given phone and
	 * password, so it works before those credentials are stored in the static fields.
	 */
	public static APairKey getNewPersonalKeys(String phoneNumber,String loginPassword){
		APairKey keyPair = new APairKey();
		String pubKey = SignSecurityKey.getAESSecurityKey();
		String priKey = "";
		if(KEY_TYPE == 0) {
			priKey = SecurityJDKAES.jdkAESEncrypt(
					pubKey, getNewPersonalSecurityKey(phoneNumber, loginPassword));
		}
		if(KEY_TYPE == 2) {
			priKey = SecuritySM4.encrypt(pubKey,
					getNewPersonalSecurityKey(phoneNumber, loginPassword));
		}
		Log.e(TAG,"getNewPersonalKeys..");
		keyPair.setPublicKey(pubKey);
		keyPair.setPrivateKey(priKey);
		return keyPair;
	}

	private static boolean hasUserLoginInfo(){
		if( PERSONAL_PHONE_NUMBER == null || PERSONAL_PHONE_NUMBER.equals("") ){ 
			return false;
		}
		if( PERSONAL_PASSWORD == null || PERSONAL_PASSWORD.equals("") ){ 
			return false;
		}
		return true;
	}
	
	/**
	 * Hashes the stored password with MD5.sign keyed by getLoginSecurityKey, so the result depends
	 * on both the phone number and the password.
	 */
	public static String getLoginPassword(){ 
		if (!hasUserLoginInfo()){
			return null;
		}
		String key = getLoginSecurityKey(PERSONAL_PASSWORD);
		return MD5.sign(PERSONAL_PASSWORD, key, VerifySign.INPUT_CHARSET);
	}
	
	/**
	 * Hashes any password the same way, but still needs PERSONAL_PHONE_NUMBER set, because
	 * getLoginSecurityKey reads it.
	 */
	public static String getLoginPassword(String password){ 
		String key = getLoginSecurityKey(password);
		return MD5.sign(password, key, VerifySign.INPUT_CHARSET);
	}
	
	private static String getSecurityPassword(){ 
		if (!hasUserLoginInfo()){
			return null;
		}
		return MD5.sign(PERSONAL_PASSWORD, "personal_private_security_key", VerifySign.INPUT_CHARSET);
	}
	
	public static String getNewPersonalSecurityKey(String phoneNumber,String loginPassword){
		// Example: phone 13812345678 gives 3812345678; if the signature began abcdefgh, pwStr
		// would be cdefgh and the key 3812345678cdefgh. A null or empty phone number throws here.
		String phoneStr = phoneNumber.substring(1);
		String passwordStr = MD5.sign(loginPassword, "personal_private_security_key", VerifySign.INPUT_CHARSET);
		String pwStr = "YUIOPI";
		// Signatures of 10 characters or fewer fall back to the fixed suffix.
		if (passwordStr.length()>10){
			pwStr = passwordStr.substring(2, 8);
		}
		String securityKey = phoneStr + pwStr;
		Log.e(TAG,"getNewPersonalSecurityKey..");
		return securityKey;
	}
	
	/**
	 * Must produce the same key as getNewPersonalSecurityKey for the same phone and password, so
	 * keys made at registration decrypt after login; both drop the phone's first digit and take
	 * characters 2 to 7 of the same salted MD5 signature.
	 */
	public static String getPersonalSecurityKey(){
		if (!hasUserLoginInfo()){
			return null;
		}
		String phoneStr = PERSONAL_PHONE_NUMBER.substring(1);
		String passwordStr = getSecurityPassword();
		String pwStr = "YUIOPNMBVC";
		if (passwordStr.length()>10){
			pwStr = passwordStr.substring(2, 8);
		}
		String securityKey = phoneStr + pwStr;
		Log.e(TAG,"getPersonalSecurityKey..");
		return securityKey;
	}
	
	/**
	 * Uses a different salt and takes characters 1 to 6, so this login key differs from the
	 * personal key for the same credentials; it throws if PERSONAL_PHONE_NUMBER is null.
	 */
	public static String getLoginSecurityKey(String loginPassword){ 
		String phoneStr = PERSONAL_PHONE_NUMBER.substring(1);
		String passwordStr = MD5.sign(loginPassword, "personal_private_sign_key", VerifySign.INPUT_CHARSET);
		String pwStr = "MNJUIO";
		if (passwordStr.length()>10){
			pwStr = passwordStr.substring(1, 7);
		}
		String securityKey = phoneStr + pwStr;
		Log.e(TAG,"getLoginSecurityKey..");
		return securityKey;
	}
	
	public static void setLoginInfo(Context context, String phoneNumber, String loginPassword){
		// Clearing first means session keys decrypted under previous credentials are never reused.
		sessionKeysMap.clear();
		Runtime.PERSONAL_PHONE_NUMBER = phoneNumber;
		Runtime.PERSONAL_PASSWORD = loginPassword;
		// Null arguments still overwrite both fields, clearing the credentials, but skip the
		// stored-user check.
		if (phoneNumber == null || loginPassword == null){
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(LOGIN_CONFIG,	Context.MODE_PRIVATE);
		String loginUser = preferences.getString(LOGIN_USER, "-1");
		
	    LOGIN_TYPE = 0;
	    // "-1" is the default returned when no user was ever stored.
	    if (loginUser == null || loginUser.equals("-1")){
	    	LOGIN_TYPE = 1;
	    }else{
	    	// Switching to a different phone number records the new user and the current time,
	    	// resets the failure count and deletes all local data before a full login.
	    	if ( !loginUser.equals(phoneNumber) ){
	    		clearLoginFailedCount(context,phoneNumber);
				DBData.deleteAllLocalData(context);
				LOGIN_TYPE = 1;
	    	}
	    }
	}
	
	
	/**
	 * Marks the session logged in, resets the failure counter and reloads the profile fields from
	 * the database; the phone number may be replaced by the stored one.
	 */
	public static void resetLoginState(Context context) {
		if (!hasUserLoginInfo()){
			return;
		}
		sessionKeysMap.clear();
		ALEARDY_LOGIN = true;
		
		clearLoginFailedCount(context,PERSONAL_PHONE_NUMBER);
		
		PersonalEntity entity = DBData.getPersonalInfo(context);
		if (entity != null) {
    		PERSONAL_PHONE_NUMBER = entity.personalPhoneNumber;
			PERSONAL_USER_NAME = entity.personalUserName;
    		PERSONAL_PUBLIC_KEY = entity.personalPubKey;
			PERSONAL_LAST_LOGIN_TIME = entity.lastLoginTime;
			Log.e(TAG,"initData..");
		}
	}
	
	public static void logout() {
		JPush.logout();
		clearLoginState();
	}
	
	public static void clearLoginState() {
		ALEARDY_LOGIN = false;
		PERSONAL_PHONE_NUMBER = null;
		PERSONAL_PASSWORD = null;
		PERSONAL_PUBLIC_KEY = null;
		
		LOGIN_TYPE = 0;
		
		CURRENT_SESSION_PHONENUMBER = null;
		CURRENT_SESSION_KEY = null;
		
		sessionKeysMap.clear();
	}

	public static String getLastLoginPhoneNumber(Context context){
		String loginUser  = "";
		
		// Yields "-1" if no user was ever stored and "" after clearAllData.
		SharedPreferences preferences = context.getSharedPreferences(LOGIN_CONFIG,	Context.MODE_PRIVATE);
		loginUser = preferences.getString(LOGIN_USER, "-1");

		return loginUser;
	}
	
	public static void clearLoginFailedCount(Context context,String phoneNumber){
		
		// Besides zeroing the count, records phoneNumber as the stored user and the current time
		// as the last login time, which acountLocked and needLogin read.
		SharedPreferences preferences = context.getSharedPreferences(LOGIN_CONFIG,	Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putString(LOGIN_USER, phoneNumber); 
	    editor.commit();
	    editor.putString(LOGIN_LAST_TIME, (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date())); 
	    editor.commit();
	    editor.putInt(LOGIN_FAIL_COUNT, 0); 
	    editor.commit();
	}
	
	public static int getLoginFailedCount(Context context){
		SharedPreferences preferences = context.getSharedPreferences(LOGIN_CONFIG,	Context.MODE_PRIVATE);
		return preferences.getInt(LOGIN_FAIL_COUNT, 0);
	}
	
	public static boolean acountLocked(Context context){
		SharedPreferences preferences = context.getSharedPreferences(LOGIN_CONFIG,	Context.MODE_PRIVATE);
		int loginFailedAcount = preferences.getInt(LOGIN_FAIL_COUNT, 0);
		
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String loginTime = preferences.getString(LOGIN_LAST_TIME,"-1");

		// Six to nine failures lock the account while fewer than three whole minutes have passed:
		// 150 seconds gives minute 2, still locked, and 180 seconds gives 3, unlocked.
		if(loginFailedAcount >= 6 && loginFailedAcount < 10){
			long minute = 0;
			try {     
			   Date lastTime = sdf.parse(loginTime);  
			   minute =(  (new Date().getTime()) - lastTime.getTime()) / (60 * 1000);
			   
			   Log.e(TAG,"acountLocked...loginFailedAcount="+loginFailedAcount+"; minute="+minute);
			} catch (Exception e) {
			   e.printStackTrace();
			   // An unparseable time, such as the "-1" default or "" after clearAllData, counts as
			   // unlocked.
			   return false;
			}
			return minute<3;
		}
		// Ten or more failures lock the account until 24 whole hours have passed; 23h59m gives
		// hour 23, still locked.
		if(loginFailedAcount >= 10){
			long hour = 0;
			try {     
			   Date lastTime = sdf.parse(loginTime);  
			   hour =(  (new Date().getTime()) - lastTime.getTime()) / (60 * 60 * 1000);
			   
			   Log.e(TAG,"acountLocked...loginFailedAcount="+loginFailedAcount+"; hour="+hour);
			} catch (Exception e) {
			   e.printStackTrace();
			   return false;
			}
			return hour<=23;
		}
		
		return false;
	}
	
	/**
	 * loginTime should use the yyyy-MM-dd HH:mm:ss pattern, because acountLocked parses it with
	 * that format and treats anything else as unlocked.
	 */
	public static void updateLoginFailedCount(Context context,int failedCount, String loginTime) {
		SharedPreferences preferences = context.getSharedPreferences(LOGIN_CONFIG,	Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putInt(LOGIN_FAIL_COUNT, failedCount); 
	    editor.commit();
	    editor.putString(LOGIN_LAST_TIME, loginTime); 
	    editor.commit();
	}
	
	/**
	 * Returns true unless this process has logged in, a user is stored, the database profile has a
	 * phone number and name, and a personal key can be derived; it also reloads the profile fields
	 * on the way.
	 */
	public static boolean needLogin(Context context){
		if (!ALEARDY_LOGIN) {
			return true;
		}

		SharedPreferences preferences = context.getSharedPreferences(LOGIN_CONFIG,	Context.MODE_PRIVATE);
		
		String loginUser = preferences.getString(LOGIN_USER, "-1");

		String loginLastTime = preferences.getString(LOGIN_LAST_TIME, "-1");
		Log.e(TAG,"needLogin..phoneNumber="+loginUser+"; loginTime="+loginLastTime);

		LOGIN_TYPE = 0;
		if (loginUser == null || loginUser.equals("-1")){
			LOGIN_TYPE = 1;
			return true;
		}
		PersonalEntity personalEntity = null;
		try{
			personalEntity = DBData.getPersonalInfo(context);
		}catch(Exception e){		}
		if (personalEntity != null &&
				personalEntity.personalPhoneNumber!=null&&personalEntity.personalUserName!=null) {
			PERSONAL_PHONE_NUMBER = personalEntity.personalPhoneNumber;
			PERSONAL_PUBLIC_KEY = personalEntity.personalPubKey;
			PERSONAL_USER_NAME = personalEntity.personalUserName;
    	}else{
    		
    		LOGIN_TYPE = 1;//需要全部数据
			return true;
		} 
    	// The key also needs PERSONAL_PASSWORD in memory, which the profile does not supply.
    	if( getPersonalSecurityKey() == null || getPersonalSecurityKey().equals("")){
    		return true;
    	}
    	return false;
	}
	
	public static String getNewSessionKey(){
		return SignSecurityKey.getAESSecurityKey();
	}

	public static String getNewTransKey(){
		return SignSecurityKey.getAESSecurityKey();
	}
	
	public static String getClipboardData(Context context){
		// Returns the first clip item's text, or "" when the clipboard is empty or its first item
		// has no text.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data= cmb.getPrimaryClip();
		String clipInfo = "";
		if(data!=null && data.getItemCount()>0 && data.getItemAt(0).getText()!=null){
			clipInfo = data.getItemAt(0).getText().toString();
		}
		return clipInfo;
	}
	
	public static void clearClipboardData(Context context){
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = ClipData.newPlainText("", "");
		cmb.setPrimaryClip(data);
	}
	
	public static void clearSessionKeysMap(){
		sessionKeysMap.clear();
	}
	
	public static boolean removeSessionCacheKey(String information){
		if(sessionKeysMap
				.containsKey(information)){
			sessionKeysMap.remove(information);
			return true;
		}
		return false;
	}
	
	/**
	 * Decrypts encryptKey with the personal key once per information value and serves later calls
	 * from sessionKeysMap, ignoring encryptKey on a hit. With KEY_TYPE 2 and no credentials it
	 * returns "" without caching, while other KEY_TYPE values cache "".
	 */
	public static String getSessionCacheKey(String information, String encryptKey){
		String keyStr = "";
		if(sessionKeysMap
				.containsKey(information)){
			keyStr = sessionKeysMap.get(information);
		}else{
			if(KEY_TYPE == 0) {
				keyStr = SecurityJDKAES.jdkAESDecode(encryptKey, getPersonalSecurityKey());
			}
			if(KEY_TYPE == 2) {
				if (Runtime.getPersonalSecurityKey() == null){
					return "";
				}
				keyStr = SecuritySM4.decrypt(encryptKey, Runtime.getPersonalSecurityKey());
			}
			sessionKeysMap.put(information, keyStr);
		}
		return keyStr;
	}
	
	public static void clearAllData(Context context) {
		// Blanks the stored user and time instead of removing them, so later reads get "" rather
		// than the "-1" default, and needLogin then passes its stored-user check.
		SharedPreferences preferences = context.getSharedPreferences(LOGIN_CONFIG,	Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putString(LOGIN_USER, ""); 
	    editor.commit();
	    editor.putString(LOGIN_LAST_TIME, ""); 
	    editor.commit();
		editor.putInt(LOGIN_FAIL_COUNT, 0);
		editor.commit();

		DBData.deleteAllLocalData(context);
	}
}
