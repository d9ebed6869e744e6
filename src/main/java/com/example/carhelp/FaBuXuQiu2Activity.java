/*
 * Collects a demand post (title, details, address, optional photo) and submits it. The type, car
 * id and car type arrive as intent extras and are only forwarded to the server, while the address
 * field is prefilled from the "Address" value cached in SharedFileUtil. Tapping the camera view
 * hands picking to PicUpload, and the result comes back through onActivityResult into pic. The
 * submit button uploads pic through PicUpload.upload, and its callback runs release, which posts
 * the form with the returned image URL. On errorCode "1" the new id goes into
 * UrlCommon.TypeSerivce and QiangDanXiangQing opens for it.
 */
package com.example.carhelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.PicUpload;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;


import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发布需求：填写标题、内容、地址和图片
 */
public class FaBuXuQiu2Activity extends Activity implements View.OnClickListener {

	ImageView image_1, image_paizhao;
	TextView tv_service;
	EditText ed_title, ed_details, ed_address;
	Button btn_1;
	RelativeLayout loading;
	String type, carid, carType;
	/**
	 * Stays null until onActivityResult gets a non-null path from PicUpload.picked; a later pick
	 * that returns null keeps the earlier path.
	 */
	String pic = null;// 选中图片的本地路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabuxuqiu2);
		Destroy.addActivity(this);
		type = getIntent().getStringExtra("type");
		carid = getIntent().getStringExtra("carid");
		carType = getIntent().getStringExtra("carType");

		loading = (RelativeLayout) findViewById(R.id.loading);
		image_1 = (ImageView) findViewById(R.id.image_1);
		image_paizhao = (ImageView) findViewById(R.id.image_paizhao);
		tv_service = (TextView) findViewById(R.id.tv_service);
		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_details = (EditText) findViewById(R.id.ed_details);
		ed_address = (EditText) findViewById(R.id.ed_address);
		btn_1 = (Button) findViewById(R.id.btn_1);

		tv_service.setText(getIntent().getStringExtra("name"));
		// Falls back to an empty string when no location description has been cached;
		// LoginActivity writes this "Address" key on each location fix.
		ed_address.setText(new SharedFileUtil(this).getData("Address", ""));

		image_1.setOnClickListener(this);
		image_paizhao.setOnClickListener(this);
		btn_1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_1:
			finish();
			break;
		case R.id.image_paizhao:
			PicUpload.pick(this);
			break;
		case R.id.btn_1:
			// Only the title is required; details and address may be empty and are sent trimmed.
			if ("".equals(ed_title.getText().toString().trim())) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			// The overlay is shown here, also handed to PicUpload.upload, and hidden in release's
			// response handlers on both success and failure.
			loading.setVisibility(View.VISIBLE);
			// release runs only from this callback, so the form is posted after the upload step;
			// pic is passed even when no photo was chosen.
			PicUpload.upload(this, pic, loading, new PicUpload.OnUploaded() {
				@Override
				public void onUploaded(String url) {
					release(url);
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// image_paizhao is passed along with the result, and a null return leaves pic unchanged.
		String picked = PicUpload.picked(this, requestCode, resultCode, data,
				image_paizhao);
		if (picked != null) {
			pic = picked;
		}
	}

	// 发布需求
	private void release(String images) {
		// Builds the form from the current field values plus userid, latitude and longitude read
		// from SharedFileUtil (empty strings if unset), then posts it to UrlCommon.FaBuXuQiu.
		SharedFileUtil user = new SharedFileUtil(this);
		RequestParams params = new RequestParams();
		params.put("userid", user.getData("userid", ""));
		params.put("cartype", carType);
		params.put("carid", carid);
		params.put("type", type);
		params.put("title", ed_title.getText().toString().trim());
		params.put("content", ed_details.getText().toString().trim());
		params.put("address", ed_address.getText().toString().trim());
		params.put("images", images);
		params.put("latitude", user.getData("latitude", ""));
		params.put("longitude", user.getData("longitude", ""));
		AsyncHttpHelper.getInstance().post(UrlCommon.FaBuXuQiu, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Hidden before errorCode is checked, so the overlay clears on both
						// outcomes.
						loading.setVisibility(View.GONE);
						if ("1".equals(response.optString("errorCode"))) {
							String id = response.optString("id");
							// The id is kept in the shared static UrlCommon.TypeSerivce as well as
							// passed as the "id" extra.
							UrlCommon.TypeSerivce = id;
							Intent intent = new Intent(FaBuXuQiu2Activity.this,
									QiangDanXiangQing.class);
							intent.putExtra("id", id);
							startActivity(intent);
							// Finishing removes this form, so going back from the details screen
							// does not return to it.
							finish();
						} else {
							Toast.makeText(FaBuXuQiu2Activity.this,
									response.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String msg, Throwable t) {
						loading.setVisibility(View.GONE);
						Toast.makeText(FaBuXuQiu2Activity.this, "服务器交互错误！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
