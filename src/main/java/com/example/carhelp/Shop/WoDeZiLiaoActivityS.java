/*
 * Displays the shop's profile and links to the editor. The data is fetched in onResume rather than
 * onCreate, so returning from BianJiZiLiaoActivityS shows the edited values. The user id comes
 * from SharedFileUtil, and the loading overlay is shown for the request and hidden on both success
 * and failure.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.carhelp.R;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.Options;
import com.example.carhelp.tools.RoundImageView;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

//商户资料
public class WoDeZiLiaoActivityS extends Activity implements View.OnClickListener {

	ImageView image_back, image_touxiang;
	RoundImageView image_touxiang2;
	TextView tv_bianji, tv_name, tv_pople, tv_phone, tv_QQ, tv_address, tv_descript;
	RelativeLayout loading;
	SharedFileUtil users;
	/**
	 * The shared loader instance; options use R.drawable.tou while loading, for an empty URI and
	 * on failure.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = Options.getListOptions(R.drawable.tou);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_wodeziliao);
		Destroy.addActivity(this);
		users = new SharedFileUtil(this);
		loading = (RelativeLayout) findViewById(R.id.loading);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_touxiang = (ImageView) findViewById(R.id.image_touxiang);
		image_touxiang2 = (RoundImageView) findViewById(R.id.image_touxiang2);
		tv_bianji = (TextView) findViewById(R.id.tv_bianji);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_pople = (TextView) findViewById(R.id.tv_pople);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_QQ = (TextView) findViewById(R.id.tv_QQ);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_descript = (TextView) findViewById(R.id.tv_descript);
		image_back.setOnClickListener(this);
		tv_bianji.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the profile is fetched again each time the screen comes back
		// into view.
		loading.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("userid", users.getData("userid", ""));
		AsyncHttpHelper.getInstance().post(UrlCommon.WoDeZiLiao, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				loading.setVisibility(View.GONE);
				JSONObject data = response.optJSONObject("data");
				// With no data object the overlay is already hidden and the earlier text stays as
				// it was.
				if (data == null) {
					return;
				}
				tv_name.setText(text(data, "name"));
				tv_pople.setText(text(data, "people"));
				tv_phone.setText(text(data, "phone"));
				tv_QQ.setText(text(data, "qq"));
				tv_address.setText(text(data, "address"));
				tv_descript.setText(text(data, "descript"));
				// An empty logo leaves both avatar views on whatever image they already show.
				if (data.optString("logo").length() > 0) {
					// The same logo goes into both the round and the plain avatar view.
					imageLoader.displayImage(data.optString("logo"), image_touxiang2, options);
					imageLoader.displayImage(data.optString("logo"), image_touxiang, options);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String msg, Throwable t) {
				loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * org.json's optString turns a JSON null into the text "null", so this maps it to blank; for
	 * example, "qq": null gives "" rather than "null".
	 */
	private String text(JSONObject data, String key) {
		String value = data.optString(key);
		return "null".equals(value) ? "" : value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_bianji:
			// Opening the editor is enough to refresh, because onResume fetches again on return.
			startActivity(new Intent(this, BianJiZiLiaoActivityS.class));
			break;
		default:
			break;
		}
	}
}
