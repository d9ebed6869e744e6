/*
 * Shows one discovery item in detail: the caller's "id" extra is posted to UrlCommon.Details, and
 * the returned data object fills the title, content, company and phone views. The time is not
 * fetched; it is copied straight from the "time" extra. The loading overlay is shown before the
 * request starts and hidden in both the success and failure handlers.
 */
package com.example.carhelp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发现详情：标题、内容、商家、电话、时间
 */
public class FaXianXiangQingActivity extends Activity {

	ImageView image_back;
	TextView tv_title, tv_detalis, tv_company, tv_phone, tv_time;
	RelativeLayout loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faxianxiangqing);
		Destroy.addActivity(this);

		loading = (RelativeLayout) findViewById(R.id.loading);
		// Shown at once because the request is sent at the end of onCreate and the views stay
		// empty until it answers.
		loading.setVisibility(View.VISIBLE);
		image_back = (ImageView) findViewById(R.id.image_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_detalis = (TextView) findViewById(R.id.tv_detalis);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(getIntent().getStringExtra("time"));

		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RequestParams params = new RequestParams();
		params.put("id", getIntent().getStringExtra("id"));
		AsyncHttpHelper.getInstance().post(UrlCommon.Details, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						loading.setVisibility(View.GONE);
						JSONObject data = response.optJSONObject("data");
						// The views are filled only when errorCode is "1" and a data object
						// exists; otherwise the server's msg is toasted and the views are left
						// unchanged.
						if ("1".equals(response.optString("errorCode")) && data != null) {
							tv_title.setText(data.optString("title"));
							tv_detalis.setText(data.optString("content"));
							tv_company.setText(data.optString("name"));
							tv_phone.setText(data.optString("phone"));
						} else {
							Toast.makeText(FaXianXiangQingActivity.this,
									response.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String msg, Throwable t) {
						loading.setVisibility(View.GONE);
						Toast.makeText(FaXianXiangQingActivity.this, "服务器交互错误！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
