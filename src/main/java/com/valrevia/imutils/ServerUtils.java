package com.valrevia.imutils;

public class ServerUtils {

	public static final String SERVER_BASE_NAME = System.getProperty("secmsg.server", "http://203.0.113.10:6622/SecMsg/");
	
	/**
	 * update
	 */
	// get lastest version info
	public static final String SERVER_GET_VERSION = "apk/version";
	
	
	/**
	 * Register & Login match functions
	 */
		// query user base info
	public static final String SERVER_QUERY_USER_URL = "account/queryone";
	// publish new user
	public static final String SERVER_REGIST_URL = "account/register";
	// user login
	public static final String SERVER_USER_LOGIN_URL = "account/login";
	// update login password
	public static final String SERVER_UPDATE_LOGIN_PASSWORD_URL = "account/updatepwd";
	// reset login password
	public static final String SERVER_RESET_LOGIN_PASSWORD_URL = "user/reset";
	// update new pesonal nickname
	public static final String SERVER_PERSONAL_NICKNAME_KEY = "account/nickname";
	// get all personal key
	public static final String SERVER_PERSONAL_PRIVATE_URL = "account/personalkey";
	// update personal key
	public static final String SERVER_UDPATE_PERSONAL_PRIVATE_URL = "account/updatepersonalkey";
	// update user remark
	public static final String SERVER_USER_REMARK_KEY = "user/remark";
	// user logout
	public static final String SERVER_USER_LOGOUT_URL = "account/logout";
	
	
	/**
	 * Modify contacts server match functions
	 */
	// get server contacts list
	public static final String SERVER_SYNC_CONTACTS = "contacts/syncs";
	// check contacts is exist or not
	public static final String SERVER_CHECK_CONTACT = "contacts/query";
	// local user delete one contact from server
	public static final String SERVER_DELETE_SINGLE_CONTACTS = "contacts/del";
	// create contacts
	public static final String SERVER_CONTACTS_CREEATE = "contacts/create";
	// agree contacts request
	public static final String SERVER_CONTACTS_AGREE_CREATEER = "contacts/agree";
	// query the single contact
	public static final String SERVER_SYNC_SINGLE_CONTACTS = "contacts/single";
	
	
	/**
	 * session match server functions
	 */
	public static final String SERVER_SEND_SISSION_KEY = "session/key";
	
	public static final String SERVER_BACKUP_SESSION_KEY = "backups/key";
	
	public static final String SERVER_SYNC_BACKUP_SESSION_KEY = "backups/obtain";
	
	public static final String SERVER_UPDATE_SESSION_KEY = "backups/updatekey";
	
	public static final String SERVER_GET_SISSION_KEY = "session/syncs";
	
	
	

	/**
	 * card server match functions
	 */
	public static final String SERVER_PULL_CARD_FROM_SERVER = "card/pull";

	public static final String SERVER_PUSH_CARD_TO_SERVER = "card/push";

	public static final String SERVER_UPDATE_CARD_STATE = "card/update";

	/**
	 * message server match functions
	 */
	// send encrypt message to server
	public static final String SERVER_SEND_MESSAGE = "server/send";

	// send message server match functions
	public static final String SERVER_SEND_MSG = "server/sendmsg";

	// send user server key to server
	public static final String SERVER_KEY = "server/key";

}
