package com.example.carhelp.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步网络请求，共用一个AsyncHttpClient
 */
public class AsyncHttpHelper {
	private static AsyncHttpHelper instance;
	private AsyncHttpClient client = new AsyncHttpClient();

	private AsyncHttpHelper() {
	}

	public static synchronized AsyncHttpHelper getInstance() {
		if (instance == null) {
			instance = new AsyncHttpHelper();
		}
		return instance;
	}

	public void post(String url, RequestParams params,
			JsonHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
