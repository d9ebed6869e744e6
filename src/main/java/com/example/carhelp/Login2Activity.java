/*
 * Takes a mobile number and a code: btn_1 requests a code from GetInvitation and locks itself in a
 * 120-second countdown, and btn_2 posts the number and code to ForgetPassword. On errorCode "2"
 * the number is saved under "tel" and Login3Activity replaces this screen. The countdown runs on a
 * Timer thread that only posts messages, and mHandler applies the button changes.
 */
package com.example.carhelp;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.DialogUtil;
import com.example.carhelp.tools.HttpHelper;
import com.example.carhelp.tools.SharedFileUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *注册
 */
public class Login2Activity extends Activity implements View.OnClickListener{
	
	/**
	 * uername_edit holds the mobile number, checked by test(), and uername_yanzheng holds the
	 * code.
	 */
	EditText uername_edit,uername_yanzheng;
	Button btn_1,btn_2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wangjimima);
		Destroy.addActivity(Login2Activity.this);
		
		uername_edit = (EditText) findViewById(R.id.uername_edit);//号码输入
		uername_yanzheng = (EditText) findViewById(R.id.uername_yanzheng);
		
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			// The countdown starts before the request is sent, so the button stays locked even if
			// the request fails.
			if (test(uername_edit.getText().toString().trim())) {
				updateBtn();
				RequestParams params = new RequestParams();
				params.put("tel", uername_edit.getText().toString().trim());
				AsyncHttpHelper.getInstance().post(UrlCommon.GetInvitation,params,new JsonHttpResponseHandler(){
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						
					};
				});
			}else {
				Toast.makeText(Login2Activity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_2:
			// An empty code is reported first; with a code but an invalid number this branch does
			// nothing and shows no message.
			if(uername_yanzheng.getText().toString().trim().length() == 0){
				Toast.makeText(Login2Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (test(uername_edit.getText().toString().trim())) {
				RequestParams params = new RequestParams();
				params.put("tel", uername_edit.getText().toString().trim());
				params.put("invitation", uername_yanzheng.getText().toString());
				AsyncHttpHelper.getInstance().post(UrlCommon.ForgetPassword,params,new JsonHttpResponseHandler(){
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						String errorCode = response.optString("errorCode");
						String msg = response.optString("msg");
						// errorCode "2" is the only success case; any other code shows the
						// server's msg and keeps the user here.
						if ("2".equals(errorCode)) {
							SharedFileUtil sharedFileUtil = new SharedFileUtil(Login2Activity.this);
							sharedFileUtil.saveData("tel", uername_edit.getText().toString().trim());
							startActivity(new Intent(Login2Activity.this,Login3Activity.class));
							finish();
						}else{
							Toast.makeText(Login2Activity.this, msg, Toast.LENGTH_SHORT).show();
						}
					};
				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts only the trimmed number under "tel" to the URL in params[0]; on an exception the
	 * result stays an empty string.
	 */
	class HttpClientPost extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = params[0];
			Map<String, String> map = new HashMap<String, String>();
			map.put("tel",uername_edit.getText().toString().trim());
			try {
				result = HttpHelper.post(url, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				DialogUtil.progressdialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the Timer thread from posting to mHandler after the activity is gone;
		// it is null once the countdown has ended.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	//验证手机号
	public static boolean test(String phoneNumber) {
		// 1. 编译正则表达式
		Pattern p = Pattern.compile("1[34578][0-9]{9}");
		// 2. 创建 matcher 对象
		Matcher m = p.matcher(phoneNumber);
		// 3. 验证输入的字符串是否匹配正则表达式
		return m.matches();
	}
	
    //倒计时
    int count = 0;
    /**
     * count is set to 120 and the task runs at once, then every 1000 ms; while count is at least 1
     * it posts message 1, then decrements, so after about 120 ticks it posts message 2.
     */
    public void updateBtn() {
		btn_1.setEnabled(false);
		count = 120;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (count >= 1) {
					mHandler.sendEmptyMessage(1);
				}else {
					mHandler.sendEmptyMessage(2);
				}
				count--;
			}
		}, 0, 1000);
	}
    
    public Timer mTimer;
	/**
	 * Created with the activity, so messages are handled on the main thread, where the button can
	 * be changed.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				btn_1.setText(count + "秒后可重新发送");
				break;
			case 2:
				// Nulling the field lets onDestroy skip it; a cancelled Timer can't schedule
				// again, so updateBtn always makes a new one.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				btn_1.setEnabled(true);;
				btn_1.setText("重新发送");
				break;
			}
			super.handleMessage(msg);
		}
	};
}
