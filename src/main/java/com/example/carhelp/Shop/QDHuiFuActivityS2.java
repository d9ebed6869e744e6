/*
 * Repair and general-service variant of the order reply, which swaps in its own layout and sends
 * one service-name field instead of start, end and tonnage.
 */
package com.example.carhelp.Shop;

import android.widget.EditText;

import com.example.carhelp.R;
import com.loopj.android.http.RequestParams;

/**
 * 抢单回复：维修、综合（服务名称、价格）
 */
public class QDHuiFuActivityS2 extends QDHuiFuActivityS {

	EditText ed_fuwu;

	@Override
	protected int getLayout() {
		return R.layout.activity_s_qdhuifu2;
	}

	@Override
	protected void findFields() {
		ed_fuwu = (EditText) findViewById(R.id.ed_fuwu);
	}

	@Override
	protected void putFields(RequestParams params) {
		// Replaces the base entries entirely, so tofrom, termini and tonnage are not sent for this
		// type.
		params.put("serviceName", ed_fuwu.getText().toString().trim());
	}
}
