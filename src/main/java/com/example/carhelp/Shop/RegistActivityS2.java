/*
 * Second registration step, where the user picks a role and the account is created on the server.
 * The phone number is read from stored preferences and the password from the launching intent. On
 * success the app goes on to the profile editor that matches the chosen role.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.carhelp.BianJiZiLiaoActivity;
import com.example.carhelp.R;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册-选择身份
 */
public class RegistActivityS2 extends Activity implements View.OnClickListener {

	ImageView image_1;
	RadioGroup rb_group;
	Button btn_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_regis2);
		Destroy.addActivity(this);
		image_1 = (ImageView) findViewById(R.id.image_1);
		rb_group = (RadioGroup) findViewById(R.id.rb_group);
		btn_1 = (Button) findViewById(R.id.btn_1);
		image_1.setOnClickListener(this);
		btn_1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_1:
			finish();
			break;
		case R.id.btn_1:
			// Declared final so the response callback below can read it to choose the next screen.
			final String role;
			if (rb_group.getCheckedRadioButtonId() == R.id.rb_1) {
				role = "0";// 车主
			} else if (rb_group.getCheckedRadioButtonId() == R.id.rb_2) {
				role = "1";// 商家
			} else {
				Toast.makeText(this, "请选择您的身份", Toast.LENGTH_SHORT).show();
				// With no role chosen, this leaves the switch without sending any request.
				break;
			}
			RequestParams params = new RequestParams();
			params.put("tel", new SharedFileUtil(this).getData("tel", ""));
			// Read from the intent that opened this screen; a missing extra gives null.
			params.put("pwd", getIntent().getStringExtra("pwd"));
			params.put("role", role);
			AsyncHttpHelper.getInstance().post(UrlCommon.ShopRegister2, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					String errorCode = response.optString("errorCode");
					String msg = response.optString("msg");
					// An errorCode of "1" means success; any other value shows the server's msg as
					// a toast.
					if ("1".equals(errorCode)) {
						Intent intent;
						// Role "0" opens the owner profile editor; role "1" opens the shop one.
						if ("0".equals(role)) {
							intent = new Intent(RegistActivityS2.this, BianJiZiLiaoActivity.class);
						} else {
							intent = new Intent(RegistActivityS2.this, BianJiZiLiaoActivityS.class);
						}
						// The "first" extra and the new userid tell the editor this is a
						// first-time setup.
						intent.putExtra("first", "first");
						intent.putExtra("userid", response.optString("userid"));
						startActivity(intent);
						// Finishes this screen so back navigation does not return to role
						// selection.
						finish();
					} else {
						Toast.makeText(RegistActivityS2.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		default:
			break;
		}
	}
}
