/*
 * Wraps a single AsyncHttpClient behind a lazy singleton and exposes form POSTs with JSON
 * handlers.
 */
package com.example.carhelp.tools;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 异步网络请求，共用一个AsyncHttpClient
 */
public class AsyncHttpHelper {
	private static AsyncHttpHelper instance;
	// 每个请求有自己的HttpContext（以共用的为父）：同时发出的请求不再改写彼此的连接
	private AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// A BasicHttpContext with the shared context as its parent reads the shared attributes
			// but stores its own writes locally, so concurrent requests keep separate state.
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	private AsyncHttpHelper() {
	}

	/**
	 * Synchronized so two threads calling it at the same time cannot create two instances.
	 */
	public static synchronized AsyncHttpHelper getInstance() {
		if (instance == null) {
			instance = new AsyncHttpHelper();
		}
		return instance;
	}

	/**
	 * Fire-and-forget: the result arrives only through the handler's callbacks.
	 */
	public void post(String url, RequestParams params,
			JsonHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
