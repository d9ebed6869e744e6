/*
 * Shows the result of a successful order grab: the "id" and "orderid" extras are posted to
 * UrlCommon.SuccessQiangDan, and the returned data fills the title, name, phone, address and price
 * views. The loading overlay is visible from the start of onCreate and is hidden in both response
 * handlers.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.R;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

//抢单成功
public class QDChengGongActivityS extends Activity {

	ImageView image_back;
	TextView tv_title, tv_name, tv_phone, tv_address, tv_price;
	RelativeLayout loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_qdchenggong);
		Destroy.addActivity(this);
		loading = (RelativeLayout) findViewById(R.id.loading);
		// Shown before the views are wired, so the screen stays covered until the request answers.
		loading.setVisibility(View.VISIBLE);
		image_back = (ImageView) findViewById(R.id.image_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_price = (TextView) findViewById(R.id.tv_price);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RequestParams params = new RequestParams();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("orderid", getIntent().getStringExtra("orderid"));
		AsyncHttpHelper.getInstance().post(UrlCommon.SuccessQiangDan, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				loading.setVisibility(View.GONE);
				JSONObject data = response.optJSONObject("data");
				// The views are filled only when errorCode is "1" and data is an object; otherwise
				// the server's msg is toasted.
				if ("1".equals(response.optString("errorCode")) && data != null) {
					tv_title.setText(data.optString("title"));
					tv_name.setText(data.optString("name"));
					tv_phone.setText(data.optString("phone"));
					tv_address.setText(data.optString("address"));
					tv_price.setText(data.optString("price"));
				} else {
					Toast.makeText(QDChengGongActivityS.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String msg, Throwable t) {
				// A network failure only hides the overlay; no message is shown and the fields
				// stay as they were.
				loading.setVisibility(View.GONE);
			}
		});
	}
}
