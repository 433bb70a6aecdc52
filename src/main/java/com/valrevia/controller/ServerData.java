/*
 * Sends signed requests to the app's server and mirrors the replies into local state. Each public
 * method builds a map of fields plus a millisecond dateline, turns it into key and sign values
 * with KeyAndSign, and posts those with Runtime.KEY_TYPE as mode over a client-certificate TLS
 * connection. It then parses a JSON reply whose code is zero on success. Outcomes reach the caller
 * only through its Handler, as MsgWhat codes with text or an entity in obj and a case marker in
 * arg1. Accepted replies are written to the database through DBData and DBHelper and to Runtime's
 * static fields. Several flows chain further requests from inside callbacks: registration,
 * password change and password reset each run as a sequence of requests.
 */
package com.valrevia.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrevia.base.MyApplication;
import com.valrevia.base.Runtime;
import com.valrevia.database.DBData;
import com.valrevia.database.DBHelper;
import com.valrevia.entity.APairKey;
import com.valrevia.entity.ContactEntity;
import com.valrevia.entity.EncryptMsgEntitiy;
import com.valrevia.entity.KeyAndSign;
import com.valrevia.entity.MsgWhat;
import com.valrevia.entity.PersonalEntity;
import com.valrevia.entity.PushEntity;
import com.valrevia.entity.ResponseEntity;
import com.valrevia.entity.ServerKeyEntity;
import com.valrevia.entity.SyncContact;
import com.valrevia.entity.UserEntity;
import com.valrevia.imutils.AppUtils;
import com.valrevia.imutils.ServerUtils;
import com.valrevia.security.SecurityJDKAES;
import com.valrevia.smsecurity.SecuritySM4;
import com.valrevia.vericard.R;
import com.valrevia.vericard.util.Log;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All members are static and no instance is ever needed; the only state the class keeps itself is
 * the two key stores and the cached socket factory, while everything else lives in Runtime, the
 * database and the callers' handlers.
 */
public class ServerData {
	/**
	 * Log tag used by every Log call here; queryUser logs under its own tag through
	 * android.util.Log instead.
	 */
	private static final String TAG = "--ServerData--";
	/**
	 * Opens the client PKCS12 store; getSocketFactory also passes it to SSLSocketFactory as the
	 * password of the private key inside that store, so the store's key must use the same one.
	 */
	private static final String KEY_STORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
	/**
	 * Opens the BKS trust store that lists the server certificates the client accepts.
	 */
	private static final String KEY_STORE_TRUST_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
	/**
	 * Both stores are filled only inside getSocketFactory and stay in these static fields
	 * afterwards; nothing else in the class reads them.
	 */
	private static KeyStore keyStore;
	private static KeyStore trustStore;
	/**
	 * Null until the first successful build; getAsyncHttpClient hands this one instance to every
	 * client it creates.
	 */
	private static SSLSocketFactory socketFactory;
	/**
	 * Type names for KeyStore.getInstance; the bks type needs a provider for the Bouncy Castle
	 * keystore format, which the Android platform includes.
	 */
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";
	private static final String KEY_STORE_TYPE_BKS = "bks";

	// Client certificate (PKCS12) plus trusted server certificate (BKS), built once and cached.
	private static SSLSocketFactory getSocketFactory() {
		// The cached factory short-circuits every later call, so the raw resources are read once
		// per process unless an earlier build failed.
		if (socketFactory != null)
			return socketFactory;
		try {
			// KeyStore.getInstance throws KeyStoreException when no provider offers the type; that
			// lands in the catch below and the method returns null without caching anything.
			keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
			trustStore = KeyStore.getInstance(KEY_STORE_TYPE_BKS);
			// Both raw resources are opened before either store is loaded; a missing resource
			// throws an unchecked exception that none of the catches below handle, so it reaches
			// the caller.
			InputStream in = MyApplication.context.getResources().openRawResource(R.raw.client);
			InputStream trustIn = MyApplication.context.getResources().openRawResource(R.raw.server_bks_v1);
			// A load failure such as a wrong password or a damaged file is only printed, and
			// construction still goes ahead with the stores as they are. The streams are closed in
			// every case, each close guarded separately so one failing close cannot skip the
			// other.
			try {
				keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
				trustStore.load(trustIn, KEY_STORE_TRUST_PASSWORD.toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
				try {
					trustIn.close();
				} catch (Exception e) {
				}
			}
			// The factory offers the client's own certificate and accepts only servers whose chain
			// leads to a certificate in the BKS store. If it throws one of the four exceptions
			// caught below, socketFactory stays null and the next call starts over.
			socketFactory = new SSLSocketFactory(keyStore,KEY_STORE_PASSWORD, trustStore);
			// Strict verification requires the server's host name to match a name in its
			// certificate, with a wildcard covering one label only.
			socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns null after a failed build, and getAsyncHttpClient passes that null on to
		// setSSLSocketFactory unchanged.
		return socketFactory;
	}

	/**
	 * A new client is made for every request, but all of them share the one cached socket factory
	 * and the same fixed user agent header.
	 */
	public static AsyncHttpClient getAsyncHttpClient() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("USER-AGENT", "Android");
		client.setSSLSocketFactory(getSocketFactory());
		return client;
	}

	/**
	 * Fetches the server's keys and stores them in Runtime and the database; the outcome is
	 * SERVER_KEY_INIT_SUCCESS or SERVER_KEY_INIT_FAILED. This is the only request here whose mode
	 * and dateline go out as plain form fields instead of through KeyAndSign.
	 */
	public static void getServerKey(final Context context, final Handler handler) {
		System.out.print("getServerCode...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_KEY);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		// mode decides which key the server must return; jsonServerPaser reads a different result
		// field for each of the values 0, 1 and 2.
		params.add("mode",""+Runtime.KEY_TYPE);
		params.add("dateline", String.valueOf(System.currentTimeMillis()));
		// onSuccess means the HTTP exchange itself succeeded; a reply with a non-zero code still
		// arrives there and the parser turns it into a failure message.
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_KEY, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.print("responseBody="+new String(responseBody));
						jsonServerPaser(context, handler, new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Transport failures carry the localized server error text in obj so the
						// caller can show it as is.
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.SERVER_KEY_INIT_FAILED;
						msg.obj = MyApplication.gainContext().getResources().getString(R.string.serverError);
						handler.sendMessage(msg);
						error.printStackTrace();
					}
				});
	}

