/*
 * Last step of password reset: checks the two new-password fields, then posts the phone number
 * cached under "tel" together with the new password to UrlCommon.ForgetPassword2. The server's msg
 * is toasted on every success response. On errorCode "1" it calls Destroy.exit, opens
 * LoginActivity and finishes itself.
 */
package com.example.carhelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.SharedFileUtil;
import com.example.carhelp.tools.UrlCommon;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码-修改密码
 */
public class Login3Activity extends Activity implements View.OnClickListener {

	EditText pwd_edit, pwd_edit2;
	Button btn_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wangjimima2);
		Destroy.addActivity(this);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		pwd_edit2 = (EditText) findViewById(R.id.pwd_edit2);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String pwd = pwd_edit.getText().toString().trim();
		// Length is counted after trimming, so a padded seven-character entry such as " abcdefg "
		// is rejected.
		if (pwd.length() < 8) {
			Toast.makeText(this, "请输入不少于八位的密码", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(pwd_edit2.getText().toString().trim())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// The phone number is not entered on this screen; it is read from SharedFileUtil and
			// defaults to an empty string.
			params.put("tel", new SharedFileUtil(this).getData("tel", ""));
			params.put("pwd", pwd);
			AsyncHttpHelper.getInstance().post(UrlCommon.ForgetPassword2, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					String errorCode = response.optString("errorCode");
					String msg = response.optString("msg");
					Toast.makeText(Login3Activity.this, msg, Toast.LENGTH_SHORT).show();
					if ("1".equals(errorCode)) {
						Destroy.exit();
						startActivity(new Intent(Login3Activity.this, LoginActivity.class));
						finish();
					}
				}
			});
		}
	}
}
