/*
 * Runs the shop registration screen and sends its form to the server through AsyncHttpHelper.
 * btn_1 posts the phone number to UrlCommon.GetInvitation and starts a 120-second resend
 * countdown. btn_2 checks the agreement box, the verification code, the password length and the
 * phone pattern before registering. If an invite code is filled in, it is checked at
 * UrlCommon.GetNmuber first, and registration runs only when that check returns errorCode "1". On
 * success the phone is saved and RegistActivityS2 opens. The countdown runs on a Timer thread that
 * posts messages to mHandler, and onDestroy cancels that timer.
 */
package com.example.carhelp.Shop;

import android.app.Activity;
import com.example.carhelp.tools.UrlCommon;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carhelp.R;
import com.example.carhelp.ServiceActivity;
import com.example.carhelp.tools.AsyncHttpHelper;
import com.example.carhelp.tools.Destroy;
import com.example.carhelp.tools.SharedFileUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegistActivityS extends Activity implements View.OnClickListener {
	ImageView image_1;
	EditText  uername_edit,uername_yanzheng,pwd_edit,pwd_yaoqing;
	Button btn_1,btn_2;
	public Timer	mTimer;
	TextView tv_fuwu;
	CheckBox check_registerfour;
	/**
	 * Mirrors the agreement checkbox, 1 when checked and 0 otherwise; btn_2 registers only when
	 * this is 1.
	 */
	int ischecked=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s_regist);
		Destroy.addActivity(this);
		uername_edit=(EditText) findViewById(R.id.uername_edit);
		uername_yanzheng=(EditText) findViewById(R.id.uername_yanzheng);
		pwd_edit=(EditText) findViewById(R.id.pwd_edit);
		pwd_yaoqing=(EditText) findViewById(R.id.pwd_yaoqing);
		image_1=(ImageView) findViewById(R.id.image_1);
		check_registerfour=(CheckBox) findViewById(R.id.check_registerfour);
		check_registerfour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ischecked=1;
				}else{
					ischecked=0;
				}
			}
		});
		tv_fuwu=(TextView) findViewById(R.id.tv_fuwu);
		btn_1=(Button) findViewById(R.id.btn_1);
		btn_2=(Button) findViewById(R.id.btn_2);
		btn_1.setOnClickListener(this);
		tv_fuwu.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		image_1.setOnClickListener(this);
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_1:
		finish();
			break;
		case R.id.btn_1:
			if(test(uername_edit.getText().toString().trim())){
				// The countdown starts before the request is sent, and the response handler is
				// empty, so the button stays disabled for 120 seconds whatever the server answers.
				updateBtn();
				RequestParams params2 = new RequestParams();
		        // The untrimmed text is posted here, although test checked the trimmed text.
		        params2.put("tel", uername_edit.getText().toString());
			AsyncHttpHelper.getInstance().post(UrlCommon.GetInvitation, params2,new JsonHttpResponseHandler() {
								@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
				}
			});

			}else{
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_2:
			if(ischecked==1){//选中了用户协议
					if(uername_yanzheng.getText().toString().trim().length()==0){
						 Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					}else if(uername_edit.getText().toString().trim().length()!=0&&pwd_edit.getText().toString().trim().length()!=0){
						// Any password shorter than 8 is rejected first, so the "> 7" check below
						// always passes and only the phone pattern decides; a number failing test
						// gets no message.
						if(pwd_edit.getText().toString().trim().length()<8){
							Toast.makeText(this, "请输入不少于八位的密码", Toast.LENGTH_SHORT).show();
						}else if(pwd_edit.getText().toString().trim().length()>7&&test(uername_edit.getText().toString().trim())){
							// An invite code needs two requests in a row (check, then register).
							// Without one, a single registration request goes out.
							if(pwd_yaoqing.getText().toString().trim().length()>0){//填写了邀请码
								RequestParams params2 = new RequestParams();
						        params2.put("invitation", pwd_yaoqing.getText().toString());
							AsyncHttpHelper.getInstance().post(UrlCommon.GetNmuber, params2,new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									String errorCode=response.optString("errorCode");
									String msg=response.optString("msg");
									// optString gives "" when a key is missing, so a reply without
									// errorCode takes the else branch and shows msg, which may be
									// empty.
									if("1".equals(errorCode)){
									RequestParams params = new RequestParams();
									params.put("tel", uername_edit.getText().toString());
									params.put("pwd", pwd_edit.getText().toString().trim());
									// The invite code goes out as "number", and the verification
									// code field goes out as "invitation".
									params.put("number", pwd_yaoqing.getText().toString());
									params.put("invitation", uername_yanzheng.getText().toString());
									AsyncHttpHelper.getInstance().post(UrlCommon.ShopRegister,params, new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
											String errorCode=response.optString("errorCode");
											String msg=response.optString("msg");
											if("1".equals(errorCode)){
												// The phone is saved only after a successful
												// registration; the verification code and password
												// go to RegistActivityS2 as intent extras.
												SharedFileUtil  user = new SharedFileUtil(RegistActivityS.this);
												user.saveData("tel", uername_edit.getText().toString());
												Toast.makeText(RegistActivityS.this, msg, Toast.LENGTH_SHORT).show();
											Intent intent=new Intent(RegistActivityS.this, RegistActivityS2.class);
												intent.putExtra("invitation",uername_yanzheng.getText().toString());
												intent.putExtra("pwd",pwd_edit.getText().toString());
											startActivity(intent);
											}else{
												Toast.makeText(RegistActivityS.this, msg, Toast.LENGTH_SHORT).show();
											}
						
										 }
									});
									}else{
										Toast.makeText(RegistActivityS.this, msg, Toast.LENGTH_SHORT).show();
									}
								 }
							});
							}else{//邀请码为空
								// Same registration request as above but without the "number"
								// field.
								RequestParams params = new RequestParams();
								params.put("tel", uername_edit.getText().toString());
								params.put("pwd", pwd_edit.getText().toString().trim());
								params.put("invitation", uername_yanzheng.getText().toString());
								AsyncHttpHelper.getInstance().post(UrlCommon.ShopRegister,params, new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
										String errorCode=response.optString("errorCode");
										String msg=response.optString("msg");
										if("1".equals(errorCode)){
											SharedFileUtil  user = new SharedFileUtil(RegistActivityS.this);
											user.saveData("tel", uername_edit.getText().toString());
											Toast.makeText(RegistActivityS.this, msg, Toast.LENGTH_SHORT).show();
										Intent intent=new Intent(RegistActivityS.this, RegistActivityS2.class);
											intent.putExtra("invitation",uername_yanzheng.getText().toString());
											intent.putExtra("pwd",pwd_edit.getText().toString());
										startActivity(intent);
										}else{
											Toast.makeText(RegistActivityS.this, msg, Toast.LENGTH_SHORT).show();
										}
					
									 }
								});
							}
						}
					}else{
						Toast.makeText(this, "请输入手机号或密码", Toast.LENGTH_SHORT).show();
					}
			}else{
				Toast.makeText(this, "请选择服务条例", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_fuwu:
			Intent intent =new Intent(this,ServiceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	public void updateBtn() {
		// Starts at 120. The task runs immediately and then every 1000 ms, so message 1 is sent
		// while count is between 120 and 1, and message 2 once count reaches 0.
		count = 120;
		// Keep the send button disabled until the countdown ends
		btn_1.setEnabled(false);
		// A new Timer is made on each call; btn_1 is disabled just above, so it cannot be clicked
		// again until message 2 re-enables it.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (count >= 1) {
					// TimerTask.run runs on the Timer's background thread, so button updates are
					// sent through mHandler to run on the main thread.
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
				// Decrements after sending, so count keeps dropping below 0 until the timer is
				// cancelled, and each of those late ticks sends message 2 again.
				count--;
			}
		}, 0, 1000);
	}
	/**
	 * Created in a field initializer, so it is bound to the thread that built the activity, which
	 * is the main thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				btn_1.setText(count + "秒后可重新发送");
				break;
			}
			case 2: {
				// The null check makes repeated message 2 deliveries cancel the timer only once;
				// later ones just re-enable the button and set its text again.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				btn_1.setEnabled(true);
				btn_1.setText("重新发送");
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Written by the timer thread and read by mHandler on the main thread; updateBtn resets it to
	 * 120.
	 */
	int count=0;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread from posting messages that would update this activity's button
		// after it is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	public static boolean test(String phoneNumber) {
		// Accepts exactly 11 digits: "1", then one of 3, 4, 5, 7 or 8, then nine digits. For
		// example "13812345678" matches, but "12812345678" and the 10-digit "1381234567" do not;
		// matches() needs the whole string to fit.
		String telRegex ="1[34578][0-9]{9}";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}
}
