/*
 * Sends HTTP requests to the SDK's server and returns each response body as a string. The signed
 * calls turn a parameter map into a JSON object with an added _sign field from buildSignedParams
 * and send it as a data parameter, each with a 10-second timeout. getSigned sends it URL-encoded
 * in the query string, and postSigned sends it unencoded in the POST body. getWithCommonParams
 * adds timestamp, version and platform fields and then sends a signed POST, not a GET.
 */
package com.pelvevik.device.sdk;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvevik.device.sdk.tools.ActivityUtil;
import com.pelvevik.device.sdk.tools.FileLogger;

import java.io.InputStream;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

class ApiClient {
	private static final String TAG = "j";
	
	public static String getUrl(String url) {		
		FileLogger.logError(TAG, "request get url="+url);
		InputStream in = NetUtils.httpGet(url);
		return NetUtils.readStreamToString(in);
	}
	
	public static String getSigned(String url, Map<String,String> params) {		
		String jsonparm = buildSignedParams(params, SdkSettings.encodedKey, "#");

		FileLogger.logError(TAG, "jsonparm=" + jsonparm); 
		// The caller's URL must already hold a query string, since the data parameter is joined
		// with "&".
		url = url +"&data=" + Uri.encode(jsonparm);
		
		FileLogger.logError(TAG, "request get url="+url);
		InputStream in = NetUtils.httpGetTimeout(url, 10 * 1000);
		return NetUtils.readStreamToString(in);
	}
	
	/**
	 * Sorts the entries by key and appends each value that is neither empty nor "0", followed by
	 * keyText. It then appends keyEncoded as the secret and takes the MD5 of the result. Example:
	 * {b:"2", a:"x", c:"0"} signs "x#2#" plus the key, while all three keys still go into the
	 * JSON. An empty sorted map or any exception yields an empty string.
	 */
	private static String buildSignedParams(Map<String, String> params,
			String keyEncoded, String keyText) {
		String secretKey = keyEncoded;
		try {
			Map<String, String> sortedParams = NetUtils.sortMapByKey(params);
			if (sortedParams == null
					|| sortedParams.isEmpty()) {
				FileLogger.logError(TAG, "sortMapByKey return null map");
				return "";
			}

			Set<Entry<String, String>> entrys = sortedParams.entrySet();

			StringBuffer ordery = new StringBuffer();
			JSONObject json = new JSONObject();

			for (Entry<String, String> entry : entrys) {
				String value = entry.getValue();
				if (!"0".equals(value)
						&& !TextUtils.isEmpty(value))
				{
					ordery.append(entry.getValue());
					ordery.append(keyText);
				}
				json.put(entry.getKey(), entry.getValue());
			}
			ordery.append(secretKey);
			String sign = ordery.toString();

			sign = ActivityUtil.md5(sign);

			FileLogger.logError(TAG, "Tool getParamsMD5String md5=" + sign);

			json.put("_sign", sign);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String postSigned(String url, Map<String, String> params) {
		FileLogger.logError(TAG, "request post url="+url);			

		String jsonparm = buildSignedParams(params, SdkSettings.encodedKey, "#");

		FileLogger.logError(TAG, "jsonparm=" + jsonparm);
	
		InputStream in = NetUtils
				.httpPostTimeout(url, "data=" + jsonparm, 10 * 1000);

		return NetUtils.readStreamToString(in);
	}
	
	public static String getWithCommonParams(String type, Map<String, String> params) {			
		// Writes into the caller's map, so the map must be mutable and keeps the added _ts, ver
		// and plat entries afterwards. The type parameter is appended directly to apiUrl with no
		// separator added.
		params.put("_ts",String.valueOf(System.currentTimeMillis()));
		
		params.put("ver", SdkSettings.version);
		params.put("plat", SdkSettings.platformName);			
		
		String apiUrl = SdkSettings.apiUrl + "type=" + type;
		return postWithCommonParams(apiUrl, params);
	}
	
	public static String postWithCommonParams(String url,
			Map<String, String> params) {
		
		return postSigned(url, params);
	}

}
