/*
 * Passes the url and parameters straight to HttpHelper.send and returns its result; the method
 * argument is never used.
 */
package com.example.carhelp.tools;

import java.util.Map;

/**
 * 同步请求服务器，返回服务器返回的文本；请求失败时抛出异常
 */
public class ServerCon {

	/* method只用到"post" */
	public static String sendMessage(String url, String method,
			Map<String, String> params) throws Exception {
		return HttpHelper.send(url, params);
	}
}
