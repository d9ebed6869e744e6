/*
 * Lets a shop answer a grabbed order with a price, a note, an optional photo and type-specific
 * fields, which here are start, end and tonnage. onCreate inflates the layout from getLayout,
 * binds the shared views and then calls findFields for the subclass's own inputs; subclasses
 * override only getLayout, findFields and putFields. Submitting checks the price, shows the
 * loading view and hands the picked photo path to PicUpload.upload. Its callback calls reply with
 * the uploaded URL, or with an empty string when no photo was picked. reply posts the shared
 * fields plus whatever putFields adds.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import android.content.Intent;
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
import com.example.carhelp.tools.PicUpload;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.SubmitHandler;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.RequestParams;

/**
 * 抢单回复：物流（起点、终点、吨位、价格）。
 * QDHuiFuActivityS2（维修、综合）和QDHuiFuActivityS3（汽配）只换布局和各自的字段。
 */
public class QDHuiFuActivityS extends Activity implements View.OnClickListener {

	ImageView image_back, image_paizhao;
	EditText ed_start, ed_end, ed_weight, ed_price, ed_com;
	Button btn_1;
	RelativeLayout loading;
	String service, id;
	String pic = null;// 选中图片的本地路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayout is virtual, so every subclass layout must also contain the shared ids looked
		// up below, or those casts yield null views.
		setContentView(getLayout());
		Destroy.addActivity(this);
		service = getIntent().getStringExtra("service");
		id = getIntent().getStringExtra("id");

		loading = (RelativeLayout) findViewById(R.id.loading);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_paizhao = (ImageView) findViewById(R.id.image_paizhao);
		ed_price = (EditText) findViewById(R.id.ed_price);
		ed_com = (EditText) findViewById(R.id.ed_com);
		btn_1 = (Button) findViewById(R.id.btn_1);
		// Called after the shared views are bound; putFields later reads only the inputs bound
		// here.
		findFields();

		image_back.setOnClickListener(this);
		image_paizhao.setOnClickListener(this);
		btn_1.setOnClickListener(this);
	}

	/**
	 * Each subclass returns its own layout here.
	 */
	protected int getLayout() {
		return R.layout.activity_s_qdhuifu;
	}

	// 各类回复自己的输入框
	protected void findFields() {
		ed_start = (EditText) findViewById(R.id.ed_start);
		ed_end = (EditText) findViewById(R.id.ed_end);
		ed_weight = (EditText) findViewById(R.id.ed_weight);
	}

	/**
	 * Adds the type-specific form entries; reply calls it after the shared entries are set.
	 */
	protected void putFields(RequestParams params) {
		params.put("tofrom", ed_start.getText().toString().trim());
		params.put("termini", ed_end.getText().toString().trim());
		params.put("tonnage", ed_weight.getText().toString().trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_paizhao:
			PicUpload.pick(this);
			break;
		case R.id.btn_1:
			// Only the price is required; every other field may be sent empty.
			if ("".equals(ed_price.getText().toString().trim())) {
				Toast.makeText(this, "请输入价格", Toast.LENGTH_SHORT).show();
				return;
			}
			// Shown before the upload starts; PicUpload hides it itself if the upload fails,
			// otherwise it is passed on to SubmitHandler in reply.
			loading.setVisibility(View.VISIBLE);
			PicUpload.upload(this, pic, loading, new PicUpload.OnUploaded() {
				@Override
				public void onUploaded(String url) {
					reply(url);
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns null when the picker was cancelled or returned no data, so an earlier choice in
		// pic is kept.
		String picked = PicUpload.picked(this, requestCode, resultCode, data,
				image_paizhao);
		if (picked != null) {
			pic = picked;
		}
	}

	// 提交回复
	private void reply(String images) {
		// The user id comes from stored preferences and falls back to an empty string when it is
		// missing.
		SharedFileUtil user = new SharedFileUtil(this);
		RequestParams params = new RequestParams();
		params.put("userid", user.getData("userid", ""));
		params.put("id", id);
		params.put("service", service);
		params.put("price", ed_price.getText().toString().trim());
		params.put("com", ed_com.getText().toString().trim());
		putFields(params);
		// Either the URL returned by the upload or an empty string when no photo was chosen.
		params.put("images", images);
		AsyncHttpHelper.getInstance().post(UrlCommon.QiangDanHuiFu, params,
				new SubmitHandler(this, loading));
	}

}
