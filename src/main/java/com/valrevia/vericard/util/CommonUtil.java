/*
 * Static helpers for Android screens and app data. They convert density-independent sizes to
 * pixels, apply a typeface across a view tree, convert ASCII text to full-width characters and
 * show or hide the soft keyboard. They also post or clear the friend-request notification and read
 * contacts from the phone's contact provider or the SIM. The only shared state is the lazily
 * created LiteOrm instance, which getLiteOrm builds once and returns on every later call.
 */
package com.valrevia.vericard.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.litesuits.orm.LiteOrm;
import com.valrevia.activity.FriendAddRequestActivity;
import com.valrevia.base.MyApplication;
import com.valrevia.entity.ContactsInfo;
import com.valrevia.vericard.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

	/**
	 * Created on the first getLiteOrm call and reused afterwards, so the database file name is
	 * fixed by whatever phone number was set at that moment.
	 */
	private static LiteOrm liteOrmSingle = null;

	/**
	 * Adding 0.5 before the truncating cast rounds to the nearest pixel; for example 3dp at
	 * density 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	// Applies the typeface to every TextView in the view tree
	public static void autoTypeface(View gView, Typeface tf) {
		// ViewGroup is tested first, so containers are walked depth-first, and every TextView
		// subclass (EditText, Button) found in the tree also receives the typeface.
		if (gView instanceof ViewGroup) {
			ViewGroup vg = ((ViewGroup) gView);
			int count = vg.getChildCount();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					autoTypeface(vg.getChildAt(i), tf);
				}
			}
		} else if (gView instanceof TextView) {
			((TextView) gView).setTypeface(tf);
		}
	}

	// Converts half-width characters to their full-width forms
	public static String ToSBC(String input) {
		// Input must not be null, since toCharArray is called on it directly.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// A space is mapped on its own to the ideographic space U+3000, because adding the
			// offset to it would give U+FF00 instead. Control characters have no full-width form
			// and stay as they are.
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > ' ' && c[i] < '\177') {
				// The offset 65248 (0xFEE0) moves printable ASCII 0x21 to 0x7E onto U+FF01 to
				// U+FF5E; for example 'A' (0x41) becomes U+FF21.
				c[i] = (char) (c[i] + 65248);

			}
		}
		return new String(c);
	}

	/**
	 * Any exception, such as a null service or null view, is swallowed, so the call then does
	 * nothing.
	 */
	public static void closeSoftInput(Context context, EditText edittext) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Same as the two-argument form, but the input service is looked up through the view's own
	 * context.
	 */
	public static void closeSoftInput(EditText edittext) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) edittext.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the input method to show the keyboard for this field with no flags; failures are
	 * silently ignored.
	 */
	public static void openSoftInput(Context context, EditText edittext) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(edittext, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * The debug flag is reapplied from Log.DEBUG on every call, not only when the instance is
	 * created.
	 */
	public static LiteOrm getLiteOrm() {
		if (liteOrmSingle == null) {
			liteOrmSingle = LiteOrm.newSingleInstance(MyApplication.context,
					com.valrevia.base.Runtime.PERSONAL_PHONE_NUMBER + "valrevia_request.db");
		}
		liteOrmSingle.setDebugged(Log.DEBUG);
		return liteOrmSingle;
	}

	/**
	 * The notification opens FriendAddRequestActivity as single-top. Request code 0 with
	 * FLAG_UPDATE_CURRENT reuses one PendingIntent, and notification id 1 makes each new request
	 * replace the previous one instead of stacking. The sender's name is placed in front of the
	 * fixed message text. Auto-cancel removes it once tapped.
	 */
	public static void sendFreindRequestNotification(Context context, String name) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, FriendAddRequestActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle("好友请求").setContentText(name + "请求与您加密聊天")
				.setContentIntent(contentIntent).setTicker(name + "请求与您加密聊天")
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true).setOngoing(false)
				.setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(R.mipmap.logo);
		notificationManager.notify(1, builder.build());
	}

	public static void clearFreindRequestNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, not only the friend-request
		// one with id 1.
		notificationManager.cancelAll();
	}

	/**
	 * Each row of the phone-number table becomes one ContactsInfo, so a contact with two numbers
	 * yields two entries. A null cursor gives an empty list.
	 */
	public static List<ContactsInfo> getLocalContactsInfos(Context context) {
		List<ContactsInfo> infoList = new ArrayList<ContactsInfo>();
		ContentResolver resolver = context.getContentResolver();
		String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID };
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				ContactsInfo info = new ContactsInfo();
				String phoneNumber = phoneCursor.getString(phoneCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Spaces and hyphens are stripped, so "555-123 4567" is stored as "5551234567".
				phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
				info.setContactsPhone(phoneNumber);
				String contactName = phoneCursor.getString(phoneCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				info.setContactsName(contactName);
				Long contactid = phoneCursor.getLong(phoneCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				Long photoid = phoneCursor.getLong(phoneCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
				// Only a positive photo id loads the contact's own photo through the contact URI;
				// any other value uses the launcher icon.
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
							resolver, uri);
					info.setBitmap(BitmapFactory.decodeStream(input));
				} else {
					info.setBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.mipmap.ic_launcher));
				}
				infoList.add(info);
			}
			phoneCursor.close();
		}
		return infoList;
	}

	/**
	 * Reads the SIM's stored contacts through the icc/adn provider, using its "name" and "number"
	 * columns. Numbers are stored exactly as read, without the stripping done for local contacts,
	 * and every entry gets the launcher icon. A null cursor gives an empty list.
	 */
	public static List<ContactsInfo> getSIMContactsInfos(Context context) {
		List<ContactsInfo> infoList = new ArrayList<ContactsInfo>();
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Uri uri = Uri.parse("content://icc/adn");
		ContentResolver cResolver = context.getContentResolver();
		Cursor cursor = cResolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return infoList;
		}
		while (cursor.moveToNext()) {
			ContactsInfo info = new ContactsInfo();
			info.setContactsName(cursor.getString(cursor.getColumnIndex("name")));
			info.setContactsPhone(cursor.getString(cursor.getColumnIndex("number")));
			info.setBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.ic_launcher));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

}
