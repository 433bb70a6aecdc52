/*
 * Builds a request payload from a parameter map: sign is computed over the map with the server
 * sign key, and key holds the map as JSON, encrypted with the server public key.
 */
package com.valrevia.entity;

import com.google.gson.Gson;
import com.valrevia.base.Runtime;
import com.valrevia.security.SecurityJDKAES;
import com.valrevia.sign.VerifySign;
import com.valrevia.smsecurity.SecuritySM4;
import com.valrevia.vericard.util.Log;

import java.util.Map;

public class KeyAndSign
{
	private static final String TAG = "--KeyAndSign--";
	
	public String sign;
	public String key;
	
	public static KeyAndSign getKeyAndSign(Map<String, String> params)
	{
		KeyAndSign obj=new KeyAndSign();

		//数据生成签名
		obj.sign=VerifySign.buildRequestMysign(params, Runtime.getServerSignKey());//签名

		//构建json字符串并加密
		String enStr = new Gson().toJson(params);

		// KEY_TYPE 0 picks AES and 2 picks SM4; any other value leaves key null while sign is
		// still set.
		if(Runtime.KEY_TYPE==0)
		{
			obj.key= SecurityJDKAES.jdkAESEncrypt(enStr, Runtime.getServerPubKey()).replace("+", "^");
		}

		if(Runtime.KEY_TYPE==2)
		{
			obj.key= SecuritySM4.encrypt(enStr, Runtime.getServerPubKey()).replace("+", "^");
			Log.e(TAG,"KeyAndSign...obj.sign="+obj.sign+"\n; encode.key="+obj.key);
		}

		
		return obj;
	}
	
	public static String getSignData(String path)
	{

		return null;
	}
	
}
