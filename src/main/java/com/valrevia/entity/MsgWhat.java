/*
 * Distinct integer codes from 0 through 48 that name the success or failure of server operations
 * such as registration, login, session-key exchange, contact sync and card push or pull.
 */
package com.valrevia.entity;

public class MsgWhat
{
	/**
	 * Value 0 means a default-initialized int field compares equal to SERVER_VERIFY_CODE.
	 */
	public static final int SERVER_VERIFY_CODE = 0;
	public static final int REGIST_USER_INFO_SUCCESS = 1;
	public static final int CREATE_CONTACT_SUCCESS = 2;
	public static final int CREATE_RESPONSE_CONTACT_SUCCESS = 3;
	public static final int LOGIN_SUCCESS = 4;
	public static final int SEND_SESSION_KEY_SUCCESS = 5;
	public static final int GET_SESSION_KEY_SUCCESS = 6;
	/**
	 * Failure codes here are not success plus one: GET_SESSION_KEY is 6 and 7, SEND_SESSION_KEY 5
	 * and 8, CREATE_RESPONSE_CONTACT 3 and 9, CREATE_CONTACT 2 and 10, LOGIN 4 and 11,
	 * REGIST_USER_INFO 1 and 12.
	 */
	public static final int GET_SESSION_KEY_FAILED = 7;
	public static final int SEND_SESSION_KEY_FAILED = 8;
	public static final int CREATE_RESPONSE_CONTACT_FAILED = 9;
	public static final int CREATE_CONTACT_FAILED = 10;
	public static final int LOGIN_FAILED = 11;
	public static final int REGIST_USER_INFO_FAILED = 12;
	public static final int NEED_SYNC_CONTACTS = 13;
	public static final int SYNC_CONTACTS_FAILED = 14;
	public static final int SYNC_CONTACTS_SUCCESS = 15;
	public static final int BACKUP_SESSION_KEY_SUCCESS = 16;
	public static final int BACKUP_SESSION_KEY_FAILED = 17;
	/**
	 * This pair puts failure first (18, 19), unlike the backup pair above (16, 17), so pairs share
	 * no single order.
	 */
	public static final int SYNC_BACKUP_SESSION_KEY_FAILED = 18;
	public static final int SYNC_BACKUP_SESSION_KEY_SUCCESS = 19;
	public static final int UPDATE_REMARK_NAME_SUCCESS = 20; 
	public static final int UPDATE_REMARK_NAME_FAILED = 21;
	public static final int UPDATE_PERSONAL_NICK_NAME_SUCCESS = 22; 
	public static final int UPDATE_PERSONAL_NICK_NAME_FAILED = 23;
	public static final int MODIFY_LOGIN_PASSWORD_SUCCESS = 24;
	public static final int MODIFY_LOGIN_PASSWORD_FAILED = 25;
	public static final int SYNC_SINGLE_CONTACT_FAILED = 26;
	public static final int SYNC_SINGLE_CONTACT_SUCCESS = 27;
	public static final int SYNC_RESET_SUCCESS = 28;
	public static final int SYNC_RESET_FAILED = 29;
	/**
	 * This pairs with SERVER_VERIFY_CODE at 0, thirty values away, so no offset rule finds it.
	 */
	public static final int SERVER_VERIFY_CODE_FAILED = 30;
	public static final int SERVER_KEY_INIT_FAILED = 31;
	public static final int SERVER_KEY_INIT_SUCCESS = 32;
	public static final int DELETE_SINGLE_CONTACT_SUCCESS = 33;
	public static final int DELETE_SINGLE_CONTACT_FAILED = 34;
	public static final int CHECK_CREATE_CONTACT_EXIT_BUT_NOT_AGREE = 35;
	public static final int CHECK_CREATE_CONTACT_EXIT_BUT_AGREE = 36;
	public static final int PUSH_JPUSH_LOGIN = 37;
	public static final int PUSH_JPUSH_REGEIST = 38;
	//添加好友成功/失败
	public static final int ADD_FRIENDS_SUCCESS = 39;
	/**
	 * From 39 through 48 each pair is success then failure at consecutive values, so FAILED equals
	 * SUCCESS + 1 only in this range.
	 */
	public static final int ADD_FRIENDS_ERROR = 40;
	//同意添加好友成功/失败
	public static final int AGREE_ADD_FRIENDS_SUCCESS = 41;
	public static final int AGREE_ADD_FRIENDS_ERROR = 42;
	//上传名片卡成功/失败
	public static final int PUSH_CARD_SUCCESS = 43;
	public static final int PUSH_CARD_FAILED = 44;
	//拉取名片成功/失败
	public static final int PULL_CARD_SUCCESS= 45;
	public static final int PULL_CARD_FAILED = 46;
	//更新名片状态 成功/失败
	public static final int UPDATE_CARD_STATE_SUCCESS = 47;
	public static final int UPDATE_CARD_STATE_FAILED = 48;
}
