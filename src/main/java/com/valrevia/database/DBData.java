/*
 * Static data access over three SQLite tables: server keys, the local user's profile, and contacts
 * keyed by phone number. Every method builds a fresh DBHelper, which reopens the writable database
 * on each call. It then either maps cursor columns by name into entity objects or passes
 * caller-built ContentValues through. Failures are printed and swallowed, so callers get null, an
 * empty list or false instead of an exception. Reads on the single-record tables take only the
 * first matching row, and writes insert or update by phone number depending on whether a key is
 * given.
 */
package com.valrevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.valrevia.entity.ContactEntity;
import com.valrevia.entity.PersonalEntity;
import com.valrevia.entity.ServerKeyEntity;
import com.valrevia.vericard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBData {

	/**
	 * Log tag shared by every method in this class.
	 */
	private static final String TAG = "--DBData--";

	
//####################################################
//#######################ServerKey Table#######################
//####################################################

	public static ServerKeyEntity getServerKey(Context ctx){
		DBHelper dbHelper = new DBHelper(ctx);

		ServerKeyEntity serverKey = null;
		Cursor cursor = null;
		try{
			// The where text is appended after "select * from table", so it must carry its own
			// "where" keyword; rows with a null public key are skipped.
			cursor = dbHelper.getCursor(DBSqlBuilder.SERVER_KEY_TABLE, "where "+ DBSqlBuilder.COL_SERVER_PUB_KEY + " is not null");
			// moveToFirst is false on an empty result, leaving serverKey null; only the first row
			// is read even if several exist.
			if (cursor != null && cursor.moveToFirst()){
				serverKey = new ServerKeyEntity();
				// Columns are looked up by name, so their position in the CREATE statement does
				// not matter.
				serverKey.serverPubKey = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_SERVER_PUB_KEY));
				serverKey.serverSignKey = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_SERVER_SIGN_KEY));
				serverKey.serverCardKey = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_SERVER_CARD_KEY));
				Log.e(TAG, "getServerKey..server pub key="+serverKey.serverPubKey + "; server card key="+serverKey.serverCardKey+"; server sign key="+serverKey.serverSignKey);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch
		(Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both the normal and the exception path.
			if (cursor != null)
				cursor.close();
		}
		// Null means no row with a public key was found or the query threw.
		return serverKey;
	}

	public static boolean updateServerKey(Context ctx, ServerKeyEntity serverKey){
		DBHelper dbHelper = new DBHelper(ctx);
		try {
			// The existence check reuses getServerKey, which opens and closes its own cursor.
			ServerKeyEntity dbServerKey = getServerKey(ctx);
			if(dbServerKey!=null){
				// deleteTable drops and recreates the table, so after the insert below it holds
				// only the new row; when getServerKey finds nothing, nothing is dropped and the
				// insert adds a row beside any rows whose public key is null.
				dbHelper.deleteTable(DBSqlBuilder.SERVER_KEY_TABLE);
			}

			ContentValues contentValues = new ContentValues();
			contentValues.put(DBSqlBuilder.COL_SERVER_PUB_KEY, serverKey.serverPubKey);
			contentValues.put(DBSqlBuilder.COL_SERVER_SIGN_KEY, serverKey.serverSignKey);
			contentValues.put(DBSqlBuilder.COL_SERVER_CARD_KEY, serverKey.serverCardKey);

			// True when SQLite returns a row id above zero; a null serverKey throws on the first
			// put and ends in the catch, giving false.
			return dbHelper.insertValues(DBSqlBuilder.SERVER_KEY_TABLE, contentValues);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch
		(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

//####################################################
//#######################Personal Info Table#######################
//####################################################
	
	public static PersonalEntity getPersonalInfo(Context ctx){
		DBHelper dbHelper = new DBHelper(ctx);

		PersonalEntity personal = null;
		Cursor cursor = null;
		try{
			cursor = dbHelper.getCursor(DBSqlBuilder.PERSONAL_INFO_TABLE, "where "+ DBSqlBuilder.COL_PERSONAL_PHONE_NUMBER + " is not null ");
			// Same single-row rule as getServerKey: an empty table or no row with a phone number
			// yields null.
			if (cursor != null && cursor.moveToFirst()){
				personal = new PersonalEntity();
				personal.personalPhoneNumber = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_PERSONAL_PHONE_NUMBER));
				personal.personalPubKey = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_PERSONAL_PUBLIC_KEY));
				personal.personalPriKey = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_PERSONAL_PRIVATE_KEY));
				personal.personalUserName = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_PERSONAL_USER_NAME));
				personal.lastLoginTime = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_PERSONAL_LAST_LOGIN_TIME));

				Log.e(TAG, "getPersonalInfo..personalPhoneNumber="+personal.personalPhoneNumber + "; personal.personalPubKey="+personal.personalPubKey);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch
		(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return personal;
	}

	/**
	 * A null phoneNumber inserts a new row; any other value updates the rows whose phone column
	 * equals it, with no insert fallback, so an unknown number changes nothing and returns false.
	 */
	public static boolean updatePersonalInfo(Context ctx,ContentValues contentValues, String phoneNumber){
		DBHelper dbHelper = new DBHelper(ctx);
		try {
			if(phoneNumber == null){
				return dbHelper.insertValues(DBSqlBuilder.PERSONAL_INFO_TABLE, contentValues);
			}else{
				// sqlEscapeString quotes the value and doubles inner single quotes, so "138"
				// becomes '138' and the clause reads personal_phone_num='138'; the result is true
				// when at least one row changed.
				return dbHelper.updateValues(DBSqlBuilder.PERSONAL_INFO_TABLE,contentValues, DBSqlBuilder.COL_PERSONAL_PHONE_NUMBER + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNumber)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch
		(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
//####################################################
//#######################Contact Table#######################
//####################################################

	
	public static List<ContactEntity> getAllContactDataInfo(Context ctx){
		DBHelper dbHelper = new DBHelper(ctx);
		ContactEntity contact = null;
		List<ContactEntity> contactList = new ArrayList<ContactEntity>();
		Cursor cursor = null;
		try{
			// Rows without a phone number are left out of the list.
			cursor = dbHelper.getCursor(DBSqlBuilder.CONTACT_INFO_TABLE, "where " + DBSqlBuilder.COL_CONTACT_PHONE_NUMBER + " is not null");
			if (cursor != null){
				// A fresh cursor sits before the first row, so moveToNext visits every row
				// starting with the first.
				while(cursor.moveToNext()){
					contact = new ContactEntity();
					contact.phoneNumber = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_PHONE_NUMBER));
					contact.sessionKey = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_SESSION_KEY));
					contact.userName = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_USER_NAME));
					contact.transKey = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_TRANS_KEY));
					contact.remark = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_REMARK_NAME));
					contact.cardtime = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_CARD_TIME));
					contactList.add(contact);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch
		(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Never null: an empty table or a failed query gives an empty list, and a failure partway
		// keeps the contacts read so far.
		return contactList;
	}
	
	//获取联系人 by phone number
	public static ContactEntity getContactDataInfo(Context ctx, String userID){
		DBHelper dbHelper = new DBHelper(ctx);

		ContactEntity contact = null;
		Cursor cursor = null;
		try{
			// String.valueOf turns a null userID into the text "null", so the query then looks for
			// that literal phone value instead of failing.
			cursor = dbHelper.getCursor(DBSqlBuilder.CONTACT_INFO_TABLE, "where " + DBSqlBuilder.COL_CONTACT_PHONE_NUMBER + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userID)));
			// If several contacts share the number, only the first row returned is used.
			if (cursor != null && cursor.moveToFirst()){
				contact = new ContactEntity();
				contact.phoneNumber = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_PHONE_NUMBER));
				contact.sessionKey = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_SESSION_KEY));
				contact.userName = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_USER_NAME));
				contact.transKey = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_TRANS_KEY));
				contact.remark = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_REMARK_NAME));
				contact.cardtime = cursor.getString(cursor.getColumnIndex(DBSqlBuilder.COL_CONTACT_CARD_TIME));

				Log.e(TAG, "getContactDataInfo..contact.phoneNumber="+contact.phoneNumber);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch
		(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contact;
	}
	
	//存储联系人 by phone number
	public static boolean updateContactDataInfo(Context ctx, ContentValues contentValues, String userID){
		DBHelper dbHelper = new DBHelper(ctx);
		try {
			if (userID == null){
				return dbHelper.insertValues(DBSqlBuilder.CONTACT_INFO_TABLE, contentValues);
			}else{
				return dbHelper.updateValues(DBSqlBuilder.CONTACT_INFO_TABLE,contentValues, DBSqlBuilder.COL_CONTACT_PHONE_NUMBER + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userID)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch
		(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	//删除联系人 by phone number
	public static boolean deleteContactDataInfo(Context ctx, String userID){
		DBHelper dbHelper = new DBHelper(ctx);
		try {
			// Removes every contact row whose phone number equals the escaped userID.
			dbHelper.deleteRow(DBSqlBuilder.CONTACT_INFO_TABLE,DBSqlBuilder.COL_CONTACT_PHONE_NUMBER + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(userID)));
		} catch (SQLException e) {
			e.printStackTrace();
		}catch
		(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//删除本地联系人及个人信息Table數據
	public static void deleteAllLocalData(Context ctx){
		DBHelper dbHelper = new DBHelper(ctx);
		try {
			// The tables are handled in this order, so an exception on the contact table skips the
			// personal table.
			dbHelper.deleteTable(DBSqlBuilder.CONTACT_INFO_TABLE);
			dbHelper.deleteTable(DBSqlBuilder.PERSONAL_INFO_TABLE);
		} catch(SQLException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
