package com.example.carhelp.Shop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.carhelp.R;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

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
		findFields();

		image_back.setOnClickListener(this);
		image_paizhao.setOnClickListener(this);
		btn_1.setOnClickListener(this);
	}

	protected int getLayout() {
		return R.layout.activity_s_qdhuifu;
	}

	// 各类回复自己的输入框
	protected void findFields() {
		ed_start = (EditText) findViewById(R.id.ed_start);
		ed_end = (EditText) findViewById(R.id.ed_end);
		ed_weight = (EditText) findViewById(R.id.ed_weight);
	}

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
			Intent getImage = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(getImage, 0);
			break;
		case R.id.btn_1:
			if ("".equals(ed_price.getText().toString().trim())) {
				Toast.makeText(this, "请输入价格", Toast.LENGTH_SHORT).show();
				return;
			}
			loading.setVisibility(View.VISIBLE);
			if (pic != null) {
				new FileUploadTask().execute(UrlCommon.UpLoadPic);
			} else {
				reply("");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			try {
				Uri selectedImage = data.getData();
				if ("file".equals(selectedImage.getScheme())) {
					pic = selectedImage.getPath();
				} else {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					pic = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					cursor.close();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap myBitmap = BitmapFactory.decodeFile(pic, options);
				image_paizhao.setImageBitmap(myBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 提交回复
	private void reply(String images) {
		SharedFileUtil user = new SharedFileUtil(this);
		RequestParams params = new RequestParams();
		params.put("userid", user.getData("userid", ""));
		params.put("id", id);
		params.put("service", service);
		params.put("price", ed_price.getText().toString().trim());
		params.put("com", ed_com.getText().toString().trim());
		putFields(params);
		params.put("images", images);
		AsyncHttpHelper.getInstance().post(UrlCommon.QiangDanHuiFu, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						loading.setVisibility(View.GONE);
						Toast.makeText(QDHuiFuActivityS.this,
								response.optString("msg"), Toast.LENGTH_SHORT).show();
						if ("1".equals(response.optString("errorCode"))) {
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String msg, Throwable t) {
						loading.setVisibility(View.GONE);
						Toast.makeText(QDHuiFuActivityS.this, "服务器交互错误！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 上传图片，得到图片地址后回复
	class FileUploadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			Map<String, File> files = new HashMap<String, File>();
			files.put("image", new File(pic));
			return HttpHelper.post(params[0], map, files);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				if ("1".equals(json.optString("errorCode"))) {
					reply(json.optString("url"));
				} else {
					loading.setVisibility(View.GONE);
					Toast.makeText(QDHuiFuActivityS.this, json.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				loading.setVisibility(View.GONE);
				Toast.makeText(QDHuiFuActivityS.this, "图片上传失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
