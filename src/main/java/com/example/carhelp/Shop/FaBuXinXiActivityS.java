/*
 * Lets a merchant publish a text-only discovery entry of the kind given by the "type" extra, with
 * title, details and end date. The only check is a non-empty title. release then shows the loading
 * overlay and posts the form with the cached userid to UrlCommon.FaBuInfo, leaving the response to
 * SubmitHandler.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.carhelp.R;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.SubmitHandler;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.RequestParams;

/**
 * 商家发布发现信息（type：0货源，1新品，2招聘，3活动）
 */
public class FaBuXinXiActivityS extends Activity implements View.OnClickListener {

	ImageView image_back;
	EditText ed_title, ed_details, ed_endate;
	Button btn_1;
	RelativeLayout loading;
	/**
	 * Read once in onCreate and sent unchanged as the "type" parameter; this screen does not check
	 * its value.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_fabuxinxi);
		Destroy.addActivity(this);
		type = getIntent().getStringExtra("type");

		loading = (RelativeLayout) findViewById(R.id.loading);
		image_back = (ImageView) findViewById(R.id.image_back);
		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_details = (EditText) findViewById(R.id.ed_details);
		ed_endate = (EditText) findViewById(R.id.ed_endate);
		btn_1 = (Button) findViewById(R.id.btn_1);

		image_back.setOnClickListener(this);
		btn_1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_1:
			if ("".equals(ed_title.getText().toString().trim())) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			release();
			break;
		}
	}

	// 发布信息
	private void release() {
		// Made visible before the request so that SubmitHandler, which receives this overlay, has
		// it showing while the post runs.
		loading.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("userid", new SharedFileUtil(this).getData("userid", ""));
		params.put("type", type);
		params.put("title", ed_title.getText().toString().trim());
		params.put("content", ed_details.getText().toString().trim());
		// The end date is sent exactly as typed, with no format check, and may be empty.
		params.put("endtime", ed_endate.getText().toString().trim());
		AsyncHttpHelper.getInstance().post(UrlCommon.FaBuInfo, params,
				new SubmitHandler(this, loading));
	}
}