	/**
	 * Parses the key reply of the form code, result, reason. With code 0 it copies the key for the
	 * current mode, the card key and the sign key into Runtime and the database. Success is
	 * reported only if the database write succeeds.
	 */
	private static void jsonServerPaser(Context context, Handler handler,
			String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			// code is read as a string and converted, so both "0" and 0 in the JSON give the value
			// 0.
			int code = Integer.parseInt(jsonObj.getString("code"));
			if (code == 0) {
				// getString yields the JSON text of result whether it arrives as a nested object
				// or as a string holding an object, and the tokenizer parses that text again; a
				// result that is not an object fails the cast.
				JSONObject resultObj = (JSONObject) new JSONTokener(
						jsonObj.getString("result")).nextValue();
				ServerKeyEntity entity = new ServerKeyEntity();
				// At most one of these branches runs: mode 0 needs server_aes_key, 1 needs
				// server_pub_key and 2 needs server_sm4_key. Each stores its value in the same
				// Runtime slot, and any other mode leaves serverPubKey unset.
				if (Runtime.KEY_TYPE == 0) {
					entity.serverPubKey = resultObj.getString("server_aes_key");
					Runtime.setServerPubKey(entity.serverPubKey);
				}
				if (Runtime.KEY_TYPE == 1) {
					entity.serverPubKey = resultObj.getString("server_pub_key");
					Runtime.setServerPubKey(entity.serverPubKey);
				}
				if (Runtime.KEY_TYPE == 2) {
					entity.serverPubKey = resultObj.getString("server_sm4_key");
					Runtime.setServerPubKey(entity.serverPubKey);
				}
				// The card and sign keys are read in every mode. If either is missing, getString
				// throws and the caller gets the unknown error text, while the Runtime setters
				// that already ran keep their new values.
				entity.serverCardKey = resultObj.getString("server_card_key");
				Runtime.setServerCardKey(entity.serverCardKey);
				entity.serverSignKey = resultObj.getString("server_sign_key");
				Runtime.setServerSignKey(entity.serverSignKey);
				// Runtime is updated before the database, so a failed write is reported with a
				// fixed English text while the keys stay in Runtime for this process.
				if (DBData.updateServerKey(context, entity)) {
					handler.sendEmptyMessage(MsgWhat.SERVER_KEY_INIT_SUCCESS);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = MsgWhat.SERVER_KEY_INIT_FAILED;
					msg.obj = "Init local database Failed!";
					handler.sendMessage(msg);
				}
			} else {
				// For a non-zero code the server's reason text is passed on unchanged; a reply
				// without reason goes to the catch instead.
				Message msg = handler.obtainMessage();
				msg.what = MsgWhat.SERVER_KEY_INIT_FAILED;
				msg.obj = jsonObj.getString("reason");
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			// Malformed JSON or any missing field ends here with the generic unknown error text.
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.SERVER_KEY_INIT_FAILED;
			msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for a verification code for phoneNumber. The reply goes to
	 * jsonVerifyCodePaser and ends as SERVER_VERIFY_CODE or SERVER_VERIFY_CODE_FAILED.
	 */
	public static void sendMessage(final Context context,
			final Handler handler, String url, final String phoneNumber) {
		// url arrives as a path relative to the server base, unlike the other methods, which take
		// their path from ServerUtils.
		url = ServerUtils.SERVER_BASE_NAME + url;
		Log.e(TAG, "snedMessage...url="+url);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		// The map itself is never posted: only the key and sign values KeyAndSign builds from it
		// are sent, plus mode. A field therefore has to go into the map, not into params, to be
		// part of the signed request.
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e(TAG, "sendMessage responseBode Log="+new String(responseBody));
				Log.d(TAG, new String(responseBody));
				jsonVerifyCodePaser(context, handler, new String(responseBody));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msg = handler.obtainMessage();
				msg.what = MsgWhat.SERVER_VERIFY_CODE_FAILED;
				msg.obj = MyApplication.gainContext().getResources().getString(R.string.serverError);
				handler.sendMessage(msg);
				error.printStackTrace();
			}
		});
	}

	/**
	 * Hands the verification code to the caller as a string in obj, or reports a failure with the
	 * server's reason.
	 */
	private static void jsonVerifyCodePaser(Context context, Handler handler,
			String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			final String code = jsonObj.getString("code");
			if (Integer.parseInt(code) == 0) {
				JSONObject resultObj = (JSONObject) new JSONTokener(
						jsonObj.getString("result")).nextValue();
				// verifycode must be present in the nested result; its absence is reported as the
				// unknown error.
				final String verifycode = resultObj.getString("verifycode");
				Message msg = handler.obtainMessage();
				msg.what = MsgWhat.SERVER_VERIFY_CODE;
				msg.obj = verifycode;
				handler.sendMessage(msg);
			}else {
				Message msg = handler.obtainMessage();
				msg.what = MsgWhat.SERVER_VERIFY_CODE_FAILED;
				// get rather than getString, so obj holds whatever JSON value reason has, usually
				// a String; a missing reason throws and becomes the unknown error.
				msg.obj = jsonObj.get("reason");
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.SERVER_VERIFY_CODE_FAILED;
			msg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}
	/**
	 * Registers a new account and, on success, chains saveUserPrivateKey. The whole flow ends in
	 * REGIST_USER_INFO_SUCCESS from that second step or REGIST_USER_INFO_FAILED from any step.
	 */
	public static void regiesterUserInfo(final Context context, final Handler handler,
			final String phoneNumber, final String userName, String pwd) {
		Log.e(TAG, "regiesterUserInfo...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_REGIST_URL);
		// Stored first because the password placed in the map below is read back through
		// Runtime.getLoginPassword() rather than taken from pwd directly.
		Runtime.setLoginInfo(context, phoneNumber, pwd);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		maps.put("nickname", userName);
		maps.put("password", Runtime.getLoginPassword());
		// If the public key, or the private key Runtime returns for it, is missing or empty, a
		// fresh personal key pair is created before anything is sent.
		if (Runtime.PERSONAL_PUBLIC_KEY == null || Runtime.PERSONAL_PUBLIC_KEY.equals("")
				|| Runtime.getSecurityPersonalPrivateKey(Runtime.PERSONAL_PUBLIC_KEY) == null
				|| Runtime.getSecurityPersonalPrivateKey(Runtime.PERSONAL_PUBLIC_KEY)
						.equals(""))
			Runtime.createPersonalKeys();
		// Same test after creation: if either value is still missing or empty, registration stops
		// with a failure and no request is made.
		if (Runtime.PERSONAL_PUBLIC_KEY == null || Runtime.PERSONAL_PUBLIC_KEY.equals("")
				|| Runtime.getSecurityPersonalPrivateKey(Runtime.PERSONAL_PUBLIC_KEY) == null
				|| Runtime.getSecurityPersonalPrivateKey(Runtime.PERSONAL_PUBLIC_KEY)
						.equals("")) {
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.REGIST_USER_INFO_FAILED;
			msg.obj = MyApplication.gainContext().getResources().getString(R.string.register_failed);
			handler.sendMessage(msg);
			return;
		}
		// Only the public key goes with the registration; the private key follows in
		// saveUserPrivateKey once the account exists.
		maps.put("personalpubkey", Runtime.PERSONAL_PUBLIC_KEY);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		// type 0 marks a registration; userLogin sends type 1.
		maps.put("type", "0");
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_REGIST_URL, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.e(TAG,"sendMessage responseBode Log="+ new String(responseBody));

						try {
							JSONObject jsonObj = new JSONObject(new String(
									responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							// On success the personal row is written with name, phone, both keys
							// and the local login time. Runtime's phone and name are set before
							// the write, so they stay set even if the write fails.
							if (code == 0) {
								ContentValues values = new ContentValues();
								values.put("personal_user_name", userName);
								values.put("personal_phone_num", phoneNumber);
								Runtime.PERSONAL_PHONE_NUMBER = phoneNumber;
								Runtime.PERSONAL_USER_NAME = userName;
								values.put("personal_public_key",
										Runtime.PERSONAL_PUBLIC_KEY);
								values.put("personal_private_key", Runtime
										.getSecurityPersonalPrivateKey(Runtime.PERSONAL_PUBLIC_KEY));

								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String curTime = dateFormat
										.format(new java.util.Date());
								values.put("personal_last_login_time", curTime);
								// null goes where other updates pass a phone number; userLogin
								// uses the same form when it writes a complete personal row.
								if (DBData.updatePersonalInfo(context, values,
										null)) {
									// The private key upload starts only after the local row
									// exists, since that step updates the row by phone number.
									saveUserPrivateKey(context, handler,
											phoneNumber);
								} else {
									// A failure still queued but not yet delivered is dropped
									// first, so one delayed failure without obj reaches the
									// handler a second later.
									handler.removeMessages(MsgWhat.REGIST_USER_INFO_FAILED);
									handler.sendEmptyMessageDelayed(
											MsgWhat.REGIST_USER_INFO_FAILED,
											1000);
								}
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.REGIST_USER_INFO_FAILED;
								msg.obj = MyApplication.gainContext()
										.getResources()
										.getString(R.string.register_failed);
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.REGIST_USER_INFO_FAILED;
							msg.obj = MyApplication
									.gainContext()
									.getResources()
									.getString(R.string.register_failed);
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.REGIST_USER_INFO_FAILED;
						msg.obj = MyApplication.gainContext().getResources()
								.getString(R.string.register_failed);
						handler.sendMessage(msg);
						error.printStackTrace();
					}

				});
	}

	/**
	 * Uploads the personal private key for phoneNumber, then writes the same value into the local
	 * personal row; it is the second half of registration.
	 */
	public static void saveUserPrivateKey(final Context context,
			final Handler handler, final String phoneNumber) {
		Log.e(TAG, "saveUserPrivateKey...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_PERSONAL_PRIVATE_URL);
		// Only the public key is checked here, because it is the lookup argument for the private
		// key on the following lines.
		if (Runtime.PERSONAL_PUBLIC_KEY == null) {
			Message msg2 = handler.obtainMessage();
			msg2.what = MsgWhat.REGIST_USER_INFO_FAILED;
			msg2.obj = MyApplication.gainContext().getResources()
					.getString(R.string.register_failed);
			handler.sendMessage(msg2);
			return;
		}
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		// The value sent is exactly what Runtime returns for the current public key, and the same
		// value is written locally on success.
		maps.put("personalprivkey",
				Runtime.getSecurityPersonalPrivateKey(Runtime.PERSONAL_PUBLIC_KEY));
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_PERSONAL_PRIVATE_URL, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.e(TAG, "saveUserPrivateKey responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(
									responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							if (code == 0) {
								Log.e(TAG, "saveUserPrivateKey success。");
								ContentValues values = new ContentValues();
								values.put(
										"personal_private_key",
										Runtime.getSecurityPersonalPrivateKey(Runtime.PERSONAL_PUBLIC_KEY));

								if (DBData.updatePersonalInfo(context, values,
										phoneNumber)) {
									// A pending success is removed first, so repeated replies
									// within the delay still produce one REGIST_USER_INFO_SUCCESS,
									// posted 100 ms later.
									handler.removeMessages(MsgWhat.REGIST_USER_INFO_SUCCESS);
									handler.sendEmptyMessageDelayed(
											MsgWhat.REGIST_USER_INFO_SUCCESS, 100);
									return;
								}
								// Reached only when the server accepted the key but the local
								// write failed.
								Message msg2 = handler.obtainMessage();
								msg2.what = MsgWhat.REGIST_USER_INFO_FAILED;
								msg2.obj = MyApplication.gainContext()
										.getResources()
										.getString(R.string.register_failed);
								handler.sendMessage(msg2);
							} else {
								// A refusal passes the server's reason on; a reply without reason
								// goes to the catch below.
								Message msg2 = handler.obtainMessage();
								msg2.what = MsgWhat.REGIST_USER_INFO_FAILED;
								msg2.obj = jsonObj.getString("reason");
								handler.sendMessage(msg2);
							}
						} catch (JSONException e) {
							Message msg2 = handler.obtainMessage();
							msg2.what = MsgWhat.REGIST_USER_INFO_FAILED;
							msg2.obj = MyApplication.gainContext()
									.getResources()
									.getString(R.string.register_failed);
							handler.sendMessage(msg2);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						error.printStackTrace();
						Message msg2 = handler.obtainMessage();
						msg2.what = MsgWhat.REGIST_USER_INFO_FAILED;
						msg2.obj = MyApplication.gainContext().getResources()
								.getString(R.string.register_failed);
						handler.sendMessage(msg2);
					}

				});
	}

	/**
	 * Logs in with phone and password. On success it posts LOGIN_SUCCESS with the phone in obj and
	 * arg1 marking which path ran. On failure it posts LOGIN_FAILED with arg1 set to the server
	 * code, or to -1 for a transport failure.
	 */
	public static void userLogin(final Context context, final Handler handler,
			final String phoneNumber, final String pwd) {
		Log.e(TAG, "userLogin...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_USER_LOGIN_URL);
		// Saved first so Runtime.getLoginPassword() below yields the value for this password; it
		// is saved again after a successful reply.
		Runtime.setLoginInfo(context, phoneNumber, pwd);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		maps.put("password", Runtime.getLoginPassword());
		// type 1 marks a login; the app version, OS and device model go into the signed map
		// alongside it.
		maps.put("type", "1");
		maps.put("appversion", AppUtils.getVersionName(context));
		maps.put("deviceos", AppUtils.getOS());
		maps.put("devicename", AppUtils.getModel());
		maps.put("verifysign", "0");
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		Log.d(TAG,JSON.toJSONString(params));
		Log.e(TAG,Runtime.getServerPubKey());
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_USER_LOGIN_URL, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.e(TAG,"userLogin responseBode Log="+ new String(responseBody));
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String curTime = dateFormat.format(new java.util.Date());
						try {
							JSONObject jsonObj = new JSONObject(new String(responseBody));
							int code = Integer
									.parseInt(jsonObj.getString("code"));
							if (code == 0) {
								Log.e(TAG,"userLogin success。Runtime.LOGIN_TYPE="+Runtime.LOGIN_TYPE);
								// The local personal row decides the success path. With LOGIN_TYPE
								// 0 and a stored row that has a phone number, only the name is
								// refreshed; otherwise the keys are restored from the reply.
								PersonalEntity personal = DBData.getPersonalInfo(context);
								if (Runtime.LOGIN_TYPE == 0
										&& personal != null
										&& personal.personalPhoneNumber != null) {
									JSONObject resultObj = (JSONObject) new JSONTokener(
											jsonObj.getString("result"))
											.nextValue();
									String userName = resultObj.getString("username");
									ContentValues values = new ContentValues();
									values.put("personal_user_name", userName);
									// Only the name column is rewritten, keyed by the phone that
									// just logged in; the stored keys stay as they are and the
									// result of the update is not checked.
									DBData.updatePersonalInfo(context,
											values, phoneNumber);
									Runtime.setLoginInfo(context, phoneNumber, pwd);
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.LOGIN_SUCCESS;
									// arg1 -1 marks the refresh-only path, sent at once; the full
									// restore below uses 13 and a one-second delay.
									msg.arg1 = -1;
									msg.obj = phoneNumber;
									handler.sendMessage(msg);
									return;
								}
								// Full restore: the reply must also carry personalpubkey and
								// personalprivkey, and a missing one throws and is reported as a
								// server error.
								JSONObject resultObj = (JSONObject) new JSONTokener(
										jsonObj.getString("result"))
										.nextValue();
								final String userName = resultObj
										.getString("username");
								final String personalpubkey = resultObj
										.getString("personalpubkey");
								final String personalprivkey = resultObj
										.getString("personalprivkey");
								Runtime.PERSONAL_USER_NAME = userName;

								ContentValues values = new ContentValues();
								values.put("personal_user_name", userName);
								values.put("personal_phone_num", phoneNumber);
								values.put("personal_public_key", personalpubkey);
								values.put("personal_private_key",personalprivkey);

								// Written with null as the key argument, the same form
								// registration uses for a complete personal row.
								if (DBData.updatePersonalInfo(context, values,null)) {
									Runtime.setLoginInfo(context, phoneNumber,pwd);
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.LOGIN_SUCCESS;
									// 13 tells the caller that keys were restored from the server;
									// the message is delivered after one second.
									msg.arg1 = 13;
									msg.obj = phoneNumber;
									handler.sendMessageDelayed(msg, 1000);

								} else {
									Message msg2 = handler.obtainMessage();
									msg2.what = MsgWhat.LOGIN_FAILED;
									msg2.obj = MyApplication.gainContext()
											.getResources()
											.getString(R.string.login_failed);
									handler.sendMessage(msg2);
								}
							} else {
								// Any non-zero code wipes all local data and sets LOGIN_TYPE to 1,
								// so the next successful login takes the full restore path even
								// for a user who had a local row.
								DBData.deleteAllLocalData(context);
								Runtime.LOGIN_TYPE = 1;
								// For codes 11, 12 and 13 the result carries a count and a
								// dateline, which Runtime records as the login failure state. If
								// that result is missing, the catch reports a server error instead
								// of the reason.
								if (code == 11||code==12
										||code==13) {
									JSONObject resultObj = (JSONObject) new JSONTokener(jsonObj.getString("result")).nextValue();
									int count = resultObj.getInt("count");
									String dateline = resultObj.getString("dateline");
									Runtime.updateLoginFailedCount(context, count, dateline);
								}
								Message msg2 = handler.obtainMessage();
								msg2.what = MsgWhat.LOGIN_FAILED;
								// arg1 carries the raw server code so the caller can tell refusals
								// apart; code 12 gives arg1 12 with the reason text in obj.
								msg2.arg1 = code;
								msg2.obj = jsonObj.getString("reason");
								handler.sendMessage(msg2);
							}
						} catch (JSONException e) {
							Message msg2 = handler.obtainMessage();
							msg2.what = MsgWhat.LOGIN_FAILED;
							msg2.obj = context.getString(R.string.server_error);
							handler.sendMessage(msg2);
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Message msg2 = handler.obtainMessage();
						msg2.what = MsgWhat.LOGIN_FAILED;
						// -1 in arg1 separates a transport failure from a refusal, whose arg1 is
						// the server code.
						msg2.arg1 = -1;
						msg2.obj = context.getString(R.string.server_error);
						handler.sendMessage(msg2);
					}
				});
	}

	/**
	 * Asks the server whether a relation between the two numbers exists and whether it was agreed.
	 * Callers get CHECK_CREATE_CONTACT_EXIT_BUT_NOT_AGREE or CHECK_CREATE_CONTACT_EXIT_BUT_AGREE;
	 * for code 12 they instead get a local deletion reported as SYNC_SINGLE_CONTACT_SUCCESS.
	 */
	public static void checkContactExist(final Context context, final Handler handler, 
			final String _sendPhoneNumber, final String _receivePhoneNumber) {
		Log.e(TAG, "checkContactExist...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_CHECK_CONTACT);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("sendaccountmobile", _sendPhoneNumber);
		maps.put("receiveraccountmobile", _receivePhoneNumber);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_CHECK_CONTACT, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG, "checkContactExist responseBode Log="+ new String(responseBody));
						// Runtime's session key map is cleared for every reply the client accepts,
						// before the body is even parsed.
						Runtime.clearSessionKeysMap();
						try {
							JSONObject jsonObj = new JSONObject(new String(
									responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							// Code 12 removes the local row of the sending number. A message with
							// arg1 -4 follows only if a row was deleted; when nothing was deleted
							// the handler hears nothing.
							if (code == 12) {
								DBHelper helper = new DBHelper(context);
								// The number is embedded in the SQL condition as a quoted literal
								// with every single quote doubled, so 12'34 becomes '12''34'; a
								// null number becomes the text null.
								boolean ret = helper
										.deleteRow(
												"contact_info_table",
												"contact_phone_number"
														+ "='"
														+ String.valueOf(_sendPhoneNumber).replace("'", "''")
														+ "'");
								if (ret) {
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.SYNC_SINGLE_CONTACT_SUCCESS;
									msg.arg1 = -4;
									handler.sendMessage(msg);
								}
								return;
							}else if (code == 0) {
								JSONObject resultObj = (JSONObject) new JSONTokener(jsonObj.getString("result")).nextValue();
								int state = resultObj.getInt("state");
								String cardtime = resultObj.getString("cardtime");
								Log.e(TAG,"checkContactExist..state="+state+"; cardtime="+cardtime);
								// state 0 means the relation exists but is not yet agreed, and any
								// other value counts as agreed. cardtime is only logged, but its
								// absence still throws.
								if (state == 0) {
									handler.sendEmptyMessage(MsgWhat.CHECK_CREATE_CONTACT_EXIT_BUT_NOT_AGREE);
								}else {
									handler.sendEmptyMessage(MsgWhat.CHECK_CREATE_CONTACT_EXIT_BUT_AGREE);
								}
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Every other code and any JSON error fall through to the agreed answer,
						// so callers get EXIT_BUT_AGREE unless the server says state 0 or code 12.
						handler.sendEmptyMessage(MsgWhat.CHECK_CREATE_CONTACT_EXIT_BUT_AGREE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.CREATE_CONTACT_FAILED;
						msg.obj = context.getString(R.string.server_error);
						msg.arg1 = -1;
						handler.sendMessage(msg);
						// A transport failure sends two messages in order: CREATE_CONTACT_FAILED
						// with arg1 -1, then EXIT_BUT_AGREE.
						handler.sendEmptyMessage(MsgWhat.CHECK_CREATE_CONTACT_EXIT_BUT_AGREE);
					}

				});
	}
	/**
	 * Sends the first half of the contact handshake, from msg's sender to its receiver with its
	 * card time; jsonCreateContactParser stores the sender as a local contact on success.
	 */
	public static void createNewContactsAToB(final Context context, final Handler handler, final EncryptMsgEntitiy msg) {
		Log.e(TAG, "createNewContacts...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_CONTACTS_CREEATE);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("sendaccountmobile", msg.sendPhoneNumber);
		maps.put("receiveraccountmobile", msg.receivePhoneNumber);
		// The card time travels in the signed map and is also written to the local row by the
		// parser.
		maps.put("cardtime", msg.cardTime);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		Log.e(TAG, "createNewContacts msg.cardTime="+msg.cardTime);
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_CONTACTS_CREEATE, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						Log.e(TAG, "createNewContacts responseBode Log="+ new String(responseBody));
						jsonCreateContactParser(context, handler, msg, new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.CREATE_CONTACT_FAILED;
						msg.obj = context.getString(R.string.server_error);
						msg.arg1 = -1;
						handler.sendMessage(msg);
					}

				});
	}

	/**
	 * On code 0 it stores or refreshes the local contact for msg.sendPhoneNumber. Codes 12 and 13
	 * are reported as successes without touching the database, and other codes fail. Successes
	 * carry msg itself in obj and arrive after 100 ms.
	 */
	private static void jsonCreateContactParser(final Context context,
			final Handler handler,
			final EncryptMsgEntitiy msg, String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			int code = Integer.parseInt(jsonObj.getString("code"));
			if (code == 0) {
				// A request whose sender is this device's own number is refused locally even
				// though the server accepted it.
				if (msg.sendPhoneNumber.equals(Runtime.PERSONAL_PHONE_NUMBER)) {
					Message sendMsg = handler.obtainMessage();
					sendMsg.what = MsgWhat.CREATE_CONTACT_FAILED;
					sendMsg.obj = context.getString(R.string.regist_failed_with_same_mobile);
					handler.sendMessage(sendMsg);
					return;
				}
				// New contact: the full row is inserted with msg's transfer key and the session
				// key set to notsynchronized. backupSessionKeyToServer and the password change
				// check for that marker before using the key.
				ContactEntity contact = DBData.getContactDataInfo(context, msg.sendPhoneNumber);
				if (contact == null) {
					ContentValues values = new ContentValues();
					values.put("contact_user_name", msg.sendUserName);
					values.put("contact_phone_number", msg.sendPhoneNumber);
					values.put("contact_card_time", msg.cardTime);
					values.put("contact_trans_key",msg.transKey);
					values.put("contact_session_key", "notsynchronized");
					if (DBData.updateContactDataInfo(context, values,null)) {
						Message sendMsg = handler.obtainMessage();
						sendMsg.what = MsgWhat.CREATE_CONTACT_SUCCESS;
						sendMsg.obj = msg;
						handler.sendMessageDelayed(sendMsg, 100);
					} else {
						Message sendMsg = handler.obtainMessage();
						sendMsg.what = MsgWhat.CREATE_CONTACT_FAILED;
						sendMsg.obj = context.getString(R.string.regist_failed_with_save_contact_failed);
						handler.sendMessage(sendMsg);
					}
				} else {
					// Existing contact: name and number stay, while the card time and transfer key
					// are replaced and the session key goes back to notsynchronized, dropping any
					// key agreed earlier.
					ContentValues values = new ContentValues();
					values.put(
							"contact_card_time",
							msg.cardTime);
					values.put("contact_trans_key",msg.transKey);
					values.put("contact_session_key","notsynchronized");
					if (DBData.updateContactDataInfo(context, values,msg.sendPhoneNumber)) {
						Message sendMsg = handler.obtainMessage();
						sendMsg.what = MsgWhat.CREATE_CONTACT_SUCCESS;
						sendMsg.obj = msg;
						handler.sendMessageDelayed(sendMsg, 100);
					} else {
						Message sendMsg = handler.obtainMessage();
						sendMsg.what = MsgWhat.CREATE_CONTACT_FAILED;
						sendMsg.obj = context.getString(R.string.regist_failed_with_save_contact_failed);
						handler.sendMessage(sendMsg);
					}
				}
			} else {
				// 12 and 13 arrive as CREATE_CONTACT_SUCCESS with arg1 equal to the code, so the
				// caller can tell them from a real creation, whose arg1 is 0.
				if (code == 12) {
					Message updateMsg = handler.obtainMessage();
					updateMsg.what = MsgWhat.CREATE_CONTACT_SUCCESS;
					updateMsg.obj = msg;
					updateMsg.arg1 = 12;
					handler.sendMessageDelayed(updateMsg, 100);
					return;
				}else if(code==13){
					Message updateMsg = handler.obtainMessage();
					updateMsg.what = MsgWhat.CREATE_CONTACT_SUCCESS;
					updateMsg.obj = msg;
					updateMsg.arg1 = 13;
					handler.sendMessageDelayed(updateMsg, 100);
					return;
				}
				// Any other non-zero code fails with the server's reason.
				Message sendMsg = handler.obtainMessage();
				sendMsg.what = MsgWhat.CREATE_CONTACT_FAILED;
				sendMsg.obj = jsonObj.getString("reason");
				handler.sendMessage(sendMsg);
			}
		} catch (JSONException e) {
			Message sendMsg = handler.obtainMessage();
			sendMsg.what = MsgWhat.CREATE_CONTACT_FAILED;
			sendMsg.obj = context.getString(R.string.server_error);
			handler.sendMessage(sendMsg);
			e.printStackTrace();
		}

	}

	/**
	 * Sends the second half of the handshake, marking the relation agreed with state 1; on success
	 * jsonCreateResponseContactParser makes sure the receiving number exists as a local contact.
	 */
	public static void createResponseContactsBToA(final Context context,
			final Handler handler, final EncryptMsgEntitiy msg) {
		Log.e(TAG, "createResponseContacts...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_CONTACTS_AGREE_CREATEER);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("sendaccountmobile", msg.sendPhoneNumber);
		maps.put("receiveraccountmobile", msg.receivePhoneNumber);
		maps.put("cardtime", msg.cardTime);
		maps.put("state", "1");
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_CONTACTS_AGREE_CREATEER, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// As in checkContactExist, Runtime's session key map is cleared on every
						// reply the client accepts.
						Runtime.clearSessionKeysMap();
						Log.e(TAG, "createResponseContacts responseBode Log="
								+ new String(responseBody));
						jsonCreateResponseContactParser(context, handler, msg,
								new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message msg2 = handler.obtainMessage();
						msg2.what = MsgWhat.CREATE_RESPONSE_CONTACT_FAILED;
						msg2.obj = context.getString(R.string.server_error);
						handler.sendMessage(msg2);
						error.printStackTrace();
					}

				});
	}

	/**
	 * On code 0 it inserts the receiver as a new contact whose session key is notsynchronized.
	 * Unlike the first half, no card time is stored.
	 */
	private static void jsonCreateResponseContactParser(final Context context,
			final Handler handler,
			final EncryptMsgEntitiy msg, String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			int code = Integer.parseInt(jsonObj.getString("code"));
			if (code == 0) {
				ContactEntity contact = DBData.getContactDataInfo(context,msg.receivePhoneNumber);
				if (contact == null) {
					ContentValues values = new ContentValues();
					values.put("contact_user_name",msg.receiverUserName);
					values.put("contact_phone_number",msg.receivePhoneNumber);
					values.put("contact_trans_key",msg.transKey);
					values.put("contact_session_key","notsynchronized");
					if (DBData.updateContactDataInfo(context, values,null)) {
						Message sendMsg = handler.obtainMessage();
						sendMsg.what = MsgWhat.CREATE_RESPONSE_CONTACT_SUCCESS;
						sendMsg.obj = msg;
						handler.sendMessageDelayed(sendMsg, 100);
					} else {
						// A failed insert is reported without obj, so the caller has no text to
						// show.
						Message sendMsg = handler.obtainMessage();
						sendMsg.what = MsgWhat.CREATE_RESPONSE_CONTACT_FAILED;
						handler.sendMessage(sendMsg);
					}
				} else {
					// An existing row is left untouched and the handshake is still reported as
					// successful.
					Message sendMsg = handler.obtainMessage();
					sendMsg.what = MsgWhat.CREATE_RESPONSE_CONTACT_SUCCESS;
					sendMsg.obj = msg;
					handler.sendMessageDelayed(sendMsg, 100);
				}
			} else {
				// Refusal passes the server's reason on.
				Message sendMsg = handler.obtainMessage();
				sendMsg.what = MsgWhat.CREATE_RESPONSE_CONTACT_FAILED;
				sendMsg.obj = jsonObj.getString("reason");
				handler.sendMessage(sendMsg);
			}
		} catch (JSONException e) {
			System.out.print(e.getMessage());
			Message sendMsg = handler.obtainMessage();
			sendMsg.what = MsgWhat.CREATE_RESPONSE_CONTACT_FAILED;
			sendMsg.obj = context.getString(R.string.server_error);
			handler.sendMessage(sendMsg);
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the contact row for one number locally and sends no request. The handler is not used
	 * and every exception is printed and swallowed, so the caller cannot learn whether a row was
	 * removed. The session key exchange calls it to undo a contact after a failure.
	 */
	public static void deleteResponseContactsBToA(final Context context,
			final Handler handler, String contactPhoneNumber) {
		try {
			DBHelper helper = new DBHelper(context);
			String whereClause = "contact_phone_number" + "='"
					+ String.valueOf(contactPhoneNumber).replace("'", "''") + "'";
			helper.deleteRow("contact_info_table", whereClause);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new session key for the relation with msg.receivePhoneNumber and uploads it
	 * wrapped with msg's transfer key. The plain key is passed to jsonSendToServerSessionKeyParser
	 * so it can be stored locally under the personal security key.
	 */
	public static void sendSessionKeyToServer(final Context context,
			final Handler handler, final EncryptMsgEntitiy msg) {
		Log.e(TAG, "sendToServerSessionKey...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_SEND_SISSION_KEY);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("sendaccountmobile", msg.sendPhoneNumber);
		maps.put("receiveraccountmobile", msg.receivePhoneNumber);
		String sessionKey = "";
		// The plain key leaves this method only in encrypted form; realSessionKey keeps it for the
		// success callback.
		String tempSessionKey = Runtime.getNewSessionKey();
		// Mode 0 wraps with AES and mode 2 with SM4, both keyed by the transfer key; any other
		// mode leaves sessionKey as the empty string.
		if (Runtime.KEY_TYPE == 0){
			sessionKey = SecurityJDKAES.jdkAESEncrypt(tempSessionKey,
					msg.transKey);
		}
		if (Runtime.KEY_TYPE == 2){
			sessionKey = SecuritySM4.encrypt(tempSessionKey, msg.transKey);
		}
		Log.e(TAG, "sendSessionKeyToServer...trans sessionkey="+sessionKey);
		final String realSessionKey = tempSessionKey;
		maps.put("transsessionkey", sessionKey);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_SEND_SISSION_KEY, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG, "sendToServerSessionKey responseBode Log="
								+ new String(responseBody));
						jsonSendToServerSessionKeyParser(context, handler,
								msg, realSessionKey,
								new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A transport failure undoes the handshake locally by deleting the
						// receiver's contact row, then reports SEND_SESSION_KEY_FAILED.
						deleteResponseContactsBToA(context, handler,
								msg.receivePhoneNumber);
						Message toastMsg = handler.obtainMessage();
						toastMsg.what = MsgWhat.SEND_SESSION_KEY_FAILED;
						toastMsg.obj = context.getString(R.string.server_error);
						handler.sendMessage(toastMsg);
						error.printStackTrace();
					}

				});
	}

	/**
	 * On code 0 the plain session key is encrypted with the personal security key and stored for
	 * the receiver, and the transfer key is marked Obsolete. Success follows after one second with
	 * the receiver's number in obj.
	 */
	private static void jsonSendToServerSessionKeyParser(
			final Context context, final Handler handler,
			final EncryptMsgEntitiy msg, String sessionKey,
			String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			int code = Integer.parseInt(jsonObj.getString("code"));
			if (code == 0) {
				ContactEntity contact = DBData.getContactDataInfo(context,
						msg.receivePhoneNumber);
				String personalSecurityKey = Runtime
						.getPersonalSecurityKey();
				// Both the contact row and the personal security key must exist. These early
				// failures keep the contact row, whereas the refusal and JSON error paths below
				// delete it.
				if (contact == null || personalSecurityKey == null) {
					Message toastMsg = handler.obtainMessage();
					toastMsg.what = MsgWhat.SEND_SESSION_KEY_FAILED;
					toastMsg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
					handler.sendMessage(toastMsg);
					return;
				}
				// Same mode switch as for the upload: any mode other than 0 and 2 leaves the value
				// empty and ends in the failure just below.
				String encryptSessionKey = "";
				if (Runtime.KEY_TYPE == 0){
					encryptSessionKey = SecurityJDKAES.jdkAESEncrypt(sessionKey, personalSecurityKey);
				}
				if (Runtime.KEY_TYPE == 2){
					encryptSessionKey =  SecuritySM4.encrypt(sessionKey, personalSecurityKey);	
				}
				if (encryptSessionKey == null || encryptSessionKey.equals("")) {
					Message toastMsg = handler.obtainMessage();
					toastMsg.what = MsgWhat.SEND_SESSION_KEY_FAILED;
					toastMsg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
					handler.sendMessage(toastMsg);
					return;
				}
				Log.e(TAG, "jsonSendToServerSessionKeyParser encryptSessionKey="+ encryptSessionKey);
				ContentValues values = new ContentValues();
				// Obsolete replaces the transfer key once the session key is stored;
				// jsonGetSessionKeyFromServerParser refuses contacts carrying that value.
				values.put("contact_trans_key","Obsolete");
				values.put("contact_session_key",encryptSessionKey);
				if (DBData.updateContactDataInfo(context, values,msg.receivePhoneNumber)) {
					Message message = handler.obtainMessage();
					message.what = MsgWhat.SEND_SESSION_KEY_SUCCESS;
					message.obj = msg.receivePhoneNumber;
					handler.sendMessageDelayed(message, 1000);
				} else {
					Message toastMsg = handler.obtainMessage();
					toastMsg.what = MsgWhat.SEND_SESSION_KEY_FAILED;
					toastMsg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
					handler.sendMessage(toastMsg);
				}
			} else {
				// A refusal reports the reason first and then removes the contact row.
				Message toastMsg = handler.obtainMessage();
				toastMsg.what = MsgWhat.SEND_SESSION_KEY_FAILED;
				toastMsg.obj = jsonObj.getString("reason");
				handler.sendMessage(toastMsg);
				deleteResponseContactsBToA(context, handler,msg.receivePhoneNumber);
			}
		} catch (JSONException e) {
			deleteResponseContactsBToA(context, handler,msg.receivePhoneNumber);
			Message toastMsg = handler.obtainMessage();
			toastMsg.what = MsgWhat.SEND_SESSION_KEY_FAILED;
			toastMsg.obj = context.getString(R.string.server_error);
			handler.sendMessage(toastMsg);
			e.printStackTrace();
		}
	}

	/**
	 * Receiver side of the exchange: fetches the key that contactPhoneNumber sent to this device's
	 * own number. decodeMessage is not sent; it is handed back in the success message.
	 */
	public static void getSessionKeyFromServer(final Context context,
			final Handler handler, String contactPhoneNumber,
			final String decodeMessage) {
		Log.e(TAG, "getSessionKeyFromServer...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_GET_SISSION_KEY);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		// Sender and receiver are the reverse of sendSessionKeyToServer, because here the contact
		// is the sender and Runtime's own number the receiver.
		maps.put("sendaccountmobile", contactPhoneNumber);
		maps.put("receiveraccountmobile", Runtime.PERSONAL_PHONE_NUMBER);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		final String _phoneNumber = contactPhoneNumber;
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_GET_SISSION_KEY, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG, "getSessionKeyFromServer responseBode Log="+ new String(responseBody));
						jsonGetSessionKeyFromServerParser(context, handler,
								_phoneNumber, new String(responseBody),
								decodeMessage);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message toastMsg = handler.obtainMessage();
						toastMsg.what = MsgWhat.GET_SESSION_KEY_FAILED;
						toastMsg.obj = context.getString(R.string.server_error);
						handler.sendMessage(toastMsg);
					}

				});
	}

	/**
	 * Unwraps the received key in two steps, first with Runtime.PERSONAL_PUBLIC_KEY and then with
	 * the contact's stored transfer key. It then encrypts the plain key with the personal security
	 * key and stores it in the contact row.
	 */
	private static void jsonGetSessionKeyFromServerParser(
			final Context context, final Handler handler,
			String contactPhoneNumber, String response,
			String receivedMsg) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			int code = Integer.parseInt(jsonObj.getString("code"));
			if (code == 0) {
				JSONObject resultObj = (JSONObject) new JSONTokener(jsonObj.getString("result")).nextValue();
				String transSessionKeyData = resultObj.getString("transsessionkey");
				String transSessionKeyObj = "";
				if (Runtime.KEY_TYPE == 0){
					// First layer: AES for mode 0, SM4 for mode 2, keyed by
					// Runtime.PERSONAL_PUBLIC_KEY; other modes leave the intermediate value empty.
					transSessionKeyObj = SecurityJDKAES.jdkAESDecode(transSessionKeyData, Runtime.PERSONAL_PUBLIC_KEY);
				}
				if (Runtime.KEY_TYPE == 2){
					transSessionKeyObj = SecuritySM4.decrypt(transSessionKeyData, Runtime.PERSONAL_PUBLIC_KEY);
				}
				Log.e(TAG, "jsonGetSessionKeyFromServerParser...transSessionKeyObj="+ transSessionKeyObj + "\n;private KeyObj="+ Runtime.PERSONAL_PUBLIC_KEY+"\n;real transSessionKey="+transSessionKeyObj);
				
				ContactEntity contact = DBData.getContactDataInfo(context,contactPhoneNumber);
				if (contact == null) {
					Message toastMsg = handler.obtainMessage();
					toastMsg.what = MsgWhat.GET_SESSION_KEY_FAILED;
					toastMsg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
					handler.sendMessage(toastMsg);
					return;
				}
				// Obsolete is written whenever a session key is stored, here, in
				// jsonSendToServerSessionKeyParser and in the full contact sync. A contact in that
				// state, or without a transfer key, therefore fails here with a fixed message
				// instead of being decrypted.
				if (contact.transKey == null||contact.transKey.equals("Obsolete")) {
					Message toastMsg = handler.obtainMessage();
					toastMsg.what = MsgWhat.GET_SESSION_KEY_FAILED;
					toastMsg.obj = "同步会话密钥失败。传输密钥丢失！您需要重新添加好友。";
					handler.sendMessage(toastMsg);
					return;
				}
				// Second layer: decrypting the intermediate value with the transfer key gives the
				// plain session key, and a null or empty result fails with a fixed message.
				String tempRealSessionKey = "";
				if (Runtime.KEY_TYPE == 0){
					tempRealSessionKey = SecurityJDKAES.jdkAESDecode(transSessionKeyObj,contact.transKey);
				}
				if (Runtime.KEY_TYPE == 2){
					tempRealSessionKey = SecuritySM4.decrypt(transSessionKeyObj, contact.transKey);
				}
				if (tempRealSessionKey == null || tempRealSessionKey.equals("")) {
					Message toastMsg = handler.obtainMessage();
					toastMsg.what = MsgWhat.GET_SESSION_KEY_FAILED;
					toastMsg.obj = "同步会话密钥失败。使用传输密钥解密出现错误！";
					handler.sendMessage(toastMsg);
					return;
				}
				final String sessionKey = tempRealSessionKey;
				Log.e(TAG, "jsonGetSessionKeyFromServerParser..session key decrypted");
				// The stored form is the session key encrypted with the personal security key, the
				// same form the sending side stores, so both ends keep the key in one format.
				String encryptSessionKey = "";
				if (Runtime.KEY_TYPE == 0){
					encryptSessionKey = SecurityJDKAES.jdkAESEncrypt(
							sessionKey, Runtime.getPersonalSecurityKey());
				}
				if (Runtime.KEY_TYPE == 2){
					encryptSessionKey = SecuritySM4.encrypt(
							sessionKey, Runtime.getPersonalSecurityKey());	
				}
				Log.e(
						TAG,
						"jsonGetSessionKeyFromServerParser.." + "encryptSessionKey="
								+ encryptSessionKey);
				ContentValues values = new ContentValues();
				values.put(
						"contact_trans_key",
						"Obsolete");
				values.put(
						"contact_session_key",
						encryptSessionKey);
				if (DBData.updateContactDataInfo(context, values,contact.phoneNumber)) {
					Message message = handler.obtainMessage();
					message.what = MsgWhat.GET_SESSION_KEY_SUCCESS;
					// obj is the contact's number with the received text appended and no separator
					// between them; number 5551234 and text hi give 5551234hi.
					message.obj = contact.phoneNumber + receivedMsg;
					handler.sendMessageDelayed(message, 1000);
				} else {
					Message toastMsg = handler.obtainMessage();
					toastMsg.what = MsgWhat.GET_SESSION_KEY_FAILED;
					toastMsg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
					handler.sendMessage(toastMsg);
				}
			} else {
				Message toastMsg = handler.obtainMessage();
				toastMsg.what = MsgWhat.GET_SESSION_KEY_FAILED;
				// arg1 carries the server code for a refusal; every other failure here leaves it
				// 0.
				toastMsg.arg1 = code;
				toastMsg.obj = jsonObj.getString("reason");
				handler.sendMessage(toastMsg);
			}
		} catch (JSONException e) {
			Message toastMsg = handler.obtainMessage();
			toastMsg.what = MsgWhat.GET_SESSION_KEY_FAILED;
			toastMsg.obj = context.getString(R.string.server_error)+ e.getMessage();
			handler.sendMessage(toastMsg);
			e.printStackTrace();
		}
	}

	/**
	 * Full contact sync for phoneNumber: replaces the local contact table with the server's list
	 * and reports SYNC_CONTACTS_SUCCESS or SYNC_CONTACTS_FAILED.
	 */
	public static void getContactsFromServer(final Context context,
			final Handler handler, final String phoneNumber) {
		Log.e(TAG, "getContactsFromServer...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_SYNC_CONTACTS);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "getContactsFromServer ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+ Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_SYNC_CONTACTS,params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						Log.e(TAG, "getContactsFromServer responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(responseBody));
							final int code = Integer.parseInt(jsonObj.getString("code"));
							if (code == 0) {
								// result must be a JSON array; Gson fills nickname, mobile,
								// username and pesonalsessionkey of each SyncContact from it.
								String jsonResponse = jsonObj.getString("result");
								Gson gson = new Gson();
								Type type = new TypeToken<List<SyncContact>>() {}.getType();
								List<SyncContact> result = gson.fromJson(jsonResponse, type);
								DBHelper helper = new DBHelper(context);
								// The table is cleared as soon as code 0 arrives, before the list
								// is checked, so an empty list or a failing loop still leaves it
								// empty.
								helper.clearTable("contact_info_table");
								if (result != null && result.size() > 0){
									try {
										// deleteTable runs on the same table again before rows are
										// added. It sits inside the inner try, so an exception
										// from it or from the loop becomes SYNC_CONTACTS_FAILED
										// with the exception's message.
										helper.deleteTable("contact_info_table");
										// cnt counts contacts handled, whether written or skipped.
										int cnt = 0;
										for (SyncContact sync : result) {
											ContentValues values = new ContentValues();
											values.put("contact_user_name", sync.nickname);
											values.put("contact_phone_number", sync.mobile);
											// The server's username goes to the remark name column
											// and its nickname to the user name column.
											values.put("contact_ramark_name", sync.username);
											// Synced rows never keep a transfer key, so
											// jsonGetSessionKeyFromServerParser refuses them
											// later.
											values.put("contact_trans_key","Obsolete");
											// A contact whose backed-up key is null, empty or nk
											// is counted but not written, so it is absent from the
											// local table after the sync.
											if ( null==sync.pesonalsessionkey||sync.pesonalsessionkey.equals("")||sync.pesonalsessionkey.equals("nk")){
												cnt++;
												continue;
											}
											values.put("contact_session_key", sync.pesonalsessionkey);
											if (DBData.updateContactDataInfo(context, values, null)) {
												cnt++;
											} else {
												Message msg = handler.obtainMessage();
												msg.what = MsgWhat.SYNC_CONTACTS_FAILED;
												msg.obj = MyApplication.gainContext().getResources().getString(R.string.serverError);
												handler.sendMessage(msg);
												return;
											}
										}
										// A failed write returns early, so cnt equals the list
										// size whenever the loop finishes. For three contacts with
										// one nk entry, cnt ends at 3 (one skip plus two writes)
										// and success follows after 100 ms.
										if (cnt == result.size())
											handler.sendEmptyMessageDelayed(MsgWhat.SYNC_CONTACTS_SUCCESS,100);
									} catch (Exception e) {
										Message msg = handler.obtainMessage();
										msg.what = MsgWhat.SYNC_CONTACTS_FAILED;
										msg.obj = e.getMessage();
										handler.sendMessage(msg);
										e.printStackTrace();
									}
								}else{
									// An empty or null list is a failure with arg1 100 and no obj,
									// delivered after 100 ms, although the table was already
									// cleared.
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.SYNC_CONTACTS_FAILED;
									msg.arg1 = 100;
									handler.sendMessageDelayed(msg,100);
								}
							}else if(code==11){
								// Code 11 also empties the table but reports success, with arg1
								// 11.
								DBHelper helper = new DBHelper(context);
								helper.clearTable("contact_info_table");
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.SYNC_CONTACTS_SUCCESS;
								msg.arg1 = 11;
								handler.sendMessage(msg);
							}else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.SYNC_CONTACTS_FAILED;
								msg.obj = jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.SYNC_CONTACTS_FAILED;
							msg.obj = context.getString(R.string.server_error);
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.SYNC_CONTACTS_FAILED;
						msg.obj = context.getString(R.string.server_error);
						handler.sendMessage(msg);
						error.printStackTrace();
					}
				});
	}
	
	/**
	 * Refreshes or removes one contact according to the server's view of the relation. objMessage
	 * is passed back untouched in obj of the success messages, and failures set arg1 -3 only when
	 * it is non-null.
	 */
	public static void getSingleContactFromServer(final Context context, final Handler handler,
			final String ownMobile, final String contactPhoneNumber,String objMessage) {
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		// Copied into a final local so the callbacks can return it.
		final String _obj=objMessage;
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("ownmobile", ownMobile);
		maps.put("othermobile", contactPhoneNumber);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "getSingleContactFromServer ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+ Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_SYNC_SINGLE_CONTACTS, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG, "getSingleContactFromServer responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(
									responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							if (code == 0) {
								Gson gson = new Gson();
								// result is one contact object here, not a list.
								SyncContact syncResult = gson.fromJson(
										jsonObj.getString("result"),
										SyncContact.class);
									try {
										ContentValues values = new ContentValues();
										values.put("contact_user_name",syncResult.nickname);
										values.put("contact_ramark_name",syncResult.username);
										// The update is keyed by the mobile in the reply, not by
										// contactPhoneNumber, and changes only the two name
										// columns; success always uses arg1 -3.
										if (DBData.updateContactDataInfo(context,values,syncResult.mobile)) {
											Message msg = handler.obtainMessage();
											msg.what = MsgWhat.SYNC_SINGLE_CONTACT_SUCCESS;
											msg.arg1 = -3;
											msg.obj = _obj;
											handler.sendMessage(msg);
										} else {
											Message msg = handler.obtainMessage();
											msg.what = MsgWhat.SYNC_SINGLE_CONTACT_FAILED;
											// On a failure, -3 signals that a pending message came
											// with the request; without one arg1 stays 0.
											if (_obj != null)
												msg.arg1 = -3;
											msg.obj = MyApplication.gainContext().getResources().getString(R.string.serverError);
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										Message msg = handler.obtainMessage();
										msg.what = MsgWhat.SYNC_SINGLE_CONTACT_FAILED;
										if (_obj != null)
											msg.arg1 = -3;
										msg.obj = e.getMessage();
										handler.sendMessage(msg);
										e.printStackTrace();
									}
							}else if (code == 10 || code == 11 || code == 12) { 
								// Codes 10, 11 and 12 remove the local row for contactPhoneNumber,
								// reported with arg1 -1 when a row was deleted.
								DBHelper helper = new DBHelper(context);
								boolean ret = helper.deleteRow(
										"contact_info_table",
										"contact_phone_number"
												+ "='" + String.valueOf(contactPhoneNumber).replace("'", "''")
												+ "'");
								if (ret) {
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.SYNC_SINGLE_CONTACT_SUCCESS;
									msg.arg1 = -1;
									msg.obj = _obj;
									handler.sendMessage(msg);
								}
								else {
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.SYNC_SINGLE_CONTACT_FAILED;
									if (_obj != null)
										msg.arg1 = -3;
									msg.obj = jsonObj.getString("reason");
									handler.sendMessage(msg);
								}
							}else if(code==13){
								// Code 13 is a success with arg1 -2 that leaves the database
								// alone; a code not handled here produces no message at all.
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.SYNC_SINGLE_CONTACT_SUCCESS;
								msg.arg1 = -2;
								msg.obj = _obj;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.SYNC_SINGLE_CONTACT_FAILED;
							msg.obj = context.getString(R.string.server_error);
							if (_obj != null)
								msg.arg1 = -3;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.SYNC_SINGLE_CONTACT_FAILED;
						if (_obj != null)
							msg.arg1 = -3;
						msg.obj = "Net onFailure!";
						handler.sendMessage(msg);
						error.printStackTrace();
					}

				});
	}
	
	/**
	 * Uploads the session key of one contact as a backup, in the same form it has in the contact
	 * row.
	 */
	public static void backupSessionKeyToServer(final Context context,
			final Handler handler, String contactPhoneNumber) {
		Log.e(TAG, "backupSessionKeyToServer...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_BACKUP_SESSION_KEY);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		// Without an own phone number nothing is sent; the failure is delivered after 100 ms.
		if (Runtime.PERSONAL_PHONE_NUMBER == null
				|| Runtime.PERSONAL_PHONE_NUMBER.equals("")) {
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.BACKUP_SESSION_KEY_FAILED;
			msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessageDelayed(msg, 100);
			return;
		}
		// A missing contact, a missing key or the notsynchronized marker also stop the upload
		// before any request.
		ContactEntity contact = DBData.getContactDataInfo(context, contactPhoneNumber);
		if (contact == null || contact.sessionKey == null
				|| contact.sessionKey.equals("notsynchronized")) {
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.BACKUP_SESSION_KEY_FAILED;
			msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessageDelayed(msg, 100);
			return;
		}
		Log.e(TAG, "backupSessionKeyToServer...session key="
				+ contact.sessionKey);
		maps.put("ownaccountmobile", Runtime.PERSONAL_PHONE_NUMBER);
		maps.put("otheraccountmobile", contactPhoneNumber);
		// The field is spelled pesonalsessionkey here and in every place that reads it back.
		maps.put("pesonalsessionkey", contact.sessionKey);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "backupSessionKeyToServer ecripty sign="
				+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_BACKUP_SESSION_KEY, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(
								TAG,
								"backupSessionKeyToServer responseBode Log="
										+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(
									responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							if (code == 0) {
								Log.e(TAG,
										"backupSessionKeyToServer success!");
								handler.sendEmptyMessage(MsgWhat.BACKUP_SESSION_KEY_SUCCESS);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.BACKUP_SESSION_KEY_FAILED;
								// Refusals and parse errors use a fixed text followed by the
								// reason or the exception message.
								msg.obj = "备份会话密钥失败。服务器异常: "
										+ jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Log.e(TAG,
									"backupSessionKeyToServer failed! err.message="
											+ e.getMessage());
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.BACKUP_SESSION_KEY_FAILED;
							msg.obj = "备份会话密钥失败。服务器异常: " + e.getMessage();
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.BACKUP_SESSION_KEY_FAILED;
						msg.obj = "备份会话密钥失败。服务器异常";
						handler.sendMessage(msg);
						error.printStackTrace();
					}

				});
	}

	/**
	 * Restores a contact's session key from the server backup. The value is written into the
	 * contact row as received and becomes Runtime.CURRENT_SESSION_KEY. contact must not be null,
	 * and decodeMessage comes back in obj on success.
	 */
	public static void syncBackupSessionKeyFromServer(final Context context,
			final Handler handler, final ContactEntity contact,
			final String decodeMessage) {
		Log.e(TAG, "syncBackupSessionKeyFromServer...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_SYNC_BACKUP_SESSION_KEY);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		if (Runtime.PERSONAL_PHONE_NUMBER == null
				|| Runtime.PERSONAL_PHONE_NUMBER.equals("")) {
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.SYNC_BACKUP_SESSION_KEY_FAILED;
			msg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessageDelayed(msg, 100);
			return;
		}
		maps.put("ownaccountmobile", Runtime.PERSONAL_PHONE_NUMBER);
		// The contact's number is taken from the passed entity, not from the database.
		maps.put("otheraccountmobile", contact.phoneNumber);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "ysnc backupSessionKey From Server ecripty sign="
				+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_SYNC_BACKUP_SESSION_KEY, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG,
								"sync backupSessionKeyToServer responseBode Log="
										+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(
									responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							if (code == 0) {
								Log.e(TAG,
										"sync backupSessionKey from Server success!");
								JSONObject resultObj = (JSONObject) new JSONTokener(jsonObj.getString("result")).nextValue();
								String sessionKey = resultObj.getString("pesonalsessionkey");
								ContentValues values = new ContentValues();
								values.put("contact_session_key", sessionKey);
								if (DBData.updateContactDataInfo(context, values,contact.phoneNumber)) {
									// Runtime's current key is set only after the row has been
									// written.
									Runtime.CURRENT_SESSION_KEY = sessionKey;
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.SYNC_BACKUP_SESSION_KEY_SUCCESS;
									msg.obj = decodeMessage;
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.SYNC_BACKUP_SESSION_KEY_FAILED;
									msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
									handler.sendMessage(msg);
								}
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.SYNC_BACKUP_SESSION_KEY_FAILED;
								msg.obj = jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.SYNC_BACKUP_SESSION_KEY_FAILED;
							msg.obj = context.getString(R.string.server_error);
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.SYNC_BACKUP_SESSION_KEY_FAILED;
						msg.obj = context.getString(R.string.server_error);
						handler.sendMessage(msg);
						error.printStackTrace();
					}

				});
	}

	/**
	 * Changes a contact's remark name on the server and, on success, applies the same change
	 * locally through the four-argument overload.
	 */
	public static void updateContactRemarkName(final Context context, final Handler handler,
			final String ownMobile, final String contactPhoneNumber,
			final String remarkName) {
		Log.e(TAG, "updateContactRemarkName...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_USER_REMARK_KEY);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("ownmobile", ownMobile);
		maps.put("othermobile", contactPhoneNumber);
		maps.put("userremarkname", remarkName);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG,"ysnc updateContactRemarkName  ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_USER_REMARK_KEY, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG,"updateContactRemarkName responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(responseBody));
							int code = Integer.parseInt(jsonObj.getString("code"));
							if (code == 0) {
								Log.e(TAG,"updateContactRemarkName from Server success!");
								// Overload resolution picks the private four-argument method; that
								// method requires the local row to exist already.
								updateContactRemarkName(context, handler,contactPhoneNumber, remarkName);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.UPDATE_REMARK_NAME_FAILED;
								msg.obj = jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.UPDATE_REMARK_NAME_FAILED;
							msg.obj = context.getString(R.string.server_error);
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.UPDATE_REMARK_NAME_FAILED;
						msg.obj = context.getString(R.string.server_error);
						handler.sendMessage(msg);
						error.printStackTrace();
					}
				});
	}

	/**
	 * Local half of a remark change: the contact row must exist, and success carries the number in
	 * obj after 100 ms.
	 */
	private static void updateContactRemarkName(final Context context,
			final Handler handler, final String contactPhoneNumber,
			final String remarkName) {
		ContactEntity contact = DBData.getContactDataInfo(context,
				contactPhoneNumber);
		if (contact != null) {
			ContentValues values = new ContentValues();
			values.put("contact_ramark_name", remarkName);
			if (DBData.updateContactDataInfo(context, values,contactPhoneNumber)) {
				Message msg = handler.obtainMessage();
				msg.what = MsgWhat.UPDATE_REMARK_NAME_SUCCESS;
				msg.obj = contactPhoneNumber;
				handler.sendMessageDelayed(msg, 100);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = MsgWhat.UPDATE_REMARK_NAME_FAILED;
				msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
				handler.sendMessage(msg);
			}
		} else {
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.UPDATE_REMARK_NAME_FAILED;
			msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Changes the user's nickname on the server, then in the local personal row through
	 * updateLocalPersonalNickName.
	 */
	public static void updatePersonalNickName(final Context context,final Handler handler,final String phoneNumber, final String nickName) {
		Log.e(TAG, "updatePersonalNickName...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_PERSONAL_NICKNAME_KEY);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		maps.put("nickname", nickName);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "ysnc updatePersonalNickName  ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_PERSONAL_NICKNAME_KEY, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG, "updatePersonalNickName responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(
									responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							if (code == 0) {
								Log.e(TAG,
										"updatePersonalNickName from Server success!");
								updateLocalPersonalNickName(context, handler,
										phoneNumber, nickName);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.UPDATE_PERSONAL_NICK_NAME_FAILED;
								msg.obj = jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.UPDATE_PERSONAL_NICK_NAME_FAILED;
							msg.obj = context.getString(R.string.server_error);
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.UPDATE_PERSONAL_NICK_NAME_FAILED;
						msg.obj = context.getString(R.string.server_error);
						handler.sendMessage(msg);
						error.printStackTrace();
					}

				});
	}

	/**
	 * The personal row must exist; the update is keyed by phoneNumber.
	 */
	private static void updateLocalPersonalNickName(Context context,
			Handler handler, String phoneNumber, String nickName) {
		PersonalEntity personal = DBData.getPersonalInfo(context);
		if (personal != null) {
			ContentValues values = new ContentValues();
			values.put("personal_user_name", nickName);
			if (DBData.updatePersonalInfo(context, values, phoneNumber)) {
				handler.sendEmptyMessage(MsgWhat.UPDATE_PERSONAL_NICK_NAME_SUCCESS);
				// Runtime's name changes only after the local write succeeded, right after the
				// success message is queued.
				Runtime.PERSONAL_USER_NAME = nickName;
			}else{
				Message msg = handler.obtainMessage();
				msg.what = MsgWhat.UPDATE_PERSONAL_NICK_NAME_FAILED;
				msg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
				handler.sendMessage(msg);
			}
		} else {
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.UPDATE_PERSONAL_NICK_NAME_FAILED;
			msg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Changes the login password in stages: the server password, the private key re-encrypted
	 * under a key derived from the new password, the local personal row, then each contact's
	 * session key. MODIFY_LOGIN_PASSWORD_SUCCESS arrives only after the last stage, and any
	 * failing stage posts MODIFY_LOGIN_PASSWORD_FAILED and stops.
	 */
	public static void modifyLoginPassword(final Context context,final Handler handler, final String phoneNumber, final String oldPassword, final String newPassword) {
		Log.e(TAG, "modifyLoginPassword...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_UPDATE_LOGIN_PASSWORD_URL);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		// Both passwords go through Runtime.getLoginPassword(String), the same transformation
		// login uses, instead of being sent as typed.
		maps.put("oldpassword", Runtime.getLoginPassword(oldPassword));
		maps.put("newpassword", Runtime.getLoginPassword(newPassword));
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "ysnc modifyLoginPassword  ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_UPDATE_LOGIN_PASSWORD_URL, params,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						Log.e(TAG, "modifyLoginPassword responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							if (code == 0) {
								Log.e(TAG,
										"modifyLoginPassword from Server success!");
								// The key stage starts only after the server has accepted the new
								// password.
								modifyPrivateKeyWithNewLoginPassword(context, handler, phoneNumber, oldPassword,newPassword);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
								msg.obj = jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
							msg.obj = context.getString(R.string.server_error);
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						Log.e(TAG, "modifyLoginPassword...onFailure json error="+ error.getMessage());
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
						msg.obj = context.getString(R.string.server_error);
						handler.sendMessage(msg);
						error.printStackTrace();
					}
				});
	}

	/**
	 * Requires a stored private key and a current personal security key. It decrypts the key,
	 * encrypts it again under the key derived from phoneNumber and newPassword, uploads the result
	 * and stores it locally, then moves on to the contacts.
	 */
	public static void modifyPrivateKeyWithNewLoginPassword(final Context context, final Handler handler, 
			final String phoneNumber, final String oldPassword, final String newPassword) {
		Log.e(TAG, "modifyPrivateKeyWithNewLoginPassword...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_UDPATE_PERSONAL_PRIVATE_URL);
		PersonalEntity personal = DBData.getPersonalInfo(context);
		if(personal==null||personal.personalPriKey==null||personal.personalPriKey.equals("")){
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
			msg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
			return;
		}
		String securityKey = Runtime.getPersonalSecurityKey();
		if(securityKey==null||securityKey.equals("")){
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
			msg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
			return;
		}
		String personalPriKey=null;
		String newSecurityKey=null;
		String encryptNewPersonalPrivateKey=null;
		try{
			// Mode 0 uses AES and mode 2 SM4; any other mode leaves all three values null, which
			// the check below turns into a failure. Exceptions from decryption or key derivation
			// end the flow with the unknown error text.
			if (Runtime.KEY_TYPE == 0){
				personalPriKey = SecurityJDKAES.jdkAESDecode(personal.personalPriKey, securityKey);
				newSecurityKey = Runtime.getNewPersonalSecurityKey(phoneNumber, newPassword);
				encryptNewPersonalPrivateKey = SecurityJDKAES.jdkAESEncrypt(personalPriKey, newSecurityKey);
			}
			if (Runtime.KEY_TYPE == 2){
				personalPriKey = SecuritySM4.decrypt(personal.personalPriKey, securityKey);
				newSecurityKey = Runtime.getNewPersonalSecurityKey(phoneNumber, newPassword);
				encryptNewPersonalPrivateKey = SecuritySM4.encrypt(personalPriKey, newSecurityKey);
			}
			Log.e(TAG,"modifyPrivateKeyWithNewLoginPassword.."
					+ "\nold privateKey="+personal.personalPriKey
					+ "\nnew privateKey="+encryptNewPersonalPrivateKey);
		}catch (Exception ex) {
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
			msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
			ex.printStackTrace();
			return;
		}
		// Also catches a decryption or derivation that returned null.
		if(personalPriKey==null||newSecurityKey==null||encryptNewPersonalPrivateKey==null){
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
			msg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
			return;
		}
		// Final copies let the callback keep the new security key for the contact stage and the
		// new encrypted private key for the local write.
		final String newFinalSecurityKey = newSecurityKey;
		final String newFinalPrivateKey = encryptNewPersonalPrivateKey;
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		maps.put("personalprivkey", encryptNewPersonalPrivateKey);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_UDPATE_PERSONAL_PRIVATE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						Log.e(TAG, "modifyPrivateKeyWithNewLoginPassword responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(responseBody));
							int code = Integer.parseInt(jsonObj.getString("code"));
							if (code == 0) {
								Log.e(TAG, "modifyPrivateKeyWithNewLoginPassword success。");
								ContentValues values = new ContentValues();
								values.put("personal_private_key",newFinalPrivateKey);
								// The local row is updated only after the server stored the new
								// key, so a refusal leaves the old key in place locally.
								if (DBData.updatePersonalInfo(context, values,phoneNumber)) {
									updateContactsSessionKeyWithNewPassword(context, handler, newFinalSecurityKey);
									return;
								}else {
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
									msg.obj = context.getString(R.string.modify_login_password_failed_with_save_local_priv_key_error);
									handler.sendMessage(msg);
								}
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
								msg.obj = jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
							msg.obj = context.getString(R.string.server_error)+e.getMessage();
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
						msg.obj = context.getString(R.string.server_error);
						handler.sendMessage(msg);
						error.printStackTrace();
					}

				});
	}

	/**
	 * Starts the contact stage at index 0; with no contacts the password change is complete at
	 * once.
	 */
	private static void updateContactsSessionKeyWithNewPassword(
			final Context context, final Handler handler, final String newSecurityKey) {
		List<ContactEntity> contacts = DBData.getAllContactDataInfo(context);
		if(contacts==null||contacts.size()<=0){
			handler.sendEmptyMessage(MsgWhat.MODIFY_LOGIN_PASSWORD_SUCCESS);
			return;
		}
		updateSingleContactSessionKeyWithNewPassword(context,handler,contacts,newSecurityKey,0);
	}

	/**
	 * Handles the contact at index, then moves to index + 1: directly for a skipped contact, or
	 * from the success callback once the server confirmed. Only one request is in flight at a
	 * time, and the end of the list posts MODIFY_LOGIN_PASSWORD_SUCCESS. The first failure stops
	 * the walk, leaving earlier contacts re-encrypted and later ones unchanged.
	 */
	private static void updateSingleContactSessionKeyWithNewPassword(final Context context, final Handler handler,
			final List<ContactEntity> list, final String newFinalSecurityKey,final int index) {
		if(index>=list.size()) {
			handler.sendEmptyMessage(MsgWhat.MODIFY_LOGIN_PASSWORD_SUCCESS);
			return;
		}
		Log.e(TAG, "updateSingleContactSessionKeyWithNewPassword...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_UPDATE_SESSION_KEY);
		// Contacts still marked notsynchronized have no key and are skipped synchronously. For
		// three contacts whose middle one is unsynchronized, requests go out for the first and
		// third only.
		if ("notsynchronized".equals(list.get(index).sessionKey)) {
			updateSingleContactSessionKeyWithNewPassword(context,handler,list,newFinalSecurityKey,(index+1));
			return;
		}
		String temp = null;
		try {
			// The stored key is decrypted with Runtime.getPersonalSecurityKey() and encrypted with
			// the new security key. Mode 0 uses AES and mode 2 SM4; other modes leave temp null,
			// which the next check turns into a failure.
			if (Runtime.KEY_TYPE == 0){
				String sessionKey = SecurityJDKAES.jdkAESDecode(list.get(index).sessionKey,Runtime.getPersonalSecurityKey());
				temp = SecurityJDKAES.jdkAESEncrypt(sessionKey, newFinalSecurityKey);
			}
			if (Runtime.KEY_TYPE == 2){
				String sessionKey = SecuritySM4.decrypt(list.get(index).sessionKey,Runtime.getPersonalSecurityKey());
				temp = SecuritySM4.encrypt(sessionKey, newFinalSecurityKey);
			}
		} catch (Exception ex) {
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
			msg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
			ex.printStackTrace();
			return;
		}
		final String newSessionKeyData =temp;
		if(newSessionKeyData==null||newSessionKeyData.equals("")){
			Message msg = handler.obtainMessage();
			msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
			msg.obj =  MyApplication.gainContext().getResources().getString(R.string.unknowError);
			handler.sendMessage(msg);
			return;
		}
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		// The new wrapped key goes out for the pair of this device's own number and the contact,
		// under the same field name the backup uses.
		maps.put("ownaccountmobile", Runtime.PERSONAL_PHONE_NUMBER);
		maps.put("otheraccountmobile",list.get(index).phoneNumber);
		maps.put("pesonalsessionkey", newSessionKeyData);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_UPDATE_SESSION_KEY, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						Log.e(TAG, "updateSingleContactSessionKeyWithNewPassword responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(responseBody));
							int code = Integer.parseInt(jsonObj.getString("code"));
							if (code == 0) {
								Log.e(TAG, "modifyPrivateKeyWithNewLoginPassword success。index="+index);
								ContentValues values = new ContentValues();
								values.put("contact_session_key",newSessionKeyData);
								// The local row changes only after the server accepted the new
								// value, and only then does the walk continue.
								if (DBData.updateContactDataInfo(context, values,list.get(index).phoneNumber)) {
									updateSingleContactSessionKeyWithNewPassword(context,handler,list,newFinalSecurityKey,(index+1));
								}else{
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
									msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
									handler.sendMessage(msg);
								}
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
								msg.obj = jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
							msg.obj = context.getString(R.string.server_error)+e.getMessage();
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
						msg.obj = context.getString(R.string.server_error);
						handler.sendMessage(msg);
						error.printStackTrace();
					}

				});
	}

	/**
	 * Resets the password without the old one. A new personal key pair is derived from the number
	 * and the new password, and the password and public key are sent first. On success
	 * updateNewPrivateKeyToServer uploads the private key and rebuilds local state.
	 */
	public static void resetLoginPassword(final Context context, final Handler handler, 
			final String phoneNumber, final String newPassword) {
		Log.e(TAG, "resetLoginPassword...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_RESET_LOGIN_PASSWORD_URL);
		final APairKey pairKey = Runtime.getNewPersonalKeys(phoneNumber, newPassword);
		// Set before the request goes out, so Runtime holds this number even if the reset fails.
		Runtime.PERSONAL_PHONE_NUMBER = phoneNumber;

		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		// Same password transformation as login and password change.
		maps.put("password", Runtime.getLoginPassword(newPassword));
		maps.put("personalpubkey", pairKey.getPublicKey());
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_RESET_LOGIN_PASSWORD_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG, "resetLoginPassword responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(
									responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							// The key pair created before the request supplies both halves, so the
							// public key registered here and the private key uploaded next belong
							// together.
							if (code == 0) {
								updateNewPrivateKeyToServer(context, handler,
										phoneNumber, pairKey.getPublicKey(),
										pairKey.getPrivateKey());
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
								msg.obj = jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
							msg.obj = context.getString(R.string.server_error)+e.getMessage();
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.MODIFY_LOGIN_PASSWORD_FAILED;
						// A transport failure prefers the response body text and otherwise uses
						// the error message.
						if(responseBody!=null)
							msg.obj = new String(responseBody);
						else
							msg.obj = new String(error.getMessage());
						handler.sendMessage(msg);
						error.printStackTrace();
					}

				});
	}

	/**
	 * Uploads the new private key. On success it writes both new keys into the personal row,
	 * deletes the contact table and clears the login state, then reports SYNC_RESET_SUCCESS.
	 */
	public static void updateNewPrivateKeyToServer(final Context context,
			final Handler handler, final String phoneNumber,
			final String pubKey, final String newPrivKey) {
		Log.e(TAG, "updateNewPrivateKeyToServer...url=" + ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_UDPATE_PERSONAL_PRIVATE_URL);
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		maps.put("personalprivkey", newPrivKey);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_UDPATE_PERSONAL_PRIVATE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG, "updateNewPrivateKeyToServer responseBode Log="+ new String(responseBody));
						try {
							JSONObject jsonObj = new JSONObject(new String(
									responseBody));
							int code = Integer.parseInt(jsonObj
									.getString("code"));
							if (code == 0) {
								Log.e(TAG,"updateNewPrivateKeyToServer success。");
								ContentValues values = new ContentValues();
								values.put("personal_public_key", pubKey);
								values.put("personal_private_key", newPrivKey);
								if (DBData.updatePersonalInfo(context, values,
										phoneNumber)) {
									try {
										DBHelper helper = new DBHelper(context);
										// If deleting the table or clearing the login state
										// throws, SYNC_RESET_FAILED is sent even though the new
										// keys were already written.
										helper.deleteTable("contact_info_table");
										Runtime.clearLoginState();
										// A pending success is removed first, so exactly one
										// SYNC_RESET_SUCCESS arrives, 100 ms later.
										handler.removeMessages(MsgWhat.SYNC_RESET_SUCCESS);
										handler.sendEmptyMessageDelayed(MsgWhat.SYNC_RESET_SUCCESS, 100);
										return;
									} catch (Exception e) {
										Message msg = handler.obtainMessage();
										msg.what = MsgWhat.SYNC_RESET_FAILED;
										msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
										handler.sendMessage(msg);
										e.printStackTrace();
									}
								}else{
									Message msg = handler.obtainMessage();
									msg.what = MsgWhat.SYNC_RESET_FAILED;
									msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
									handler.sendMessage(msg);
								}
							} else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.SYNC_RESET_FAILED;
								msg.obj = jsonObj.getString("reason");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.SYNC_RESET_FAILED;
							msg.obj = context.getString(R.string.server_error)+e.getMessage();
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.SYNC_RESET_FAILED;
						msg.obj = context.getString(R.string.network_error);
						handler.sendMessage(msg);
					}

				});
	}
	/**
	 * Removes a contact relation on the server and, for codes 0, 10 and 11, the local row as well.
	 * Success goes to the handler and is also posted on the default EventBus with the contact's
	 * number as the event.
	 */
	public static void deleteSingleContactFromServer(final Context context,
			final Handler handler, final String ownMobile,
			final String contactPhoneNumber) {
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("ownmobile", ownMobile);
		maps.put("othermobile", contactPhoneNumber);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG,"deleteSingleContactFromServer ecripty sign="+ keyAndSign.sign	+ "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_DELETE_SINGLE_CONTACTS, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e(TAG, "deleteSingleContactFromServer responseBode Log="+ new String(responseBody));
				try {
					JSONObject jsonObj = new JSONObject(new String(responseBody));
					int code = Integer.parseInt(jsonObj.getString("code"));
					// The session key map is cleared once code has been read, whatever its value;
					// a reply without code skips it.
					Runtime.clearSessionKeysMap();
					if (code == 0
							||code==10
							||code==11) {
						try {
							DBHelper helper = new DBHelper(context);
							boolean ret = helper.deleteRow("contact_info_table",
									"contact_phone_number"+ "='" + String.valueOf(contactPhoneNumber).replace("'", "''") + "'");
							if (ret) {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.DELETE_SINGLE_CONTACT_SUCCESS;
								msg.obj = contactPhoneNumber;
								handler.sendMessage(msg);
								// The event is a plain String, so every EventBus subscriber that
								// takes String receives this number.
								EventBus.getDefault().post(contactPhoneNumber);
							}else {
								Message msg = handler.obtainMessage();
								msg.what = MsgWhat.DELETE_SINGLE_CONTACT_FAILED;
								msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							Message msg = handler.obtainMessage();
							msg.what = MsgWhat.DELETE_SINGLE_CONTACT_FAILED;
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
					else {
						Message msg = handler.obtainMessage();
						msg.what = MsgWhat.DELETE_SINGLE_CONTACT_FAILED;
						// As in jsonVerifyCodePaser, obj holds the raw reason value.
						msg.obj = jsonObj.get("reason");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = handler.obtainMessage();
					msg.what = MsgWhat.DELETE_SINGLE_CONTACT_FAILED;
					msg.obj = context.getString(R.string.server_error);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msg = handler.obtainMessage();
				msg.what = MsgWhat.DELETE_SINGLE_CONTACT_FAILED;
				msg.obj = MyApplication.gainContext().getResources().getString(R.string.unknowError);
				handler.sendMessage(msg);
				error.printStackTrace();
			}

		});
	}
	
	/**
	 * Logout without a handler: a failure is ignored and a success is only logged.
	 */
	public static void userLogout(String phoneNumber) {
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "deleteSingleContactFromServer ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_USER_LOGOUT_URL, params,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.d(TAG, new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

		});
	}

	/**
	 * Looks up a user by number. It reports what 0 with the UserEntity in obj, or what -1 with a
	 * reason or error text; these are plain numbers, not MsgWhat codes.
	 */
	public static void queryUser(String phoneNumber, final Handler handler) {
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("mobile", phoneNumber);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "deleteSingleContactFromServer ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_QUERY_USER_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result =new String(responseBody);
				android.util.Log.e("xz",result);
				// Gson cannot bind an empty string to UserEntity, so that result is replaced with
				// an empty object first; {"code":"1","result":"","reason":"x"} becomes
				// {"code":"1","result":{},"reason":"x"}. Only this exact spelling without spaces
				// is matched.
				if(result.contains("\"result\":\"\"")){
					result = result.replace("\"result\":\"\"","\"result\":{}");
				}
				Gson gson = new Gson();
				Type type = new TypeToken<ResponseEntity<UserEntity>>() {}.getType();
				ResponseEntity<UserEntity> response = gson.fromJson(result, type);
				// new Message() instead of obtainMessage; sendMessage sets this handler as target,
				// so delivery works the same.
				Message msg = new Message();
				// code is compared as the string "0" here, not parsed to an integer as elsewhere.
				if(response != null && "0".equals(response.getCode())) {
					msg.what = 0;
					msg.obj = response.getResult();
				}else{
					// When parsing yields null, obj stays null.
					msg.what = -1;
					if(response != null) {
						msg.obj = response.getReason();
					}
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = error.getMessage();
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Sends a friend request from this device's own number to receivePhoneNumber through the
	 * endpoint createNewContactsAToB uses, with type 1 and an empty card time. Only the reply code
	 * matters and nothing is written locally.
	 */
	public static void addFriends(String receivePhoneNumber,final Handler handler){
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("sendaccountmobile",Runtime.PERSONAL_PHONE_NUMBER);
		maps.put("receiveraccountmobile", receivePhoneNumber);
		maps.put("type", "1");
		maps.put("cardtime", "");
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "agreeAddFriends ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_CONTACTS_CREEATE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message msg = new Message();
				try {
					String result =new String(responseBody);
					JSONObject jsonObject = new JSONObject(result);
					String code  = jsonObject.getString("code");
					Log.e(TAG, "ServerData----code="+code);
					if (Integer.parseInt(code) == 0) {
						msg.what = MsgWhat.ADD_FRIENDS_SUCCESS;
					} else {
						msg.what = MsgWhat.ADD_FRIENDS_ERROR;
						msg.obj = jsonObject.getString("reason");
					}
				} catch (JSONException e) {
					msg.what = MsgWhat.ADD_FRIENDS_ERROR;
					msg.obj = e.getMessage();
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msg = new Message();
				msg.what = MsgWhat.ADD_FRIENDS_ERROR;
				msg.obj = error.getMessage();
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Accepts a friend request from sendPhoneNumber to this device's own number through the agree
	 * endpoint createResponseContactsBToA uses. It sends type 1 and an empty card time but no
	 * state field, and nothing is written locally.
	 */
	public static void agreeAddFriends(String sendPhoneNumber,final Handler handler){
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("sendaccountmobile", sendPhoneNumber);
		maps.put("receiveraccountmobile", Runtime.PERSONAL_PHONE_NUMBER);
		maps.put("type", "1");
		maps.put("cardtime", "");
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "agreeAddFriends ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_CONTACTS_AGREE_CREATEER, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message msg = new Message();
				try {
					String result =new String(responseBody);
					JSONObject jsonObject = new JSONObject(result);
					String code  = jsonObject.getString("code");
					Log.e(TAG, "ServerData----code="+code);
					if (Integer.parseInt(code) == 0) {
						msg.what = MsgWhat.AGREE_ADD_FRIENDS_SUCCESS;
					} else {
						msg.what = MsgWhat.AGREE_ADD_FRIENDS_ERROR;
						msg.obj = jsonObject.getString("reason");
					}
				} catch (JSONException e) {
					msg.what = MsgWhat.AGREE_ADD_FRIENDS_ERROR;
					msg.obj = e.getMessage();
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msg = new Message();
				msg.what = MsgWhat.AGREE_ADD_FRIENDS_ERROR;
				msg.obj = error.getMessage();
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Uploads msg.result for the pair of numbers, with pushmobile set to msg's receiver and
	 * pullmobile to its sender.
	 */
	public static void pushMessageToServer(final Handler handler,final EncryptMsgEntitiy msg) {
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("pushmobile",msg.receivePhoneNumber );
		maps.put("pullmobile", msg.sendPhoneNumber);
		maps.put("pushmessage", msg.result);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "pushMessageToServer ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_PUSH_CARD_TO_SERVER, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message msgSend = new Message();
				try {
					String result =new String(responseBody);
					JSONObject jsonObject = new JSONObject(result);
					int code = Integer.parseInt(jsonObject.getString("code"));
					// A refusal gives PUSH_CARD_FAILED without obj; only JSON and transport errors
					// carry a text.
					if(code == 0){
						msgSend.what = MsgWhat.PUSH_CARD_SUCCESS;
					}else{
						msgSend.what = MsgWhat.PUSH_CARD_FAILED;
					}
				} catch (JSONException e) {
					msgSend.what = MsgWhat.PUSH_CARD_FAILED;
					msgSend.obj = e.getMessage();
					e.printStackTrace();
				}
				handler.sendMessage(msgSend);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msgSend = new Message();
				msgSend.what = MsgWhat.PUSH_CARD_FAILED;
				msgSend.obj = error.getMessage();
				handler.sendMessage(msgSend);
			}
		});
	}
	/**
	 * Fetches pending entries for phoneNumber and delivers them in obj with PULL_CARD_SUCCESS.
	 */
	public static void pullMessageFromServer(final Handler handler,final String phoneNumber) {
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("pullmobile", phoneNumber);
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));

		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "pullMessageFromServer ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_PULL_CARD_FROM_SERVER, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e(TAG,"getContactsFromServer responseBode Log="+ new String(responseBody));
				try {
					JSONObject jsonObj = new JSONObject(new String(responseBody));
					final int code = Integer.parseInt(jsonObj.getString("code"));
					if (code == 0) {
						String jsonResponse = jsonObj.getString("result");
						Gson gson = new Gson();
						Type type = new TypeToken<List<PushEntity>>() {}.getType();
						List<PushEntity> result = gson.fromJson(jsonResponse, type);
						Message suMsg = handler.obtainMessage();
						// An empty or null list counts as PULL_CARD_FAILED with no obj, the same
						// what a refusal uses.
						if (result != null && result.size() > 0) {
							suMsg.what = MsgWhat.PULL_CARD_SUCCESS;
							suMsg.obj = result;
						}else{
							suMsg.what = MsgWhat.PULL_CARD_FAILED;
							suMsg.arg1 = 0;
						}
						handler.sendMessage(suMsg);
					}else{
						handler.sendEmptyMessage(MsgWhat.PULL_CARD_FAILED);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(MsgWhat.PULL_CARD_FAILED);
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msgSend = new Message();
				msgSend.what = MsgWhat.PULL_CARD_FAILED;
				msgSend.obj = error.getMessage();
				handler.sendMessage(msgSend);
			}
		});
	}
	/**
	 * Reports a state change for the entry of the two given numbers. The handler gets
	 * UPDATE_CARD_STATE_SUCCESS or UPDATE_CARD_STATE_FAILED, the latter with a text only for JSON
	 * or transport errors.
	 */
	public static void updateCardState(final Handler handler,final String pushMobile,final String pullMobile) {
		AsyncHttpClient client = getAsyncHttpClient();
		RequestParams params = new RequestParams();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("pushmobile", pushMobile);
		maps.put("pullmobile", pullMobile );
		maps.put("dateline", String.valueOf(System.currentTimeMillis()));
		KeyAndSign keyAndSign = KeyAndSign.getKeyAndSign(maps);
		Log.e(TAG, "updateCardState ecripty sign="+ keyAndSign.sign + "; key=" + keyAndSign.key);
		params.add("key", keyAndSign.key);
		params.add("sign", keyAndSign.sign);
		params.add("mode",""+Runtime.KEY_TYPE);
		client.post(ServerUtils.SERVER_BASE_NAME + ServerUtils.SERVER_UPDATE_CARD_STATE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message msgSend = new Message();
				try {
					String result =new String(responseBody);
					JSONObject jsonObject = new JSONObject(result);
					int code = Integer.parseInt(jsonObject.getString("code"));
					if(code == 0){
						msgSend.what = MsgWhat.UPDATE_CARD_STATE_SUCCESS;
					}else{
						msgSend.what = MsgWhat.UPDATE_CARD_STATE_FAILED;
					}
				} catch (JSONException e) {
					msgSend.what = MsgWhat.UPDATE_CARD_STATE_FAILED;
					msgSend.obj = e.getMessage();
					e.printStackTrace();
				}
				handler.sendMessage(msgSend);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msgSend = new Message();
				msgSend.what = MsgWhat.UPDATE_CARD_STATE_FAILED;
				msgSend.obj = error.getMessage();
				handler.sendMessage(msgSend);
			}
		});
	}
}
