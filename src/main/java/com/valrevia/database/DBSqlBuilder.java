/*
 * Holds the table and column names shared by DBData and DBHelper, and builds the CREATE TABLE
 * statements run by DatabaseHelper.onCreate, onUpgrade and DBHelper.deleteTable. Each table gets
 * an autoincrement integer _id primary key followed by text columns.
 */
package com.valrevia.database;

public class DBSqlBuilder {

	/**
	 * These strings are the names stored in the database file; renaming one leaves an existing
	 * database with the old name until its tables are recreated.
	 */
	public static final String SERVER_KEY_TABLE = "server_key_table";
	public static final String PERSONAL_INFO_TABLE = "personal_info_table";
	public static final String CONTACT_INFO_TABLE = "contact_info_table";
	
	/**
	 * Column values are also the stored names, read back through getColumnIndex.
	 */
	public static final String COL_SERVER_PUB_KEY = "server_pub_key";
	public static final String COL_SERVER_CARD_KEY = "server_card_key";
	public static final String COL_SERVER_SIGN_KEY = "server_sign_key";
	
	public static final String COL_PERSONAL_PHONE_NUMBER = "personal_phone_num";
	public static final String COL_PERSONAL_USER_NAME = "personal_user_name";
	public static final String COL_PERSONAL_PUBLIC_KEY = "personal_public_key";
	public static final String COL_PERSONAL_PRIVATE_KEY = "personal_private_key";
	public static final String COL_PERSONAL_LAST_LOGIN_TIME = "personal_last_login_time";
	
	
	public static final String COL_CONTACT_SESSION_KEY = "contact_session_key";
	public static final String COL_CONTACT_USER_NAME = "contact_user_name";
	public static final String COL_CONTACT_PHONE_NUMBER = "contact_phone_number";
	public static final String COL_CONTACT_TRANS_KEY = "contact_trans_key";
	public static final String COL_CONTACT_REMARK_NAME = "contact_ramark_name";
	public static final String COL_CONTACT_CARD_TIME = "contact_card_time";
	
	
	
	/**
	 * Yields "create table server_key_table (_id integer primary key autoincrement, server_pub_key
	 * text,server_card_key text,server_sign_key text);".
	 */
	public static String BuilderServerKeyTable(){
		return "create table "+ SERVER_KEY_TABLE + " (_id integer primary key autoincrement, "
				+ COL_SERVER_PUB_KEY + " text," 
				+ COL_SERVER_CARD_KEY + " text," 
				+ COL_SERVER_SIGN_KEY + " text" 
				+ ");";
	}
	
	/**
	 * The phone number column has no uniqueness constraint, so the schema allows two rows with the
	 * same number.
	 */
	public static String BuilderPersonalInfoTable(){
		return "create table "+ PERSONAL_INFO_TABLE + " (_id integer primary key autoincrement, "
				+ COL_PERSONAL_USER_NAME + " text," 
				+ COL_PERSONAL_PHONE_NUMBER + " text," 
				+ COL_PERSONAL_PUBLIC_KEY + " text," 
				+ COL_PERSONAL_PRIVATE_KEY + " text," 
				+ COL_PERSONAL_LAST_LOGIN_TIME + " text" 
				+ ");";
	}
	
	
	/**
	 * The column order here differs from the constants above; reads look columns up by name, so
	 * only the names matter.
	 */
	public static String BuilderContactTable(){
		return "create table "+ CONTACT_INFO_TABLE + " (_id integer primary key autoincrement, "
				+ COL_CONTACT_USER_NAME + " text," 
				+ COL_CONTACT_REMARK_NAME + " text," 
				+ COL_CONTACT_PHONE_NUMBER + " text," 
				+ COL_CONTACT_TRANS_KEY + " text," 
				+ COL_CONTACT_SESSION_KEY + " text," 
				+ COL_CONTACT_CARD_TIME + " text" 
				+ ");";
	}
	
	
	
}
