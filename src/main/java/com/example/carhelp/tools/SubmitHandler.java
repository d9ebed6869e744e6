/*
 * Handles the JSON reply of a form submission on the given activity, always hiding the loading
 * view first. On success it shows the server's msg field as a toast and finishes the activity only
 * when errorCode is the string "1". On failure it shows a fixed error toast and leaves the form
 * open.
 */
package com.example.carhelp.tools;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 表单提交的回应：发布产品、发布信息、抢单回复共用。
 * 收起loading，提示服务器的msg，errorCode为1时关闭表单
 */
public class SubmitHandler extends JsonHttpResponseHandler {
	private final Activity activity;
	private final View loading;

	public SubmitHandler(Activity activity, View loading) {
		this.activity = activity;
		this.loading = loading;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		loading.setVisibility(View.GONE);
		Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT)
				.show();
		// optString gives an empty string for a missing key, so a reply without errorCode keeps
		// the activity open.
		if ("1".equals(response.optString("errorCode"))) {
			activity.finish();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String msg,
			Throwable t) {
		loading.setVisibility(View.GONE);
		Toast.makeText(activity, "服务器交互错误！", Toast.LENGTH_SHORT).show();
	}
}
