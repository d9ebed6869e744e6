/*
 * Lets a manufacturer publish a product with title, model, two prices, description, an optional
 * photo and a category chosen from a Spinner. The category list is fetched from UrlCommon.Title in
 * onCreate and becomes the Spinner's data. Submitting requires a title, a price and at least one
 * loaded category. Photo picking and upload go through PicUpload, and release posts the form with
 * the uploaded image URL to UrlCommon.FaBuShop, giving SubmitHandler the loading overlay to handle
 * the response.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.carhelp.R;
import com.example.carhelp.entity.cartlist;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.PicUpload;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.SubmitHandler;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 厂家发布产品
 */
public class FaBuChanPinActivityS extends Activity implements View.OnClickListener {

	ImageView image_back, image_paizhao;
	Spinner spr_1;
	EditText ed_title, ed_modle, ed_price, ed_price2, ed_descript;
	Button btn_1;
	RelativeLayout loading;
	/**
	 * Read from the "cartype" extra and sent unchanged as the "type" parameter.
	 */
	String cartype;
	String pic = null;// 选中图片的本地路径
	/**
	 * Filled once by getTitles and backs the Spinner; release indexes it by the Spinner's selected
	 * position, so the two must stay in step.
	 */
	private ArrayList<cartlist> list = new ArrayList<cartlist>();
	private ArrayAdapter<cartlist> adapters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_fabuchanpin);
		Destroy.addActivity(this);
		cartype = getIntent().getStringExtra("cartype");

		loading = (RelativeLayout) findViewById(R.id.loading);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_paizhao = (ImageView) findViewById(R.id.image_paizhao);
		spr_1 = (Spinner) findViewById(R.id.spr_1);
		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_modle = (EditText) findViewById(R.id.ed_modle);
		ed_price = (EditText) findViewById(R.id.ed_price);
		ed_price2 = (EditText) findViewById(R.id.ed_price2);
		ed_descript = (EditText) findViewById(R.id.ed_descript);
		btn_1 = (Button) findViewById(R.id.btn_1);

		image_back.setOnClickListener(this);
		image_paizhao.setOnClickListener(this);
		btn_1.setOnClickListener(this);

		getTitles();
	}

	// 产品类别
	public void getTitles() {
		AsyncHttpHelper.getInstance().post(UrlCommon.Title, new RequestParams(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// A missing typelist array counts as length 0, leaving the list empty and
						// the Spinner without items.
						JSONArray arr = response.optJSONArray("typelist");
						int length = arr == null ? 0 : arr.length();
						for (int i = 0; i < length; i++) {
							JSONObject json = arr.optJSONObject(i);
							cartlist car = new cartlist();
							// optInt gives 0 when "id" is missing or not numeric.
							car.setId(json.optInt("id"));
							car.setName(json.optString("iname"));
							list.add(car);
						}
						// ArrayAdapter shows each cartlist through its toString.
						adapters = new ArrayAdapter<cartlist>(FaBuChanPinActivityS.this,
								android.R.layout.simple_spinner_item, list);
						adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spr_1.setAdapter(adapters);
					}
				});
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
			if ("".equals(ed_title.getText().toString().trim())) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only presence is checked; the second price, sent as dis_price, may be empty.
			if ("".equals(ed_price.getText().toString().trim())) {
				Toast.makeText(this, "请输入价格", Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty list means the categories have not loaded or none came back, and release
			// indexes this list, so submission stops here.
			if (list.size() == 0) {
				Toast.makeText(this, "请选择产品类别", Toast.LENGTH_SHORT).show();
				return;
			}
			loading.setVisibility(View.VISIBLE);
			// release is reached only through this callback, after the upload step.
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
		String picked = PicUpload.picked(this, requestCode, resultCode, data,
				image_paizhao);
		if (picked != null) {
			pic = picked;
		}
	}

	// 发布产品
	private void release(String images) {
		SharedFileUtil user = new SharedFileUtil(this);
		RequestParams params = new RequestParams();
		params.put("userid", user.getData("userid", ""));
		params.put("type", cartype);
		// Sends the chosen category's numeric id as text, so id 7 becomes "7"; the position comes
		// from the Spinner's current selection.
		params.put("id", list.get(spr_1.getSelectedItemPosition()).getId() + "");
		params.put("title", ed_title.getText().toString().trim());
		params.put("model", ed_modle.getText().toString().trim());
		params.put("price", ed_price.getText().toString().trim());
		params.put("dis_price", ed_price2.getText().toString().trim());
		params.put("com", ed_descript.getText().toString().trim());
		params.put("images", images);
		AsyncHttpHelper.getInstance().post(UrlCommon.FaBuShop, params,
				new SubmitHandler(this, loading));
	}
}
