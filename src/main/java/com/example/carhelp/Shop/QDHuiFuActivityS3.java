/*
 * Auto-parts variant of the order reply, which uses its own layout and sends brand, model and
 * address in place of the logistics fields.
 */
package com.example.carhelp.Shop;

import android.widget.EditText;

import com.example.carhelp.R;
import com.loopj.android.http.RequestParams;

/**
 * 抢单回复：汽配（品牌、型号、价格、地址）
 */
public class QDHuiFuActivityS3 extends QDHuiFuActivityS {

	EditText ed_pinpai, ed_modle, ed_address;

	@Override
	protected int getLayout() {
		return R.layout.activity_s_qdhuifu3;
	}

	@Override
	protected void findFields() {
		// These ids must exist in this variant's own layout; the base class's start, end and
		// weight inputs are never bound here.
		ed_pinpai = (EditText) findViewById(R.id.ed_pinpai);
		ed_modle = (EditText) findViewById(R.id.ed_modle);
		ed_address = (EditText) findViewById(R.id.ed_address);
	}

	@Override
	protected void putFields(RequestParams params) {
		params.put("brand", ed_pinpai.getText().toString().trim());
		params.put("model", ed_modle.getText().toString().trim());
		params.put("address", ed_address.getText().toString().trim());
	}
}
