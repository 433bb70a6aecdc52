/*
 * Builds MD5 request signatures from string parameter maps. paraFilter drops empty values and the
 * sign and sign_type entries, createLinkString joins the remaining pairs in sorted key order, and
 * buildRequestMysign hashes that string with the secret through MD5.sign. INPUT_CHARSET and
 * SIGN_TYPE are public mutable statics that are read on every call.
 */
package com.valrevia.sign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifySign {
	//传输编码
	public static String INPUT_CHARSET = "utf-8";
	//签名方式
	public static String SIGN_TYPE = "MD5";
		
    public VerifySign() {
    }

    /**
     * 生成加密后的签名
     * @param sArray 请求的内容
     * @param security_key 安全校验码
     * @return 加密后的签名
     */
    public static String buildRequestMysign(Map<String, String> sArray, String security_key) {
    	String prestr = createLinkString(sArray);
    	
    	String mysign = "";
    	// Any SIGN_TYPE other than exactly "MD5" leaves the result as the empty string. Example:
    	// {a=1, b=2} with key k hashes "a=1&b=2&key=k".
    	if(SIGN_TYPE.equals("MD5") ) {
    		mysign = MD5.sign(prestr, security_key, INPUT_CHARSET);
    	}
    	return mysign;
    }

    /**
     * 把MAP里面的内容转换成：key1=value1&key2=value2&key3=value3的形式
     * @param params 需要排序并参与字符拼接的参数组
     * @return 拼接后字符串
     */
    public static String createLinkString(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting makes the output independent of map iteration order: {b=2, a=1} gives "a=1&b=2",
        // and an empty map gives "".
        Collections.sort(keys);

        String prestr = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (i == keys.size() - 1) {//拼接时，不包括最后一个&字符
                prestr = prestr + key + "=" + value;
            } else {
                prestr = prestr + key + "=" + value + "&";
            }
        }
        return prestr;
    }
    
    /**
     * 除去请求要素中的空值和签名参数 
     * @param Params 请求要素
     * @return 过滤后的要素
     */
    public static Map<String, String> paraFilter(Map<String, String> Params) {
        Map<String, String> result = new HashMap<String, String>();
        if (Params == null || Params.size() <= 0) {
            return result;
        }
        for (String key : Params.keySet()) {
            String value = Params.get(key);
            // The key checks for sign and sign_type ignore case, so SIGN is dropped too; a null or
            // empty input map returns a new empty map.
            if (value == null || value.equals("") || key.equalsIgnoreCase("sign") || key.equalsIgnoreCase("sign_type")) {
                continue;
            }
            result.put(key, value);//取参数中非空值且不为sign和sign_type的值
        }
        return result;
    }
}
